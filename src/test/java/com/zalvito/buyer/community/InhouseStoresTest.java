/*
 * Robolectric tests drive the community's in-house stores screen. A shared helper opens the
 * community home as a buyer, taps the stores row, starts the stores activity and waits until its
 * list has loaded. One test taps a store's call button and checks two things: the number in the
 * dial intent, and a call log stored on the stub server. It then opens ordering from another store
 * and waits for that store's three-item catalogue. The other test takes a store with no catalogue
 * through message, summary and confirmation, then reads the order back from the stub server.
 */
package com.zalvito.buyer.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityInhouseStores;
import com.zalvito.buyer.activities.PlaceOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** The community's in-house stores, to call and to order from. */
@RunWith(RobolectricTestRunner.class)
public class InhouseStoresTest {
    @After
    public void settle() {
        // JUnit runs this after each test, so AppHost settles between every pair of tests.
        AppHost.settle();
    }


    /** Ravi's community home, its "In-house Stores" row, and the list once it has come. */
    private static Activity inHouseStores() {
        Activity home = CommunityFlow.openCommunityAs("ravi.lotus@example.com");
        CommunityFlow.tapRow(home.getWindow().getDecorView(), "In-house Stores");
        // The row tap must have asked for the stores screen; that intent is then started through
        // AppHost.
        Activity stores = AppHost.start(CommunityFlow.started(CommunityInhouseStores.class));
        // The list fills in after start, so the helper waits for a known store name before callers
        // look rows up by name.
        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(stores).contains("Lotus Laundry")));
        return stores;
    }

    @Test
    public void theCommunitysShopsAreListedAndOneOpensOrdering() {
        // Granted before the tap, so the call button is exercised with the phone permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity stores = inHouseStores();

        String texts = CommunityFlow.texts(stores);
        assertTrue(texts, texts.contains("Lotus Daily Needs\nGroceries and dairy at the club house\n"));

        // The button is taken from inside the named store's row, so the tap dials that store and
        // not whichever row comes first.
        CommunityFlow.row(stores.getWindow().getDecorView(), "Lotus Laundry").findViewById(R.id.ms_call_shop_del).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:09000000202", call.getDataString());
        // The call log reaches the stub server later, so the test waits for a record under the
        // store's seller email before reading it.
        assertTrue(AppHost.waitFor(() -> !StubServer.store().where("callLogs", "sellerEmail", "laundry@lotusresidency.example").isEmpty()));
        List<JsonObject> logs = StubServer.store().where("callLogs", "sellerEmail", "laundry@lotusresidency.example");
        // The last matching log is checked, so earlier calls to the same store cannot satisfy the
        // test.
        assertEquals("ravi.lotus@example.com", logs.get(logs.size() - 1).get("buyerEmail").getAsString());

        CommunityFlow.tapRow(stores.getWindow().getDecorView(), "Lotus Daily Needs");
        Activity order = AppHost.start(CommunityFlow.started(PlaceOrderActivity.class));
        // Opening ordering sets the global current seller; its email shows the tapped row picked
        // the right store.
        assertEquals("dailyneeds@lotusresidency.example", ApplicationData.current_seller.getShopEmail());
        // The store's catalogue, to order from.
        ListView items = order.findViewById(R.id.place_order_items_list);
        // The catalogue arrives after the screen starts, so this waits for an adapter holding
        // exactly three items.
        assertTrue(AppHost.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3));
        // The visible text is also the failure message, so a mismatch shows what was on screen.
        assertTrue(AppHost.visibleTexts(items), AppHost.visibleTexts(items).startsWith("Brown Bread\nBaked this morning\n"));
    }

    @Test
    public void aStoreWithNoCatalogueTakesAnOrderWithAMessage() {
        Activity stores = inHouseStores();
        CommunityFlow.tapRow(stores.getWindow().getDecorView(), "Lotus Laundry");
        Activity screen = AppHost.start(CommunityFlow.started(PlaceOrderActivity.class));
        // Zero items means the order can only be given as a free-text message.
        assertEquals(0, ((ListView) screen.findViewById(R.id.place_order_items_list)).getCount());

        // The first Next moves to the message step, and idling lets that step appear before its
        // text box is looked up.
        CommunityFlow.find(screen.getWindow().getDecorView(), "Next").performClick();
        AppHost.idle();
        ((EditText) screen.findViewById(R.id.message_fragment_edit_text)).setText("Two shirts to iron, please.");
        CommunityFlow.find(screen.getWindow().getDecorView(), "Next").performClick();
        AppHost.idle();
        CommunityFlow.find(screen.getWindow().getDecorView(), "Summary").performClick();
        AppHost.idle();
        // Summary is started for a result, so the test takes that intent from the shadow and
        // starts the summary screen itself.
        Activity summary = AppHost.start(shadowOf(screen).getNextStartedActivityForResult().intent);
        assertTrue(CommunityFlow.texts(summary).contains("Two shirts to iron, please."));
        CommunityFlow.find(summary.getWindow().getDecorView(), "Confirm Order").performClick();
        assertTrue(AppHost.waitFor(summary::isFinishing));
        JsonObject order = StubServer.store().where("orders", "itemsDescription", "Two shirts to iron, please.").get(0);
        // The stored seller ID joins the store's name and email with three dashes.
        assertEquals("Lotus Laundry---laundry@lotusresidency.example", order.get("sellerID").getAsString());
    }
}
