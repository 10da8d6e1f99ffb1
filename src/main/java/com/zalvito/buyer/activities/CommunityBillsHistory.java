/*
 * Shows a buyer's bill history with one shop. onCreate starts BillsLoadTask once; it posts the
 * shop email from the intent and the buyer email from ApplicationData, and returns the receipts
 * while storing the outstanding balance in an activity field. onBillsLoaded writes that balance
 * into a badge added to the toolbar, appends the receipts to the activity's list and calls
 * refreshBillList. When the intent names a forMonth, refreshBillList subtracts that month's
 * receipt amounts from the balance and leaves those rows out. BillsAdapter draws each row and
 * looks up its bill head by ID in ApplicationData's community bill heads to label it and to
 * highlight payments.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommunityBillsHistory extends AppCompatActivity {

    @BindView(R.id.community_bills_history_list)
    ListView community_bills_history_list;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    public static Calendar cal;
    private String shopEmail;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute on the UI thread;
     * AsyncTask orders the two, and the value stays 0 unless a 200 reply arrives.
     */
    private double outstandingBalance;
    /**
     * Every receipt loaded for this screen; refreshBillList filters a copy and leaves this list
     * unchanged.
     */
    private ArrayList<MonthlyBillReceipt> receipts;
    /**
     * Created in setupToolbar, which must run before any balance is written to it.
     */
    private TextView balanceView;
    /**
     * Set by the task's onPreExecute so that onDestroy can dismiss a dialog that is still showing.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the task's onBillsLoaded appends to it.
        receipts = new ArrayList<>();
        setContentView(R.layout.community_bill_history_layout);
        try{
            ButterKnife.bind(CommunityBillsHistory.this);
        }catch (Exception e){
            finish();
        }
        setupToolbar();
        // Read before the task starts because doInBackground uses this field; the extra key here
        // is "shopEmail".
        shopEmail = getIntent().getStringExtra("shopEmail");
        new BillsLoadTask(CommunityBillsHistory.this).execute();
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        // The balance badge is built in code and added to the toolbar before the toolbar becomes
        // the action bar; it reads "₹ 0" until the load finishes.
        balanceView = new TextView(getApplicationContext());
        balanceView.setText("₹ 0");
        balanceView.setTextColor(Color.WHITE);
        balanceView.setBackgroundResource(R.drawable.badge_green);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0,0,15,0);
        // These padding and margin values are raw pixels, not dp, so the badge's spacing looks
        // different on screens of different density.
        balanceView.setPadding(7,2,7,2);//in pixels (left, top, right, bottom)
        balanceView.setTextSize(17);
        balanceView.setTypeface(Typeface.DEFAULT_BOLD);
        balanceView.setLayoutParams(params);
        toolbar.addView(balanceView);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Bill History</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    /**
     * Example: with an outstanding balance of 1500 and two receipts whose forMonth equals the
     * intent's extra, with amounts "200" and "300", the badge shows 1000 and those two rows are
     * left out. A non-numeric amount makes Double.parseDouble throw.
     */
    private void refreshBillList(){
        ArrayList<MonthlyBillReceipt> filteredReceipts = new ArrayList<>();
        double balanceAmount = outstandingBalance;
        String forMonth = getIntent().getStringExtra("forMonth");
        // TextUtils.isEmpty is true for both null and "", so a missing extra lists every receipt
        // with the balance unchanged.
        if(!TextUtils.isEmpty(forMonth)){
            for(MonthlyBillReceipt receipt : receipts){
                //Back deduct payments for that selected bill month
                if(receipt.getForMonth().equals(forMonth)){
                    balanceAmount = balanceAmount - Double.parseDouble(receipt.getAmount());
                }else{
                    filteredReceipts.add(receipt);
                }

            }
        }else {
            filteredReceipts.addAll(receipts);
        }
        //Set adjusted amount on Header
        balanceView.setText("₹ "+ Constants.Formats.SIGNED_NUMBER_FORMAT.format(balanceAmount));
        // When every receipt belongs to the selected month, only a toast appears and no adapter is
        // set.
        if(filteredReceipts.size()==0){
            Toast.makeText(getApplicationContext(), "No previous bills available",Toast.LENGTH_SHORT).show();
        }else {
            BillsAdapter adapter = new BillsAdapter(CommunityBillsHistory.this, filteredReceipts);
            community_bills_history_list.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Returns the receipt list on statuscode 200 and null in every other case, and a null result
     * closes the screen.
     */
    private class BillsLoadTask extends AsyncTask<String, Void, ArrayList<MonthlyBillReceipt>> {
        private ProgressDialog progressDialog = new ProgressDialog(CommunityBillsHistory.this);
        private BillsLoadTask(Context context) {

        }
        @Override
        protected void onPreExecute() {
            // Recorded on the activity before showing, so onDestroy can dismiss this dialog.
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView asynTaskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            asynTaskMsg.setText("Loading current month dues, please wait...");
        }


        @Override
        protected ArrayList<MonthlyBillReceipt> doInBackground(String... param) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.GET_COMMUNITY_MONTHLY_BILLS);
            String result;
            JSONObject jsonRequest = new JSONObject();
            try {
                // The request body holds two keys, shopEmail and buyerEmail; a null value removes
                // its key in Android's JSONObject.
                jsonRequest.put("shopEmail", shopEmail);
                jsonRequest.put("buyerEmail", ApplicationData.INSTANCE.getBuyerMailId());
                result = jsonRequest.toString();
                StringEntity entity = new StringEntity(result, "UTF8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                if (response != null) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(result);
                        // statuscode is read from the JSON body, not from the HTTP status line.
                        if (jsonObject.getInt("statuscode") == 200) {
                            //Bill receipts
                            MonthlyBillReceipt[] receipts = new GsonBuilder().create().fromJson(jsonObject.getJSONArray("output").toString(), MonthlyBillReceipt[].class);
                            //Outstanding balance
                            outstandingBalance = jsonObject.getDouble("outStandingBalance");
                            // Reaching here means both "output" and "outStandingBalance" parsed; a
                            // missing key throws a JSONException, which is caught below and turns
                            // into null.
                            return new ArrayList<>(Arrays.asList(receipts));
                        } else if (jsonObject.getInt("statuscode") == 500) {
                            // statuscode 500 yields null just as any other non-200 code does, so
                            // it also closes the screen.
                            return null;
                        } else
                            return null;
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including after a return value has been computed.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<MonthlyBillReceipt> receipts) {
            onBillsLoaded(receipts);
        }

        protected void onBillsLoaded(ArrayList<MonthlyBillReceipt> receipts) {
            // Acts even when the dialog was cancelled with back; a result that arrives after the
            // screen began closing is dropped.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // isDestroyed needs API level 17 or later.
            if (isFinishing() || isDestroyed())
                return;
            //Set Outstanding balance on Header
            balanceView.setText("₹ "+ Constants.Formats.SIGNED_NUMBER_FORMAT.format(outstandingBalance));
            if (receipts != null) {
                // An empty 200 reply shows a toast and sets no adapter; the badge keeps the
                // unadjusted balance because refreshBillList is not called.
                if (receipts.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Bills not available", Toast.LENGTH_SHORT).show();
                }//No bills
                else {
                    // Appends rather than replaces; the task runs once per onCreate, so an
                    // instance does not collect the same receipts twice.
                    CommunityBillsHistory.this.receipts.addAll(receipts);
                    refreshBillList();
                }
            }//Bills list not null
            else {
                finish();//Activity finished only when receipts is explicitly set to null
            }
        }//onBillsLoaded
    }//BillsLoadTask

    /**
     * The receipts are passed to the ArrayAdapter superclass, but getCount, getItem and getView
     * are overridden to use this class's own copy.
     */
    private class BillsAdapter extends ArrayAdapter {
        class BillViewHolder {
            TextView forMonth;
            MarqueeTextView billHeadName;
            TextView amount;
            LinearLayout itemLayout;
            TextView comments;
        }

        private LayoutInflater inflater;
        private ArrayList<MonthlyBillReceipt> receipts = new ArrayList<>();
        private ArrayList<BillHead> billHeads = new ArrayList<>();
        /**
         * Reused by formatDate on each row, which is safe only because getView runs on the UI
         * thread.
         */
        public Calendar calendar;

        @Override
        public Object getItem(int position) {
            return this.getReceipt(position);
        }

        private BillsAdapter(Activity context,ArrayList<MonthlyBillReceipt> receipts){
            super(context, R.layout.community_bill_history_item, receipts);
            this.receipts.addAll(receipts);
            // Bill heads are copied when the adapter is built, so heads that change afterwards are
            // not seen until a new adapter is created.
            this.billHeads.addAll(ApplicationData.INSTANCE.getCommunityBillHeads());
            this.calendar = Calendar.getInstance();
        }

        @Override
        public int getCount() {
            return receipts.size();
        }

        public MonthlyBillReceipt getReceipt(int position) {
            return receipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) CommunityBillsHistory.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.community_bill_history_item, null);
                holder = new BillViewHolder();
                holder.forMonth = (TextView) convertView.findViewById(R.id.bill_history_for_month);
                holder.billHeadName = (MarqueeTextView) convertView.findViewById(R.id.bill_history_bill_head_name);
                holder.amount = (TextView) convertView.findViewById(R.id.bill_history_bill_head_amount);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.bill_history_item_layout);
                holder.comments = (TextView)convertView.findViewById(R.id.bill_history_bill_receipt_comments);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }
            MonthlyBillReceipt receipt = receipts.get(position);
            holder.forMonth.setText(formatDate(receipt.getCreatedAtFormatted()));
            holder.billHeadName.setText(getBillHeadLabel(receipt.getBillHeadID()));
            //If current item is a received payment, the row is highlighted. Else, it is shown in white
            if(isReceiptHead(receipt.getBillHeadID())) {
                // Payment rows get a cream background and comments built as HTML; for example,
                // details "cash" with an empty user name give "<b>Details</b> : cash<br>".
                holder.amount.setText("₹ " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(Double.parseDouble(receipt.getAmount())));
                holder.itemLayout.setBackgroundColor(Color.parseColor("#FEFCDB"));
                String comments = "";
                // Expects non-null comments and user name from the receipt, since isEmpty is
                // called on both directly.
                if(!receipt.getComments().isEmpty()){
                    comments = comments + "<b>Details</b> : "+receipt.getComments()+"<br>";

                }
                if(!receipt.getUserName().isEmpty()){
                    comments = comments + "<b>Paid By</b> : "+receipt.getUserName();
                }
                // Visibility is set on both branches because a recycled row may carry the state of
                // the previous receipt.
                if(!comments.isEmpty()) {
                    //Make payment related comments visible
                    holder.comments.setVisibility(View.VISIBLE);
                }else{
                    holder.comments.setVisibility(View.GONE);
                }
                // The text is set even when empty, so a recycled row does not keep the previous
                // receipt's comments.
                holder.comments.setText(Html.fromHtml(comments));
            }else {
                // Bill rows show a single "Comments" line, and only when the receipt has comments.
                if(!receipt.getComments().isEmpty()){
                    String comments = "<b>Comments "+"</b> : "+receipt.getComments();
                    holder.comments.setText(Html.fromHtml(comments));
                    //Make bill specific comments visible
                    holder.comments.setVisibility(View.VISIBLE);

                }else{
                    holder.comments.setVisibility(View.GONE);
                }
                holder.amount.setText("₹ " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(Double.parseDouble(receipt.getAmount())));
                // Resets the background to white, which undoes the highlight a recycled payment
                // row may still have.
                holder.itemLayout.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        /**
         * Loads the date into the adapter's calendar and formats the calendar's time with the
         * shared date-time display format.
         */
        private String formatDate(Date date){
            calendar.setTime(date);
            return Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(calendar.getTime());
        }

        /**
         * Scans all heads without stopping early and returns true if any head with this ID is a
         * receipt; an unknown ID gives false, so the row is drawn as a white bill row.
         */
        private boolean isReceiptHead(String billHeadID){
            boolean isReceipt = false;
            for(BillHead head : billHeads){
                if(head.getBillHeadID().equals(billHeadID)){
                    if(head.isReceipt())
                        isReceipt = true;
                }
            }
            return isReceipt;
        }

        /**
         * Uses the first head with a matching ID; a payment head gives the two-line label "Payment
         * Received\nVia <name>", and an unknown ID gives an empty label.
         */
        private String getBillHeadLabel(String billHeadID){
            String label = "";
            for(BillHead head : billHeads){
                if(head.getBillHeadID().equals(billHeadID)){
                    if(head.isReceipt()){
                        label = "Payment Received\nVia "+head.getBillHeadName();
                    }else {
                        label = head.getBillHeadName();
                    }
                    break;
                }
            }
            return label;
        }
    }
}
