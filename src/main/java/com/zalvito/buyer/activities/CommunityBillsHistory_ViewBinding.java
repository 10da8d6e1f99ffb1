/*
 * Links CommunityBillsHistory's community_bills_history_list field to the ListView with that id in
 * a given view tree, and unbind() sets the field back to null. The one-argument constructor
 * searches the activity window's decor view. Because unbind clears the target, a second call
 * throws IllegalStateException.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityBillsHistory_ViewBinding implements Unbinder {
  private CommunityBillsHistory target;

  @UiThread
  public CommunityBillsHistory_ViewBinding(CommunityBillsHistory target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityBillsHistory_ViewBinding(CommunityBillsHistory target, View source) {
    this.target = target;

    target.community_bills_history_list = Utils.findRequiredViewAsType(source, R.id.community_bills_history_list, "field 'community_bills_history_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityBillsHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_bills_history_list = null;
  }
}
