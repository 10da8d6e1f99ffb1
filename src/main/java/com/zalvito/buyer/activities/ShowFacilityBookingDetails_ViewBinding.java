/*
 * Binds each view field of ShowFacilityBookingDetails to its layout view by ID, and clears the
 * fields again on unbind. ButterKnife.bind(activity) creates this class; its constructor resolves
 * all twenty-two fields from the activity's views, and unbind nulls them in the same order.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

/**
 * Implements Unbinder so that whoever holds the object returned by bind can release the activity's
 * view references.
 */
public class ShowFacilityBookingDetails_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which also marks the binding as
   * cleared.
   */
  private ShowFacilityBookingDetails target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found.
   */
  @UiThread
  public ShowFacilityBookingDetails_ViewBinding(ShowFacilityBookingDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup searches source for the ID and casts the view to the field's type.
   * findRequiredViewAsType throws if the view is missing or has another type, and the quoted field
   * name appears in that error.
   */
  @UiThread
  public ShowFacilityBookingDetails_ViewBinding(ShowFacilityBookingDetails target, View source) {
    this.target = target;

    // Every view is required, so the layout set in onCreate must contain each of these IDs before
    // bind is called.
    target.book_facility_purpose = Utils.findRequiredViewAsType(source, R.id.book_facility_purpose, "field 'book_facility_purpose'", AppCompatEditText.class);
    target.book_facility_description = Utils.findRequiredViewAsType(source, R.id.book_facility_description, "field 'book_facility_description'", AppCompatEditText.class);
    target.book_facility_start_date_txt = Utils.findRequiredViewAsType(source, R.id.book_facility_start_date_txt, "field 'book_facility_start_date_txt'", AppCompatTextView.class);
    target.book_facility_start_date_btn = Utils.findRequiredViewAsType(source, R.id.book_facility_start_date_btn, "field 'book_facility_start_date_btn'", AppCompatImageView.class);
    target.book_facility_start_time_txt = Utils.findRequiredViewAsType(source, R.id.book_facility_start_time_txt, "field 'book_facility_start_time_txt'", AppCompatTextView.class);
    target.book_facility_start_time_btn = Utils.findRequiredViewAsType(source, R.id.book_facility_start_time_btn, "field 'book_facility_start_time_btn'", AppCompatImageView.class);
    target.book_facility_cancel_btn = Utils.findRequiredViewAsType(source, R.id.book_facility_cancel_btn, "field 'book_facility_cancel_btn'", AppCompatButton.class);
    target.book_facility_check_availability = Utils.findRequiredViewAsType(source, R.id.book_facility_check_availability, "field 'book_facility_check_availability'", AppCompatButton.class);
    target.book_facility_end_date_txt = Utils.findRequiredViewAsType(source, R.id.book_facility_end_date_txt, "field 'book_facility_end_date_txt'", AppCompatTextView.class);
    target.book_facility_end_date_btn = Utils.findRequiredViewAsType(source, R.id.book_facility_end_date_btn, "field 'book_facility_end_date_btn'", AppCompatImageView.class);
    target.book_facility_end_time_txt = Utils.findRequiredViewAsType(source, R.id.book_facility_end_time_txt, "field 'book_facility_end_time_txt'", AppCompatTextView.class);
    target.book_facility_end_time_btn = Utils.findRequiredViewAsType(source, R.id.book_facility_end_time_btn, "field 'book_facility_end_time_btn'", AppCompatImageView.class);
    target.book_facility_button_layout = Utils.findRequiredViewAsType(source, R.id.book_facility_button_layout, "field 'book_facility_button_layout'", LinearLayout.class);
    target.facility_booking_input_layout = Utils.findRequiredViewAsType(source, R.id.facility_booking_input_layout, "field 'facility_booking_input_layout'", LinearLayout.class);
    target.facility_booking_display_layout = Utils.findRequiredViewAsType(source, R.id.facility_booking_display_layout, "field 'facility_booking_display_layout'", LinearLayout.class);
    target.facility_booking_purpose = Utils.findRequiredViewAsType(source, R.id.facility_booking_purpose, "field 'facility_booking_purpose'", AppCompatTextView.class);
    target.facility_booking_description = Utils.findRequiredViewAsType(source, R.id.facility_booking_description, "field 'facility_booking_description'", AppCompatTextView.class);
    target.facility_booking_location = Utils.findRequiredViewAsType(source, R.id.facility_booking_location, "field 'facility_booking_location'", AppCompatTextView.class);
    target.facility_booking_member_name = Utils.findRequiredViewAsType(source, R.id.facility_booking_member_name, "field 'facility_booking_member_name'", AppCompatTextView.class);
    target.facility_booking_start_date = Utils.findRequiredViewAsType(source, R.id.facility_booking_start_date, "field 'facility_booking_start_date'", AppCompatTextView.class);
    target.facility_booking_end_date = Utils.findRequiredViewAsType(source, R.id.facility_booking_end_date, "field 'facility_booking_end_date'", AppCompatTextView.class);
    target.facility_booking_status = Utils.findRequiredViewAsType(source, R.id.facility_booking_status, "field 'facility_booking_status'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowFacilityBookingDetails target = this.target;
    // A second unbind finds the target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the check above fails on any later call.
    this.target = null;

    // Nulling every view field lets the views be released even if the activity object stays
    // reachable.
    target.book_facility_purpose = null;
    target.book_facility_description = null;
    target.book_facility_start_date_txt = null;
    target.book_facility_start_date_btn = null;
    target.book_facility_start_time_txt = null;
    target.book_facility_start_time_btn = null;
    target.book_facility_cancel_btn = null;
    target.book_facility_check_availability = null;
    target.book_facility_end_date_txt = null;
    target.book_facility_end_date_btn = null;
    target.book_facility_end_time_txt = null;
    target.book_facility_end_time_btn = null;
    target.book_facility_button_layout = null;
    target.facility_booking_input_layout = null;
    target.facility_booking_display_layout = null;
    target.facility_booking_purpose = null;
    target.facility_booking_description = null;
    target.facility_booking_location = null;
    target.facility_booking_member_name = null;
    target.facility_booking_start_date = null;
    target.facility_booking_end_date = null;
    target.facility_booking_status = null;
  }
}
