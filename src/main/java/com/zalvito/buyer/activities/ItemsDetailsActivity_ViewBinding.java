/*
 * Looks up the item detail screen's toolbar texts, parent layout, floating buttons and share icon
 * in a view tree, stores them in the activity's fields, and nulls them again on unbind. The
 * one-argument constructor passes the activity window's decor view to the two-argument one, which
 * does all the lookups. A binding can be unbound only once.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andremion.counterfab.CounterFab;
import com.zalvito.buyer.R;

public class ItemsDetailsActivity_ViewBinding implements Unbinder {
  private ItemsDetailsActivity target;

  @UiThread
  public ItemsDetailsActivity_ViewBinding(ItemsDetailsActivity target) {
    // The decor view is the window's root, so the lookups search the whole activity layout. Build
    // this after the content view is set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemsDetailsActivity_ViewBinding(ItemsDetailsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class. The quoted
    // field text only labels that error message.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_shop_name, "field 'toolbar_title'", TextView.class);
    target.toolbar_sub_title = Utils.findRequiredViewAsType(source, R.id.action_bar_shop_promo, "field 'toolbar_sub_title'", TextView.class);
    target.item_details_parent_layout = Utils.findRequiredViewAsType(source, R.id.item_details_parent_layout, "field 'item_details_parent_layout'", RelativeLayout.class);
    target.item_details_fab_next = Utils.findRequiredViewAsType(source, R.id.item_details_fab_next, "field 'item_details_fab_next'", FrameLayout.class);
    target.item_details_fab_items_list = Utils.findRequiredViewAsType(source, R.id.item_details_fab_items_list, "field 'item_details_fab_items_list'", CounterFab.class);
    target.item_details_fab_add_message = Utils.findRequiredViewAsType(source, R.id.item_details_fab_add_message, "field 'item_details_fab_add_message'", CounterFab.class);
    target.item_details_fab_attach_picture = Utils.findRequiredViewAsType(source, R.id.item_details_fab_attach_picture, "field 'item_details_fab_attach_picture'", CounterFab.class);
    target.share_item_on_whats_app = Utils.findRequiredViewAsType(source, R.id.share_item_on_whats_app, "field 'share_item_on_whats_app'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so that this.target can be nulled before the fields are
    // cleared. A second unbind then finds null and throws.
    ItemsDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field keeps the activity from holding its views after unbind.
    target.toolbar_title = null;
    target.toolbar_sub_title = null;
    target.item_details_parent_layout = null;
    target.item_details_fab_next = null;
    target.item_details_fab_items_list = null;
    target.item_details_fab_add_message = null;
    target.item_details_fab_attach_picture = null;
    target.share_item_on_whats_app = null;
  }
}
