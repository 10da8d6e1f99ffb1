/*
 * Tests the community home seen by an approved member after CommunityFlow.openCommunityAs logs in
 * and taps the community card. The tests check the texts shown and the ad pager, and confirm the
 * emergency alert dialog and look for the row it adds on the server store. They also check leaving
 * the home while that alert is still pending, pinning a shortcut from the menu, and that one touch
 * gesture on the toolbar starts the details screen once. Started screens are read from the
 * Robolectric application shadow, and server rows from StubServer.store().
 */
package com.zalvito.buyer.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityHomeActivity;
import com.zalvito.buyer.activities.ShopDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The community home of an approved member. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * The member used for all four tests.
     */
    static final String RAVI = "ravi.lotus@example.com";

    @Test
    public void theHomeShowsTheMemberAdsTilesAndRequestsAndTheEmergencyAlertReachesTheServer() {
        Activity shown = CommunityFlow.openCommunityAs(RAVI);

        assertTrue(shown instanceof CommunityHomeActivity);
        String texts = CommunityFlow.texts(shown);
        // Texts are joined with newlines in view order, so the home starts with the community's
        // name and then its area.
        assertTrue(texts, texts.startsWith("Lotus Residency\nBaner, Pune\n"));
        assertTrue(texts, texts.contains("Name : Ravi Menon\nBlock : B, Apt No : 204\n"));
        assertTrue(texts, texts.contains("View Requests\n") && texts.contains("In-house Stores\n"));
        assertTrue(texts, texts.contains("Plumber Visit\n") && texts.contains("Garbage Pickup\n"));
        ViewGroup ads = shown.findViewById(R.id.community_notifications_layout);
        // The ad pager is the first child of the first child of the notifications layout.
        ViewPager pager = (ViewPager) ((ViewGroup) ads.getChildAt(0)).getChildAt(0);
        // Two ads are shown in the pager.
        assertEquals(2, pager.getAdapter().getCount());

        shown.findViewById(R.id.alert_community_security).performClick();
        // Confirming the alert dialog sends the alert, and the toast below is shown once the send
        // is done.
        CommunityFlow.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> "Emergency Alert Sent.Help is on the way...".equals(ShadowToast.getTextOfLatestToast())));
        List<JsonObject> alerts = StubServer.store().where("emergencyAlerts", "userID", RAVI);
        // Earlier tests can leave alerts in the store, so only the newest one for this member is
        // checked. It names the community's admin.
        assertEquals("admin@lotusresidency.example", alerts.get(alerts.size() - 1).get("adminID").getAsString());
    }

    @Test
    public void leavingTheHomeBeforeTheEmergencyAlertIsAnsweredKeepsTheAppRunning() {
        Activity shown = CommunityFlow.openCommunityAs(RAVI);
        // Counted first because the store may already hold alerts from other tests.
        int sent = StubServer.store().where("emergencyAlerts", "userID", RAVI).size();

        // The server answers only after the member has left the community home.
        synchronized (StubServer.store()) {
            shown.findViewById(R.id.alert_community_security).performClick();
            CommunityFlow.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppHost.back(shown);
        }
        // Once the store's lock is released, the pending answer reaches a home that is already
        // gone. Settling lets it run through.
        AppHost.settle();

        // The home was destroyed by the back press, and the test reaching here means the late
        // answer did not stop the app.
        assertTrue(shown.isDestroyed());
        // Exactly one alert was still recorded.
        assertEquals(sent + 1, StubServer.store().where("emergencyAlerts", "userID", RAVI).size());
    }

    @Test
    public void addShortcutAsksTheLauncherToPinTheCommunityHome() {
        Activity shown = CommunityFlow.openCommunityAs(RAVI);

        // The test taps the negative button of the dialog that the menu item opens. The pinned
        // shortcut asserted below follows from that tap.
        shadowOf(shown).clickMenuItem(R.id.menu_item_add_shortcut);
        CommunityFlow.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Lotus Residency", pinned.get(0).getShortLabel().toString());
        // The shortcut's intent reopens the community home.
        assertEquals(CommunityHomeActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    /** Mend: the toolbar's touch listener opened the community's details once per touch event. */
    @Test
    public void oneTapOnTheToolbarOpensTheCommunityDetailsOnce() {
        Activity shown = CommunityFlow.openCommunityAs(RAVI);
        // The empty loop after this line drains every activity started so far, so the final check
        // sees only what the touches start.
        View toolbar = shown.findViewById(R.id.place_order_toolbar);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;

        // One gesture is sent: down, move and up at the same time and at the same point (100, 20).
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 20, 0));

        // started skips intents without a component and returns the first one for
        // ShopDetailsActivity.
        Intent details = CommunityFlow.started(ShopDetailsActivity.class);
        assertEquals("Community", details.getStringExtra("Origin"));
        // Nothing else was queued, so the three events started the details screen once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
