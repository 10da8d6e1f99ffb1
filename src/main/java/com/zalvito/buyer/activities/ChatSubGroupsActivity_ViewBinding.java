/*
 * Assigns the grid, the root layout and the empty-state text of a ChatSubGroupsActivity from a
 * view tree, and sets them back to null in unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ChatSubGroupsActivity_ViewBinding implements Unbinder {
  private ChatSubGroupsActivity target;

  @UiThread
  public ChatSubGroupsActivity_ViewBinding(ChatSubGroupsActivity target) {
    // Searches from the window's decor view, so the content view must be set before this runs;
    // onCreate binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSubGroupsActivity_ViewBinding(ChatSubGroupsActivity target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong class, throws here; ChatSubGroupsActivity catches that
    // and finishes.
    target.chat_sub_groups_grid = Utils.findRequiredViewAsType(source, R.id.chat_sub_groups_grid, "field 'chat_sub_groups_grid'", GridView.class);
    target.chat_groups_layout = Utils.findRequiredViewAsType(source, R.id.chat_groups_layout, "field 'chat_groups_layout'", LinearLayout.class);
    target.no_chat_sub_groups_txt = Utils.findRequiredViewAsType(source, R.id.no_chat_sub_groups_txt, "field 'no_chat_sub_groups_txt'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSubGroupsActivity target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_sub_groups_grid = null;
    target.chat_groups_layout = null;
    target.no_chat_sub_groups_txt = null;
  }
}
