/*
 * Has no state of its own beyond the bound views. Each button starts another screen and nothing is
 * read back, so leaving this screen through the toolbar or back button is the only other path.
 */
package com.zalvito.buyer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.AutoStartUtil;

/**
 * Help screen for notifications that do not arrive: one button opens the maker's auto-start
 * settings where the phone has them (else the app's settings), the other the app's settings.
 */
public class MissingNotificationsActivity extends AppCompatActivity {

    @BindView(R.id.missing_notifications_text)
    TextView missing_notifications_text;
    @BindView(R.id.enable_auto_start_settings)
    AppCompatButton enable_auto_start_settings;
    @BindView(R.id.goto_app_settings)
    AppCompatButton goto_app_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_notifications_layout);
        ButterKnife.bind(this);
        setActionBarView();

        enable_auto_start_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AutoStartUtil decides which settings screen fits this phone.
                AutoStartUtil.getInstance().openAutoStartSettings(MissingNotificationsActivity.this);
            }
        });
        goto_app_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "package:" URI naming this app makes the system open this app's own details
                // page in Settings.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }
        });
    }

    public void setActionBarView() {
        // Uses the layout's toolbar as the action bar, so the title and up arrow set below appear
        // on it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Missing Notifications");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
