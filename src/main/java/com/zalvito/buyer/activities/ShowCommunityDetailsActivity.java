package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Shows the details of a community.
 */
public class ShowCommunityDetailsActivity extends AppCompatActivity {
}
