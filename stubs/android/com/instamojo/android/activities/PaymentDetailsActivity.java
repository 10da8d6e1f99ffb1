/*
 * Stand-in for com.instamojo.android.activities.PaymentDetailsActivity of the Instamojo Android
 * SDK, which no registry here serves. A billing stand-in: no payment can be made through it.
 * Started with the created order in the "order" extra, it finishes at once with the result of a
 * payment that was not made (RESULT_CANCELED, an Intent without orderId, transactionID or
 * paymentID), unless a test has called setNextPaymentPaid: then that one start finishes with
 * RESULT_OK and the order's id, its transaction id and the given payment id.
 */
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.instamojo.android.models.Order;

public class PaymentDetailsActivity extends Activity {

    private static String nextPaidPaymentID;

    /**
     * For tests only: the next start of this activity reports a payment made, with this id.
     */
    public static synchronized void setNextPaymentPaid(String paymentID) {
        nextPaidPaymentID = paymentID;
    }

    private static synchronized String takeNextPaidPaymentID() {
        String paymentID = nextPaidPaymentID;
        nextPaidPaymentID = null;
        return paymentID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = getIntent().getParcelableExtra("order");
        String paymentID = takeNextPaidPaymentID();
        Intent result = new Intent();
        if (order != null && paymentID != null) {
            result.putExtra("orderId", order.getId());
            result.putExtra("transactionID", order.getTransactionID());
            result.putExtra("paymentID", paymentID);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
