/*
 * Binds the orders list screen's two views, the list and its empty-state text, into
 * OrdersListActivity, and clears them again on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class OrdersListActivity_ViewBinding implements Unbinder {
  private OrdersListActivity target;

  @UiThread
  public OrdersListActivity_ViewBinding(OrdersListActivity target) {
    // Searches the whole window, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrdersListActivity_ViewBinding(OrdersListActivity target, View source) {
    this.target = target;

    // The field name placedOrdersListView differs from its id placed_orders_list. Both lookups
    // throw if the view is missing or is not of the given class.
    target.placedOrdersListView = Utils.findRequiredViewAsType(source, R.id.placed_orders_list, "field 'placedOrdersListView'", ListView.class);
    target.orders_list_empty = Utils.findRequiredViewAsType(source, R.id.orders_list_empty, "field 'orders_list_empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrdersListActivity target = this.target;
    // A repeat unbind throws because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placedOrdersListView = null;
    target.orders_list_empty = null;
  }
}
