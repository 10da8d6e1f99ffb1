/*
 * Binds the two @BindView fields of CommunityBroadcastsActivity; ButterKnife.bind(this) reaches
 * this class for that activity. Both views are required, so a missing id or a wrong type makes
 * findRequiredViewAsType throw, which onCreate catches. unbind nulls both fields, and a second
 * call throws IllegalStateException.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;

public class CommunityBroadcastsActivity_ViewBinding implements Unbinder {
  private CommunityBroadcastsActivity target;

  @UiThread
  public CommunityBroadcastsActivity_ViewBinding(CommunityBroadcastsActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityBroadcastsActivity_ViewBinding(CommunityBroadcastsActivity target, View source) {
    this.target = target;

    target.broadcast_messages_list = Utils.findRequiredViewAsType(source, R.id.broadcast_messages_list, "field 'broadcast_messages_list'", ListView.class);
    target.broadcast_messages_empty = Utils.findRequiredViewAsType(source, R.id.broadcast_messages_empty, "field 'broadcast_messages_empty'", MarqueeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityBroadcastsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.broadcast_messages_list = null;
    target.broadcast_messages_empty = null;
  }
}
