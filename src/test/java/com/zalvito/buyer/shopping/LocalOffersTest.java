/*
 * Robolectric tests that open the local advertisements screen from its home card, with the buyer's
 * last place saved first. At Koregaon Park the test checks the tab titles, which broadcast message
 * rows are shown and how many ad pictures load. It then taps a message picture, expecting the
 * seller to be set and PlaceOrderActivity started, and presses back. At Lonavala it expects the
 * empty message and no ads. Shopper.freshProcess runs before each test and drains queued activity
 * starts, so nextStarted only sees intents from the current test.
 */
package com.zalvito.buyer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.LocalAdvertisementsActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalOffersTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Shopper.freshProcess();
    }

    @Test
    public void localOffersShowTheMessagesAndTheAdsOfTheShopsNearBy() {
        Shopper.lastPlace(Shopper.KOREGAON_PARK, "Koregaon Park");
        LocalAdvertisementsActivity offers = (LocalAdvertisementsActivity) Shopper.openFromHome(R.id.home_card_local_ads);
        TabLayout tabs = offers.findViewById(R.id.tabs);
        // Joining both tab texts with " | " checks both titles and their order in one assertion.
        assertEquals("Local Offers | Free Home Delivery", tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());

        // Newest first; Lane 7's message has no picture, so its row stays hidden.
        ListView messages = offers.findViewById(R.id.broadcast_messages_list);
        // Reading getCount before an adapter is attached would throw a NullPointerException, so
        // the test waits for one first.
        AppHost.waitFor(() -> messages.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so the visibility read
            // belongs to this position alone.
            View row = messages.getAdapter().getView(i, null, messages);
            // Hidden rows still count in getCount but add no date, so three messages give two
            // lines here.
            if (row.findViewById(R.id.broadcast_message_layout).getVisibility() == View.VISIBLE)
                shown.append(((TextView) row.findViewById(R.id.broadcast_message_date)).getText()).append('\n');
        }
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("Jun 03, 06:15 PM\nJun 01, 10:30 AM\n", shown.toString());
        LinearLayout ads = offers.findViewById(R.id.single_ad_images_layout);
        AppHost.waitFor(() -> ads.getChildCount() == 3);
        // The result of waitFor is not checked, so this assertion is what fails the test if the
        // three pictures never arrive.
        assertEquals(3, ads.getChildCount());

        // Green Basket's message: its shop is fetched, then its order screen opens.
        messages.getAdapter().getView(2, null, messages).findViewById(R.id.broadcast_message_image).performClick();
        // The order screen is expected only after the shop has been fetched, so the test waits on
        // current_seller before reading the recorded start.
        AppHost.waitFor(() -> ApplicationData.current_seller != null);
        // Robolectric records activity starts instead of running them; this takes the oldest one
        // not yet read.
        Intent order = Shopper.nextStarted();
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Green Basket Grocers", ApplicationData.current_seller.getShopName());

        // Back leaves the screen, its tagged pictures and its turning pager; no page loads after.
        AppHost.back(offers);
        assertTrue(offers.isDestroyed());
        // Advancing the main looper twelve seconds runs every callback due in that time, so one
        // still queued by the destroyed screen would run here and could fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    @Test
    public void aPlaceWithNoShopsHasNoOffers() {
        Shopper.lastPlace(Shopper.LONAVALA, "Lonavala");
        LocalAdvertisementsActivity offers = (LocalAdvertisementsActivity) Shopper.openFromHome(R.id.home_card_local_ads);

        TextView empty = offers.findViewById(R.id.broadcast_messages_empty);
        // The empty text is expected to become visible once the place turns out to have no shops.
        AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Advertisements available in your area.", empty.getText().toString());
        // No children in the ad strip means no ad picture was added for Lonavala.
        assertEquals(0, ((LinearLayout) offers.findViewById(R.id.single_ad_images_layout)).getChildCount());
    }
}
