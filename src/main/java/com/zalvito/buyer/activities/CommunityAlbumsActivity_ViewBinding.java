/*
 * Links CommunityAlbumsActivity's community_albums_list field to the ListView with that id in a
 * given view tree, and unbind() sets the field back to null. The one-argument constructor searches
 * the activity window's decor view. After one unbind the target is cleared, so a second call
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

public class CommunityAlbumsActivity_ViewBinding implements Unbinder {
  private CommunityAlbumsActivity target;

  @UiThread
  public CommunityAlbumsActivity_ViewBinding(CommunityAlbumsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityAlbumsActivity_ViewBinding(CommunityAlbumsActivity target, View source) {
    this.target = target;

    target.community_albums_list = Utils.findRequiredViewAsType(source, R.id.community_albums_list, "field 'community_albums_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityAlbumsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_albums_list = null;
  }
}
