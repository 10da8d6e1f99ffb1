/*
 * Binds the eight view fields of AddToCommunityActivity to views found by id under a root view,
 * and later clears them. The one-argument constructor uses the activity window's decor view as the
 * root and passes it to the two-argument constructor, which does all the lookups. unbind can
 * succeed only once per binding: it drops the stored activity before nulling the fields, so a
 * second call throws.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

public class AddToCommunityActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are set. It becomes null in unbind, which is how a repeated unbind
   * is detected.
   */
  private AddToCommunityActivity target;

  @UiThread
  public AddToCommunityActivity_ViewBinding(AddToCommunityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddToCommunityActivity_ViewBinding(AddToCommunityActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class throws, and the quoted
    // field name goes into the message. The inflated layout must therefore contain all eight ids.
    target.add_to_community_ack_txt = Utils.findRequiredViewAsType(source, R.id.add_to_community_ack_txt, "field 'add_to_community_ack_txt'", TextView.class);
    target.selected_community_name_text = Utils.findRequiredViewAsType(source, R.id.selected_community_name_text, "field 'selected_community_name_text'", TextView.class);
    target.join_this_community_btn = Utils.findRequiredViewAsType(source, R.id.join_this_community_btn, "field 'join_this_community_btn'", AppCompatButton.class);
    target.join_this_community_card = Utils.findRequiredViewAsType(source, R.id.join_this_community_card, "field 'join_this_community_card'", LinearLayout.class);
    target.already_registered_with_group = Utils.findRequiredViewAsType(source, R.id.already_registered_with_group, "field 'already_registered_with_group'", Button.class);
    target.already_registered_txt = Utils.findRequiredViewAsType(source, R.id.already_registered_txt, "field 'already_registered_txt'", TextView.class);
    target.select_your_community_group = Utils.findRequiredViewAsType(source, R.id.select_your_community_group, "field 'select_your_community_group'", ZalvitoAutoComplete.class);
    target.not_in_the_list = Utils.findRequiredViewAsType(source, R.id.not_in_the_list, "field 'not_in_the_list'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddToCommunityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind fails at the check above instead
    // of nulling fields a second time.
    this.target = null;

    target.add_to_community_ack_txt = null;
    target.selected_community_name_text = null;
    target.join_this_community_btn = null;
    target.join_this_community_card = null;
    target.already_registered_with_group = null;
    target.already_registered_txt = null;
    target.select_your_community_group = null;
    target.not_in_the_list = null;
  }
}
