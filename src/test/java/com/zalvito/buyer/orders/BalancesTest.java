/*
 * Opens the outstanding-balances screen from the home page's navigation drawer, checks the total
 * and each shop's entry, then taps the first row and checks that shop's transaction history table.
 * Each test starts the server and logs the buyer in first. The app's shared balance list is then
 * emptied, so the screen shows only what it loads itself.
 */
package com.zalvito.buyer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.BalanceAmountsActivity;
import com.zalvito.buyer.activities.TransactionHistoryActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outstanding balance with each shop, and one shop's transactions. */
@RunWith(RobolectricTestRunner.class)
public class BalancesTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        AppHost.server();
        Buyer.logIn();
        // A fresh process holds no balances yet.
        ApplicationData.INSTANCE.getBalanceAmounts().clear();
    }

    @Test
    public void balancesListTheShopsWithAmountsAndAShopsTransactions() {
        Activity home = AppHost.launch();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_out_standing, 0);
        // The screen reached through the drawer's outstanding item must be the balances activity.
        Activity balances = AppHost.follow(home);
        assertTrue(balances instanceof BalanceAmountsActivity);

        String shown = AppHost.visibleTexts(balances.getWindow().getDecorView());
        // The total 180.00 is the sum of the two shops' balances checked next: 150.00 + 30.00.
        assertTrue(shown, shown.contains("\u20B9 +180.00\n"));
        assertTrue(shown, shown.contains("Fresh Mart\n\u20B9 +150.00\nRavi Kumar\nUpdated on :\n01/03/2024\n"));
        assertTrue(shown, shown.contains("Daily Bakery\n\u20B9 +30.00\nLata Shah\nUpdated on :\n20/02/2024\n"));

        ListView list = (ListView) balances.findViewById(R.id.balance_amounts_list);
        // The first visible row is tapped; the history that opens shows a 150.00 balance, which
        // matches the first entry above.
        Buyer.tap(list.getChildAt(0));
        Activity history = AppHost.follow(balances);
        assertTrue(history instanceof TransactionHistoryActivity);

        TableLayout table = (TableLayout) history.findViewById(R.id.transaction_history_table);
        // Three children, of which only the data rows at 1 and 2 are checked; child 0 is left
        // unchecked.
        assertEquals(3, table.getChildCount());
        // In each row the fifth value is the second less the third and fourth: 450 − 300 − 0 = 150
        // here and 500 − 500 − 0 = 0 in the next row, and their sum is the 150.00 shown on the
        // screen.
        assertEquals("ZO-9102\n450\n300\n0\n+150.00\n01/03/2024 08:05 PM\n", AppHost.visibleTexts(table.getChildAt(1)));
        assertEquals("ZO-9105\n500\n500\n0\n+0.00\n25/02/2024 07:30 PM\n", AppHost.visibleTexts(table.getChildAt(2)));
        assertTrue(AppHost.visibleTexts(history.getWindow().getDecorView()).contains("\u20B9 +150.00\n"));
    }
}
