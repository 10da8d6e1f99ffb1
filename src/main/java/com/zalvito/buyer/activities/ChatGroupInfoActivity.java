package com.zalvito.buyer.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.views.NonScrollListView;

/**
 * Info of one chat group: description, creator and participants. The group shown is shared with
 * AddEditChatThreadActivity and SelectCommunityMembersActivity through chatThread.
 */
public class ChatGroupInfoActivity extends AppCompatActivity {

    public static ChatThread chatThread;

    Toolbar collapsing_toolbar;
    AppBarLayout app_bar_layout;
    CollapsingToolbarLayout collapsing_toolbar_layout;
    ImageView collapsing_toolbar_image_view;
    AppCompatTextView chat_group_description;
    AppCompatTextView chat_group_created_by;
    AppCompatTextView chat_group_participant_count;
    AppCompatImageView chat_group_participant_search;
    NonScrollListView chat_group_participants_list;
    FloatingActionButton chat_group_add_participants;
    CardView exit_from_chat_group;
    AppCompatButton join_chat_group;
    RadioGroup send_messages_radio_group;
    AppCompatRadioButton send_messages_radio_admins;
    AppCompatRadioButton send_messages_radio_all;
}
