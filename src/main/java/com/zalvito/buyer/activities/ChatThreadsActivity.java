package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The user's chat threads.
 */
public class ChatThreadsActivity extends AppCompatActivity {
}
