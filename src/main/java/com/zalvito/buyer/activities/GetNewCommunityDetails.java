/*
 * Activity that asks for a single community or group name and returns it to the caller. A text
 * watcher keeps the submit button enabled only while the field holds text. The click handler
 * checks again before it puts "communityName" into the launching intent and finishes with
 * RESULT_OK. The toolbar back arrow ends the activity without a result.
 */
package com.zalvito.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;

public class GetNewCommunityDetails extends AppCompatActivity {

    /**
     * Bound by ButterKnife.bind through GetNewCommunityDetails_ViewBinding, which assigns these
     * package-private fields directly.
     */
    @BindView(R.id.add_to_community_name)
    EditText add_to_community_name;
    @BindView(R.id.submit_community_name)
    Button submit_community_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_new_community_details);

        try {
            ButterKnife.bind(this);
        } catch (Exception exception) {
            exception.printStackTrace();
            finish();
        }
        // Both setup calls use bound views, so they come after the bind call.
        setupToolbar();
        setupListeners();
    }

    private void setupListeners() {
        add_to_community_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on each edit, so the button's state before the first edit comes from the
            // layout. For example, typing "a" enables the button and deleting it disables it
            // again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    submit_community_name.setEnabled(false);
                } else {
                    submit_community_name.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submit_community_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String communityName = add_to_community_name.getText().toString();
                // This check still guards the click when the button is enabled while the field is
                // empty, such as before any edit.
                if (communityName.isEmpty()) {
                    add_to_community_name.setError("Enter your Community/Group name.");
                } else {
                    // Reusing the launching intent sends its existing extras back together with
                    // communityName.
                    Intent detailsIntent = getIntent();
                    detailsIntent.putExtra("communityName", communityName);
                    setResult(RESULT_OK, detailsIntent);
                    finish();
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView applicationLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        applicationLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Enter Community Details</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, which finishes with the default RESULT_CANCELED.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
