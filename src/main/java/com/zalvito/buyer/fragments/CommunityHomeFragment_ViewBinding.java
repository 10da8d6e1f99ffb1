/*
 * Connects a CommunityHomeFragment to its inflated layout. The constructor looks up nine views by
 * id and stores each one in the matching fragment field, and unbind later clears those fields. The
 * constructor must run before the fragment uses any of these fields, and each binding can be
 * unbound only once.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;

public class CommunityHomeFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs and null afterwards, so a null value marks the binding as cleared.
   */
  private CommunityHomeFragment target;

  @UiThread
  public CommunityHomeFragment_ViewBinding(CommunityHomeFragment target, View source) {
    this.target = target;

    // Each lookup searches the source view tree. A missing id, or a view of another class, makes
    // ButterKnife throw IllegalStateException with the quoted field description, so the layout
    // must contain all nine views with these exact types.
    target.community_requests_list = Utils.findRequiredViewAsType(source, R.id.community_requests_list, "field 'community_requests_list'", NonScrollListView.class);
    target.community_notifications_image = Utils.findRequiredViewAsType(source, R.id.community_notifications_image, "field 'community_notifications_image'", ImageView.class);
    target.community_notifications_layout = Utils.findRequiredViewAsType(source, R.id.community_notifications_layout, "field 'community_notifications_layout'", LinearLayout.class);
    target.community_ads_card = Utils.findRequiredViewAsType(source, R.id.community_ads_card, "field 'community_ads_card'", CardView.class);
    target.community_home_scroll_view = Utils.findRequiredViewAsType(source, R.id.community_home_scroll_view, "field 'community_home_scroll_view'", ScrollView.class);
    target.community_home_options_grid = Utils.findRequiredViewAsType(source, R.id.community_home_options_grid, "field 'community_home_options_grid'", NonScrollGridView.class);
    target.apartment_details = Utils.findRequiredViewAsType(source, R.id.apartment_details, "field 'apartment_details'", AppCompatTextView.class);
    target.apartment_details_card = Utils.findRequiredViewAsType(source, R.id.apartment_details_card, "field 'apartment_details_card'", LinearLayout.class);
    target.alert_community_security = Utils.findRequiredViewAsType(source, R.id.alert_community_security, "field 'alert_community_security'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityHomeFragment target = this.target;
    // A second unbind finds target null and fails here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment drop its references to a view tree it no longer shows.
    // After this, any use of these fields in the fragment sees null.
    target.community_requests_list = null;
    target.community_notifications_image = null;
    target.community_notifications_layout = null;
    target.community_ads_card = null;
    target.community_home_scroll_view = null;
    target.community_home_options_grid = null;
    target.apartment_details = null;
    target.apartment_details_card = null;
    target.alert_community_security = null;
  }
}
