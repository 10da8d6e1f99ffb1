/*
 * Robolectric test of the services directory. Asha is signed in and CALL_PHONE is granted, then
 * the directory opens from the home card at Koregaon Park. The test checks the listed names,
 * narrows them with the toolbar search, and taps a number. It expects an ACTION_CALL intent and
 * one new call log on the stub server. names reads each row's name from the adapter.
 */
package com.zalvito.buyer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ServicesViewActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Shopper.freshProcess();
        Shopper.signIn();
        // ACTION_CALL, which the test expects, requires this permission on Android.
        shadowOf(Shopper.app()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void theServicesDirectoryFindsAServiceBySearchAndCallsIt() {
        Shopper.lastPlace(Shopper.KOREGAON_PARK, "Koregaon Park");
        ServicesViewActivity services = (ServicesViewActivity) Shopper.openFromHome(R.id.home_card_services);
        ListView list = services.findViewById(R.id.services_list_view);
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals("Spark Electricians\nQuickFix Plumbers\n", names(list)); // newest first

        Toolbar toolbar = services.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.services_search).getActionView();
        // Passing false only sets the text without submitting, so the list must filter as the
        // query changes, dropping from two rows to one.
        search.setQuery("plumb", false);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("QuickFix Plumbers\n", names(list));

        // The count is taken before the tap so the new log sits at index logs, for example get(2)
        // when two existed; this relies on where keeping insertion order.
        int logs = Shopper.callLogsOf("quickfix@services.example");
        list.getAdapter().getView(0, null, list).findViewById(R.id.services_list_item_mobile).performClick();
        Intent call = Shopper.nextStarted();
        assertEquals(Intent.ACTION_CALL + " tel:09000000106", call.getAction() + " " + call.getDataString());
        // Here waitFor's boolean is asserted, so a log that never arrives fails the test.
        assertTrue(AppHost.waitFor(() -> Shopper.callLogsOf("quickfix@services.example") == logs + 1));
        JsonObject log = StubServer.store().where("callLogs", "sellerEmail", "quickfix@services.example").get(logs);
        // One joined string checks both the app name and the buyer's email.
        assertEquals("Storefront B2C asha@example.com", log.get("appName").getAsString() + " " + log.get("buyerEmail").getAsString());
    }

    /**
     * Inflates each row afresh and puts one name per line with a trailing newline; an empty
     * adapter gives "".
     */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.services_list_item_name)).getText()).append('\n');
        }
        return names.toString();
    }
}
