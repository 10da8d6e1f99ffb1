package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Privacy policy screen.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
}
