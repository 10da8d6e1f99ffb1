/*
 * Looks up the five home-screen cards by id in the fragment's layout and assigns them to the
 * fragment's fields, then clears those fields on unbind. A missing card, or a view of another
 * type, makes the constructor throw IllegalStateException, and calling unbind twice also throws.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class HomePageFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the second-call check in unbind relies on this.
   */
  private HomePageFragment target;

  @UiThread
  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    target.home_card_local_ads = Utils.findRequiredViewAsType(source, R.id.home_card_local_ads, "field 'home_card_local_ads'", CardView.class);
    target.home_card_shopping = Utils.findRequiredViewAsType(source, R.id.home_card_shopping, "field 'home_card_shopping'", CardView.class);
    target.home_card_community = Utils.findRequiredViewAsType(source, R.id.home_card_community, "field 'home_card_community'", CardView.class);
    target.home_card_orders_list = Utils.findRequiredViewAsType(source, R.id.home_card_orders_list, "field 'home_card_orders_list'", CardView.class);
    target.home_card_services = Utils.findRequiredViewAsType(source, R.id.home_card_services, "field 'home_card_services'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the card references lets the view tree be released, and the fragment must not use
    // the cards after this.
    target.home_card_local_ads = null;
    target.home_card_shopping = null;
    target.home_card_community = null;
    target.home_card_orders_list = null;
    target.home_card_services = null;
  }
}
