package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The community's polls, in tabs.
 */
public class CommunityPollsTabActivity extends AppCompatActivity {
}
