package com.zalvito.buyer.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The buyer's profile screen: profile picture and the home and alternate addresses.
 */
public class UserProfileActivity extends AppCompatActivity {

    AppCompatImageView user_profile_pic_image;
    FloatingActionButton user_profile_pic_edit;
    ProgressBar user_profile_pic_upload;
    TextView add_home_address_text;
    LinearLayout home_address_display_layout;
    TextView home_address_display_text;
    SwitchCompat home_address_display_switch;
    TextView change_home_address_text;
    TextView add_alternate_address_text;
    LinearLayout alternate_address_display_layout;
    TextView alternate_address_display_text;
    SwitchCompat alternate_address_display_switch;
    TextView change_alternate_address_text;
    AppCompatButton deliver_to_this_address_btn;
    TextView user_profile_address_label;
}
