/*
 * Fills the fifteen view fields of a ChatGroupInfoActivity by finding each id in a view tree and
 * casting it to the declared class, then clears the same fields in unbind. Because every lookup
 * runs in the constructor, a binding must be made on the UI thread after the activity's layout is
 * set. unbind may run only once, and afterwards every one of these view fields on the activity is
 * null.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollListView;

public class ChatGroupInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value here means the bindings were already
   * cleared.
   */
  private ChatGroupInfoActivity target;

  @UiThread
  public ChatGroupInfoActivity_ViewBinding(ChatGroupInfoActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupInfoActivity_ViewBinding(ChatGroupInfoActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws when the id is absent from source or the view is not
    // of the given class, and its message includes the quoted field description. One missing view
    // stops the constructor before the later fields are assigned.
    target.collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'", Toolbar.class);
    target.app_bar_layout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'app_bar_layout'", AppBarLayout.class);
    target.collapsing_toolbar_layout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsing_toolbar_layout'", CollapsingToolbarLayout.class);
    target.collapsing_toolbar_image_view = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_image_view, "field 'collapsing_toolbar_image_view'", ImageView.class);
    target.chat_group_description = Utils.findRequiredViewAsType(source, R.id.chat_group_description, "field 'chat_group_description'", AppCompatTextView.class);
    target.chat_group_created_by = Utils.findRequiredViewAsType(source, R.id.chat_group_created_by, "field 'chat_group_created_by'", AppCompatTextView.class);
    target.chat_group_participant_count = Utils.findRequiredViewAsType(source, R.id.chat_group_participant_count, "field 'chat_group_participant_count'", AppCompatTextView.class);
    target.chat_group_participant_search = Utils.findRequiredViewAsType(source, R.id.chat_group_participant_search, "field 'chat_group_participant_search'", AppCompatImageView.class);
    target.chat_group_participants_list = Utils.findRequiredViewAsType(source, R.id.chat_group_participants_list, "field 'chat_group_participants_list'", NonScrollListView.class);
    target.chat_group_add_participants = Utils.findRequiredViewAsType(source, R.id.chat_group_add_participants, "field 'chat_group_add_participants'", FloatingActionButton.class);
    target.exit_from_chat_group = Utils.findRequiredViewAsType(source, R.id.exit_from_chat_group, "field 'exit_from_chat_group'", CardView.class);
    target.join_chat_group = Utils.findRequiredViewAsType(source, R.id.join_chat_group, "field 'join_chat_group'", AppCompatButton.class);
    target.send_messages_radio_group = Utils.findRequiredViewAsType(source, R.id.send_messages_radio_group, "field 'send_messages_radio_group'", RadioGroup.class);
    target.send_messages_radio_admins = Utils.findRequiredViewAsType(source, R.id.send_messages_radio_admins, "field 'send_messages_radio_admins'", AppCompatRadioButton.class);
    target.send_messages_radio_all = Utils.findRequiredViewAsType(source, R.id.send_messages_radio_all, "field 'send_messages_radio_all'", AppCompatRadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and set to null before anything else, so a second unbind throws
    // IllegalStateException instead of clearing the fields twice.
    ChatGroupInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference lets the views be released even if the activity object is still
    // referenced; code that reads these fields after unbind gets null.
    target.collapsing_toolbar = null;
    target.app_bar_layout = null;
    target.collapsing_toolbar_layout = null;
    target.collapsing_toolbar_image_view = null;
    target.chat_group_description = null;
    target.chat_group_created_by = null;
    target.chat_group_participant_count = null;
    target.chat_group_participant_search = null;
    target.chat_group_participants_list = null;
    target.chat_group_add_participants = null;
    target.exit_from_chat_group = null;
    target.join_chat_group = null;
    target.send_messages_radio_group = null;
    target.send_messages_radio_admins = null;
    target.send_messages_radio_all = null;
  }
}
