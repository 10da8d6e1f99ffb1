/*
 * Connects ResidentsListActivity to its views. It finds the required community_residents_list
 * ListView, by default in the activity window's decor view, and assigns it to the activity's
 * field. unbind clears that field and the stored target.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ResidentsListActivity_ViewBinding implements Unbinder {
  private ResidentsListActivity target;

  @UiThread
  public ResidentsListActivity_ViewBinding(ResidentsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResidentsListActivity_ViewBinding(ResidentsListActivity target, View source) {
    this.target = target;

    target.community_residents_list = Utils.findRequiredViewAsType(source, R.id.community_residents_list, "field 'community_residents_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResidentsListActivity target = this.target;
    // A second unbind call throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_residents_list = null;
  }
}
