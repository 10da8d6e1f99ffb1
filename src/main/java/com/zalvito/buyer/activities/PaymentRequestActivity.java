/*
 * Collects a payment amount and purpose from the buyer, then runs a two-step payment: an OAuth
 * client-credentials token request over OkHttp, then an Instamojo order request built from the
 * stored buyer details. onCreate reads the "paymentData" bundle and uses its "origin" value to
 * prefill purpose and amount. The proceed button calls requestAccessToken, whose UI-thread
 * callback calls createOrder, and a created order opens the SDK's payment details screen. The
 * access token and the paymentData bundle are shared across these steps. In onActivityResult they
 * are merged with the payment ids and passed to PaymentResultActivity under request code 101.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.Constants;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestActivity extends AppCompatActivity {

    /**
     * Set in the token callback on OkHttp's worker thread, read on the UI thread in createOrder,
     * and copied into paymentData after payment.
     */
    private String accessToken;
    /**
     * A single non-cancelable, indeterminate dialog shown during both the token call and the order
     * call; onDestroy dismisses it if it is still visible.
     */
    private ProgressDialog progressDialog;
    private String sellerEmail;
    /**
     * Gateway credentials taken from the incoming bundle; onCreate finishes the activity if either
     * one is empty, and both are posted as form fields in the token request.
     */
    private String clientId;
    private String clientSecret;
    private String shopName;
    /**
     * Chooses how onCreate prefills the form: "Shop", "PlaceOrder" and "OutForDelivery" are
     * compared ignoring case, while "Community" is compared exactly.
     */
    private String origin;
    /**
     * Extras under the key "paymentData"; this same bundle is extended with the payment results
     * and forwarded to the result screen.
     */
    private Bundle paymentData;

    /**
     * These fields are assigned by the generated binding class when ButterKnife.bind runs, so they
     * must stay non-private for that class to reach them.
     */
    @BindView(R.id.payment_request_card_seller_name)
    TextView payment_request_card_seller_name;
    @BindView(R.id.payment_request_purpose)
    EditText payment_request_purpose;
    @BindView(R.id.payment_request_amount)
    EditText payment_request_amount;
    @BindView(R.id.payment_request_disclaimer_text)
    TextView payment_request_disclaimer_text;
    @BindView(R.id.payment_request_proceed_button)
    Button payment_request_proceed_button;
    @BindView(R.id.payment_request_purpose_txt)
    TextView payment_request_purpose_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_request_layout);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setupToolbar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("please wait...");
        progressDialog.setCancelable(false);
        paymentData = getIntent().getBundleExtra("paymentData");

        // If any buyer detail or the bundle is missing, only a toast is shown and the form gets no
        // listeners, so the button never starts a request.
        if (hasBuyerDetails() && paymentData != null) {
            origin = paymentData.getString("origin");
            sellerEmail = paymentData.getString(Constants.SellerKeys.SELLER_EMAIL);
            shopName = paymentData.getString("shopName");
            clientId = paymentData.getString("CLIENT_ID");
            clientSecret = paymentData.getString("CLIENT_SECRET");
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
                Toast.makeText(getApplicationContext(), "Payment Gateway details are not available", Toast.LENGTH_LONG).show();
                finish();
            }

            payment_request_card_seller_name.setText(shopName);
            // Appends the shop name to whatever text the layout already gives the disclaimer view.
            payment_request_disclaimer_text.setText(payment_request_disclaimer_text.getText().toString() + " " + shopName);

            if (origin.equalsIgnoreCase("Shop") || origin.equalsIgnoreCase("PlaceOrder")) {
                prefillOrderPurpose();
            } else if (origin.equalsIgnoreCase("OutForDelivery")) {
                showOrderIdDetails();
            } else if (origin.equals("Community")) {
                showCommunityDuesDetails();
            }
            payment_request_proceed_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAccessToken();
                }
            });

            // Validates on every edit: the button is disabled first and re-enabled only for a
            // parseable amount of at least 10. For example, "9.5" sets an error and "10" enables
            // the button.
            payment_request_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    payment_request_proceed_button.setEnabled(false);
                    if (s.length() == 0) {
                        payment_request_amount.setError("Enter amount");
                    } else {
                        try {
                            double paymentAmount = Double.parseDouble(s.toString());
                            if (paymentAmount < 10) {
                                payment_request_amount.setError("Amount must be greater then 10");
                            } else {
                                payment_request_proceed_button.setEnabled(true);
                            }
                        } catch (NumberFormatException ignored) {
                            // Text such as "." or "1e" fails to parse and leaves the button
                            // disabled.
                            payment_request_amount.setError("Enter a valid amount");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Invalid User Details.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Buyer name, email and mobile number come from the application-wide singleton; an empty
     * string in any one of them makes this false.
     */
    private boolean hasBuyerDetails() {
        if (ApplicationData.INSTANCE.getBuyerMailId().isEmpty()) {
            return false;
        }
        if (ApplicationData.INSTANCE.getBuyerName().isEmpty()) {
            return false;
        }
        if (ApplicationData.INSTANCE.getBuyerMobileNumber().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The purpose text holds the shop name and the current time in the short display format. The
     * button stays disabled until the amount watcher accepts a value.
     */
    private void prefillOrderPurpose() {
        payment_request_purpose.setText("For an Order placed in " + shopName + " on " + Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(new Date
                ()));
        payment_request_proceed_button.setEnabled(false);
        payment_request_amount.requestFocus();
    }

    /**
     * For community dues, amountToCollect is read as a double, so a stored 250 is shown as
     * "250.0".
     */
    private void showCommunityDuesDetails() {
        payment_request_purpose_txt.setText("Community Dues");
        payment_request_purpose.setText(paymentData.getString("orderId"));
        payment_request_purpose.setTextColor(Color.parseColor("#212121"));
        // Setting the text fires the amount watcher, so the proceed button follows the same
        // 10-or-more rule as typed input.
        payment_request_amount.setText(paymentData.getDouble("amountToCollect") + "");
        payment_request_amount.setTextColor(Color.parseColor("#212121"));
    }

    /**
     * Here amountToCollect is read as a String, and the purpose field is disabled so the order id
     * cannot be edited.
     */
    private void showOrderIdDetails() {
        payment_request_purpose_txt.setText("Order Id");
        payment_request_purpose.setText(paymentData.getString("orderId"));
        payment_request_purpose.setEnabled(false);
        payment_request_purpose.setTextColor(Color.parseColor("#212121"));
        // A value such as "-40" closes the screen. The empty default keeps a missing key from
        // matching the check.
        if (paymentData.getString("amountToCollect", "").startsWith("-")) {
            Toast.makeText(getApplicationContext(), "invalid Order Amount", Toast.LENGTH_SHORT).show();
            finish();
        }
        payment_request_amount.setText(paymentData.getString("amountToCollect"));
        payment_request_amount.setTextColor(Color.parseColor("#212121"));
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    // Fetches an access token from the payment gateway, then creates the order
    private void requestAccessToken() {
        // The button stays disabled for the whole call so a second tap cannot start a parallel
        // token request; each failure path enables it again.
        progressDialog.show();
        payment_request_proceed_button.setEnabled(false);
        OkHttpClient okHttpClient = new OkHttpClient();
        // Client-credentials grant: the gateway exchanges the client id and secret for a bearer
        // token without any buyer login.
        RequestBody params = new FormBody.Builder()
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .add("grant_type", "client_credentials")
                .build();

        Request request = new Request.Builder()
                .url("https://api.instamojo.com/oauth2/token/")
                .post(params)
                .build();

        // enqueue runs the call on OkHttp's worker thread, so each callback returns to the UI
        // thread through runOnUiThread before it touches views.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showMessage("Failed to fetch Order tokens");
                        payment_request_proceed_button.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before parsing. A body that is not JSON
                // keeps the default error text.
                String responseString = response.body().string();
                response.body().close();
                String errorMessage = "Failed to fetch Order tokens";
                try {
                    JSONObject responseJsonObject = new JSONObject(responseString);
                    // An "error" key takes precedence over any token, and its value becomes the
                    // toast text; a null errorMessage marks success.
                    if (responseJsonObject.has("error")) {
                        errorMessage = responseJsonObject.getString("error");
                    } else {
                        accessToken = responseJsonObject.getString("access_token");
                        errorMessage = null;
                    }
                } catch (JSONException e) {
                }

                // Copied into a final local so the anonymous Runnable can capture it.
                final String finalErrorMessage = errorMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A new transaction id is generated for each attempt, so a retry after a
                        // failure sends a different id.
                        if (finalErrorMessage == null && !accessToken.isEmpty()) {
                            String transactionID = generateTransactionId();
                            createOrder(accessToken, transactionID);
                        } else {
                            showMessage(finalErrorMessage != null ? finalErrorMessage : "Failed to fetch Order tokens");
                            payment_request_proceed_button.setEnabled(true);
                        }
                    }
                });
            }
        });

    }

    /**
     * Hides the app logo inside the toolbar and shows a white "New Payment" title with a custom
     * back arrow.
     */
    private void setupToolbar() {
        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView applogo = (ImageView) actionBarToolbar.findViewById(R.id.toolbar_app_logo);
        applogo.setVisibility(View.GONE);


        setSupportActionBar(actionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "New Payment" + "</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Builds a 15 character id from random lowercase letters, uppercase letters and digits
    private String generateTransactionId() {
        String transactionId = "";
        for (int i = 0; i < 15; i++) {
            // Each position first picks one of three classes with equal chance, then a character
            // within that class. A given digit therefore appears with probability 1/30, while a
            // given letter appears with probability 1/78.
            switch (new Random().nextInt(3)) {
                case 0:
                    transactionId += "abcdefghijklmnopqrstuvwxyz".charAt(new Random().nextInt(26));
                    break;
                case 1:
                    transactionId += "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(new Random().nextInt(26));
                    break;
                case 2:
                    transactionId += "0123456789".charAt(new Random().nextInt(10));
                    break;
            }
        }

        return transactionId;
    }

    /**
     * Reads the buyer data from the singleton and the current amount and purpose from the form,
     * then checks them locally with the SDK's Order validators before any network call.
     */
    private void createOrder(String accessToken, String transactionID) {
        String name = ApplicationData.INSTANCE.getBuyerName();
        String email = ApplicationData.INSTANCE.getBuyerMailId();
        String phone = ApplicationData.INSTANCE.getBuyerMobileNumber();
        String amount = payment_request_amount.getText().toString();
        String description = payment_request_purpose.getText().toString();
        String webhook = "http://www.marketplace.example/instamojo/webhook/";


        final Order order = new Order(accessToken, transactionID, name, email, phone, amount, description);
        order.setWebhook(webhook);

        // Each failed check shows its own toast, so several can queue up. The method returns
        // before the progress dialog is shown.
        if (!order.isValid()) {
            if (!order.isValidName()) {
                showMessage("Buyer name is invalid");
            }

            if (!order.isValidEmail()) {
                showMessage("Buyer email is invalid");
            }

            if (!order.isValidPhone()) {
                showMessage("Buyer phone is invalid");
            }

            if (!order.isValidAmount()) {
                showMessage("Amount is invalid or has more than two decimal places");
            }

            if (!order.isValidDescription()) {
                showMessage("Description is invalid");
            }

            if (!order.isValidTransactionID()) {
                showMessage("Transaction is Invalid");
            }

            if (!order.isValidRedirectURL()) {
                showMessage("Redirection URL is invalid");
            }

            if (!order.isValidWebhook()) {
                showMessage("Webhook URL is invalid");
            }
            return;
        }

        progressDialog.show();
        // The SDK request posts the order along with the access token. onFinish is wrapped in
        // runOnUiThread because it may arrive off the UI thread.
        final com.instamojo.android.network.Request request = new com.instamojo.android.network.Request(order, new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (error != null) {
                            if (error instanceof Errors.ConnectionError) {
                                showMessage("No internet connection");
                            } else if (error instanceof Errors.ServerError) {
                                showMessage("Server Error. Try again");
                            } else if (error instanceof Errors.AuthenticationError) {
                                showMessage("Access token is invalid or expired. Please Update the token!!");
                            } else if (error instanceof Errors.ValidationError) {
                                // Only the first failing field, checked in the order transaction
                                // id, redirect URL, webhook, is reported; if none of them failed,
                                // no message appears.
                                Errors.ValidationError validationError = (Errors.ValidationError) error;
                                if (!validationError.isValidTransactionID()) {
                                    showMessage("Transaction ID is not Unique");
                                    return;
                                }

                                if (!validationError.isValidRedirectURL()) {
                                    showMessage("Redirect url is invalid");
                                    return;
                                }

                                if (!validationError.isValidWebhook()) {
                                    showMessage("Webhook url is invalid");
                                    return;
                                }
                            } else {
                                showMessage(error.getMessage());
                            }
                            return;
                        }

                        openPaymentDetails(order);
                    }
                });
            }
        });

        request.execute();
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks as well as from UI code.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Request code 9 routes the SDK screen's result to the first branch of onActivityResult.
     */
    private void openPaymentDetails(final Order order) {
        Intent intent = new Intent(getBaseContext(), PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either child screen closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        // After payment, the SDK's order, transaction and payment ids, the token and the entered
        // amount are added to paymentData and forwarded under request code 101.
        if (requestCode == 9 && data != null) {
            String orderID = data.getStringExtra("orderId");
            String transactionID = data.getStringExtra("transactionID");
            String paymentID = data.getStringExtra("paymentID");
            paymentData.putString("instamojoOrderId", orderID);
            paymentData.putString("transactionID", transactionID);
            paymentData.putString("paymentID", paymentID);
            paymentData.putString("accessToken", accessToken);
            paymentData.putString("amountEntered", payment_request_amount.getText().toString());
            payment_request_proceed_button.setEnabled(true);

            Intent paymentResultActivity = new Intent(this, PaymentResultActivity.class);
            paymentResultActivity.putExtra("paymentData", paymentData);
            startActivityForResult(paymentResultActivity, 101);
        } else if (requestCode == 101 && data != null) {
            // The result screen's data is passed on unchanged to this activity's caller with
            // RESULT_OK.
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Any other case, such as a null data intent, closes the screen without setting a
            // result.
            finish();
        }
    }


}
