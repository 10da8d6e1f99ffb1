package com.zalvito.buyer.orders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.utils.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The seed's buyer of the orders tests (meera@buyers.example), logged in, and the user's moves
 * these tests share: opening "My Orders" from the home page, scrolling to an order's row, and
 * the system's part in activities started for a result.
 */
class Buyer {
    static final String MAIL = "meera@buyers.example";

    static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.IS_USER_LOGGED_IN, true)
                .putString(Constants.DetailsKeys.BUYER_MAIL_ID, MAIL)
                .putString(Constants.DetailsKeys.BUYER_NAME, "Meera Iyer")
                .putString(Constants.DetailsKeys.BUYER_NUMBER, "9000000009").commit();
    }

    /** From the app's start: the home page's "My Orders" card. */
    static OrdersListActivity openOrders() {
        Activity home = AppHost.launch();
        tap(home.findViewById(R.id.home_card_orders_list));
        return (OrdersListActivity) AppHost.follow(home);
    }

    /** A user's tap: only on a view that is shown and enabled. */
    static void tap(View view) {
        assertTrue("not shown or not enabled: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        AppHost.idle();
    }

    /** Scrolls the list to the order's row and returns the row shown. */
    static View row(Activity list, String orderId) {
        ListView listView = (ListView) list.findViewById(R.id.placed_orders_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((PlacedOrder) listView.getAdapter().getItem(i)).getOrderID().equals(orderId)) {
                listView.setSelection(i);
                AppHost.idle();
                return listView.getChildAt(i - listView.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for " + orderId);
    }

    private static final Map<Object, Integer> requestCodes = new HashMap<>();

    /** The intent of the next activity of this type that the caller starts (waiting for it). */
    static Intent next(Activity caller, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue("nothing started " + type.getSimpleName(), AppHost.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; )
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            return false;
        }));
        requestCodes.put(found[0].intent, found[0].requestCode);
        return found[0].intent;
    }

    /** Builds the activity that an intent from next() names. */
    static Activity start(Intent intent) {
        Activity activity = AppHost.start(intent);
        requestCodes.put(activity, requestCodes.remove(intent));
        return activity;
    }

    static Activity started(Activity caller, Class<? extends Activity> type) {
        return start(next(caller, type));
    }

    /** Hands the finished activity's result back to the caller, as Android does. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCodes.remove(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.idle();
    }
}
