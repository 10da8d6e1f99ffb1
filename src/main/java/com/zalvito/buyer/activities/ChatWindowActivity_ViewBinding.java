/*
 * Binds the chat screen's views to the matching fields of a ChatWindowActivity and later clears
 * them again. The one-argument constructor takes the window's decor view as the root and passes it
 * to the two-argument constructor. That constructor looks up each id under the root with Butter
 * Knife's Utils, checks it is present and of the expected class, and assigns the field. unbind may
 * run only once after construction: it drops the stored target first, then nulls every field the
 * constructor set.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ChatWindowActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null and uses that null to detect a
   * repeated call.
   */
  private ChatWindowActivity target;

  @UiThread
  public ChatWindowActivity_ViewBinding(ChatWindowActivity target) {
    // The decor view is the root of the whole window, so ids from the activity's content view are
    // found under it; the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatWindowActivity_ViewBinding(ChatWindowActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent under source or the view is not of the given class;
    // the quoted text names the field in that exception's message, so a layout change is reported
    // by field name.
    target.chatting_layout =
        Utils.findRequiredViewAsType(source, R.id.chatting_layout, "field 'chatting_layout'",
            CoordinatorLayout.class);
    target.chat_messages_list =
        Utils.findRequiredViewAsType(source, R.id.chat_messages_list, "field 'chat_messages_list'",
            ListView.class);
    target.chat_messages_send_btn =
        Utils.findRequiredViewAsType(source, R.id.chat_messages_send_btn,
            "field 'chat_messages_send_btn'", AppCompatImageView.class);
    target.chat_messages_attach_image =
        Utils.findRequiredViewAsType(source, R.id.chat_messages_attach_image,
            "field 'chat_messages_attach_image'", AppCompatImageView.class);
    target.chat_messages_input =
        Utils.findRequiredViewAsType(source, R.id.chat_messages_input, "field 'chat_messages_input'",
            EditText.class);
    target.no_messages_text_card =
        Utils.findRequiredViewAsType(source, R.id.no_messages_text_card, "field 'no_messages_text_card'",
            CardView.class);
    target.no_messages_text =
        Utils.findRequiredViewAsType(source, R.id.no_messages_text, "field 'no_messages_text'",
            TextView.class);
    target.swipe_refresh_layout =
        Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'",
            SwipeRefreshLayout.class);
    // The next group covers the picked-image preview, its remove control and the selected-file row
    // with name and type icon.
    target.chat_attachment_layout =
        Utils.findRequiredViewAsType(source, R.id.chat_attachment_layout, "field 'chat_attachment_layout'",
            LinearLayout.class);
    target.chat_attachment_image =
        Utils.findRequiredViewAsType(source, R.id.chat_attachment_image, "field 'chat_attachment_image'",
            ImageView.class);
    target.chat_attachment_remove =
        Utils.findRequiredViewAsType(source, R.id.chat_attachment_remove, "field 'chat_attachment_remove'",
            AppCompatImageView.class);
    target.chat_selected_file_layout =
        Utils.findRequiredViewAsType(source, R.id.chat_selected_file_layout, "field 'chat_selected_file_layout'",
            LinearLayout.class);
    target.chat_selected_file_name =
        Utils.findRequiredViewAsType(source, R.id.chat_selected_file_name, "field 'chat_selected_file_name'",
            AppCompatTextView.class);
    target.chat_selected_file_type =
        Utils.findRequiredViewAsType(source, R.id.chat_selected_file_type, "field 'chat_selected_file_type'",
            AppCompatImageView.class);
    // Options panel with gallery and document pickers, followed by the input row and the text used
    // when sending is not allowed.
    target.chat_attachment_options_layout =
        Utils.findRequiredViewAsType(source, R.id.chat_attachment_options_layout, "field 'chat_attachment_options_layout'",
            LinearLayout.class);
    target.chat_attach_gallery =
        Utils.findRequiredViewAsType(source, R.id.chat_attach_gallery, "field 'chat_attach_gallery'",
            AppCompatImageView.class);
    target.chat_attach_doc =
        Utils.findRequiredViewAsType(source, R.id.chat_attach_doc, "field 'chat_attach_doc'",
            AppCompatImageView.class);
    target.send_chat_message_layout =
        Utils.findRequiredViewAsType(source, R.id.send_chat_message_layout, "field 'send_chat_message_layout'",
            LinearLayout.class);
    target.send_message_not_allowed =
        Utils.findRequiredViewAsType(source, R.id.send_message_not_allowed, "field 'send_message_not_allowed'",
            TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is kept so the fields can still be cleared after the member is nulled below.
    ChatWindowActivity target = this.target;
    // A second unbind finds the target already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the state counts as unbound from this point on.
    this.target = null;

    // The list mirrors the constructor one to one, so no view reference set there outlives the
    // binding.
    target.chatting_layout = null;
    target.chat_messages_list = null;
    target.chat_messages_send_btn = null;
    target.chat_messages_attach_image = null;
    target.chat_messages_input = null;
    target.no_messages_text_card = null;
    target.no_messages_text = null;
    target.swipe_refresh_layout = null;
    target.chat_attachment_layout = null;
    target.chat_attachment_image = null;
    target.chat_attachment_remove = null;
    target.chat_selected_file_layout = null;
    target.chat_selected_file_name = null;
    target.chat_selected_file_type = null;
    target.chat_attachment_options_layout = null;
    target.chat_attach_gallery = null;
    target.chat_attach_doc = null;
    target.send_chat_message_layout = null;
    target.send_message_not_allowed = null;
  }
}
