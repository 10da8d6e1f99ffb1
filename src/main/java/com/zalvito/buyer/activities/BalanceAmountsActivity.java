/*
 * Shows the buyer's balance with each shop as a list, with the total outstanding amount as a badge
 * in the toolbar, and opens a shop's transaction history when its row is tapped. onResume either
 * draws the list already cached in ApplicationData or starts BalanceAmountsLoader. The loader
 * posts the buyer's mail ID in the background, stores the parsed rows and the outstanding total
 * back into ApplicationData, and then calls refreshList on the UI thread. A failed load empties
 * the cached list, so the next resume fetches it again. The static cal, dateFormat and
 * selectedAmount fields are shared by every row and with the next screen.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.BalanceAmount;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * Balance Amounts screen
 */
public class BalanceAmountsActivity extends AppCompatActivity {

    /**
     * Null until ButterKnife.bind in onCreate assigns it through the generated binding class.
     */
    @BindView(R.id.balance_amounts_list) ListView balance_amounts_list;

    private BalanceAmountsAdapter balanceAdapter;
    private BalanceAmountsLoader balanceLoader;
    /**
     * Shared by every row in getView, which writes a row's update date into it and then formats
     * it, so it is only touched on the UI thread.
     */
    public static Calendar cal;
    public static SimpleDateFormat dateFormat =  new SimpleDateFormat("dd/MM/yyyy");
    private TextView balanceView;
    /**
     * Set to the tapped row's amount just before TransactionHistoryActivity is started, and only
     * for rows that have at least one transaction.
     */
    public static BalanceAmount selectedAmount = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_report_layout);

        cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // finish() only schedules the close, so setActionBarView below still runs when binding
        // fails.
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        setActionBarView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty cache means nothing was loaded yet or the last load failed and cleared it, so
        // the server is asked again; otherwise the cached rows are shown without any network call.
        if(ApplicationData.INSTANCE.getBalanceAmounts().size() == 0){
            balanceLoader = new BalanceAmountsLoader(this);
            balanceLoader.execute();
        }else{
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing when its activity is destroyed would leak its window, so
        // it is dismissed first; only the latest loader is checked because refresh replaces
        // balanceLoader.
        if (balanceLoader != null && balanceLoader.progressDialog.isShowing()) {
            balanceLoader.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    //Sets the action bar
    public void setActionBarView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView toolBarImage =  (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        toolBarImage.setVisibility(View.GONE);

        //Show outstanding amount
        balanceView = new TextView(getApplicationContext());
        balanceView.setText("\u20B9 "+Constants.Formats.SIGNED_NUMBER_FORMAT.format(ApplicationData.INSTANCE.getOutstandingBalance()));
        balanceView.setBackgroundResource(R.drawable.badge_green);
        Toolbar.LayoutParams llparams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.RIGHT;
        // setMargins and setPadding take raw pixels, so the badge spacing does not scale with
        // screen density.
        llparams.setMargins(0, 0, 15, 0);
        balanceView.setPadding(7, 2, 7, 2);
        balanceView.setTextSize(17);
        balanceView.setTypeface(Typeface.DEFAULT_BOLD);
        balanceView.setLayoutParams(llparams);
        toolbar.addView(balanceView);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Balance Amounts</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }

    }

    //Creates Action Bar Menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Borrows the location screen's menu only for its refresh item, which is handled below.
        getMenuInflater().inflate(R.menu.choose_home_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Does the action based on selected Action bar menu item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://Back Arrow
                onBackPressed();
                return true;
            case R.id.menu_item_refresh_location:
                // Refresh always reloads from the server, even when rows are cached, and the new
                // loader takes the place of any earlier one.
                balanceLoader = new BalanceAmountsLoader(this);
                balanceLoader.execute();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a fresh adapter over the list held in ApplicationData and updates the toolbar badge;
     * called from onResume with cached data and after every load, including a failed one that
     * leaves the list empty.
     */
    private void refreshList(){

        balanceAdapter = new BalanceAmountsAdapter(this,ApplicationData.INSTANCE.getBalanceAmounts());
        balance_amounts_list.setAdapter(balanceAdapter);
        balanceView.setText("\u20B9 "+ Constants.Formats.SIGNED_NUMBER_FORMAT.format(ApplicationData.INSTANCE.getOutstandingBalance()));

    }

    public class BalanceAmountsAdapter extends BaseAdapter {

        private ArrayList<BalanceAmount> amounts = new ArrayList<BalanceAmount>();

        private LayoutInflater inflater;
        private Activity context;

        public BalanceAmountsAdapter(Activity context, ArrayList<BalanceAmount> amounts) {
            this.context = context;
            // Keeps the caller's list itself in place of the empty list from the field
            // initializer, so getCount and getView read whatever ApplicationData holds.
            this.amounts = amounts;
        }

        @Override
        public int getCount() {
            return amounts.size();
        }

        @Override
        public Object getItem(int position) {
            return amounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable key, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            final ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null) {
                // The inflater is looked up only once per adapter, on the first row that has to be
                // inflated.
                if (inflater == null) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                // Inflated with no parent, so the root's layout parameters from the XML are not
                // applied to the row.
                convertView = inflater.inflate(R.layout.balance_amounts_list_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.shopName = (MarqueeTextView) convertView.findViewById(R.id.b_a_list_item_shop_name);
                holder.contactName = (MarqueeTextView) convertView.findViewById(R.id.b_a_list_item_contact_name);
                holder.updatedAt = (TextView) convertView.findViewById(R.id.b_a_list_item_updated_at);
                holder.balance = (TextView) convertView.findViewById(R.id.b_a_list_item_balance);
                holder.viewHistory = (TextView) convertView.findViewById(R.id.b_a_list_item_view_history);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BalanceAmount amount = amounts.get(position);

            holder.shopName.setText(amount.getShopName());
            holder.contactName.setText(amount.getPrimaryContactName());
            // The balance is formatted from its integer value with the shared signed format, the
            // same one the toolbar badge uses.
            holder.balance.setText("\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(amount.getBalanceAmountAsInt()));

            // The parsed update date goes through the shared calendar and is printed as
            // day/month/year, for example 05/03/2024.
            cal.setTime(amount.getUpdateDateFormatted());
            holder.updatedAt.setText(dateFormat.format(cal.getTime()));

            holder.viewHistory.setText(Html.fromHtml("<u>View Transaction History</u>"));

            // The listener is attached on every bind, so a recycled row always opens the amount it
            // is showing now rather than the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An amount with no transactions keeps the user here with a Snackbar instead
                    // of opening an empty history screen.
                    if(amount.getTransactions().length == 0){

                        Snackbar.make(findViewById(R.id.balance_report_layout),"Not able to show transactions now," +
                                "try again",Snackbar.LENGTH_LONG).show();


                    }else{

                        selectedAmount = amount;

                        Intent i = new Intent(getApplicationContext(), TransactionHistoryActivity.class);
                        startActivity(i);

                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            MarqueeTextView shopName;
            MarqueeTextView contactName;
            TextView updatedAt;
            TextView balance;
            TextView viewHistory;
        }

    }

    //Loads Balance Amount details from Server.
    private class BalanceAmountsLoader extends AsyncTask<Void, Void, Integer> {

        /**
         * Created from the activity context in the constructor; onDestroy reads it to dismiss it
         * if the screen closes while loading.
         */
        private ProgressDialog progressDialog;

        public BalanceAmountsLoader(Context context) {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // The custom layout is set after show(), because the dialog builds its own views the
            // first time it is shown, and those would replace a layout set earlier.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView asyn_task_msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            asyn_task_msg.setText("Loading Balance Amounts, please wait...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.LOAD_BALANCE_AMOUNTS_URL);
            JSONObject json = new JSONObject();
            // Starts at 500, and only the full success path sets 200, so a missing mail ID, a
            // non-200 statuscode, a parse error or a network failure all return 500.
            int resultStatusCode = 500;

            try {

                String mailId = ApplicationData.INSTANCE.getBuyerMailId();
                // With no mail ID no request is sent; the finally block below still shuts down the
                // client.
                if(mailId.isEmpty()){
                    resultStatusCode = 500;
                    return resultStatusCode;
                }

                json.put("buyerEmailID",mailId);//Send buyer mail ID.

                String jsonString = json.toString();

                StringEntity stringEntity = new StringEntity(jsonString, "UTF8");
                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                JSONObject jsonResponseObj = null;
                int jsonStatusCode = 500;

                if (response != null) {
                    try {
                        jsonResponseObj = new JSONObject(EntityUtils.toString(response.getEntity()));
                        // Success is read from the statuscode field inside the JSON body, not from
                        // the HTTP status line.
                        jsonStatusCode = jsonResponseObj.getInt("statuscode");
                        if (jsonStatusCode == 200) {//Result Retrieved Successfully
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gsonObject = gsonBuilder.create();

                            // Each element of the output array is mapped by Gson onto a
                            // BalanceAmount, and the array is wrapped in a new ArrayList so that
                            // it can be cleared later.
                            BalanceAmount[] result = gsonObject.fromJson(jsonResponseObj.getJSONArray("output").toString(),
                                    BalanceAmount[].class);

                            ArrayList<BalanceAmount> resultList = new ArrayList<BalanceAmount>(
                                    Arrays.asList(result));

                            ApplicationData.INSTANCE.setBalanceAmounts(resultList);

                            int balAmount = 0;

                            // A missing key, the text "null" or an empty string all give 0; "1250"
                            // gives 1250, while "12.50" makes parseInt throw, which the catch
                            // below turns into 500 even though the rows were already stored.
                            if(jsonResponseObj.has("outstanding"))
                            {
                                String balAmountStr  = jsonResponseObj.getString("outstanding");

                                if(balAmountStr != null && !balAmountStr.equalsIgnoreCase("null") && !balAmountStr.isEmpty()){
                                    balAmount = Integer.parseInt(balAmountStr);
                                }
                            }

                            ApplicationData.INSTANCE.saveOutStandingAmount(balAmount);

                            resultStatusCode = 200;

                        }else if(jsonStatusCode == 500)
                        {
                            resultStatusCode = 500;
                        }

                    } catch (ParseException e) {
                        // Status stays 500 here, since 200 is only set after every step has
                        // succeeded.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultStatusCode = 500;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultStatusCode = 500;
            } finally {
                // Runs on every path, including the early return for an empty mail ID, so the
                // client's connections are always released.
                httpClient.getConnectionManager().shutdown();
            }
            return resultStatusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            // Runs on the UI thread, so onLoadResult can touch views.
            onLoadResult(statusCode);
        }

        protected void onLoadResult(Integer statusCode) {
            // Results are applied even when the dialog was cancelled with back; a closing screen
            // is not redrawn.
            if (progressDialog.isShowing()) {

                progressDialog.dismiss();
            }

            // On failure the cached rows are cleared, so the list is drawn empty and the next
            // onResume loads again.
            if(statusCode == 500){
                ApplicationData.INSTANCE.getBalanceAmounts().clear();
            }

            if (isFinishing() || isDestroyed())
                return;
            refreshList();
        }
    }
}
