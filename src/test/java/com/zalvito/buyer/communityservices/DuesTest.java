/*
 * Checks the community dues screen for a signed-in resident. The tests cover the month's bill
 * lines, the outstanding and previous amounts, and the hand-off to the payment screen. They also
 * check the toasts shown for the result that screen returns, and the history screen for the month
 * before. The @Before method signs in, starts the dues activity with its extras and waits for the
 * month label, so each test begins with a loaded screen held in the dues field.
 */
package com.zalvito.buyer.communityservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityBillsHistory;
import com.zalvito.buyer.activities.CommunityManageBillsActivity;
import com.zalvito.buyer.activities.PaymentRequestActivity;
import com.zalvito.buyer.utils.Constants;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuesTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * Set by openDues before every test; shown reads labels from it.
     */
    private Activity dues;

    /** The "My Dues" tile opens the dues with these extras; the screen settles on the latest month. */
    @Before
    public void openDues() {
        Resident.signIn("nisha.rao@palm-meadows.example");
        dues = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityManageBillsActivity.class)
                .putExtra("ShopEmail", Resident.COMMUNITY).putExtra("ShopName", "Palm Meadows"));
        // The month label is the signal that loading has finished; until it reads June 2024, the
        // amounts are not checked.
        assertTrue(AppHost.waitFor(() -> shown(R.id.r_d_current_month_name_label).equals("June 2024")));
    }

    private String shown(int id) {
        // Returns the label's text exactly as displayed, including the rupee sign and sign prefix.
        // A view id that is not a TextView throws ClassCastException.
        return ((TextView) dues.findViewById(id)).getText().toString();
    }

    @Test
    public void duesShowTheMonthsBillsAndPayingComesBackUnpaidUnlessPaid() {
        // The outstanding amount matches the lines below plus the previous amount: 2,500 + 450 −
        // 1,000 + 300 = 2,250.
        assertEquals("\u20B9 +2,250.00", shown(R.id.out_standing_amount));
        // visibleTexts joins each visible text under the view with a trailing newline, as the
        // expected string shows.
        String bills = AppHost.visibleTexts(dues.findViewById(R.id.r_d_current_month_bill_heads));
        assertEquals("Maintenance\n\u20B9 +2,500.00\nDue Date :\n2024-06-10\nWater charges\n\u20B9 +450.00\nDue Date :\n2024-06-10\n"
                + "Comments : Meter reading 1520\nPayment Received\nVia Cheque\n\u20B9 -1,000.00\n"
                + "Details : Cheque no. 112233\nPaid By : Nisha Rao\n", bills);
        assertEquals("\u20B9 +300.00", shown(R.id.r_d_previous_amount));

        dues.findViewById(R.id.r_d_submit_btn).performClick();

        ShadowActivity.IntentForResult pay = shadowOf(dues).getNextStartedActivityForResult();
        assertEquals(PaymentRequestActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The dues screen starts payment for a result under request code 102.
        assertEquals(102, pay.requestCode);
        Bundle data = pay.intent.getBundleExtra("paymentData");
        assertEquals("Community", data.getString("origin"));
        assertEquals("Community Dues", data.getString("orderId"));
        assertEquals(Resident.COMMUNITY, data.getString(Constants.SellerKeys.SELLER_EMAIL));
        // Both amounts equal the 2,250 outstanding worked out above, and the 0 delta demands an
        // exact double.
        assertEquals(2250.0, data.getDouble("amountToCollect"), 0);
        assertEquals(2250.0, data.getDouble("orderAmount"), 0);
        assertEquals("pm-client", data.getString("CLIENT_ID"));
        assertEquals("pm-secret", data.getString("CLIENT_SECRET"));

        // What PaymentResultActivity hands back: the amount, and "success" or the attempt's status.
        shadowOf(dues).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("amount", "2250.00").putExtra("status", "failed"));
        // A RESULT_OK carrying status failed still gives the failure toast, so the result code
        // alone does not mark a payment as done.
        assertEquals("Payment failed, Try again.", ShadowToast.getTextOfLatestToast());
        // The same request is answered a second time, now with success, and the screen reacts to
        // this result too.
        shadowOf(dues).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("amount", "2250.00").putExtra("status", "success"));
        assertEquals("Payment done successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShowsTheMonthsBeforeThisOne() {
        dues.findViewById(R.id.r_d_previous_amount).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommunityBillsHistory.class.getName(), next.getComponent().getClassName());
        // forMonth carries the month on screen in yyyy-MM form; the history then shows the months
        // before it.
        assertEquals("2024-06", next.getStringExtra("forMonth"));
        Activity history = AppHost.start(next);
        ListView list = history.findViewById(R.id.community_bills_history_list);
        // Waits until the list has an adapter before any rows are counted.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));

        String shown = AppHost.visibleTexts(history.getWindow().getDecorView());
        // The message argument prints the whole screen text if the check fails.
        assertTrue(shown, shown.contains("\u20B9 +300.00"));
        // The three rows add up to the previous amount the dues screen showed: 2,500 + 400 − 2,600
        // = 300.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("Payment Received\nVia Cheque\n\u20B9 -2,600.00\nDetails : Cheque no. 104455\nPaid By : Nisha Rao"));
        assertTrue(shown, shown.contains("Maintenance\n\u20B9 +2,500.00") && shown.contains("Water charges\n\u20B9 +400.00"));
    }
}
