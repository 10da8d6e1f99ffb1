/*
 * Drives the app from its start screen through the home page with Robolectric, against the stub
 * server that AppHost provides. Login state is faked by writing the buyer's keys into the app's
 * preferences before a launch, and started screens are read one at a time from the application's
 * queue of started activities. The status test edits the stub server's app row, so an @After hook
 * settles pending work and then puts the row's latest version back. Other tests insert rows or
 * send broadcasts and check their effects on the home page.
 */
package com.zalvito.buyer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.BalanceAmountsActivity;
import com.zalvito.buyer.activities.ChangeCurrentLocation;
import com.zalvito.buyer.activities.CheckForUserActivity;
import com.zalvito.buyer.activities.CommunityHomeActivity;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.activities.LocalAdvertisementsActivity;
import com.zalvito.buyer.activities.MissingNotificationsActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PrivacyPolicyActivity;
import com.zalvito.buyer.activities.SearchDeliveryLocation;
import com.zalvito.buyer.activities.ServicesViewActivity;
import com.zalvito.buyer.activities.ShoppingActivity;
import com.zalvito.buyer.activities.SplashActivity;
import com.zalvito.buyer.activities.UserProfileActivity;
import com.zalvito.buyer.gcm.FCMPushReceiver;
import com.zalvito.buyer.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The start, the home page and its drawer, the app status check, push registration. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * Robolectric's application; the tests read its preferences, its registered receivers and its
     * queue of started activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app row's latest version as it was before the status test changed it; null in every
     * other test, so the restore step does nothing there.
     */
    private String savedLatest;

    /**
     * Writes the same preference keys a real login leaves, so the next launch sees a logged-in
     * buyer whose name, mail and number appear in the drawer header.
     */
    private void logIn(String mail, String name, String mobile) {
        app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.IS_USER_LOGGED_IN, true)
                .putString(Constants.DetailsKeys.BUYER_MAIL_ID, mail)
                .putString(Constants.DetailsKeys.BUYER_NAME, name)
                .putString(Constants.DetailsKeys.BUYER_NUMBER, mobile).commit();
    }

    /**
     * The stub server's row for this app; a property added to it changes what the app's status
     * check gets back.
     */
    private JsonObject appRow() {
        return AppHost.server().store.find("apps", "appIdentifier", "com.zalvito.buyer");
    }

    @After
    public void restoreLatestVersion() {
        AppHost.settle();
        if (savedLatest != null) appRow().addProperty("latestVersion", savedLatest);
    }

    /**
     * Pops the next activity start the application recorded, or null when none is queued; each
     * call consumes one entry.
     */
    private Intent next() {
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    @Test
    public void startReadsTheRemoteConfigAndOpensTheHomePage() {
        // launch runs the start screen through to the screen it ends on; the base URLs are then
        // compared with what the stub server's remote config holds.
        Activity shown = AppHost.launch();

        assertTrue(shown instanceof HomePage);
        assertEquals("http://marketplace.example/admin/api/android/", Constants.API_BASE_URL);
        assertEquals("http://marketplace.example/admin/images/", Constants.IMAGES_BASE_URL);
        assertTrue(AppHost.visibleTexts(shown.getWindow().getDecorView()).contains("My Community"));
    }

    @Test
    public void everyConnectivityBroadcastStartsTheHomePageOnlyOnceAndNoNetworkInfoIsNoCrash() {
        AppHost.server();
        // A connectivity broadcast without network info, as newer Android sends.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The splash is built after the sticky broadcast, so its connectivity receiver is handed
        // that info-less intent as soon as it registers; connectNetwork then brings the network
        // up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.connectNetwork();

        // Drains started activities for three seconds of wall time and counts only home page
        // starts; however many broadcasts arrive, exactly one must be counted.
        int homePages = 0;
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Intent intent = next();
            if (intent != null && intent.getComponent().getClassName().equals(HomePage.class.getName()))
                homePages++;
        }
        assertEquals(1, homePages);
    }

    @Test
    public void drawerShowsTheUserAndItsItemsOpenTheirScreens() {
        logIn("asha@example.com", "Asha Rao", "9000000001");
        HomePage home = (HomePage) AppHost.launch();
        NavigationView nav = home.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);

        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.nav_header_user_name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) header.findViewById(R.id.nav_header_user_email)).getText().toString());
        assertEquals("9000000001", ((TextView) header.findViewById(R.id.nav_header_user_number)).getText().toString());

        // Items are matched by index with the expected targets below: share and feedback go out
        // through a chooser, the rest open app screens.
        int[] items = {R.id.nav_share, R.id.nav_feedback, R.id.nav_policy, R.id.nav_missing_notifications,
                R.id.nav_out_standing, R.id.nav_Address, R.id.nav_location};
        String[] opened = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            home.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            Intent intent = next();
            // A chooser intent has no component, so for share and feedback the action of the
            // intent wrapped in EXTRA_INTENT is compared instead.
            opened[i] = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction();
        }
        assertEquals(Intent.ACTION_SEND, opened[0]);
        assertEquals(Intent.ACTION_SENDTO, opened[1]);
        assertEquals(PrivacyPolicyActivity.class.getName(), opened[2]);
        assertEquals(MissingNotificationsActivity.class.getName(), opened[3]);
        assertEquals(BalanceAmountsActivity.class.getName(), opened[4]);
        assertEquals(UserProfileActivity.class.getName(), opened[5]);
        assertEquals(ChangeCurrentLocation.class.getName(), opened[6]);

        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_signout));
        assertTrue(home.isFinishing());
        assertFalse(app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.IS_USER_LOGGED_IN, false));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeTheBalanceAndBackTwiceExits() {
        // No logIn before this launch, so the home page sees a guest.
        HomePage home = (HomePage) AppHost.launch();
        NavigationView nav = home.findViewById(R.id.nav_view);

        // For a guest, the balance item starts the login screen for a result instead of the
        // balance screen.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_out_standing));
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CheckForUserActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(234, login.requestCode);

        // The first back press alone does not finish the home page; a second one right after it
        // does.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void statusCheckOffersAnUpdateForcesOneOrShowsTheBlock() {
        savedLatest = Store.text(appRow(), "latestVersion");
        // versionName 1.0-beta: a newer 1.0.1 is offered, with a "later" choice.
        appRow().addProperty("latestVersion", "1.0.1");
        // Robolectric's mutable package info sets the installed version name the status check
        // compares with the server's versions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0-beta";
        logIn("asha@example.com", "Asha Rao", "9000000001");
        AppHost.launch();
        // getLatestDialog returns the dialog shown most recently, here the one from this launch's
        // status check.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.update_dialog_later_btn).getVisibility());

        // Below the minimum version: a forced update without "later".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        AppHost.launch();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("Update Required!!!", ((TextView) forced.findViewById(R.id.app_update_dialog_title)).getText().toString());
        assertEquals(View.GONE, forced.findViewById(R.id.update_dialog_later_btn).getVisibility());

        // A blocked user gets the server's message and the home page closes on OK.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // A buyer row marked Blocked, carrying the message the dialog must show, inserted under a
        // mail that the logIn below then uses.
        JsonObject blocked = new JsonObject();
        blocked.addProperty("buyerEmailID", "blocked@example.com");
        blocked.addProperty("status", "Blocked");
        blocked.addProperty("statusMessage", "Your account is blocked");
        AppHost.server().store.insert("buyers", blocked);
        logIn("blocked@example.com", "Blocked", "9000000009");
        HomePage home = (HomePage) AppHost.launch();
        Dialog block = ShadowDialog.getLatestDialog();
        assertEquals("Your account is blocked", ((TextView) block.findViewById(R.id.shop_closed_text)).getText().toString());
        block.findViewById(R.id.shop_closed_ok_btn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewPushTokenReachesAddInstallation() {
        logIn("asha@example.com", "Asha Rao", "9000000001");
        AppHost.launch();

        // setupService creates the messaging service; the new token must reach the server as an
        // installation of the logged-in buyer.
        Robolectric.setupService(FCMPushReceiver.class).onNewToken("token-4711");

        // The one-element array lets the lambda hand the found row out, since a local a lambda
        // captures must be effectively final; waitFor polls until that row exists.
        JsonObject[] kept = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> (kept[0] = AppHost.server().store.find("installations", "deviceToken", "token-4711")) != null));
        JsonObject installation = kept[0];
        // The installation id joins Buyer and the logged-in mail with four dashes.
        assertEquals("Buyer----asha@example.com", Store.text(installation, "installationID"));
        assertEquals("com.zalvito.buyer", Store.text(installation, "appIdentifier"));
    }

    @Test
    public void theNotificationReceiverIsRegisteredOnceHoweverOftenTheHomePageResumes() {
        AppHost.server();
        // Counts the receivers already registered for the guest-entry action before the home page
        // exists, so the check is relative to that number.
        int declared = guestEntryReceivers();
        // Two pause and resume cycles after setup; a receiver added on each resume and never
        // removed would raise the count by more than one.
        Robolectric.buildActivity(HomePage.class).setup().pause().resume().pause().resume();

        assertEquals(declared + 1, guestEntryReceivers());
    }

    /**
     * Counts registered receivers whose intent filter has the guest-entry action.
     */
    private int guestEntryReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((android.app.Application) app).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(Constants.GUEST_ENTRY_REQUEST))
                count++;
        return count;
    }

    @Test
    public void theFiveCardsAndTheLocationMenuOpenTheirScreens() {
        HomePage home = (HomePage) AppHost.launch();
        // Cards and expected screens are matched by index; each click must start exactly that
        // screen.
        int[] cards = {R.id.home_card_local_ads, R.id.home_card_shopping, R.id.home_card_community,
                R.id.home_card_orders_list, R.id.home_card_services};
        Class<?>[] screens = {LocalAdvertisementsActivity.class, ShoppingActivity.class, CommunityHomeActivity.class,
                OrdersListActivity.class, ServicesViewActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.menu_item_change_location);
        Intent search = next();
        assertNotNull(search);
        assertEquals(SearchDeliveryLocation.class.getName(), search.getComponent().getClassName());
        // The search is tagged with the origin Home so it knows it was opened from the home page.
        assertEquals("Home", search.getStringExtra("origin"));
    }
}
