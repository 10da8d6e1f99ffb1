/*
 * Robolectric tests of the shop details screen. The first sets the buyer's community and opens it
 * from the home card. A synthetic tap on its toolbar opens the details, which are started from the
 * recorded intent and checked for name, address and terms. Tapping the landline is then expected
 * to dial and store a call log. The second saves a grocery preference and sets the category and
 * seller statics before starting details directly. It checks that ticking the box rewrites the
 * preference under the shop's own category key.
 */
package com.zalvito.buyer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ShopDetailsActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailsTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Shopper.freshProcess();
        Shopper.signIn();
        // The landline tap is expected to send ACTION_CALL, which needs this permission.
        shadowOf(Shopper.app()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void theDetailsShowTheTermsAndTheCallButtonDialsAndIsLogged() {
        // The community that the resident check keeps for a member of Lotus Court.
        ApplicationData.myCommunity = Shopper.shop("lotuscourt@community.example");
        Activity community = Shopper.openFromHome(R.id.home_card_community);
        // A touch on the community's toolbar opens its details.
        View toolbar = community.findViewById(R.id.place_order_toolbar);
        // Both events share this down time, so they form one gesture; the up comes 50 ms later at
        // the same centre point, inside the toolbar's bounds.
        long now = SystemClock.uptimeMillis();
        toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                toolbar.getWidth() / 2f, toolbar.getHeight() / 2f, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                toolbar.getWidth() / 2f, toolbar.getHeight() / 2f, 0));
        // The details screen is only recorded as started, so AppHost.start launches it from this
        // intent.
        Intent open = Shopper.nextStarted();
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        Activity details = AppHost.start(open);

        String shown = AppHost.visibleTexts(details.getWindow().getDecorView());
        // The whole text is the failure message, so a failed check shows what was on screen.
        assertTrue(shown, shown.startsWith("Lotus Court Residents\nLotus Court, Koregaon Park\n"));
        assertTrue(shown, shown.endsWith("Terms\nVisitors must register at the gate. Quiet hours are 10 PM to 6 AM.\n"));

        int logs = Shopper.callLogsOf("lotuscourt@community.example");
        View landline = details.findViewById(R.id.shop_details_call_land_num);
        // isShown also requires every ancestor to be visible, so a hidden button fails here rather
        // than being clicked.
        assertTrue(landline.isShown());
        landline.performClick();
        Intent call = Shopper.nextStarted();
        assertEquals(Intent.ACTION_CALL + " tel:02026150108", call.getAction() + " " + call.getDataString());
        // The index taken from the earlier count picks out the new log in the next lines.
        assertTrue(AppHost.waitFor(() -> Shopper.callLogsOf("lotuscourt@community.example") == logs + 1));
        JsonObject log = StubServer.store().where("callLogs", "sellerEmail", "lotuscourt@community.example").get(logs);
        assertEquals("02026150108 Asha Rao", log.get("mobileNumber").getAsString() + " " + log.get("buyerName").getAsString());
    }

    @Test
    public void theDetailsTickOnlyTheShopPreferredForItsCategoryAndKeepItThere() {
        // Green Basket is the preferred grocer; the buyer last tapped the Bakery tile and now looks
        // at Lane 7, a grocer too.
        Shopper.app().getSharedPreferences("ZalvitoBuyer", 0).edit()
                .putString("Grocery_PrefShop", "greenbasket@shops.example").commit();
        // The tapped category differs from Lane 7's own, so the test shows the preference key
        // comes from the shop rather than from this static.
        ApplicationData.current_category = "Bakery";
        CurrentContext.currentSeller = Shopper.shop("lane7@shops.example");
        Activity details = AppHost.start(new Intent(Shopper.app(), ShopDetailsActivity.class).putExtra("Origin", "Shopping"));
        CheckBox preferred = details.findViewById(R.id.ms_shop_pref_check);
        // Unticked because the saved grocer is Green Basket, not Lane 7.
        assertFalse(preferred.isChecked());
        assertEquals("Orders above Rs. 500 are delivered free. Perishables cannot be returned.",
                ((TextView) details.findViewById(R.id.shop_details_seller_terms)).getText().toString());

        // performClick toggles the box and runs its click listener, which writes the preference.
        preferred.performClick();

        assertEquals("lane7@shops.example", Shopper.app().getSharedPreferences("ZalvitoBuyer", 0).getString("Grocery_PrefShop", ""));
        // Empty, the default for a missing key, shows nothing was saved under the tapped category.
        assertEquals("", Shopper.app().getSharedPreferences("ZalvitoBuyer", 0).getString("Bakery_PrefShop", ""));
    }
}
