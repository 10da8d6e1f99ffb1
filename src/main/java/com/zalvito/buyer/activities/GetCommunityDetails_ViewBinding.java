/*
 * ButterKnife binder for GetCommunityDetails. Its constructor finds the fifteen views that the
 * activity marks with @BindView and writes them into the activity's fields, and unbind clears them
 * again. ButterKnife.bind(this) in the activity's onCreate creates it after setContentView, since
 * the lookups search the window's decor view.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class GetCommunityDetails_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null means the bindings were already
   * cleared.
   */
  private GetCommunityDetails target;

  @UiThread
  public GetCommunityDetails_ViewBinding(GetCommunityDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetCommunityDetails_ViewBinding(GetCommunityDetails target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view of another class, makes
    // findRequiredViewAsType throw IllegalStateException naming the quoted field, and
    // GetCommunityDetails catches that exception around its bind call. The order here differs from
    // the activity's field order but has no effect, because each lookup is independent of the
    // others.
    target.selected_community_name_text = Utils.findRequiredViewAsType(source, R.id.selected_community_name_text, "field 'selected_community_name_text'", TextView.class);
    target.join_community_owner_tenant = Utils.findRequiredViewAsType(source, R.id.join_community_owner_tenant, "field 'join_community_owner_tenant'", RadioGroup.class);
    target.join_community_owner = Utils.findRequiredViewAsType(source, R.id.join_community_owner, "field 'join_community_owner'", AppCompatRadioButton.class);
    target.join_community_tenant = Utils.findRequiredViewAsType(source, R.id.join_community_tenant, "field 'join_community_tenant'", AppCompatRadioButton.class);
    target.join_community_resident_non_resident = Utils.findRequiredViewAsType(source, R.id.join_community_resident_non_resident, "field 'join_community_resident_non_resident'", RadioGroup.class);
    target.join_community_resident = Utils.findRequiredViewAsType(source, R.id.join_community_resident, "field 'join_community_resident'", AppCompatRadioButton.class);
    target.join_community_owner_non_resident = Utils.findRequiredViewAsType(source, R.id.join_community_owner_non_resident, "field 'join_community_owner_non_resident'", AppCompatRadioButton.class);
    target.get_community_details_cancel = Utils.findRequiredViewAsType(source, R.id.get_community_details_cancel, "field 'get_community_details_cancel'", AppCompatButton.class);
    target.get_community_details_submit = Utils.findRequiredViewAsType(source, R.id.get_community_details_submit, "field 'get_community_details_submit'", AppCompatButton.class);
    target.join_community_details = Utils.findRequiredViewAsType(source, R.id.join_community_details, "field 'join_community_details'", LinearLayout.class);
    target.join_community_resident_name = Utils.findRequiredViewAsType(source, R.id.join_community_resident_name, "field 'join_community_resident_name'", EditText.class);
    target.join_community_block_name = Utils.findRequiredViewAsType(source, R.id.join_community_block_name, "field 'join_community_block_name'", EditText.class);
    target.join_community_apt_number = Utils.findRequiredViewAsType(source, R.id.join_community_apt_number, "field 'join_community_apt_number'", EditText.class);
    target.join_community_membership_number = Utils.findRequiredViewAsType(source, R.id.join_community_membership_number, "field 'join_community_membership_number'", EditText.class);
    target.join_association_details = Utils.findRequiredViewAsType(source, R.id.join_association_details, "field 'join_association_details'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetCommunityDetails target = this.target;
    // A second unbind fails at once instead of nulling fields on an activity the binding no longer
    // tracks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call reaches the check above.
    this.target = null;

    // After this, the activity's view fields are null, so its listeners and submit methods must
    // not run once it is unbound.
    target.selected_community_name_text = null;
    target.join_community_owner_tenant = null;
    target.join_community_owner = null;
    target.join_community_tenant = null;
    target.join_community_resident_non_resident = null;
    target.join_community_resident = null;
    target.join_community_owner_non_resident = null;
    target.get_community_details_cancel = null;
    target.get_community_details_submit = null;
    target.join_community_details = null;
    target.join_community_resident_name = null;
    target.join_community_block_name = null;
    target.join_community_apt_number = null;
    target.join_community_membership_number = null;
    target.join_association_details = null;
  }
}
