/*
 * Finds the advertisements screen's ViewPager and TabLayout in the activity's view tree and stores
 * them in its fields. Unbind nulls them again and throws if it is called a second time.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class LocalAdvertisementsActivity_ViewBinding implements Unbinder {
  private LocalAdvertisementsActivity target;

  @UiThread
  public LocalAdvertisementsActivity_ViewBinding(LocalAdvertisementsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalAdvertisementsActivity_ViewBinding(LocalAdvertisementsActivity target, View source) {
    this.target = target;

    // If the viewPager lookup throws, tabLayout is never assigned.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalAdvertisementsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first marks this binding as spent before the view fields are nulled.
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
