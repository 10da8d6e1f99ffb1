/*
 * Shows the community's polls and elections as two pages of a ViewPager, with a TabLayout that
 * follows the pager. onCreate sets up the toolbar and fills TabPagerAdapter through addFragment.
 * It then hands the adapter to the pager and links the tabs, which take their labels from
 * getPageTitle.
 */
package com.zalvito.buyer.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.zalvito.buyer.R;
import com.zalvito.buyer.fragments.ElectionsFragment;
import com.zalvito.buyer.fragments.PollsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's polls and elections, in two tabs. Opened from the "Polls" tile of the community
 * home; both lists read the community from ApplicationData.myCommunity.
 */
public class CommunityPollsTabActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_polls_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        setupToolbar();

        // Tab order follows insertion order: polls first, then elections.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PollsFragment(), "Polls");
        adapter.addFragment(new ElectionsFragment(), "Elections");
        viewPager.setAdapter(adapter);
        // Comes after setAdapter, so one tab is built for each page of the filled adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        // The app logo is hidden, and the title is set white through an HTML font tag.
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Polls and Elections</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * fragments and titles are parallel lists, filled only by addFragment.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in onCreate; position 1, for example, gives
            // ElectionsFragment, titled "Elections". FragmentPagerAdapter asks for it only when no
            // fragment for that position is already in the FragmentManager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        private void addFragment(Fragment fragment, String title) {
            // Both lists are added to together, so index i of titles always names fragment i.
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
