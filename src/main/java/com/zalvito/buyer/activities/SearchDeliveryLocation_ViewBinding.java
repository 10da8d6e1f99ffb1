/*
 * Assigns each of the activity's bound view fields the view with the matching id under a given
 * root, and sets them back to null on unbind. The one-argument constructor uses the window's decor
 * view as the root, so the content view must already be set. Each lookup throws when the id is
 * missing or the view has a different type, which onCreate catches before finishing the activity.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class SearchDeliveryLocation_ViewBinding implements Unbinder {
  /**
   * Kept until unbind so that the fields are cleared exactly once.
   */
  private SearchDeliveryLocation target;

  @UiThread
  public SearchDeliveryLocation_ViewBinding(SearchDeliveryLocation target) {
    // Delegates with the decor view, so every id is searched across the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDeliveryLocation_ViewBinding(SearchDeliveryLocation target, View source) {
    this.target = target;

    target.autocomplete_places = Utils.findRequiredViewAsType(source, R.id.autocomplete_places, "field 'autocomplete_places'", AutoCompleteTextView.class);
    target.use_home_location_card = Utils.findRequiredViewAsType(source, R.id.use_home_location_card, "field 'use_home_location_card'", CardView.class);
    target.home_location_text_label = Utils.findRequiredViewAsType(source, R.id.home_location_text_label, "field 'home_location_text_label'", AppCompatTextView.class);
    target.home_location_text_value = Utils.findRequiredViewAsType(source, R.id.home_location_text_value, "field 'home_location_text_value'", AppCompatTextView.class);
    target.use_current_location_card = Utils.findRequiredViewAsType(source, R.id.use_current_location_card, "field 'use_current_location_card'", CardView.class);
    target.current_location_text_value = Utils.findRequiredViewAsType(source, R.id.current_location_text_value, "field 'current_location_text_value'", AppCompatTextView.class);
    target.current_location_text_label = Utils.findRequiredViewAsType(source, R.id.current_location_text_label, "field 'current_location_text_label'", AppCompatTextView.class);
    target.home_location_icon = Utils.findRequiredViewAsType(source, R.id.home_location_icon, "field 'home_location_icon'", AppCompatImageView.class);
    target.current_location_icon = Utils.findRequiredViewAsType(source, R.id.current_location_icon, "field 'current_location_icon'", AppCompatImageView.class);
    target.frequently_searched_places = Utils.findRequiredViewAsType(source, R.id.frequently_searched_places, "field 'frequently_searched_places'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDeliveryLocation target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.autocomplete_places = null;
    target.use_home_location_card = null;
    target.home_location_text_label = null;
    target.home_location_text_value = null;
    target.use_current_location_card = null;
    target.current_location_text_value = null;
    target.current_location_text_label = null;
    target.home_location_icon = null;
    target.current_location_icon = null;
    target.frequently_searched_places = null;
  }
}
