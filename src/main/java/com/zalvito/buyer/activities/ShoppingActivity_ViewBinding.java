/*
 * Binds seven views of ShoppingActivity's layout to its fields by id and clears them again on
 * unbind, in the ButterKnife Unbinder pattern. The constructors fill the fields from a root view.
 * unbind nulls the same fields and drops the target, so it can run only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.NonScrollGridView;

public class ShoppingActivity_ViewBinding implements Unbinder {
  private ShoppingActivity target;

  @UiThread
  public ShoppingActivity_ViewBinding(ShoppingActivity target) {
    // Without an explicit root, views are looked up under the activity window's decor view, so the
    // activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingActivity_ViewBinding(ShoppingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field when the id is
    // missing or the view is of another type.
    target.no_internet_layout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'no_internet_layout'", RelativeLayout.class);
    target.current_location_layout = Utils.findRequiredViewAsType(source, R.id.current_location_layout, "field 'current_location_layout'", LinearLayout.class);
    target.home_page_selected_location_icon = Utils.findRequiredViewAsType(source, R.id.home_page_selected_location_icon, "field 'home_page_selected_location_icon'", ImageView.class);
    target.home_page_selected_location_txt = Utils.findRequiredViewAsType(source, R.id.home_page_selected_location_txt, "field 'home_page_selected_location_txt'", MarqueeTextView.class);
    target.shopping_categories_grid = Utils.findRequiredViewAsType(source, R.id.shopping_categories_grid, "field 'shopping_categories_grid'", NonScrollGridView.class);
    // The field single_ad_images_layout is bound to the view with id ad_layout.
    target.single_ad_images_layout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'single_ad_images_layout'", LinearLayout.class);
    target.shopping_layout_scroll_view = Utils.findRequiredViewAsType(source, R.id.shopping_layout_scroll_view, "field 'shopping_layout_scroll_view'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.no_internet_layout = null;
    target.current_location_layout = null;
    target.home_page_selected_location_icon = null;
    target.home_page_selected_location_txt = null;
    target.shopping_categories_grid = null;
    target.single_ad_images_layout = null;
    target.shopping_layout_scroll_view = null;
  }
}
