/*
 * Drives the place search screen as a user would: the home page's menu starts it, typing shows
 * suggestions, picking one starts the shop availability check, and each finished screen's result
 * is passed back to its caller through Robolectric's shadows. The static helpers here carry that
 * flow and are reused by ChangeCurrentLocationTest. Each test runs with ShadowWorkerFilter
 * installed and settles pending work afterwards.
 */
package com.zalvito.buyer.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.activities.SearchDeliveryLocation;
import com.zalvito.buyer.activities.ShopAvailabilityCheck;
import com.zalvito.buyer.fragments.HomePageFragment;
import com.zalvito.buyer.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkerFilter.class)
public class SearchDeliveryLocationTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void aSearchedPlaceWithShopsBecomesTheHomePagesPointAndASavedPlace() {
        HomePage home = (HomePage) AppHost.launch();
        Intent searchIntent = changeLocation(home);
        SearchDeliveryLocation search = open(SearchDeliveryLocation.class, searchIntent);

        Intent checkIntent = pick(search, "koregaon");
        ShopAvailabilityCheck check = open(ShopAvailabilityCheck.class, checkIntent);
        // The check finishes by itself when shops are found near the picked place.
        AppHost.waitFor(check::isFinishing);
        // Results travel back in the reverse of the opening order: the check returns to the
        // search, then the search returns to the home page.
        returnResult(search, checkIntent, check);
        returnResult(home, searchIntent, search);

        // The picked place's point becomes the home page fragment's static current point.
        assertEquals(18.5362, HomePageFragment.CURRENT_LATITUDE, 1e-9);
        assertEquals(73.8940, HomePageFragment.CURRENT_LONGITUDE, 1e-9);
        // Reopening the search shows the place both as the last search and at the top of the saved
        // places list.
        SearchDeliveryLocation again = open(SearchDeliveryLocation.class, changeLocation(home));
        String shown = AppHost.visibleTexts(again.getWindow().getDecorView());
        assertTrue(shown.contains("Last search\nKoregaon Park, Pune, Maharashtra 411001, India"));
        ListView saved = again.findViewById(R.id.frequently_searched_places);
        assertTrue(AppHost.visibleTexts(saved).startsWith("Koregaon Park\nKoregaon Park, Pune"));
    }

    @Test
    public void aPlaceWithNoShopsNearSaysSoAndClearsTheSearch() {
        SearchDeliveryLocation search = open(SearchDeliveryLocation.class, changeLocation((HomePage) AppHost.launch()));
        Intent checkIntent = pick(search, "lonav");
        ShopAvailabilityCheck check = open(ShopAvailabilityCheck.class, checkIntent);
        TextView status = check.findViewById(R.id.checking_shops_text);
        // The status text changes asynchronously; waitFor polls until the no-shops message
        // appears.
        AppHost.waitFor(() -> status.getText().toString().startsWith("OOPS"));

        assertEquals("OOPS !! We are currently not present at this location.", status.getText().toString());
        tap(check.findViewById(R.id.search_another_location));
        // Handing back the check's result clears the search box and keeps the search open for
        // another try.
        returnResult(search, checkIntent, check);
        assertEquals("", ((TextView) search.findViewById(R.id.autocomplete_places)).getText().toString());
        assertFalse(search.isFinishing());
    }

    @Test
    public void aLoggedOutUserCannotPickHome() {
        SearchDeliveryLocation search = open(SearchDeliveryLocation.class, changeLocation((HomePage) AppHost.launch()));

        // Without a login the home card does nothing: the search stays open and no result is set.
        tap(search.findViewById(R.id.use_home_location_card));

        assertFalse(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }

    @Test
    public void theHomeCardHandsBackTheHomesNameWithItsPoint() {
        ChangeCurrentLocationTest.loggedInAs("meera@example.com");
        AppHost.launch();
        // How the local-offers and services screens open the search; they keep the returned name
        // as the last search's.
        Intent fromOffers = new Intent(RuntimeEnvironment.getApplication(), SearchDeliveryLocation.class)
                .putExtra("origin", "AdsScreen").putExtra("IsResultRequired", true);
        SearchDeliveryLocation search = open(SearchDeliveryLocation.class, fromOffers);
        TextView homeName = search.findViewById(R.id.home_location_text_value);
        // The home's name is filled in after the screen opens, so the tap waits for it.
        AppHost.waitFor(() -> homeName.getText().length() > 0);

        tap(search.findViewById(R.id.use_home_location_card));

        // The result carries the home's point and its full name under the last-location key.
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(18.5309, result.getDoubleExtra("SELECTED_LAT", 0), 1e-9);
        assertEquals("Shivajinagar, Pune, Maharashtra 411005, India", result.getStringExtra(Constants.LAST_LOCATION_VALUE));
    }

    /** Taps the home page's change-location menu item; returns the intent it starts. */
    static Intent changeLocation(HomePage home) {
        shadowOf(home).clickMenuItem(R.id.menu_item_change_location);
        return nextStarted();
    }

    /** A finger's tap on the view. */
    static void tap(View view) {
        // A down event at (5, 5) inside the view, then an up event 50 ms later, dispatched
        // directly so the view's own touch handling decides the click; idle then runs what the
        // click posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.idle();
    }

    /** Types into the search box and taps the first suggestion; returns the intent it starts. */
    static Intent pick(SearchDeliveryLocation search, String typed) {
        AutoCompleteTextView box = search.findViewById(R.id.autocomplete_places);
        // AutoCompleteTextView shows its dropdown only while the box has focus and its window has
        // focus, which open arranges.
        box.requestFocus();
        box.setText(typed);
        // Suggestions arrive asynchronously; this waits until the popup shows at least one.
        assertTrue(AppHost.waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0));
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // The pick starts the next screen only after its own asynchronous work, so this waits
        // until a start is queued.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Builds a started screen as Android does, its window focused. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // windowFocusChanged(true) gives the window focus as a shown screen has it; the
        // autocomplete dropdown needs this.
        T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        AppHost.idle();
        return activity;
    }

    static Intent nextStarted() {
        // Runs pending work first so that a start posted by the last action is recorded, then pops
        // it; null if none was queued.
        AppHost.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        // A result is passed back only once the finished screen is actually finishing.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle();
    }
}
