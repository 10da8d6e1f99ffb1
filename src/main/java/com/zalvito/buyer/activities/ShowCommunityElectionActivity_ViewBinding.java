/*
 * Binds each view field of ShowCommunityElectionActivity to its view in a layout hierarchy and
 * later clears those fields again. Construction looks up seventeen views by resource id, casts
 * each to the field's declared type, and stores it straight into the activity's field. unbind then
 * nulls the same seventeen fields and drops the activity reference. The two steps must run in that
 * order, and unbind may run only once, because the cleared reference is what marks the binding as
 * finished.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollListView;

public class ShowCommunityElectionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value means the bindings were already cleared.
   */
  private ShowCommunityElectionActivity target;

  /**
   * Binds against the activity's window decor view, so the content view must already be set or the
   * lookups below fail.
   */
  @UiThread
  public ShowCommunityElectionActivity_ViewBinding(ShowCommunityElectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Uses the given root view for every lookup, which lets callers bind against a view other than
   * the window's decor.
   */
  @UiThread
  public ShowCommunityElectionActivity_ViewBinding(ShowCommunityElectionActivity target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field when the id is absent from
    // source or the view is not of the requested class. A layout change that drops or retypes one
    // of these views therefore fails here, at bind time, rather than later.
    target.show_election_details_ll = Utils.findRequiredViewAsType(source, R.id.show_election_details_ll, "field 'show_election_details_ll'", LinearLayout.class);
    target.show_election_name = Utils.findRequiredViewAsType(source, R.id.show_election_name, "field 'show_election_name'", TextView.class);
    target.show_election_description = Utils.findRequiredViewAsType(source, R.id.show_election_description, "field 'show_election_description'", TextView.class);
    target.show_election_start_date = Utils.findRequiredViewAsType(source, R.id.show_election_start_date, "field 'show_election_start_date'", TextView.class);
    target.show_election_end_date = Utils.findRequiredViewAsType(source, R.id.show_election_end_date, "field 'show_election_end_date'", TextView.class);
    target.show_election_options_label = Utils.findRequiredViewAsType(source, R.id.show_election_options_label, "field 'show_election_options_label'", TextView.class);
    target.show_election_status = Utils.findRequiredViewAsType(source, R.id.show_election_status, "field 'show_election_status'", TextView.class);
    target.show_election_visibility = Utils.findRequiredViewAsType(source, R.id.show_election_visibility, "field 'show_election_visibility'", TextView.class);
    target.show_election_options_list = Utils.findRequiredViewAsType(source, R.id.show_election_options_list, "field 'show_election_options_list'", NonScrollListView.class);
    target.show_election_total_count = Utils.findRequiredViewAsType(source, R.id.show_election_total_count, "field 'show_election_total_count'", TextView.class);
    target.show_election_required_count = Utils.findRequiredViewAsType(source, R.id.show_election_required_count, "field 'show_election_required_count'", TextView.class);
    target.show_election_allowed_count = Utils.findRequiredViewAsType(source, R.id.show_election_allowed_count, "field 'show_election_allowed_count'", TextView.class);
    target.show_election_options_left = Utils.findRequiredViewAsType(source, R.id.show_election_options_left, "field 'show_election_options_left'", TextView.class);
    target.community_election_cancel = Utils.findRequiredViewAsType(source, R.id.community_election_cancel, "field 'community_election_cancel'", AppCompatButton.class);
    target.community_election_save = Utils.findRequiredViewAsType(source, R.id.community_election_save, "field 'community_election_save'", AppCompatButton.class);
    target.show_device_lock_status = Utils.findRequiredViewAsType(source, R.id.show_device_lock_status, "field 'show_device_lock_status'", AppCompatTextView.class);
    target.installed_devices = Utils.findRequiredViewAsType(source, R.id.installed_devices, "field 'installed_devices'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local before the member is cleared, so the body can keep
    // nulling fields on the activity after this binding already reads as unbound.
    ShowCommunityElectionActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the views, so the activity no longer holds the old view
    // hierarchy; any later use of these fields on the activity will see null.
    target.show_election_details_ll = null;
    target.show_election_name = null;
    target.show_election_description = null;
    target.show_election_start_date = null;
    target.show_election_end_date = null;
    target.show_election_options_label = null;
    target.show_election_status = null;
    target.show_election_visibility = null;
    target.show_election_options_list = null;
    target.show_election_total_count = null;
    target.show_election_required_count = null;
    target.show_election_allowed_count = null;
    target.show_election_options_left = null;
    target.community_election_cancel = null;
    target.community_election_save = null;
    target.show_device_lock_status = null;
    target.installed_devices = null;
  }
}
