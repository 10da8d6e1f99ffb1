/*
 * Fills CommunityHouseKeepersActivity's list and description view fields from a root view, and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as that root.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityHouseKeepersActivity_ViewBinding implements Unbinder {
  private CommunityHouseKeepersActivity target;

  @UiThread
  public CommunityHouseKeepersActivity_ViewBinding(CommunityHouseKeepersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityHouseKeepersActivity_ViewBinding(CommunityHouseKeepersActivity target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.community_staff_list = Utils.findRequiredViewAsType(source, R.id.community_guests_list, "field 'community_staff_list'", ListView.class);
    target.staff_list_desc = Utils.findRequiredViewAsType(source, R.id.tab_fragment_info_txt, "field 'staff_list_desc'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityHouseKeepersActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_staff_list = null;
    target.staff_list_desc = null;
  }
}
