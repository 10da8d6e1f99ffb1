/*
 * ButterKnife binding for PollsFragment. The constructor assigns the list view and the add button
 * from the inflated root, failing on a missing id or wrong type. unbind clears both fields and the
 * target once, and throws if called again.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class PollsFragment_ViewBinding implements Unbinder {
  private PollsFragment target;

  @UiThread
  public PollsFragment_ViewBinding(PollsFragment target, View source) {
    this.target = target;

    target.fragment_list_view = Utils.findRequiredViewAsType(source, R.id.fragment_list_view, "field 'fragment_list_view'", ListView.class);
    target.fragment_list_add_new = Utils.findRequiredViewAsType(source, R.id.fragment_list_add_new, "field 'fragment_list_add_new'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollsFragment target = this.target;
    // Guards against a second unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_list_view = null;
    target.fragment_list_add_new = null;
  }
}
