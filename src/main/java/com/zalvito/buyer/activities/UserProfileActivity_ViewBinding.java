/*
 * Binds the profile screen's views into the matching fields of UserProfileActivity, covering the
 * picture, the home and alternate address blocks, the deliver button and the address label. The
 * constructor looks up each view by id under a root view. unbind nulls every field and can run
 * only once.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // With no explicit root, the activity's window decor view is searched, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    // target is kept so that unbind can clear the same activity's fields later.
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is absent or the view has another
    // type. The quoted field name is used in that error message.
    target.user_profile_pic_image = Utils.findRequiredViewAsType(source, R.id.user_profile_pic_image, "field 'user_profile_pic_image'", AppCompatImageView.class);
    target.user_profile_pic_edit = Utils.findRequiredViewAsType(source, R.id.user_profile_pic_edit, "field 'user_profile_pic_edit'", FloatingActionButton.class);
    target.user_profile_pic_upload = Utils.findRequiredViewAsType(source, R.id.user_profile_pic_upload, "field 'user_profile_pic_upload'", ProgressBar.class);
    target.add_home_address_text = Utils.findRequiredViewAsType(source, R.id.add_home_address_text, "field 'add_home_address_text'", TextView.class);
    // Each address block has its own layout, text, switch and "change" link.
    target.home_address_display_layout = Utils.findRequiredViewAsType(source, R.id.home_address_display_layout, "field 'home_address_display_layout'", LinearLayout.class);
    target.home_address_display_text = Utils.findRequiredViewAsType(source, R.id.home_address_display_text, "field 'home_address_display_text'", TextView.class);
    target.home_address_display_switch = Utils.findRequiredViewAsType(source, R.id.home_address_display_switch, "field 'home_address_display_switch'", SwitchCompat.class);
    target.change_home_address_text = Utils.findRequiredViewAsType(source, R.id.change_home_address_text, "field 'change_home_address_text'", TextView.class);
    target.add_alternate_address_text = Utils.findRequiredViewAsType(source, R.id.add_alternate_address_text, "field 'add_alternate_address_text'", TextView.class);
    target.alternate_address_display_layout = Utils.findRequiredViewAsType(source, R.id.alternate_address_display_layout, "field 'alternate_address_display_layout'", LinearLayout.class);
    target.alternate_address_display_text = Utils.findRequiredViewAsType(source, R.id.alternate_address_display_text, "field 'alternate_address_display_text'", TextView.class);
    target.alternate_address_display_switch = Utils.findRequiredViewAsType(source, R.id.alternate_address_display_switch, "field 'alternate_address_display_switch'", SwitchCompat.class);
    target.change_alternate_address_text = Utils.findRequiredViewAsType(source, R.id.change_alternate_address_text, "field 'change_alternate_address_text'", TextView.class);
    // Like the other lookups, a missing button id stops the binding at this line, and the fields
    // before it stay assigned.
    target.deliver_to_this_address_btn = Utils.findRequiredViewAsType(source, R.id.deliver_to_this_address_btn, "field 'deliver_to_this_address_btn'", AppCompatButton.class);
    target.user_profile_address_label = Utils.findRequiredViewAsType(source, R.id.user_profile_address_label, "field 'user_profile_address_label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and then cleared first, so that a repeated unbind throws.
    UserProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases this activity's references to its views.
    target.user_profile_pic_image = null;
    target.user_profile_pic_edit = null;
    target.user_profile_pic_upload = null;
    target.add_home_address_text = null;
    target.home_address_display_layout = null;
    target.home_address_display_text = null;
    target.home_address_display_switch = null;
    target.change_home_address_text = null;
    target.add_alternate_address_text = null;
    target.alternate_address_display_layout = null;
    target.alternate_address_display_text = null;
    target.alternate_address_display_switch = null;
    target.change_alternate_address_text = null;
    target.deliver_to_this_address_btn = null;
    target.user_profile_address_label = null;
  }
}
