/*
 * Binds the community home screen's coordinator layout, toolbar title and toolbar subtitle onto
 * fields of CommunityHomeActivity by view id, and nulls them again on unbind.
 * findRequiredViewAsType throws when a view is missing or has the wrong type.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityHomeActivity_ViewBinding implements Unbinder {
  private CommunityHomeActivity target;

  @UiThread
  public CommunityHomeActivity_ViewBinding(CommunityHomeActivity target) {
    // Uses the decor view as the search root, so setContentView must run first, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityHomeActivity_ViewBinding(CommunityHomeActivity target, View source) {
    this.target = target;

    target.community_home_layout = Utils.findRequiredViewAsType(source, R.id.community_home_layout, "field 'community_home_layout'", CoordinatorLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_shop_name, "field 'toolbar_title'", TextView.class);
    target.toolbar_sub_title = Utils.findRequiredViewAsType(source, R.id.action_bar_shop_promo, "field 'toolbar_sub_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityHomeActivity target = this.target;
    // Unbinding twice throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_home_layout = null;
    target.toolbar_title = null;
    target.toolbar_sub_title = null;
  }
}
