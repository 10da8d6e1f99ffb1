/*
 * Connects ItemsListFragment's four view fields to the views with matching ids under a given root
 * view, and disconnects them again. The constructor looks up each view with
 * Utils.findRequiredViewAsType, passing the field name for its error message. unbind sets all four
 * fields to null; it can run only once per binding, because a second call throws
 * IllegalStateException.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ItemsListFragment_ViewBinding implements Unbinder {
  private ItemsListFragment target;

  @UiThread
  public ItemsListFragment_ViewBinding(ItemsListFragment target, View source) {
    this.target = target;

    target.place_order_items_list = Utils.findRequiredViewAsType(source, R.id.place_order_items_list, "field 'place_order_items_list'", ListView.class);
    target.place_order_items_grid = Utils.findRequiredViewAsType(source, R.id.place_order_items_grid, "field 'place_order_items_grid'", GridView.class);
    target.place_order_items_search_view = Utils.findRequiredViewAsType(source, R.id.place_order_items_search_view, "field 'place_order_items_search_view'", SearchView.class);
    target.p_o_items_view_change = Utils.findRequiredViewAsType(source, R.id.p_o_items_view_change, "field 'p_o_items_view_change'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as released, which is what makes a second unbind
    // throw.
    this.target = null;

    target.place_order_items_list = null;
    target.place_order_items_grid = null;
    target.place_order_items_search_view = null;
    target.p_o_items_view_change = null;
  }
}
