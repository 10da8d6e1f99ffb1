/*
 * Connects the activity's annotated view fields to the views in its layout and clears them again.
 * The constructors look up each view by ID and cast it to the field's type, then assign it
 * directly to the activity. unbind nulls every field and drops the activity reference, and may be
 * called only once.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityInformGateActivity_ViewBinding implements Unbinder {
  private CommunityInformGateActivity target;

  @UiThread
  public CommunityInformGateActivity_ViewBinding(CommunityInformGateActivity target) {
    // Binds against the activity's window decor view, so the layout must already be set with
    // setContentView before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityInformGateActivity_ViewBinding(CommunityInformGateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the ID is missing from the layout or the view has a
    // different type, and the quoted field description is used in that error message.
    target.staff_details_image_layout = Utils.findRequiredViewAsType(source, R.id.staff_details_image_layout, "field 'staff_details_image_layout'", CardView.class);
    target.staff_details_image = Utils.findRequiredViewAsType(source, R.id.staff_details_image, "field 'staff_details_image'", ImageView.class);
    target.staff_type_text = Utils.findRequiredViewAsType(source, R.id.staff_type_text, "field 'staff_type_text'", AppCompatTextView.class);
    target.staff_first_name_val = Utils.findRequiredViewAsType(source, R.id.staff_first_name_val, "field 'staff_first_name_val'", AppCompatTextView.class);
    target.staff_last_name_val = Utils.findRequiredViewAsType(source, R.id.staff_last_name_val, "field 'staff_last_name_val'", AppCompatTextView.class);
    target.staff_mobile_number_val = Utils.findRequiredViewAsType(source, R.id.staff_mobile_number_val, "field 'staff_mobile_number_val'", AppCompatTextView.class);
    target.staff_details_badge_val = Utils.findRequiredViewAsType(source, R.id.staff_details_badge_val, "field 'staff_details_badge_val'", AppCompatTextView.class);
    target.staff_details_vendor_val = Utils.findRequiredViewAsType(source, R.id.staff_details_vendor_val, "field 'staff_details_vendor_val'", AppCompatTextView.class);
    target.staff_details_save = Utils.findRequiredViewAsType(source, R.id.staff_details_save, "field 'staff_details_save'", AppCompatButton.class);
    target.staff_details_cancel = Utils.findRequiredViewAsType(source, R.id.staff_details_cancel, "field 'staff_details_cancel'", AppCompatButton.class);
    target.inform_gate_gift_amount = Utils.findRequiredViewAsType(source, R.id.inform_gate_gift_amount, "field 'inform_gate_gift_amount'", AppCompatEditText.class);
    target.inform_gate_gift_items = Utils.findRequiredViewAsType(source, R.id.inform_gate_gift_items, "field 'inform_gate_gift_items'", AppCompatEditText.class);
    target.inform_gate_additional_details = Utils.findRequiredViewAsType(source, R.id.inform_gate_additional_details, "field 'inform_gate_additional_details'", AppCompatEditText.class);
    target.community_staff_entry_exit_scroll = Utils.findRequiredViewAsType(source, R.id.community_staff_entry_exit_scroll, "field 'community_staff_entry_exit_scroll'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field first makes a second unbind fail with
    // "Bindings already cleared." instead of clearing the views twice.
    CommunityInformGateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to its views, so any later use of them
    // after unbind will hit null.
    target.staff_details_image_layout = null;
    target.staff_details_image = null;
    target.staff_type_text = null;
    target.staff_first_name_val = null;
    target.staff_last_name_val = null;
    target.staff_mobile_number_val = null;
    target.staff_details_badge_val = null;
    target.staff_details_vendor_val = null;
    target.staff_details_save = null;
    target.staff_details_cancel = null;
    target.inform_gate_gift_amount = null;
    target.inform_gate_gift_items = null;
    target.inform_gate_additional_details = null;
    target.community_staff_entry_exit_scroll = null;
  }
}
