package com.zalvito.buyer.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.SellerDetails;

/**
 * Shows the details of a community: its about-us text (the shop description) and its policies
 * (the seller terms) of ApplicationData.myCommunity. The policies section is hidden when the
 * community has none.
 */
public class ShowCommunityDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_community_details_layout);

        SellerDetails community = ApplicationData.myCommunity;
        setupToolbar(community.getShopName());

        TextView aboutText = (TextView) findViewById(R.id.community_details_about);
        TextView policiesText = (TextView) findViewById(R.id.community_details_policies);
        LinearLayout policiesLayout = (LinearLayout) findViewById(R.id.community_details_policies_layout);

        aboutText.setText(community.getShopDesc());
        if (community.getSellerTerms().isEmpty()) {
            policiesLayout.setVisibility(View.GONE);
        } else {
            policiesText.setText(community.getSellerTerms());
        }
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
