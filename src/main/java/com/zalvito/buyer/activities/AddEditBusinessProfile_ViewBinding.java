/*
 * Binds the annotated view fields of AddEditBusinessProfile by looking up each view by id and
 * casting it to the field's type, and clears those fields again in unbind. The one-argument
 * constructor uses the activity's window decor view as the search root and delegates the lookups
 * to the two-argument constructor. unbind can succeed only once per instance.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class AddEditBusinessProfile_ViewBinding implements Unbinder {
  /**
   * Holds the activity being bound; unbind sets it to null, which marks the binding as cleared.
   */
  private AddEditBusinessProfile target;

  @UiThread
  public AddEditBusinessProfile_ViewBinding(AddEditBusinessProfile target) {
    // Searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditBusinessProfile_ViewBinding(AddEditBusinessProfile target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type to exist; the quoted field name appears in
    // the error when it does not. A layout missing any of these ids therefore fails to bind.
    target.b_p_profile_pic_image = Utils.findRequiredViewAsType(source, R.id.b_p_profile_pic_image, "field 'b_p_profile_pic_image'", AppCompatImageView.class);
    target.b_p_profile_pic_edit = Utils.findRequiredViewAsType(source, R.id.b_p_profile_pic_edit, "field 'b_p_profile_pic_edit'", FloatingActionButton.class);
    target.b_p_company_name = Utils.findRequiredViewAsType(source, R.id.b_p_company_name, "field 'b_p_company_name'", AppCompatEditText.class);
    target.b_p_contact_name = Utils.findRequiredViewAsType(source, R.id.b_p_contact_name, "field 'b_p_contact_name'", AppCompatEditText.class);
    target.b_p_primary_contact_number = Utils.findRequiredViewAsType(source, R.id.b_p_primary_contact_number, "field 'b_p_primary_contact_number'", AppCompatEditText.class);
    target.b_p_secondary_contact_number = Utils.findRequiredViewAsType(source, R.id.b_p_secondary_contact_number, "field 'b_p_secondary_contact_number'", AppCompatEditText.class);
    target.b_p_company_website = Utils.findRequiredViewAsType(source, R.id.b_p_company_website, "field 'b_p_company_website'", AppCompatEditText.class);
    target.b_p_company_full_address = Utils.findRequiredViewAsType(source, R.id.b_p_company_full_address, "field 'b_p_company_full_address'", AppCompatEditText.class);
    target.b_p_company_profile = Utils.findRequiredViewAsType(source, R.id.b_p_company_profile, "field 'b_p_company_profile'", AppCompatEditText.class);
    target.b_p_products_profile = Utils.findRequiredViewAsType(source, R.id.b_p_products_profile, "field 'b_p_products_profile'", AppCompatEditText.class);
    target.b_p_additional_details = Utils.findRequiredViewAsType(source, R.id.b_p_additional_details, "field 'b_p_additional_details'", AppCompatEditText.class);
    target.b_p_cancel_btn = Utils.findRequiredViewAsType(source, R.id.b_p_cancel_btn, "field 'b_p_cancel_btn'", AppCompatButton.class);
    target.b_p_save_btn = Utils.findRequiredViewAsType(source, R.id.b_p_save_btn, "field 'b_p_save_btn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditBusinessProfile target = this.target;
    // A second call finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.b_p_profile_pic_image = null;
    target.b_p_profile_pic_edit = null;
    target.b_p_company_name = null;
    target.b_p_contact_name = null;
    target.b_p_primary_contact_number = null;
    target.b_p_secondary_contact_number = null;
    target.b_p_company_website = null;
    target.b_p_company_full_address = null;
    target.b_p_company_profile = null;
    target.b_p_products_profile = null;
    target.b_p_additional_details = null;
    target.b_p_cancel_btn = null;
    target.b_p_save_btn = null;
  }
}
