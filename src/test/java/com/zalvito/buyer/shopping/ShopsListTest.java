/*
 * Robolectric tests of the buyer's shop list for the Grocery category, run against the stub
 * server's seeded shops. Each test signs the buyer in on a fresh process, opens the shopping
 * screen at a named place, taps Grocery, and starts the list activity from the intent that tap
 * produced. The list is read through its adapter: rows() returns each row's name and open state,
 * and row() finds one row by name so its buttons can be tapped. Tapping a button is checked by the
 * next intent started, by what the stub store recorded, or by the dialog shown.
 */
package com.zalvito.buyer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.activities.MyShopsListActivity;
import com.zalvito.buyer.activities.PaymentRequestActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.activities.SearchDeliveryLocation;
import com.zalvito.buyer.activities.ShoppingActivity;
import com.zalvito.buyer.datamodels.SellerDetails;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopsListTest {
    @After
    public void settle() {
        // Runs after every test so work the app left pending is finished before the next test
        // builds its process.
        AppHost.settle();
    }


    @Before
    public void setUp() {
        // Order matters: the process is reset before sign-in, and the phone permission is granted
        // before any list is built, so a call button starts an ACTION_CALL intent instead of
        // asking for the permission.
        Shopper.freshProcess();
        Shopper.signIn();
        shadowOf(Shopper.app()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void aCategoryListsItsShopsOpenOrClosedFiltersThemByDistanceAndCallsThem() {
        // A grocer near by that opens in an hour.
        JsonObject dawn = StubServer.store().find("shops", "shopEmail", "campprovision@shops.example").deepCopy();
        // The stub times use the same 12-hour "hh:mm a" form as the seed, so opening at now + 1 h
        // and closing at now + 2 h mark the shop closed when the list loads.
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");
        dawn.addProperty("ID", "2191");
        dawn.addProperty("shopName", "Dawn Dairy");
        dawn.addProperty("shopEmail", "dawndairy@shops.example");
        dawn.addProperty("shopLatitude", 18.5300);
        dawn.addProperty("shopLongitude", 73.8950);
        dawn.addProperty("isShopOpened", "");
        dawn.addProperty("shopOpeningTime", clock.format(new Date(System.currentTimeMillis() + 3600000)));
        dawn.addProperty("shopClosingTime", clock.format(new Date(System.currentTimeMillis() + 7200000)));
        // The added shop goes into the live shops table, so the list built below shows it next to
        // the seeded grocers.
        StubServer.store().table("shops").add(dawn);
        try {
            // rows() returns a TreeSet, so the expected string is in name order, not list order,
            // and two identical rows would show as one.
            MyShopsListActivity list = groceryList(Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park"));
            assertEquals("[Camp Provision Stores Open, Dawn Dairy Closed, Green Basket Grocers Open, Lane 7 Supermarket Open]",
                    rows(list).toString());

            // Choosing the 2 km filter drops the seeded shop that is farther away and keeps the
            // added shop, which lies within that distance.
            shadowOf(list).clickMenuItem(R.id.my_shops_menu_item_filter);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Within 2Km
            assertEquals("[Dawn Dairy Closed, Green Basket Grocers Open, Lane 7 Supermarket Open]", rows(list).toString());

            // The shop's call-log count is taken before the tap, so the wait below can look for
            // exactly one more entry and read it at index logs.
            int logs = Shopper.callLogsOf("lane7@shops.example");
            row(list, "Lane 7 Supermarket").findViewById(R.id.ms_call_shop_del).performClick();
            Intent call = Shopper.nextStarted();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:09000000101", call.getDataString());
            // The call log is posted in the background after the dialer intent starts, so it is
            // awaited instead of read at once.
            assertTrue(AppHost.waitFor(() -> Shopper.callLogsOf("lane7@shops.example") == logs + 1));
            JsonObject log = StubServer.store().where("callLogs", "sellerEmail", "lane7@shops.example").get(logs);
            assertEquals("Zalvito B2C asha@example.com 9000000101", log.get("appName").getAsString() + " "
                    + log.get("buyerEmail").getAsString() + " " + log.get("mobileNumber").getAsString());

            // A closed shop's call button shows a dialog instead of dialling, so nothing at all is
            // started after it.
            row(list, "Dawn Dairy").findViewById(R.id.ms_call_shop_del).performClick();
            TextView closed = ShadowDialog.getLatestDialog().findViewById(R.id.shop_closed_text);
            assertEquals("Please Call During Working Hours.", closed.getText().toString());
            assertEquals(null, Shopper.nextStarted());
        } finally {
            // Removing the added shop in finally leaves the shops table as seeded even when an
            // assertion above fails, so later tests see only seeded shops.
            StubServer.store().table("shops").remove(dawn);
        }
    }

    @Test
    public void aShopsRowOpensOrderingChatAndPayment() {
        MyShopsListActivity list = groceryList(Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park"));
        View lane7 = row(list, "Lane 7 Supermarket");
        // The pay button is hidden on one seeded shop and shown on the other, so this case checks
        // both states.
        assertEquals(View.GONE, row(list, "Green Basket Grocers").findViewById(R.id.ms_pay_to_seller).getVisibility());

        lane7.findViewById(R.id.ms_pay_to_seller).performClick();
        Intent pay = Shopper.nextStarted();
        assertEquals(PaymentRequestActivity.class.getName(), pay.getComponent().getClassName());
        Bundle payment = pay.getBundleExtra("paymentData");
        // The five payment extras are joined into one string so a single assertion reports every
        // field at once.
        assertEquals("lane7@shops.example Shop 0 lane7-client lane7-secret", payment.getString("shopEmail") + " "
                + payment.getString("origin") + " " + payment.getString("amountToCollect") + " "
                + payment.getString("CLIENT_ID") + " " + payment.getString("CLIENT_SECRET"));

        lane7.findViewById(R.id.ms_shop_chat).performClick();
        Intent chat = Shopper.nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("0 lane7@shops.example", chat.getStringExtra("threadID") + " " + chat.getStringExtra("ShopEmail"));

        // Tapping the row itself starts the order screen for a result and records the chosen shop
        // in ApplicationData.current_seller.
        lane7.performClick();
        Intent order = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("lane7@shops.example", ApplicationData.current_seller.getShopEmail());
    }

    @Test
    public void aPreferredShopOpensStraightFromItsCategory() {
        ShoppingActivity shopping = Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park");
        MyShopsListActivity list = groceryList(shopping);
        // row() builds a new view from the adapter on every call, so the second lookup below shows
        // the preference the adapter now holds, not only the state of the tapped checkbox.
        row(list, "Green Basket Grocers").findViewById(R.id.ms_shop_pref_check).performClick();
        assertTrue(((android.widget.CheckBox) row(list, "Green Basket Grocers").findViewById(R.id.ms_shop_pref_check)).isChecked());
        list.finish();

        // With a preferred shop set, tapping the category opens the order screen for that shop
        // instead of the list.
        Shopper.tapCategory(shopping, "Grocery");

        Intent order = Shopper.nextStarted();
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("greenbasket@shops.example", ApplicationData.current_seller.getShopEmail());
    }

    @Test
    public void distancesAreMeasuredFromThePlaceTheShoppingScreenShows() {
        ShoppingActivity shopping = Shopper.shoppingAt(Shopper.BANER, "Baner");
        // The buyer moves the shopping screen to Koregaon Park (the home page stays at Baner).
        shopping.findViewById(R.id.current_location_layout).performClick();
        // The location row starts the place search for a result, and the chosen coordinates are
        // handed back as if the user had picked them.
        Intent search = shadowOf(shopping).getNextStartedActivityForResult().intent;
        assertEquals(SearchDeliveryLocation.class.getName(), search.getComponent().getClassName());
        shadowOf(shopping).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("SELECTED_LAT", Shopper.KOREGAON_PARK[0]).putExtra("SELECTED_LON", Shopper.KOREGAON_PARK[1])
                .putExtra("IS_HOME_SELECTED", false));
        // The Bakery tile appears once the screen has reloaded for the new place, so the list
        // below is opened only after that reload.
        AppHost.waitFor(() -> Shopper.tileTitles(shopping).contains("Bakery"));
        MyShopsListActivity list = groceryList(shopping);

        shadowOf(list).clickMenuItem(R.id.my_shops_menu_item_filter);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Within 2Km

        // Only the shops within 2 km of the chosen place remain, which shows distances are taken
        // from that place and not from the place the home page shows.
        assertEquals("[Green Basket Grocers Open, Lane 7 Supermarket Open]", rows(list).toString());
    }

    @Test
    public void hoursPastMidnightReadOpenBetweenOpeningAndClosing() {
        SellerDetails shop = Shopper.shop("campprovision@shops.example");
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");
        // Opened a minute ago, closes tomorrow a minute before this time.
        shop.setIsShopOpened("");
        shop.setShopOpeningTime(clock.format(new Date(System.currentTimeMillis() - 60000)));
        shop.setShopClosingTime(clock.format(new Date(System.currentTimeMillis() - 120000)));
        // The closing time is earlier in the day than the opening time, so it counts as falling on
        // the next day and the shop reads open.
        assertTrue(shop.isShopOpened());
        // Opens in a minute, closes at this time tomorrow less a minute: closed now.
        shop.setShopOpeningTime(clock.format(new Date(System.currentTimeMillis() + 60000)));
        // Moving the opening time a minute ahead puts now before it, so the shop reads closed.
        assertFalse(shop.isShopOpened());
    }

    @Test
    public void theNoInternetBannerGoesWhenTheBuyerComesBackOnline() {
        Shopper.tapCategory(Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park"), "Grocery");
        // The activity is built from the Grocery intent but not set up yet, so the network can be
        // taken away before it first checks connectivity.
        ActivityController<MyShopsListActivity> controller = Robolectric.buildActivity(MyShopsListActivity.class, Shopper.nextStarted());
        ConnectivityManager connectivity = (ConnectivityManager) Shopper.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View banner = controller.setup().get().findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Cycling the activity back through pause, stop, restart and resume makes it check
        // connectivity again; the banner is the same view found before.
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Taps Grocery on the shopping screen and builds the shop list it opens. */
    static MyShopsListActivity groceryList(ShoppingActivity shopping) {
        Shopper.tapCategory(shopping, "Grocery");
        // Tapping the category only records an intent, so the list activity is started from that
        // intent here.
        return (MyShopsListActivity) AppHost.start(Shopper.nextStarted());
    }

    static Set<String> rows(MyShopsListActivity list) {
        ListView view = list.findViewById(R.id.ms_sellers_list);
        Set<String> rows = new TreeSet<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Passing null as the old view makes the adapter inflate and bind a new row, whose
            // buttons carry the adapter's own click handlers.
            View row = view.getAdapter().getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.ms_shop_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ms_shop_open_closed)).getText());
        }
        return rows;
    }

    static View row(MyShopsListActivity list, String name) {
        ListView view = list.findViewById(R.id.ms_sellers_list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (((TextView) row.findViewById(R.id.ms_shop_name)).getText().toString().equals(name)) return row;
        }
        // A missing row fails the test at once, naming the shop.
        throw new AssertionError("no row " + name);
    }
}
