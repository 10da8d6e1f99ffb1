/*
 * Binds ten view fields of ShowCommunityFacilityDetails to views found by resource id and clears
 * them again on unbind. The constructor writes each looked-up view straight into the activity's
 * fields, cast to the field's type. unbind drops its activity reference, which also guards against
 * a second unbind, then nulls the same ten fields.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollListView;

public class ShowCommunityFacilityDetails_ViewBinding implements Unbinder {
  private ShowCommunityFacilityDetails target;

  /**
   * Looks views up under the activity's window decor view, so the layout must already be set with
   * setContentView before this runs.
   */
  @UiThread
  public ShowCommunityFacilityDetails_ViewBinding(ShowCommunityFacilityDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowCommunityFacilityDetails_ViewBinding(ShowCommunityFacilityDetails target,
      View source) {
    this.target = target;

    // A missing id or a view of another class makes this lookup throw an IllegalStateException
    // naming the field, so the layout and these declared types must match.
    target.community_facility_name = Utils.findRequiredViewAsType(source, R.id.community_facility_name, "field 'community_facility_name'", AppCompatTextView.class);
    target.community_facility_location = Utils.findRequiredViewAsType(source, R.id.community_facility_location, "field 'community_facility_location'", AppCompatTextView.class);
    target.community_facility_capacity = Utils.findRequiredViewAsType(source, R.id.community_facility_capacity, "field 'community_facility_capacity'", AppCompatTextView.class);
    target.facility_rate_hour = Utils.findRequiredViewAsType(source, R.id.facility_rate_hour, "field 'facility_rate_hour'", AppCompatTextView.class);
    target.facility_rate_day = Utils.findRequiredViewAsType(source, R.id.facility_rate_day, "field 'facility_rate_day'", AppCompatTextView.class);
    target.community_facility_status = Utils.findRequiredViewAsType(source, R.id.community_facility_status, "field 'community_facility_status'", AppCompatTextView.class);
    target.facility_additional_details = Utils.findRequiredViewAsType(source, R.id.facility_additional_details, "field 'facility_additional_details'", AppCompatTextView.class);
    target.book_community_facility = Utils.findRequiredViewAsType(source, R.id.book_community_facility, "field 'book_community_facility'", FloatingActionButton.class);
    target.no_bookings_text = Utils.findRequiredViewAsType(source, R.id.no_bookings_text, "field 'no_bookings_text'", AppCompatTextView.class);
    target.facility_bookings_list = Utils.findRequiredViewAsType(source, R.id.facility_bookings_list, "field 'facility_bookings_list'", NonScrollListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading the reference into a local and then nulling the member makes any repeated unbind hit
    // the check below and throw.
    ShowCommunityFacilityDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, all of the activity's view fields are null, so code running after unbind must
    // not touch them.
    target.community_facility_name = null;
    target.community_facility_location = null;
    target.community_facility_capacity = null;
    target.facility_rate_hour = null;
    target.facility_rate_day = null;
    target.community_facility_status = null;
    target.facility_additional_details = null;
    target.book_community_facility = null;
    target.no_bookings_text = null;
    target.facility_bookings_list = null;
  }
}
