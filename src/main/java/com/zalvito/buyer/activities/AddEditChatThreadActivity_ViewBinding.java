/*
 * Connects the activity's annotated view fields to the views of an inflated layout, and later
 * clears them. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor looks up each id under that root and throws an error naming the field
 * if a view is missing or has the wrong type. unbind nulls the stored target and every field, and
 * a second call throws IllegalStateException.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class AddEditChatThreadActivity_ViewBinding implements Unbinder {
  private AddEditChatThreadActivity target;

  @UiThread
  public AddEditChatThreadActivity_ViewBinding(AddEditChatThreadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditChatThreadActivity_ViewBinding(AddEditChatThreadActivity target, View source) {
    this.target = target;

    target.chat_thread_icon = Utils.findRequiredViewAsType(source, R.id.chat_thread_icon, "field 'chat_thread_icon'", AppCompatImageView.class);
    target.edit_chat_thread_icon = Utils.findRequiredViewAsType(source, R.id.edit_chat_thread_icon, "field 'edit_chat_thread_icon'", FloatingActionButton.class);
    target.chat_thread_description = Utils.findRequiredViewAsType(source, R.id.chat_thread_description, "field 'chat_thread_description'", AppCompatEditText.class);
    target.chat_thread_name = Utils.findRequiredViewAsType(source, R.id.chat_thread_name, "field 'chat_thread_name'", AppCompatEditText.class);
    target.save_chat_thread = Utils.findRequiredViewAsType(source, R.id.save_chat_thread, "field 'save_chat_thread'", AppCompatButton.class);
    target.cancel_chat_thread = Utils.findRequiredViewAsType(source, R.id.cancel_chat_thread, "field 'cancel_chat_thread'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditChatThreadActivity target = this.target;
    // Clearing target first makes unbind single-use. The fields are then nulled so the activity no
    // longer holds its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_thread_icon = null;
    target.edit_chat_thread_icon = null;
    target.chat_thread_description = null;
    target.chat_thread_name = null;
    target.save_chat_thread = null;
    target.cancel_chat_thread = null;
  }
}
