/*
 * Drives payments from three starting points (an order's preview, the community dues screen, and a
 * payment screen opened with a shop's extras) through the payment request screen, the gateway
 * library's payment screen and the result screen. It then checks what the server's store holds.
 * Activities started for a result are built by hand with Buyer's next and start, and unwound with
 * returnResult, innermost first. payAtGateway writes a successful payment into the gateway order
 * in the store before the gateway screen is built; without it the attempt comes back unpaid. Other
 * helpers copy a seeded order under a new number and run a whole payment, so that later tests vary
 * only how the result reaches the preview.
 */
package com.zalvito.buyer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.models.Order;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityManageBillsActivity;
import com.zalvito.buyer.activities.OrderPreviewActivity;
import com.zalvito.buyer.activities.PaymentRequestActivity;
import com.zalvito.buyer.activities.PaymentResultActivity;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.utils.Constants;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Paying an order out for delivery (and community dues) through the payment gateway
 * stand-in. A payment comes back unpaid unless the test itself pays it at the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * The community's mail, used both to find its record and as the dues screen's ShopEmail extra.
     */
    private static final String PALM_MEADOWS = "palm.meadows@community.example";

    /**
     * The server's data, read for checks and edited to set what the gateway reports.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppHost.server().store;
        Buyer.logIn();
    }

    /** From the app's start: "My Orders", then the order's row. */
    private Activity preview(String orderId) {
        Activity list = Buyer.openOrders();
        Buyer.tap(Buyer.row(list, orderId));
        Activity preview = AppHost.follow(list);
        // Waiting for the status makes sure the order has loaded before Pay Now is tapped.
        assertTrue(AppHost.waitFor(() -> texts(preview).contains("Out For Delivery")));
        return preview;
    }

    /** The test's own call: the buyer pays the gateway order on the gateway's page. */
    private Activity payAtGateway(Intent paymentScreen, String paymentId) {
        // The gateway's order travels in the intent, and its transaction id finds the matching
        // gateway record in the store.
        Order order = paymentScreen.getParcelableExtra("order");
        JsonObject gatewayOrder = store.find("gatewayOrders", "transaction_id", order.getTransactionID());
        JsonObject payment = new JsonObject();
        payment.addProperty("id", paymentId);
        payment.addProperty("status", "successful");
        JsonArray payments = new JsonArray();
        payments.add(payment);
        // Both changes are made while holding the store's monitor, so server code that locks the
        // store sees the order either untouched or completed with its payment.
        synchronized (store) {
            gatewayOrder.add("payments", payments);
            gatewayOrder.addProperty("status", "completed");
        }
        PaymentDetailsActivity.setNextPaymentPaid(paymentId);
        // The gateway screen is built only after the store says paid; callers hand the returned
        // activity to returnResult.
        return Buyer.start(paymentScreen);
    }

    /** The payee's part of the payment extras, as every caller puts it. */
    private static Bundle payee(String shopEmail, String shopName, String keys) {
        // keys is a prefix: keys k gives CLIENT_ID k-client and CLIENT_SECRET k-secret, while the
        // seller name is fixed.
        Bundle bundle = new Bundle();
        bundle.putString("shopEmail", shopEmail);
        bundle.putString("sellerName", "Owner");
        bundle.putString("shopName", shopName);
        bundle.putString("CLIENT_ID", keys + "-client");
        bundle.putString("CLIENT_SECRET", keys + "-secret");
        return bundle;
    }

    /** After the app's start, the payment screen opened with a caller's extras. */
    private static Activity paymentScreen(Bundle paymentData) {
        // The app is started first, as it would be before any caller opens this screen.
        AppHost.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentRequestActivity.class).putExtra("paymentData", paymentData);
        // Built directly, so no caller receives its result; tests using it check only the request
        // screen and the gateway order.
        return Robolectric.buildActivity(PaymentRequestActivity.class, intent).setup().get();
    }

    private static String texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void anUnpaidPaymentShowsItsFailureAndLeavesTheOrderUnpaid() {
        Activity preview = preview("ZO-9104");
        Buyer.tap(preview.findViewById(R.id.o_p_pay_now_image));
        Activity request = Buyer.started(preview, PaymentRequestActivity.class);
        // 270 is the preview's total for ZO-9104: its 150 balance plus 120.
        assertEquals("270", ((TextView) request.findViewById(R.id.payment_request_amount)).getText().toString());

        Buyer.tap(request.findViewById(R.id.payment_request_proceed_button));
        // The gateway intent is taken but not yet built, so its transaction id can be read first.
        Intent paymentScreen = Buyer.next(request, PaymentDetailsActivity.class);
        String transactionId = ((Order) paymentScreen.getParcelableExtra("order")).getTransactionID();
        // Started without payAtGateway, the gateway order stays unpaid, and the screen's result
        // goes straight back to the request.
        Buyer.returnResult(request, Buyer.start(paymentScreen));
        Activity result = Buyer.started(request, PaymentResultActivity.class);

        // An unpaid attempt is reported as cancelled.
        assertTrue(texts(result), texts(result).contains("Payment was cancelled\n"));
        // Back finishes the result screen, which returnResult asserts before passing its result
        // on.
        result.onBackPressed();
        Buyer.returnResult(request, result);
        Buyer.returnResult(preview, request);
        // Nothing changed anywhere: the order stays NONE, the gateway order stays pending, and no
        // transaction is saved.
        assertEquals("NONE", Store.text(store.find("orders", "orderID", "ZO-9104"), "paymentStatus"));
        assertEquals("pending", Store.text(store.find("gatewayOrders", "transaction_id", transactionId), "status"));
        assertNull(store.find("paymentTransactions", "transactionId", transactionId));
    }

    @Test
    public void aPaymentMadeAtTheGatewayIsSavedAndMarksTheOrderPaid() {
        Activity preview = preview("ZO-9103");
        Buyer.tap(preview.findViewById(R.id.o_p_pay_now_image));
        Activity request = Buyer.started(preview, PaymentRequestActivity.class);
        // The request asks for 500, while the saved record below keeps orderAmount 350, so the two
        // fields hold different amounts.
        assertEquals("500", ((TextView) request.findViewById(R.id.payment_request_amount)).getText().toString());

        Buyer.tap(request.findViewById(R.id.payment_request_proceed_button));
        Buyer.returnResult(request, payAtGateway(Buyer.next(request, PaymentDetailsActivity.class), "MOJO9103A001"));
        Activity result = Buyer.started(request, PaymentResultActivity.class);

        // The transaction is saved after the result screen opens, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> store.find("paymentTransactions", "paymentId", "MOJO9103A001") != null));
        String shown = texts(result);
        // Success, the amount with two decimals and the payment id must all be shown.
        assertTrue(shown, shown.contains("Payment Success\n") && shown.contains("500.00\n") && shown.contains("MOJO9103A001\n"));
        JsonObject saved = store.find("paymentTransactions", "paymentId", "MOJO9103A001");
        assertEquals("ZO-9103", Store.text(saved, "orderId"));
        assertEquals("350", Store.text(saved, "orderAmount"));
        assertEquals("successful", Store.text(saved, "paymentStatus"));
        assertEquals("freshmart@shops.example", Store.text(saved, "sellerEmail"));

        result.onBackPressed();
        Buyer.returnResult(request, result);
        Buyer.returnResult(preview, request);
        // The order update and its notification come only after the result reaches the preview.
        assertTrue(AppHost.waitFor(() -> store.find("notifications", "orderId", "ZO-9103") != null));
        JsonObject order = store.find("orders", "orderID", "ZO-9103");
        assertEquals("DONE", Store.text(order, "paymentStatus"));
        // Amounts are whole rupees in integer text: the transaction history parses them with parseInt.
        assertEquals("500", Store.text(order, "amountPaid"));
        assertEquals("Order Amount transferred", Store.text(store.find("notifications", "orderId", "ZO-9103"), "title"));
    }

    @Test
    public void aPaymentStillPendingAtTheGatewayIsNotShownAsASuccess() {
        Activity preview = preview("ZO-9104");
        Buyer.tap(preview.findViewById(R.id.o_p_pay_now_image));
        Activity request = Buyer.started(preview, PaymentRequestActivity.class);
        Buyer.tap(request.findViewById(R.id.payment_request_proceed_button));
        Intent paymentScreen = Buyer.next(request, PaymentDetailsActivity.class);
        // Paid at the gateway as in the success test, then turned back to pending before the
        // request gets the result.
        Activity paid = payAtGateway(paymentScreen, "MOJO9104P001");
        // The bank has not confirmed it yet: the gateway holds the attempt as pending.
        synchronized (store) {
            JsonObject gatewayOrder = store.find("gatewayOrders", "transaction_id", ((Order) paymentScreen.getParcelableExtra("order")).getTransactionID());
            // Both the single payment and the gateway order are set to pending, under the store's
            // monitor.
            gatewayOrder.getAsJsonArray("payments").get(0).getAsJsonObject().addProperty("status", "pending");
            gatewayOrder.addProperty("status", "pending");
        }
        Buyer.returnResult(request, paid);
        Activity result = Buyer.started(request, PaymentResultActivity.class);

        // A pending attempt is still saved as a transaction.
        assertTrue(AppHost.waitFor(() -> store.find("paymentTransactions", "paymentId", "MOJO9104P001") != null));
        String shown = texts(result);
        assertTrue(shown, shown.contains("Payment Pending\n") && !shown.contains("Payment Success"));
        result.onBackPressed();
        Buyer.returnResult(request, result);
        Buyer.returnResult(preview, request);
        // With the payment only pending, the order stays unpaid.
        assertEquals("NONE", Store.text(store.find("orders", "orderID", "ZO-9104"), "paymentStatus"));
    }

    /** A copy of ZO-9103 (out for delivery at Fresh Mart, unpaid) under its own number. */
    private String outForDelivery(String orderId) {
        // deepCopy keeps the new row separate from ZO-9103, whose values it starts from.
        JsonObject order = store.find("orders", "orderID", "ZO-9103").deepCopy();
        order.addProperty("orderID", orderId);
        order.addProperty("paymentStatus", "NONE");
        synchronized (store) {
            // Added while holding the store's monitor, like the other direct changes to the store.
            store.table("orders").add(order);
        }
        return orderId;
    }

    /** Pay Now on the preview, paid at the gateway, then back from the result: the payment screen, finished. */
    private Activity paidFrom(Activity preview, String paymentId) {
        Buyer.tap(preview.findViewById(R.id.o_p_pay_now_image));
        Activity request = Buyer.started(preview, PaymentRequestActivity.class);
        Buyer.tap(request.findViewById(R.id.payment_request_proceed_button));
        Buyer.returnResult(request, payAtGateway(Buyer.next(request, PaymentDetailsActivity.class), paymentId));
        Activity result = Buyer.started(request, PaymentResultActivity.class);
        assertTrue(AppHost.waitFor(() -> store.find("paymentTransactions", "paymentId", paymentId) != null));
        result.onBackPressed();
        Buyer.returnResult(request, result);
        // Returns the request screen finished with its result but not yet handed to the preview,
        // so each caller chooses how the preview gets it.
        return request;
    }

    @Test
    public void aPaymentEndingAfterThePreviewWasRebuiltStillMarksTheOrderPaid() {
        Activity preview = preview(outForDelivery("ZO-9151"));
        Activity request = paidFrom(preview, "MOJO9151A001");
        // The phone was turned while paying: the preview is built anew and gets the payment before its order loads.
        synchronized (store) {
            // Rebuilt with a saved-state bundle and postCreate but not yet resumed, as Android
            // delivers a pending result before onResume.
            ActivityController<OrderPreviewActivity> rebuilt = Robolectric.buildActivity(OrderPreviewActivity.class,
                    preview.getIntent()).create(new Bundle()).start().postCreate(null);
            // The request code 100 is passed as it is; the whole block runs under the store's
            // monitor, so server code that locks the store waits until the preview has resumed.
            shadowOf(rebuilt.get()).callOnActivityResult(100, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
            rebuilt.resume();
        }
        // The seller's notification shows that the rebuilt preview acted on the payment.
        assertTrue(AppHost.waitFor(() -> store.find("notifications", "orderId", "ZO-9151") != null));
        assertEquals("DONE", Store.text(store.find("orders", "orderID", "ZO-9151"), "paymentStatus"));
    }

    @Test
    public void backOnTheUpdatingDialogStillTellsTheSellerOfThePayment() {
        Activity preview = preview(outForDelivery("ZO-9152"));
        Activity request = paidFrom(preview, "MOJO9152A001");
        synchronized (store) {
            // The result arrives while the store is locked, so the preview's updating dialog is
            // still open when back is pressed on it.
            Buyer.returnResult(preview, request);
            ShadowDialog.getLatestDialog().onBackPressed();
        }
        // The seller's notification must still reach the store after the dialog is gone.
        assertTrue(AppHost.waitFor(() -> store.find("notifications", "orderId", "ZO-9152") != null));
    }

    @Test
    public void anOrderOutForDeliveryWithNoAmountYetOpensThePaymentWithTheAmountToFill() {
        // ZO-9108 is out for delivery but has no amount yet.
        Activity preview = preview("ZO-9108");
        Buyer.tap(preview.findViewById(R.id.o_p_pay_now_image));
        Activity request = Buyer.started(preview, PaymentRequestActivity.class);

        assertEquals("ZO-9108", ((TextView) request.findViewById(R.id.payment_request_purpose)).getText().toString());
        // The amount field is left empty for the buyer to fill, and the screen stays open rather
        // than closing for lack of an amount.
        assertEquals("", ((TextView) request.findViewById(R.id.payment_request_amount)).getText().toString());
        assertFalse(request.isFinishing());
    }

    /** The community's "My Dues" tile, as it opens the dues of Palm Meadows; they show June 2024. */
    private static Activity myDues() {
        // Opened as the dues tile would open it, with the community's mail and name as extras.
        Activity dues = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityManageBillsActivity.class)
                .putExtra("ShopEmail", PALM_MEADOWS).putExtra("ShopName", "Palm Meadows"));
        // The month label appearing shows that the dues have loaded.
        assertTrue(AppHost.waitFor(() -> text(dues, R.id.r_d_current_month_name_label).equals("June 2024")));
        return dues;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void duesPaidAtTheGatewayAreSavedAndMyDuesReopenedShowsThemAsAReceipt() {
        // A member of Palm Meadows, signed in, whose June dues are 2,880.
        AppHost.launch();
        // Overwrites the logged-in identity with that of a community member; the login flag set in
        // setup stays.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.DetailsKeys.BUYER_MAIL_ID, "kiran12@example.com")
                .putString(Constants.DetailsKeys.BUYER_NAME, "Kiran Shah")
                .putString(Constants.DetailsKeys.BUYER_NUMBER, "9000000122").commit();
        // The member's community comes from the store's record and is set on the app's static
        // field before the dues screen opens.
        ApplicationData.myCommunity = new Gson().fromJson(store.find("communities", "shopEmail", PALM_MEADOWS), SellerDetails.class);
        Activity dues = myDues();
        // The outstanding amount is shown with a sign, a grouping comma and two decimals.
        assertEquals("\u20B9 +2,880.00", text(dues, R.id.out_standing_amount));

        Buyer.tap(dues.findViewById(R.id.r_d_submit_btn));
        Activity request = Buyer.started(dues, PaymentRequestActivity.class);
        // The request shows the same 2880 as a decimal number's text, and the member then types a
        // smaller part, 2000.
        assertEquals("2880.0", text(request, R.id.payment_request_amount));
        ((EditText) request.findViewById(R.id.payment_request_amount)).setText("2000");
        Buyer.tap(request.findViewById(R.id.payment_request_proceed_button));
        Buyer.returnResult(request, payAtGateway(Buyer.next(request, PaymentDetailsActivity.class), "MOJODUES0001"));
        Activity result = Buyer.started(request, PaymentResultActivity.class);

        assertTrue(AppHost.waitFor(() -> store.find("paymentTransactions", "paymentId", "MOJODUES0001") != null));
        JsonObject saved = store.find("paymentTransactions", "paymentId", "MOJODUES0001");
        // The record keeps the full due as orderAmount and the paid part as amount, each formatted
        // differently.
        assertEquals("2880.0", Store.text(saved, "orderAmount"));
        assertEquals("2000.00", Store.text(saved, "amount"));
        assertEquals("Community", Store.text(saved, "origin"));
        result.onBackPressed();
        // The result screen tells its caller of the success through the status extra.
        assertEquals("success", shadowOf(result).getResultIntent().getStringExtra("status"));
        Buyer.returnResult(request, result);
        Buyer.returnResult(dues, request);
        // The dues screen confirms with a toast once both results are handed back.
        assertEquals("Payment done successfully.", ShadowToast.getTextOfLatestToast());

        // My Dues again: the balance less the payment, and the payment as the month's receipt.
        Activity reopened = myDues();
        // 2880 − 2000 = 880 still outstanding.
        assertEquals("\u20B9 +880.00", text(reopened, R.id.out_standing_amount));
        String bills = AppHost.visibleTexts(reopened.findViewById(R.id.r_d_current_month_bill_heads));
        // The receipt comes last among the month's bill heads and shows the payment as a negative
        // amount, with its id and payer.
        assertTrue(bills, bills.endsWith("Payment Received\nVia Online\n\u20B9 -2,000.00\nDetails : Payment ID MOJODUES0001\nPaid By : Kiran Shah\n"));
    }

    @Test
    public void aShopPaymentTakesATypedAmountOfAtLeastTen() {
        // The extras that the shops list's pay icon puts.
        Bundle bundle = payee("freshmart@shops.example", "Fresh Mart", "freshmart");
        // orderId and orderAmount are NA and nothing is set to collect, so the amount comes only
        // from typing.
        bundle.putString("origin", "Shop");
        bundle.putString("orderId", "NA");
        bundle.putString("amountToCollect", "0");
        bundle.putString("orderAmount", "NA");
        Activity request = paymentScreen(bundle);
        EditText amount = (EditText) request.findViewById(R.id.payment_request_amount);
        View proceed = request.findViewById(R.id.payment_request_proceed_button);
        String purpose = ((TextView) request.findViewById(R.id.payment_request_purpose)).getText().toString();
        assertTrue(purpose, purpose.startsWith("For an Order placed in Fresh Mart on "));
        // With no amount typed, proceed starts disabled.
        assertFalse(proceed.isEnabled());

        amount.setText("5");
        // 5 is below the minimum of 10, so the field shows an error and proceed stays disabled.
        assertEquals("Amount must be greater then 10", amount.getError().toString());
        assertFalse(proceed.isEnabled());
        amount.setText("250");
        Buyer.tap(proceed);

        Order order = Buyer.next(request, PaymentDetailsActivity.class).getParcelableExtra("order");
        // The typed 250 goes to the gateway order unchanged, and the store keeps it with two
        // decimals.
        assertEquals("250", order.getAmount());
        assertEquals("250.00", Store.text(store.find("gatewayOrders", "transaction_id", order.getTransactionID()), "amount"));
    }
}
