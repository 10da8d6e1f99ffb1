/*
 * Binds a CommunityFacilitiesActivity's ListView and add-new FloatingActionButton fields to their
 * views as a ButterKnife Unbinder. The one-argument constructor searches the activity's window
 * decor view, and findRequiredViewAsType throws if either id is missing or the view has another
 * type. unbind nulls both fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityFacilitiesActivity_ViewBinding implements Unbinder {
  private CommunityFacilitiesActivity target;

  @UiThread
  public CommunityFacilitiesActivity_ViewBinding(CommunityFacilitiesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityFacilitiesActivity_ViewBinding(CommunityFacilitiesActivity target,
      View source) {
    this.target = target;

    target.list_activity_list_view = Utils.findRequiredViewAsType(source, R.id.list_activity_list_view, "field 'list_activity_list_view'", ListView.class);
    target.list_activity_add_new = Utils.findRequiredViewAsType(source, R.id.list_activity_add_new, "field 'list_activity_add_new'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityFacilitiesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later unbind fails at the null check above.
    this.target = null;

    target.list_activity_list_view = null;
    target.list_activity_add_new = null;
  }
}
