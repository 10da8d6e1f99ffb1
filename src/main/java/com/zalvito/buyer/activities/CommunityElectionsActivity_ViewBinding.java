/*
 * Binds a CommunityElectionsActivity's community_polls_list field to its ListView as a ButterKnife
 * Unbinder. The one-argument constructor searches the activity's window decor view. unbind clears
 * the field and drops the target, so a second unbind throws IllegalStateException.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityElectionsActivity_ViewBinding implements Unbinder {
  private CommunityElectionsActivity target;

  @UiThread
  public CommunityElectionsActivity_ViewBinding(CommunityElectionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityElectionsActivity_ViewBinding(CommunityElectionsActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not a
    // ListView.
    target.community_polls_list = Utils.findRequiredViewAsType(source, R.id.community_polls_list, "field 'community_polls_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityElectionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_polls_list = null;
  }
}
