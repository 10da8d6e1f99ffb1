package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.widget.ListView;

import com.zalvito.buyer.datamodels.CommunityGuest;

/**
 * Log of the resident's guests, with an invite button. The guest tapped in the list is shared with
 * AddGuestDetailsActivity through selectedGuest.
 */
public class CommunityGuestsLogActivity extends AppCompatActivity {

    public static CommunityGuest selectedGuest;

    ListView community_guests_list;
    AppCompatButton invite_guest_button;
    CardView invite_guest_button_card;
}
