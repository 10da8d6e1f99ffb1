/*
 * Shows the transactions of BalanceAmountsActivity.selectedAmount as a table in a landscape
 * screen, with the overall balance shown as a badge in the toolbar. onCreate first adds a bold
 * header row. It then walks the orders in their given order, keeping a running balance that it
 * stores on each order. Next it sorts the orders newest first by updated date and adds one row per
 * order. Because the balance is computed before the sort, each row shows the balance as of that
 * point in the original order.
 */
package com.zalvito.buyer.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionHistoryActivity extends AppCompatActivity {
    @BindView(R.id.transaction_history_table)
    TableLayout transaction_history_table;

    /**
     * This is a static field shared by all instances. It is reset to the default time zone and
     * locale in each onCreate.
     */
    public static Calendar cal;
    /**
     * hh is a 12-hour hour and "a" appends the AM/PM marker.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_history_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
            ButterKnife.bind(this);
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        setActionBarView();
        cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        LayoutInflater inflater = LayoutInflater.from(this);

        // The header uses the same item layout as the data rows, so the columns line up.
        TableRow titleRow = (TableRow) inflater.inflate(R.layout.transaction_history_item, null, false);
        TextView rowText = (TextView) titleRow.findViewById(R.id.t_h_item_order_id);
        rowText.setText(Html.fromHtml("<b>Order ID</b>"));
        rowText = (TextView) titleRow.findViewById(R.id.t_h_item_order_amount);
        rowText.setText(Html.fromHtml("<b>Order<br/>Amount</b>"));
        rowText = (TextView) titleRow.findViewById(R.id.t_h_item_amount_paid);
        rowText.setText(Html.fromHtml("<b>Amount<br/>Paid</b>"));
        rowText = (TextView) titleRow.findViewById(R.id.t_h_item_returned_amount);
        rowText.setText(Html.fromHtml("<b>Returned<br/>Amount</b>"));
        rowText = (TextView) titleRow.findViewById(R.id.t_h_item_amount_balance);
        rowText.setText(Html.fromHtml("<b>Balance</b>"));
        rowText = (TextView) titleRow.findViewById(R.id.t_h_item_date);
        rowText.setText(Html.fromHtml("<b>Date</b>"));
        transaction_history_table.addView(titleRow);
        // selectedAmount is static state that BalanceAmountsActivity must set before this screen
        // opens.
        final ArrayList<PlacedOrder> tempPlacedOrdersList = BalanceAmountsActivity.selectedAmount.getTransactionsAsList();
        int balanceAmount = 0;
        // Each order is marked DELIVERED. Its balance is the previous balance plus the order
        // amount, minus the amount paid and the returned amount. For example, (100, 60, 0) gives
        // 40, and then (50, 0, 20) gives 70. A non-numeric amount string makes Integer.parseInt
        // throw NumberFormatException.
        for(PlacedOrder placedOrder : tempPlacedOrdersList) {
            placedOrder.setOrderStatus(OrderStatusEnum.DELIVERED.toString());
            balanceAmount += Integer.parseInt(placedOrder.getOrderAmount());
            balanceAmount -= (Integer.parseInt(placedOrder.getAmountPaid()) + Integer.parseInt(placedOrder.getReturnedItemsAmount()));
            placedOrder.setPreBal(balanceAmount);
        }

        // Later updated dates sort first, and equal dates compare as 0. Collections.sort is
        // stable, so equal dates keep their original order.
        Collections.sort(tempPlacedOrdersList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdatedDate((PlacedOrder)lhs, (PlacedOrder)rhs);
            }

            public int compareByUpdatedDate(PlacedOrder lhs, PlacedOrder rhs) {
                int returnValue = 0;
                if(lhs.getUpdatedDateFormatted().after(rhs.getUpdatedDateFormatted())) {
                    returnValue = -1;
                }
                else if(lhs.getUpdatedDateFormatted().before(rhs.getUpdatedDateFormatted())) {
                    returnValue = 1;
                }
                return returnValue;
            }
        });
        for(PlacedOrder placedOrder : tempPlacedOrdersList) {
            TableRow transactionRow = (TableRow) inflater.inflate(R.layout.transaction_history_item, null, false);
            TextView rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_order_id);
            rowTextItem.setText(placedOrder.getOrderID());
            rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_order_amount);
            rowTextItem.setText(placedOrder.getOrderAmount());
            rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_amount_paid);
            rowTextItem.setText(placedOrder.getAmountPaid());
            rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_returned_amount);
            rowTextItem.setText(placedOrder.getReturnedItemsAmount());
            rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_amount_balance);
            rowTextItem.setText(Constants.Formats.SIGNED_NUMBER_FORMAT.format(placedOrder.getPreBal()));
            rowTextItem = (TextView) transactionRow.findViewById(R.id.t_h_item_date);
            // Each row's date is formatted through the shared cal in the default time zone.
            cal.setTime(placedOrder.getUpdatedDateFormatted());
            rowTextItem.setText(dateFormat.format(cal.getTime()));
            transaction_history_table.addView(transactionRow);
        }
    }
    /**
     * Hides the toolbar logo and adds a right-aligned green badge with "₹ " and the overall
     * balance. It then installs the toolbar as the action bar with a white "Transactions" title
     * and a back arrow.
     */
    public void setActionBarView() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        ImageView homeLogoImage = (ImageView) toolBar.findViewById(R.id.toolbar_app_logo);
        homeLogoImage.setVisibility(View.GONE);
        TextView balanceAmountText = new TextView(getApplicationContext());
        balanceAmountText.setText("₹ " + Constants.Formats.SIGNED_NUMBER_FORMAT.
                format(BalanceAmountsActivity.selectedAmount.getBalanceAmountAsInt()));
        balanceAmountText.setBackgroundResource(R.drawable.badge_green);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams( Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = (Gravity.RIGHT);
        lp.setMargins(0,0,15,0);
        balanceAmountText.setPadding(7, 2, 7, 2);
        balanceAmountText.setTextSize(17);
        balanceAmountText.setTypeface(Typeface.DEFAULT_BOLD);
        balanceAmountText.setLayoutParams(lp);
        toolBar.addView(balanceAmountText);
        setSupportActionBar(toolBar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Transactions</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow (android.R.id.home) acts like the back button. Any other item
        // is left unhandled.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
