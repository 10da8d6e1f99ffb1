/*
 * Copies each annotated view of the profile activity out of a view hierarchy into its matching
 * field, and clears all of them again on unbind. ButterKnife.bind(activity) in onCreate builds it
 * through the one-argument constructor, which searches the window's decor view, so it must run
 * after setContentView. Each lookup throws if its id is absent or the view has another type, so
 * the layout has to contain all twenty-four ids.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;

public class ShowBusinessProfileActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. A null value afterwards marks the bindings as cleared.
   */
  private ShowBusinessProfileActivity target;

  @UiThread
  public ShowBusinessProfileActivity_ViewBinding(ShowBusinessProfileActivity target) {
    // The decor view is the window's root, so every id placed by setContentView can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowBusinessProfileActivity_ViewBinding(ShowBusinessProfileActivity target, View source) {
    this.target = target;

    // The description string names the field in the exception message when the view is missing or
    // of the wrong type. The class argument sets the type each field receives, for example Toolbar
    // here and MarqueeTextView for the title.
    target.business_profile_toolbar = Utils.findRequiredViewAsType(source, R.id.business_profile_toolbar, "field 'business_profile_toolbar'", Toolbar.class);
    target.business_profile_title = Utils.findRequiredViewAsType(source, R.id.business_profile_title, "field 'business_profile_title'", MarqueeTextView.class);
    target.collapsing_toolbar_image_view = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_image_view, "field 'collapsing_toolbar_image_view'", ImageView.class);
    target.b_profile_contact_name_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_contact_name_layout, "field 'b_profile_contact_name_layout'", LinearLayout.class);
    target.b_profile_contact_name = Utils.findRequiredViewAsType(source, R.id.b_profile_contact_name, "field 'b_profile_contact_name'", AppCompatTextView.class);
    target.b_profile_primary_contact_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_primary_contact_layout, "field 'b_profile_primary_contact_layout'", LinearLayout.class);
    target.b_profile_primary_contact = Utils.findRequiredViewAsType(source, R.id.b_profile_primary_contact, "field 'b_profile_primary_contact'", AppCompatTextView.class);
    target.b_profile_secondary_contact_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_secondary_contact_layout, "field 'b_profile_secondary_contact_layout'", LinearLayout.class);
    target.b_profile_secondary_contact = Utils.findRequiredViewAsType(source, R.id.b_profile_secondary_contact, "field 'b_profile_secondary_contact'", AppCompatTextView.class);
    target.b_profile_full_address_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_full_address_layout, "field 'b_profile_full_address_layout'", LinearLayout.class);
    target.b_profile_full_address = Utils.findRequiredViewAsType(source, R.id.b_profile_full_address, "field 'b_profile_full_address'", AppCompatTextView.class);
    target.b_profile_website_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_website_layout, "field 'b_profile_website_layout'", LinearLayout.class);
    target.b_profile_website = Utils.findRequiredViewAsType(source, R.id.b_profile_website, "field 'b_profile_website'", AppCompatTextView.class);
    target.b_profile_company_profile_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_company_profile_layout, "field 'b_profile_company_profile_layout'", LinearLayout.class);
    target.b_profile_company_profile = Utils.findRequiredViewAsType(source, R.id.b_profile_company_profile, "field 'b_profile_company_profile'", AppCompatTextView.class);
    target.b_profile_products_profile_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_products_profile_layout, "field 'b_profile_products_profile_layout'", LinearLayout.class);
    target.b_profile_products_profile = Utils.findRequiredViewAsType(source, R.id.b_profile_products_profile, "field 'b_profile_products_profile'", AppCompatTextView.class);
    target.b_profile_additional_details_layout = Utils.findRequiredViewAsType(source, R.id.b_profile_additional_details_layout, "field 'b_profile_additional_details_layout'", LinearLayout.class);
    target.b_profile_additional_details = Utils.findRequiredViewAsType(source, R.id.b_profile_additional_details, "field 'b_profile_additional_details'", AppCompatTextView.class);
    target.b_profile_call_btn = Utils.findRequiredViewAsType(source, R.id.b_profile_call_btn, "field 'b_profile_call_btn'", AppCompatImageView.class);
    target.b_profile_message_btn = Utils.findRequiredViewAsType(source, R.id.b_profile_message_btn, "field 'b_profile_message_btn'", AppCompatImageView.class);
    target.b_profile_secondary_call_btn = Utils.findRequiredViewAsType(source, R.id.b_profile_secondary_call_btn, "field 'b_profile_secondary_call_btn'", AppCompatImageView.class);
    target.b_profile_secondary_message_btn = Utils.findRequiredViewAsType(source, R.id.b_profile_secondary_message_btn, "field 'b_profile_secondary_message_btn'", AppCompatImageView.class);
    target.b_profile_company_name = Utils.findRequiredViewAsType(source, R.id.b_profile_company_name, "field 'b_profile_company_name'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowBusinessProfileActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on every bound view field of the activity is null, so any later use of them throws
    // NullPointerException.
    target.business_profile_toolbar = null;
    target.business_profile_title = null;
    target.collapsing_toolbar_image_view = null;
    target.b_profile_contact_name_layout = null;
    target.b_profile_contact_name = null;
    target.b_profile_primary_contact_layout = null;
    target.b_profile_primary_contact = null;
    target.b_profile_secondary_contact_layout = null;
    target.b_profile_secondary_contact = null;
    target.b_profile_full_address_layout = null;
    target.b_profile_full_address = null;
    target.b_profile_website_layout = null;
    target.b_profile_website = null;
    target.b_profile_company_profile_layout = null;
    target.b_profile_company_profile = null;
    target.b_profile_products_profile_layout = null;
    target.b_profile_products_profile = null;
    target.b_profile_additional_details_layout = null;
    target.b_profile_additional_details = null;
    target.b_profile_call_btn = null;
    target.b_profile_message_btn = null;
    target.b_profile_secondary_call_btn = null;
    target.b_profile_secondary_message_btn = null;
    target.b_profile_company_name = null;
  }
}
