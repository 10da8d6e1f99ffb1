/*
 * Shows the buyer's community dues for the current month and lets them pay the outstanding
 * balance. On creation it starts two background POST requests in a chain. The first loads the
 * community's bill heads into the app-wide list in ApplicationData. Only when that list is
 * non-empty does the second start, loading this month's bill and receipt entries plus the
 * outstanding balance. That result fills the balance badge and, through renderMonthlyBills, one
 * row per bill or receipt; the receipt lookups rely on the heads stored by the first step. Tapping
 * the balance opens the bill history, and submit hands the balance to the payment screen, whose
 * result returns under request code 102.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.BillHead;
import com.zalvito.buyer.datamodels.MonthlyBillReceipt;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommunityManageBillsActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.r_d_previous_amount)
    TextView r_d_previous_amount;
    @BindView(R.id.r_d_cancel_btn)
    AppCompatButton r_d_cancel_btn;
    @BindView(R.id.r_d_submit_btn)
    AppCompatButton r_d_submit_btn;

    @BindView(R.id.r_d_current_month_bill_heads)
    LinearLayout r_d_current_month_bill_heads;
    @BindView(R.id.r_d_current_month_bill_label)
    TextView r_d_current_month_bill_label;
    @BindView(R.id.out_standing_amount)
    TextView out_standing_amount;
    @BindView(R.id.r_d_current_month_name_label)
    TextView r_d_current_month_name_label;

    /**
     * Community shop's email from the "ShopEmail" extra; sent in both requests and passed on to
     * the history screen under the key "shopEmail".
     */
    private String shopEmail;
    /**
     * Entries of the loaded month; refilled by renderMonthlyBills and searched by getDueDate and
     * by the history click.
     */
    private ArrayList<MonthlyBillReceipt> monthlyReceipts = new ArrayList<>();
    /**
     * Written on the background thread only when the monthly request returns statuscode 200, and 0
     * until then. It is read on the UI thread after the task completes and drives the badge colour
     * and whether submit starts a payment.
     */
    private double outstandingBalance;
    /**
     * Kept so onDestroy can cancel the tasks and close their dialogs; the monthly task stays null
     * until the bill heads have loaded.
     */
    private BillHeadsLoadTask billHeadsLoadTask;
    private MonthlyBillsLoadTask monthlyBillsLoadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_manage_bills_layout);
        try {
            // Fills the @BindView fields through the generated binding class; the listeners set
            // below need those fields.
            ButterKnife.bind(this);
        } catch (Exception e) {
            this.finish();
        }
        setupToolbar();
        shopEmail = getIntent().getStringExtra("ShopEmail");
        r_d_cancel_btn.setOnClickListener(this);
        r_d_submit_btn.setOnClickListener(this);
        r_d_previous_amount.setOnClickListener(this);
        // Only the bill-heads task starts here; it launches the monthly task itself once the heads
        // are stored, so the two requests always run in that order.
        billHeadsLoadTask = new CommunityManageBillsActivity.BillHeadsLoadTask(this);
        billHeadsLoadTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (billHeadsLoadTask != null) {
            // cancel(true) keeps onPostExecute from running, so a late result never reaches this
            // closed screen; the dialog is dismissed by hand because it belongs to this activity's
            // window.
            billHeadsLoadTask.cancel(true);
            billHeadsLoadTask.progressDialog.dismiss();
        }
        if (monthlyBillsLoadTask != null) {
            monthlyBillsLoadTask.cancel(true);
            monthlyBillsLoadTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        toolbarLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is HTML so the font tag renders it in white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Current Month Dues</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        Intent paymentIntent;
        switch (view.getId()) {
            case R.id.r_d_cancel_btn:
                finish();
                break;
            case R.id.r_d_previous_amount:
                Intent billHistoryIntent = new Intent(this, CommunityBillsHistory.class);
                billHistoryIntent.putExtra("shopEmail", shopEmail);
                // forMonth comes from the first loaded entry; before any entries load, an empty
                // string is sent.
                if (monthlyReceipts.size() > 0) {
                    billHistoryIntent.putExtra("forMonth", monthlyReceipts.get(0).getForMonth());
                } else {
                    billHistoryIntent.putExtra("forMonth", "");
                }
                startActivity(billHistoryIntent);
                break;
            case R.id.r_d_submit_btn:
                // Only a positive balance starts a payment; a tap with zero or a negative balance
                // does nothing.
                if (outstandingBalance > 0) {
                    // Payment settings and gateway keys come from the community object held in
                    // ApplicationData, not from this screen's requests.
                    if (ApplicationData.myCommunity.isDigitalPaymentEnabled()) {
                        paymentIntent = new Intent(getApplicationContext(), PaymentRequestActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.SellerKeys.SELLER_EMAIL, ApplicationData.myCommunity.getShopEmail());
                        bundle.putString("origin", "Community");
                        bundle.putString("orderId", "Community Dues");
                        // The whole balance is both the amount to collect and the order amount; a
                        // balance of 750.0 sends 750.0 for each.
                        bundle.putDouble("amountToCollect", outstandingBalance);
                        bundle.putDouble("orderAmount", outstandingBalance);
                        bundle.putString("sellerName", ApplicationData.myCommunity.getPrimaryContactName());
                        bundle.putString("shopName", ApplicationData.myCommunity.getShopName());
                        bundle.putString("CLIENT_ID", ApplicationData.myCommunity.getPgKeys().getClientId());
                        bundle.putString("CLIENT_SECRET", ApplicationData.myCommunity.getPgKeys().getClientSecret());
                        paymentIntent.putExtra("paymentData", bundle);
                        // 102 is the request code that onActivityResult checks.
                        startActivityForResult(paymentIntent, 102);
                    } else {
                        Toast.makeText(getApplicationContext(), "Payment gateway was not enabled", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Precondition: billReceipts is non-empty, since get(0) names the month; showMonthlyBills
     * calls this only in that case. Rows are appended to the container, which is filled once
     * because the load chain runs once per screen.
     */
    private void renderMonthlyBills(ArrayList<MonthlyBillReceipt> billReceipts) {
        r_d_current_month_name_label.setText(billReceipts.get(0).getForMonthFormatted());
        monthlyReceipts.clear();
        monthlyReceipts.addAll(billReceipts);
        // Starts from the server's balance and subtracts every listed amount, replacing the badge
        // that showMonthlyBills set. With a balance of 500, a 300 bill and a 200 receipt, the
        // result is 500 - 300 - 200 = 0, which gets a green badge.
        double total = outstandingBalance;

        for (MonthlyBillReceipt receipt : monthlyReceipts) {
            // First pass: entries not flagged as receipts become bill rows. Amounts are parsed
            // with Double.parseDouble, so each must be a numeric string.
            if (!receipt.isReceipt()) {
                total -= Double.parseDouble(receipt.getAmount());
                r_d_current_month_bill_heads.addView(createBillHeadView(receipt));
            }
        }
        for (MonthlyBillReceipt receipt : monthlyReceipts) {
            // Second pass: entries whose bill head is a receipt head in the stored list. A zero
            // amount still counts toward the total but gets no row, and only the exact string "0"
            // is skipped, so "0.0" still shows a row.
            if (isReceiptBillHead(receipt.getBillHeadID())) {
                total -= Double.parseDouble(receipt.getAmount());
                if (!receipt.getAmount().equals("0")) {
                    r_d_current_month_bill_heads.addView(createReceiptView(receipt));
                }
            }
        }

        // Only a negative result is red; zero counts as green.
        if (total < 0) {
            r_d_previous_amount.setBackgroundResource(R.drawable.badge_red);
        } else {
            r_d_previous_amount.setBackgroundResource(R.drawable.badge_green);
        }
        r_d_previous_amount.setText(Html.fromHtml("<u>" + "\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(total)));
    }

    /**
     * Builds one bill row with name, rupee amount, due date and optional comments.
     */
    private View createBillHeadView(MonthlyBillReceipt monthlyReceipt) {
        View convertView;
        convertView = getLayoutInflater().inflate(R.layout.community_send_bill_head_layout, null);
        TextView billHeadName = (TextView) convertView.findViewById(R.id.send_bill_head_name);
        TextView billHeadAmount = (TextView) convertView.findViewById(R.id.send_bill_amount);
        TextView billHeadDueDate = (TextView) convertView.findViewById(R.id.send_bill_due_date);
        TextView billHeadComments = (TextView) convertView.findViewById(R.id.send_bill_due_comments);
        billHeadAmount.setEnabled(false);

        billHeadName.setText(monthlyReceipt.getBillHeadName());
        billHeadAmount.setText("\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(Double.parseDouble(monthlyReceipt.getAmount())));
        billHeadAmount.setTextColor(Color.parseColor("#212121"));
        // The due date is looked up by bill head ID among the loaded entries rather than read from
        // this entry.
        billHeadDueDate.setText(getDueDate(monthlyReceipt.getBillHeadID()));
        // The comments line is shown only for non-empty comments; getComments must not return
        // null.
        if (!monthlyReceipt.getComments().isEmpty()) {
            billHeadComments.setVisibility(View.VISIBLE);
            billHeadComments.setText(Html.fromHtml("<b>Comments : </b>" + monthlyReceipt.getComments()));
        }
        return convertView;
    }

    /**
     * Returns the due date of the first loaded entry with the same bill head ID, or "" when none
     * match. An entry already in monthlyReceipts always finds at least itself.
     */
    private String getDueDate(String billHeadId) {
        for (MonthlyBillReceipt receipt : monthlyReceipts) {
            if (receipt.getBillHeadID().equals(billHeadId)) {
                return receipt.getDueDate();
            }
        }
        return "";
    }

    /**
     * True only when the ID belongs to a head in the app-wide list that is flagged as a receipt.
     * It needs the list that showBillHeads stores before the monthly load starts.
     */
    private boolean isReceiptBillHead(String billHeadID) {
        for (BillHead billHead : ApplicationData.INSTANCE.getCommunityBillHeads()) {
            if (billHead.getBillHeadID().equals(billHeadID) && billHead.isReceipt()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one receipt row titled "Via " followed by the receipt head's name, with the paid
     * amount and optional details.
     */
    private View createReceiptView(MonthlyBillReceipt monthlyReceipt) {
        View convertView;

        convertView = getLayoutInflater().inflate(R.layout.community_bill_head_receipt, null);
        TextView billHeadName = (TextView) convertView.findViewById(R.id.send_bill_head_name);
        TextView billHeadPaidAmount = (TextView) convertView.findViewById(R.id.send_bill_amount);
        TextView billHeadReceiptComments = (TextView) convertView.findViewById(R.id.send_bill_receipt_comments);

        billHeadName.setText("Via " + getReceiptBillHeadName(monthlyReceipt.getBillHeadID()));
        billHeadPaidAmount.setTextColor(Color.parseColor("#212121"));
        billHeadPaidAmount.setText("\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(Double.parseDouble(monthlyReceipt.getAmount())));

        // The details line ends in a break so "Paid By" starts below it. Comments "cash" with an
        // empty user name give only the details line; with both empty the text stays hidden,
        // though setText still runs.
        String html = "";
        if (!monthlyReceipt.getComments().isEmpty()) {
            billHeadReceiptComments.setVisibility(View.VISIBLE);
            html = "<b>Details</b> : " + monthlyReceipt.getComments() + "<br>";
        }
        if (!monthlyReceipt.getUserName().isEmpty()) {
            billHeadReceiptComments.setVisibility(View.VISIBLE);
            html += "<b>Paid By</b> : " + monthlyReceipt.getUserName();
        }
        billHeadReceiptComments.setText(Html.fromHtml(html));
        return convertView;
    }

    /**
     * Same search as isReceiptBillHead but returns the head's name, or "" when no receipt head
     * matches, which leaves the title as "Via ".
     */
    private String getReceiptBillHeadName(String billHeadID) {
        for (BillHead billHead : ApplicationData.INSTANCE.getCommunityBillHeads()) {
            if (billHead.isReceipt() && billHeadID.equals(billHead.getBillHeadID())) {
                return billHead.getBillHeadName();
            }
        }
        return "";
    }

    /**
     * Loads the community's bill heads off the UI thread. On success it stores them app-wide and
     * starts MonthlyBillsLoadTask.
     */
    private class BillHeadsLoadTask extends AsyncTask<Void, Void, ArrayList<BillHead>> {

        private ProgressDialog progressDialog;

        private BillHeadsLoadTask(Context context) {
            progressDialog = new ProgressDialog(CommunityManageBillsActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // show() runs first because the dialog builds its own layout when first shown; the
            // custom layout set afterwards replaces it, and only then can the message view be
            // found.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView loadingText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            loadingText.setText("Loading current month dues, please wait...");
        }

        @Override
        protected void onPostExecute(ArrayList<BillHead> billHeads) {
            showBillHeads(billHeads);
        }

        protected void showBillHeads(ArrayList<BillHead> billHeads) {
            // Applied even when the dialog was cancelled with back; a screen that closes meanwhile
            // cancels this task in onDestroy, so no result reaches it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (billHeads != null) {
                // Empty list: toast and close. Null, meaning any request or parse failure:
                // a failure toast and close.
                if (billHeads.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No bill heads available", Toast.LENGTH_SHORT).show();
                    CommunityManageBillsActivity.this.finish();
                } else {
                    // Replaces the app-wide list in place, so the receipt lookups see exactly this
                    // community's heads.
                    ApplicationData.INSTANCE.getCommunityBillHeads().clear();
                    ApplicationData.INSTANCE.getCommunityBillHeads().addAll(billHeads);
                    monthlyBillsLoadTask = new CommunityManageBillsActivity.MonthlyBillsLoadTask(CommunityManageBillsActivity.this);
                    monthlyBillsLoadTask.execute();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Failed to get details", Toast.LENGTH_SHORT).show();
                CommunityManageBillsActivity.this.finish();
            }
        }

        @Override
        protected ArrayList<BillHead> doInBackground(Void... arg0) {
            return fetchBillHeads(arg0);
        }

        /**
         * Posts {"shopEmail": ...} as JSON and decides by the "statuscode" field in the response
         * body, not the HTTP status. 200 maps "output" to BillHead objects with Gson; 500, any
         * other code, a null response and any exception all give null.
         */
        protected ArrayList<BillHead> fetchBillHeads(Void... arg0) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = Constants.Urls.GET_COMMUNITY_BILL_HEADS;
            HttpPost post = new HttpPost(url);
            JSONObject json = new JSONObject();
            try {
                json.put("shopEmail", shopEmail);
                StringEntity postingString = new StringEntity(json.toString(), "UTF8");
                post.setEntity(postingString);
                post.setHeader("Content-type", "application/json");
                HttpResponse response;
                response = httpClient.execute(post);
                if (response != null) {
                    try {
                        String resFromServer = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(resFromServer);
                        if (jsonObject.getInt("statuscode") == 200) { //response statuscode is 200
                            BillHead[] billHeads = new GsonBuilder().create().fromJson(jsonObject.getJSONArray("output").toString(), BillHead[].class);
                            return new ArrayList<>(Arrays.asList(billHeads));
                        } else if (jsonObject.getInt("statuscode") == 500) { //response statuscode is 500
                            return null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early returns, and releases the client's
                // connections.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    /**
     * Loads this month's entries and the outstanding balance for the buyer email held in
     * ApplicationData, then renders them on the UI thread.
     */
    private class MonthlyBillsLoadTask extends AsyncTask<String, Void, ArrayList<MonthlyBillReceipt>> {

        private ProgressDialog progressDialog;

        private MonthlyBillsLoadTask(Context context) {
            progressDialog = new ProgressDialog(CommunityManageBillsActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Same dialog setup as the bill-heads task, with show() before setContentView for the
            // same reason.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView loadingText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            loadingText.setText("Loading current month dues, please wait...");
        }

        @Override
        protected void onPostExecute(ArrayList<MonthlyBillReceipt> arrayList) {
            showMonthlyBills(arrayList);
        }

        protected void showMonthlyBills(ArrayList<MonthlyBillReceipt> arrayList) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The outstanding balance is shown before the list is checked. On a null list the
            // activity closes anyway, with a failure toast.
            out_standing_amount.setText("\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(outstandingBalance));
            // Both branches enable submit; only the badge colour differs, red for a negative
            // balance.
            if (outstandingBalance < 0) {
                r_d_previous_amount.setBackgroundResource(R.drawable.badge_red);
                r_d_submit_btn.setEnabled(true);
            } else {
                r_d_previous_amount.setBackgroundResource(R.drawable.badge_green);
                r_d_submit_btn.setEnabled(true);
            }
            r_d_previous_amount.setText(Html.fromHtml("<u>"+"\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(outstandingBalance)));

            if (arrayList != null) {
                if (arrayList.size() == 0) {
                    // An empty list keeps the screen open with only the balance shown.
                    r_d_current_month_bill_label.setText("No dues for this month");
                } else {
                    r_d_current_month_bill_label.setText("Current month dues");
                    renderMonthlyBills(arrayList);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Failed to get details", Toast.LENGTH_SHORT).show();
                CommunityManageBillsActivity.this.finish();
            }
        }

        @Override
        protected ArrayList<MonthlyBillReceipt> doInBackground(String... arg0) {
            return fetchMonthlyBills(arg0);
        }

        /**
         * Same request and statuscode handling as fetchBillHeads, with buyerEmail added to the
         * body. On 200 the balance is stored before the list is returned, so onPostExecute sees
         * it; every other path returns null and leaves the balance unchanged.
         */
        protected ArrayList<MonthlyBillReceipt> fetchMonthlyBills(String... arg0) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = Constants.Urls.GET_CURRENT_MONTH_BILLS;
            HttpPost post = new HttpPost(url);
            JSONObject json = new JSONObject();
            try {
                json.put("shopEmail", shopEmail);
                json.put("buyerEmail", ApplicationData.INSTANCE.getBuyerMailId());
                StringEntity postingString = new StringEntity(json.toString(), "UTF8");
                post.setEntity(postingString);
                post.setHeader("Content-type", "application/json");
                HttpResponse response;
                response = httpClient.execute(post);
                if (response != null) {
                    try {
                        String resFromServer = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(resFromServer);
                        if (jsonObject.getInt("statuscode") == 200) { //response statuscode is 200
                            MonthlyBillReceipt[] monthlyBillReceipts = new GsonBuilder().create().fromJson(jsonObject.getJSONArray("output").toString(), MonthlyBillReceipt[].class);
                            ArrayList<MonthlyBillReceipt> monthlyBillReceiptArray = new ArrayList<>(Arrays.asList(monthlyBillReceipts));
                            outstandingBalance = jsonObject.getDouble("outStandingBalance");
                            return monthlyBillReceiptArray;
                        } else if (jsonObject.getInt("statuscode") == 500) { //response statuscode is 500
                            return null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result from the payment screen started in onClick. A status of
        // "success" in any letter case shows the success toast and any other status the failure
        // toast; a cancelled result shows nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            String amount = data.getStringExtra("amount");
            String status = data.getStringExtra("status");
            if (status.equalsIgnoreCase("success")) {
                Toast.makeText(getApplicationContext(), "Payment done successfully.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Payment failed, Try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
