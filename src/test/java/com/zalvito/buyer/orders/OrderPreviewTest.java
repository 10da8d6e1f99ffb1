/*
 * Walks from the orders list to one order's preview and checks the texts it shows and its
 * digital-payment row. It then taps the call button and checks both the dial intent and the call
 * log that reaches the server. The store field holds the server's data, so the test can read what
 * the app wrote there.
 */
package com.zalvito.buyer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrderPreviewActivity;
import com.zalvito.buyer.activities.OrdersListActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** One order's preview and tracking: items, message, status, chat messages, call. */
@RunWith(RobolectricTestRunner.class)
public class OrderPreviewTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    private Store store;

    @Before
    public void setUp() {
        store = AppHost.server().store;
        Buyer.logIn();
    }

    @Test
    public void previewShowsTheOrderItsStatusTheLatestMessagesAndCallsTheShop() {
        OrdersListActivity list = Buyer.openOrders();
        Buyer.tap(Buyer.row(list, "ZO-9104"));
        Activity preview = AppHost.follow(list);
        assertTrue(preview instanceof OrderPreviewActivity);

        // Each expected text is matched with a line break after it, so it only counts where a line
        // break follows and not as the start of a longer text.
        String shown = AppHost.visibleTexts(preview.getWindow().getDecorView());
        for (String text : new String[]{"ZO-9104", "Fresh Mart", "14 Market Street, Indiranagar, Bengaluru",
                "Ordered Items : 2", "Tomatoes 1kg", "Qty :2", "Coriander", "No plastic bags please",
                "Out For Delivery", "\u20b9  +150.00", "\u20b9  120", "\u20b9  270", "Arun is on the way",
                "Packed, leaving at 11", "Out for delivery now"})
            assertTrue(text + " in\n" + shown, shown.contains(text + "\n"));
        // One message of the order must be absent, while the two listed above it are shown.
        assertFalse(shown.contains("Please deliver before noon"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.o_p_digital_payment_row).getVisibility());

        // ACTION_CALL needs the CALL_PHONE permission; granting it first lets the tap start the
        // call intent that is checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Buyer.tap(preview.findViewById(R.id.order_preview_call_shop_del));

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09800000001", call.getDataString());
        // The call log reaches the server only after the tap returns, so the test waits for it,
        // and assertTrue fails the test if it never appears.
        assertTrue(AppHost.waitFor(() -> store.find("callLogs", "buyerEmail", Buyer.MAIL) != null));
        JsonObject log = store.find("callLogs", "buyerEmail", Buyer.MAIL);
        assertEquals("freshmart@shops.example", Store.text(log, "sellerEmail"));
        assertEquals("Meera Iyer", Store.text(log, "buyerName"));
    }
}
