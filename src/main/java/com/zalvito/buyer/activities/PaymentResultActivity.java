/*
 * Shows the result of a payment whose details arrive in the "paymentData" bundle extra of the
 * launching intent. If the bundle carries neither a transaction id nor a payment id, the screen
 * shows a cancelled payment from local data. Otherwise it asks a status server for the
 * transaction, building the URL with OkHttp and receiving the answer on a background callback. It
 * parses the JSON reply into the shared transaction field, fills the views on the UI thread and
 * then posts the transaction to a save endpoint from an AsyncTask. On back or up it returns the
 * fetched amount and a normalised status to the caller, or RESULT_CANCELED if no transaction was
 * parsed.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.PaymentTransaction;
import com.zalvito.buyer.utils.Constants;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResultActivity extends AppCompatActivity {

    /**
     * These bound views are null until ButterKnife.bind runs in onCreate, so nothing may touch
     * them before that call.
     */
    @BindView(R.id.payment_result_seller_name)
    TextView payment_result_seller_name;

    @BindView(R.id.payment_result_status)
    TextView payment_result_status;

    @BindView(R.id.payment_result_amount)
    TextView payment_result_amount;

    @BindView(R.id.payment_result_time)
    TextView payment_result_time;

    @BindView(R.id.payment_result_payment_id)
    TextView payment_result_payment_id;

    /**
     * Kept after onCreate because the status callback reads it again for the order amount, seller
     * email, order id and origin.
     */
    private Bundle paymentData;

    private String origin;
    /**
     * Any of these is null when its key is absent from the bundle; transactionId and paymentId
     * both null is how a cancelled payment is recognised.
     */
    private String sellerEmail, shopName, accessToken, transactionId, paymentId, instamojoOrderId;

    /**
     * Stays null until a status response is parsed. It is assigned on the OkHttp callback thread
     * and read on the UI thread by updateResultViews and onBackPressed.
     */
    private PaymentTransaction transaction;

    /**
     * Not cancelable, so the user cannot dismiss it while the status request runs; it is closed on
     * response, on failure or in onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_layout);
        // Must follow setContentView, since the bound views are looked up in the inflated layout.
        ButterKnife.bind(this);

        setupToolbar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("please wait...");
        progressDialog.setCancelable(false);

        Intent thisIntent = getIntent();

        // The caller must supply this bundle; every field below and the later parsing read from
        // it.
        this.paymentData = thisIntent.getBundleExtra("paymentData");
        this.origin = paymentData.getString("origin");
        this.sellerEmail = paymentData.getString( Constants.SellerKeys.SELLER_EMAIL);
        this.shopName = paymentData.getString("shopName");
        this.transactionId = paymentData.getString("transactionID");
        this.paymentId = paymentData.getString("paymentID");
        this.instamojoOrderId = paymentData.getString("instamojoOrderId");
        this.accessToken = paymentData.getString("accessToken");

        payment_result_seller_name.setText(shopName);

        // With no ids there is no server record to query, so the entered amount and the current
        // time are shown. The transaction stays null, and back then returns RESULT_CANCELED.
        if (transactionId == null && paymentId == null) {
            payment_result_seller_name.setText(shopName);
            payment_result_status.setText("Payment was cancelled");
            payment_result_status.setTextColor(Color.RED);
            payment_result_amount.setText(paymentData.getString("amountEntered"));
            payment_result_payment_id.setText("Not generated");
            payment_result_time.setText(Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(new Date()));

        } else {
            // paymentId is not sent; the query uses transactionId, or the order id when
            // transactionId is null.
            checkTransactionStatus(transactionId, instamojoOrderId);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the activity goes away during the request, so its window is not
        // left attached to a dead activity.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView img = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        img.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Payment Result</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up behaves like back, so the caller gets the same result either way.
                this.onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No parsed transaction means there is nothing to report, so the caller sees a
        // cancellation.
        if (transaction == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            /* Set the transaction details to send back */
            Intent returnIntent = new Intent();
            // The amount is the string taken from the status response.
            returnIntent.putExtra("amount", transaction.getAmount());
            // The gateway says "successful"; the callers test for "success".
            returnIntent.putExtra("status", transaction.getPaymentStatus().equalsIgnoreCase("successful") ? "success" : transaction.getPaymentStatus());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        super.onBackPressed();
    }

    private void showToast(final String message) {
        // Posts to the UI thread because callers include OkHttp callback threads, where a Toast
        // cannot be shown directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called only after a successful parse, so transaction is non-null here. The status mapping is
     * "failed" (exact case) to red, "successful" (any case) to green, and any other value, such as
     * "pending", to grey.
     */
    private void updateResultViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                payment_result_seller_name.setText(shopName);

                if (transaction.getPaymentStatus().equals("failed")) {
                    payment_result_status.setText("Payment Failed");
                    payment_result_status.setTextColor(Color.RED);
                } else if (transaction.getPaymentStatus().equalsIgnoreCase("successful")) {
                    payment_result_status.setText("Payment Success");
                    payment_result_status.setTextColor(Color.GREEN);
                } else {
                    payment_result_status.setText("Payment Pending");
                    payment_result_status.setTextColor(Color.GRAY);
                }

                payment_result_amount.setText(transaction.getAmount());
                payment_result_payment_id.setText(transaction.getPaymentId());
                // The time shown is when the result was displayed, not a time from the gateway.
                payment_result_time.setText(Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(new Date()));

                // Saving starts only after the views are filled, and it runs inside this runnable
                // because an AsyncTask is executed from the UI thread.
                new SaveTransactionTask(PaymentResultActivity.this).execute(transaction);
            }
        });
    }

    /**
     * Fetches the status of the transaction (by transaction id, or else by order id)
     * and shows the result.
     */
    private void checkTransactionStatus(final String transactionId, final String orderId) {
        // Returns silently without showing the dialog, leaving transaction null. For example, a
        // null transactionId with an order id and a token still goes on to query by "id".
        if (this.accessToken == null || (transactionId == null && orderId == null)) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        showToast("checking transaction status");
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = this.createStatusUrlBuilder();
        // Gives the status endpoint, with either transaction_id or id as the lookup key, plus env.
        builder.addPathSegment("status");

        if (transactionId != null) {
            builder.addQueryParameter("transaction_id", transactionId);
        } else {
            builder.addQueryParameter("id", orderId);
        }
        // env passes the gateway API base to the status server, so it knows which environment to
        // query.
        builder.addQueryParameter("env", "https://api.instamojo.com/");

        HttpUrl url = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + this.accessToken)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PaymentResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        PaymentResultActivity.this.showToast("Failed to fetch the Transaction status");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is copied to a string before parsing.
                String responseBody = response.body().string();
                response.body().close();

                String message = null;
                String status = null;
                try {
                    JSONObject collection = new JSONObject(responseBody);
                    //payment attempts are a JSON array; the first one is used
                    JSONObject paymentAttempt = collection.getJSONArray("payments").getJSONObject(0);
                    transaction = new PaymentTransaction();
                    transaction.setId(collection.getString("id"));
                    transaction.setTransactionId(collection.getString("transaction_id"));
                    transaction.setTransactionStatus(collection.getString("status"));
                    transaction.setCurrency(collection.getString("currency"));
                    transaction.setAmount(collection.getString("amount"));
                    transaction.setOrderAmount(paymentData.get("orderAmount") == null ? null : paymentData.get("orderAmount").toString());   //set the order amount (community dues put it as a double).

                    //set the payment id and payment status from the payment attempt
                    transaction.setPaymentId(paymentAttempt.getString("id"));
                    transaction.setPaymentStatus(paymentAttempt.getString("status"));
                    // The response carries no payment mode, so a fixed value is stored.
                    transaction.setPaymentMode("NotAvailable");

                    transaction.setBuyerEmail(collection.getString("email"));
                    transaction.setBuyerName(collection.getString("name"));
                    transaction.setBuyerPhone(collection.getString("phone"));
                    transaction.setSellerEmail(paymentData.getString(Constants.SellerKeys.SELLER_EMAIL));
                    transaction.setOrderId(paymentData.getString("orderId"));    //set the orderID
                    transaction.setOrigin(paymentData.getString("origin"));
                    transaction.setDescription(collection.getString("description"));

                    // status is set only if every read above succeeded; any JSONException leaves
                    // it null and sets the error message instead.
                    status = paymentAttempt.getString("status");   //the paymentAttempt status

                } catch (JSONException e) {
                    message = "Failed to fetch the Transaction status";
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null status means parsing failed, so only the error toast is shown and the
                // views keep their layout defaults.
                if (status == null) {
                    PaymentResultActivity.this.showToast(message);
                } else {
                    // Only "successful" in any case gets the success toast; every other status
                    // gets the pending toast, and updateResultViews then tells failed apart from
                    // pending.
                    if (status.equalsIgnoreCase("successful")) {
                        PaymentResultActivity.this.showToast("Transaction successful");
                    } else {
                        PaymentResultActivity.this.showToast("Transaction is pending");
                    }
                    PaymentResultActivity.this.updateResultViews();
                }
            }
        });
    }

    //returns a URL Builder for the server from which the transaction status is fetched.
    private HttpUrl.Builder createStatusUrlBuilder() {

        // Base URL of the status server; callers add the path and query parameters.
        return new HttpUrl.Builder()
                .scheme("https")
                .host("sample-sdk-server.instamojo.com");
    }


    /**
     * Posts a transaction off the UI thread and reports the outcome with a toast from
     * onPostExecute, which runs on the UI thread.
     */
    private class SaveTransactionTask extends AsyncTask<PaymentTransaction, Void, Integer> {

        public SaveTransactionTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(PaymentTransaction... params) {
            return saveTransaction(params);
        }

        @Override
        protected void onPostExecute(final Integer success) {
            showSaveResult(success);
        }

        protected void showSaveResult(Integer statusCode) {
            // The code is the "statuscode" from the server's JSON reply; 200 means saved. Anything
            // else, including the 500 returned on local errors, shows "Not saved..".
            if (statusCode == 200) {
                Toast.makeText(PaymentResultActivity.this.getApplicationContext(), "Transaction Saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PaymentResultActivity.this.getApplicationContext(), "Not saved..", Toast.LENGTH_SHORT).show();
            }
        }

        //posts the transaction to the server and returns the status code it reports
        protected Integer saveTransaction(PaymentTransaction[] params) {
            // Only the first argument is saved; execute is called with one transaction.
            PaymentTransaction transaction = params[0];  //obtain the payment Transaction

            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(Constants.Urls.SAVE_PAYMENT_TRANSACTION);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", transaction.getId());
                jsonObject.put("transactionId", transaction.getTransactionId());
                jsonObject.put("transactionStatus", transaction.getTransactionStatus());
                jsonObject.put("currency", transaction.getCurrency());
                jsonObject.put("amount", transaction.getAmount());
                // orderAmount may be null, and org.json's put drops the key for a null value, so
                // the server then receives no orderAmount field.
                jsonObject.put("orderAmount", transaction.getOrderAmount());
                jsonObject.put("paymentId", transaction.getPaymentId());
                jsonObject.put("paymentStatus", transaction.getPaymentStatus());
                jsonObject.put("buyerEmail", transaction.getBuyerEmail());
                jsonObject.put("buyerName", transaction.getBuyerName());
                jsonObject.put("buyerPhone", transaction.getBuyerPhone());
                jsonObject.put("sellerEmail", transaction.getSellerEmail());
                jsonObject.put("paymentMode", transaction.getPaymentMode());
                jsonObject.put("orderId", transaction.getOrderId());
                jsonObject.put("description", transaction.getDescription());
                jsonObject.put("origin", transaction.getOrigin());


                String jsonString = jsonObject.toString();

                // The JSON body is sent encoded as UTF-8.
                request.setEntity(new StringEntity(jsonString, "UTF8"));
                request.setHeader("Content-type", "application/json");

                // A blocking call, which is fine here because doInBackground runs off the UI
                // thread.
                HttpResponse resp = client.execute(request);

                if (resp != null) {
                    try {
                        String result = EntityUtils.toString(resp.getEntity());
                        JSONObject jobj = new JSONObject(result);
                        // The server-reported code in the body is returned, not the HTTP status
                        // line.
                        return jobj.getInt("statuscode");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                }
                // Reached for a null response or after a ParseException, both reported as 500.
                return 500;
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                // Runs on every path, including the returns above, so the client's connections are
                // released.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
