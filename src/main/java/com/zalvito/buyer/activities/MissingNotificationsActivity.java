package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.widget.TextView;

/**
 * Help screen for notifications that do not arrive: auto start and app settings.
 */
public class MissingNotificationsActivity extends AppCompatActivity {

    TextView missing_notifications_text;
    AppCompatButton enable_auto_start_settings;
    AppCompatButton goto_app_settings;
}
