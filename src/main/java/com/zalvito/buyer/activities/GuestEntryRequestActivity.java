package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * A guest's entry request at the gate, opened from its push notification.
 */
public class GuestEntryRequestActivity extends AppCompatActivity {
}
