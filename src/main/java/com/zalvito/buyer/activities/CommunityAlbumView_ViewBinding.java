/*
 * Fills the pager, indicator and description fields of CommunityAlbumView from a view tree and
 * clears them again on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.itsronald.widget.ViewPagerIndicator;
import com.zalvito.buyer.R;

public class CommunityAlbumView_ViewBinding implements Unbinder {
  private CommunityAlbumView target;

  @UiThread
  public CommunityAlbumView_ViewBinding(CommunityAlbumView target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityAlbumView_ViewBinding(CommunityAlbumView target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, which is why
    // onCreate wraps bind in a try.
    target.album_view_pager = Utils.findRequiredViewAsType(source, R.id.album_view_pager, "field 'album_view_pager'", ViewPager.class);
    target.album_view_pager_indicator = Utils.findRequiredViewAsType(source, R.id.album_view_pager_indicator, "field 'album_view_pager_indicator'", ViewPagerIndicator.class);
    target.album_view_description = Utils.findRequiredViewAsType(source, R.id.album_view_description, "field 'album_view_description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityAlbumView target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled.
    this.target = null;

    target.album_view_pager = null;
    target.album_view_pager_indicator = null;
    target.album_view_description = null;
  }
}
