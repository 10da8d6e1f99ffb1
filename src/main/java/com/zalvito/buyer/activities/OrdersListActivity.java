/*
 * Shows the logged-in buyer's placed orders, or service requests when started with the
 * "isCommunity" extra, as a list grouped by day and sorted newest first. onCreate sends a user who
 * is not logged in to CheckForUserActivity (request 46). Otherwise loadOrders shows the lists
 * cached in ApplicationData, or runs FetchOrdersTask, which refills that cache and then calls
 * displayOrders to sort the list and bind a new OrdersListAdapter. Each row can open the order
 * preview or a chat, cancel the order (UpdateOrderTask then SendNotificationTask), repeat it
 * (OrderDetailsTask then PlaceOrderActivity, request 4) or rate the seller (SubmitReviewTask). The
 * static fields carry state between the activity, the adapter and the static DatePickerFragment,
 * which filters the adapter to a single day.
 */
package com.zalvito.buyer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerReview;
import com.zalvito.buyer.models.NotificationMsg;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.utils.OrderStatusEnum;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppressed lint checks cover the SimpleDateFormat instances built from a pattern alone and
 * the row layouts inflated with a null parent in getView.
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class OrdersListActivity extends AppCompatActivity {

    // Day-level key shared by the section headers, filter() and onDateSet. Two orders fall under
    // one header, or match one filter date, exactly when this pattern formats them to the same
    // string. Every use shown runs on the main thread.
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    // Order picked for "Order again". OrderDetailsTask reads its ID, then replaces it with the
    // full server copy that carries seller details. It is set back to null when that load fails.
    public static PlacedOrder selectedOrder;
    // Static so that the static DatePickerFragment can reach it. displayOrders replaces it with a
    // new adapter each time, and it stays null until displayOrders has run once.
    public static OrdersListAdapter placedOrdersListAdapter;
    // Shared scratch calendar. getView and filter() call setTime on it once per order, and
    // onDateSet sets the picked day on it. Only its day fields reach dateFormat, so leftover time
    // fields do not change any result.
    public static Calendar cal;
    // Order whose preview was opened last, set from the tapped row just before
    // OrderPreviewActivity starts.
    public static PlacedOrder previewOrder;
    @BindView(R.id.placed_orders_list)
    ListView placedOrdersListView;
    @BindView(R.id.orders_list_empty)
    TextView orders_list_empty;
    private Activity activity;
    private LoginController loginController;
    // True while the adapter shows a single day. It makes the refresh action restore the full list
    // instead of fetching from the server, and displayOrders and filter("") clear it.
    private boolean isFiltering = false;
    // Reset on every onCreate, set by "Order again", and cleared again by OrderDetailsTask when
    // the order details fail to load.
    public static boolean isRepeatingOrder;
    private SharedPreferences prefs;
    // Read once from the intent. It picks service requests or placed orders, the fetch URL, the
    // dialog and toast texts, the chat origin and the wording of the cancel notification.
    private boolean isCommunityMode = false;
    // Progress dialog of the task started most recently. Each task's onPreExecute overwrites it,
    // so onDestroy dismisses only that one before the window goes away.
    private ProgressDialog shownDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list_layout);
        // When view binding fails the screen is finished, so it is not left with unbound list
        // views.
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Hands this activity to ApplicationData as its current context.
        ApplicationData.INSTANCE.setApplicationContext(this);
        // Fresh shared calendar in the device's time zone and locale, so headers and filter dates
        // follow local days.
        cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        setActionBarView();
        activity = this;
        isRepeatingOrder = false;
        isFiltering = false;
        loginController = new LoginController(getApplicationContext());
        // Absent extra means order mode.
        isCommunityMode = getIntent().getBooleanExtra("isCommunity", false);
        // The two checks are separate. A logged-out user gets the login screen, and
        // onActivityResult with request 46 either finishes this screen or loads the orders. A
        // logged-in user loads at once.
        if (!loginController.isUserLoggedIn()) {
            Intent intent = new Intent(this, CheckForUserActivity.class);
            intent.putExtra("loginRequired", true);
            intent.putExtra("origin", "Orders");
            startActivityForResult(intent, 46);
        }
        if (loginController.isUserLoggedIn()) {
            loadOrders();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still on screen so it does not outlive the activity
        // window. Tasks still running afterwards find their dialog no longer showing.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    // Uses the ApplicationData cache for the current mode when it is non-empty and no update is
    // flagged; otherwise it fetches from the mode's URL. Example: three cached orders with
    // getOrdersUpadteRequired false are displayed straight away, while an empty cache or a flagged
    // update starts FetchOrdersTask, which calls displayOrders when it ends.
    private void loadOrders() {
        placedOrdersListView.setFastScrollEnabled(true);
        placedOrdersListView.setScrollingCacheEnabled(false);
        if (isCommunityMode) {
            if (ApplicationData.INSTANCE.getServiceRequests().size() == 0) {
                new FetchOrdersTask(activity).execute(Constants.Urls.GET_SERVICE_REQUESTS);
            } else {
                if (ApplicationData.INSTANCE.getOrdersUpadteRequired()) {
                    new FetchOrdersTask(activity).execute(Constants.Urls.GET_SERVICE_REQUESTS);
                } else {
                    displayOrders(ApplicationData.INSTANCE.getServiceRequests());
                }
            }
        } else {
            if (ApplicationData.INSTANCE.getPlacedOrders().size() == 0) {
                new FetchOrdersTask(activity).execute(Constants.Urls.GET_PLACED_ORDERS);
            } else {
                if (ApplicationData.INSTANCE.getOrdersUpadteRequired()) {
                    new FetchOrdersTask(activity).execute(Constants.Urls.GET_PLACED_ORDERS);
                } else {
                    displayOrders(ApplicationData.INSTANCE.getPlacedOrders());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner shows while offline and hides again once the network is back.
        RelativeLayout no_internet_layout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        if (!NextWorkUtils.INSTANCE.isNetworkAvailable(this)) {
            no_internet_layout.setVisibility(View.VISIBLE);
        } else {
            no_internet_layout.setVisibility(View.GONE);
        }
    }

    // Installs the toolbar with an empty title and a custom back arrow. Taps on that arrow arrive
    // as android.R.id.home in onOptionsItemSelected.
    public void setActionBarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.order_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handles home, refresh and filter, and returns true for each. Any other item returns
        // false so the framework keeps looking for a handler.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.orders_list_menu_refresh:
                if (loginController.isUserLoggedIn()) {
                    // While a day filter is active, refresh only calls filter(""), which restores
                    // the adapter's full snapshot without a network call.
                    if (isFiltering)
                        placedOrdersListAdapter.filter("");
                    else {
                        // Clears the cache for the current mode before fetching, so a failed fetch
                        // leaves it empty and the next loadOrders fetches again.
                        if (isCommunityMode) {
                            ApplicationData.INSTANCE.getServiceRequests().clear();
                            new FetchOrdersTask(activity).execute(Constants.Urls.GET_SERVICE_REQUESTS);
                        } else {
                            ApplicationData.INSTANCE.getPlacedOrders().clear();
                            new FetchOrdersTask(activity).execute(Constants.Urls.GET_PLACED_ORDERS);
                        }
                        // The adapter shows whatever list displayOrders handed it. If that is the
                        // cached list just cleared, the rows disappear before the fetch returns.
                        if (placedOrdersListAdapter != null) {
                            placedOrdersListAdapter.notifyDataSetChanged();
                        }

                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Login", Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.orders_list_menu_filter:
                if (loginController.isUserLoggedIn()) {
                    // The picked date reaches the adapter through DatePickerFragment.onDateSet.
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                } else {
                    Toast.makeText(getApplicationContext(), "Please Login", Toast.LENGTH_SHORT).show();

                }
                return true;
        }
        return false;
    }

    // Resets the filter flag, stores ORDERS_UPDATE_REQUIRED as false in preferences, and sorts the
    // given list in place, newest first. It then builds a new adapter over that same list and
    // switches between the list and the empty message. The descending sort is what lets getView
    // show a header only where the day changes.
    private void displayOrders(ArrayList<PlacedOrder> orderList) {
        isFiltering = false;
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.ORDERS_UPDATE_REQUIRED, false);
        editor.apply();
        // Sorts the caller's list itself, so when a cached ApplicationData list is passed the
        // cache is left in the new order.
        Collections.sort(orderList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDates((PlacedOrder) lhs, (PlacedOrder) rhs);
            }

            public int compareDates(PlacedOrder lhs, PlacedOrder rhs) {
                // Compares rhs with lhs to get descending order. Example: an order created at
                // 18:00 sorts before one created at 09:00 on the same day, and both come before
                // the previous day's orders.
                return rhs.getCreateDateFormatted().compareTo(lhs.getCreateDateFormatted());
            }
        });
        placedOrdersListAdapter = new OrdersListAdapter(activity, orderList);
        placedOrdersListView.setAdapter(placedOrdersListAdapter);
        // Empty input, including the empty list used after a failed fetch, hides the list and
        // shows a message worded for the current mode.
        if (orderList.size() == 0) {
            orders_list_empty.setVisibility(View.VISIBLE);
            placedOrdersListView.setVisibility(View.GONE);
            if (isCommunityMode) {
                orders_list_empty.setText("You haven't placed any requests...");
            } else {
                orders_list_empty.setText("You haven't placed any orders...");
            }

        } else {
            orders_list_empty.setVisibility(View.GONE);
            placedOrdersListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 46) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                loadOrders();
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // The repeat order is placed: the list reloads with it.
            loadOrders();
        }
    }

    // Static nested fragment, so it reaches the activity's data only through the static cal,
    // dateFormat and placedOrdersListAdapter fields. The dialog opens on today's date.
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Formats the picked day with the shared pattern and filters the adapter by that string.
         * The month arrives zero-based: index 2 prints as "03".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            cal.set(year, month, day);
            String selectedDate = dateFormat.format(cal.getTime());
            placedOrdersListAdapter.filter(selectedDate);

        }
    }

    // orders starts as the very list passed to the constructor; filter() replaces it with a new
    // list, so the caller's list is left intact. allOrders is a separate copy taken at
    // construction and is the only source filter() restores from.
    public class OrdersListAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<PlacedOrder> orders = new ArrayList<>();
        private ArrayList<PlacedOrder> allOrders = new ArrayList<>();

        /**
         * Built only by displayOrders. allOrders is filled once here, so later changes to the
         * caller's list, such as the cache being cleared on refresh, do not change what filter("")
         * brings back.
         */
        private OrdersListAdapter(Activity activity, ArrayList<PlacedOrder> places) {
            this.activity = activity;
            this.orders = places;
            allOrders.addAll(orders);
        }

        /**
         * Returns the list shown at the moment, which is the filtered one while a day filter is
         * active.
         */
        public ArrayList<PlacedOrder> getOrders() {
            return orders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }


        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs change whenever filtering changes the
            // rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {

                // The inflater is created lazily on the first row that needs inflating and is
                // reused after that.
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates without a parent; the ListView supplies the layout parameters when it
                // adds the row.
                convertView = inflater.inflate(R.layout.orders_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.shopNameView = (TextView) convertView
                        .findViewById(R.id.ol_shop_name);

                viewHolder.placedTimeView = (TextView) convertView
                        .findViewById(R.id.order_placed_time);

                viewHolder.statusButton = (Button) convertView
                        .findViewById(R.id.placed_order_status);

                viewHolder.cancelButton = (Button) convertView
                        .findViewById(R.id.ol_cancel_order_btn);

                viewHolder.orderAgainButton = (Button) convertView
                        .findViewById(R.id.ol_order_again_btn);

                viewHolder.headerView = (TextView) convertView.findViewById(R.id.orders_list_item_header);
                viewHolder.orderIdView = (MarqueeTextView) convertView.findViewById(R.id.ol_order_id);
                viewHolder.reviewButton = (AppCompatImageView) convertView.findViewById(R.id.ol_seller_review_btn);
                viewHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.order_card_layout);
                viewHolder.chatButton = (AppCompatImageView) convertView.findViewById(R.id.ol_chat);
                viewHolder.unreadCountView = (TextView) convertView.findViewById(R.id.ol_chat_unread_count);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final PlacedOrder order = orders.get(position);
            viewHolder.shopNameView.setText(order.getOrderedShopName());
            final String orderCreatedDate;
            // A header appears when this row's day differs from the previous row's day, and always
            // on the first row. Example: rows made on day A at 10:00 and 08:00, then a row from
            // day B, get headers on the first and third rows. For the previous row the code falls
            // back to getDate() when getCreateDateFormatted() is null.
            if (position > 0) {
                cal.setTime(orders.get(position - 1).getCreateDateFormatted() != null ? orders.get(position - 1).getCreateDateFormatted() : orders.get(position - 1).getDate());
                orderCreatedDate = dateFormat.format(cal.getTime());
            } else {
                orderCreatedDate = null;
            }
            cal.setTime(order.getCreateDateFormatted());
            final String currentOrderCreatedDate = dateFormat.format(cal.getTime());
            if ((orderCreatedDate != null && orderCreatedDate.equals(currentOrderCreatedDate))) {
                viewHolder.headerView.setVisibility(View.GONE);
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText(currentOrderCreatedDate);
            }

            // Uses a separate calendar and a "dd/MM/yyyy hh:mm a" pattern, so the time shows on a
            // 12-hour clock with an AM/PM marker.
            final Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.setTime(order.getCreateDateFormatted());
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            viewHolder.placedTimeView.setText(sdf.format(calendar.getTime()));
            viewHolder.orderIdView.setText("ID : " + order.getOrderID());
            // The preview is keyed by the order at this position in the list shown at the time of
            // the click, and is opened with updates enabled.
            viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewOrder = orders.get(position);
                    Intent intent = new Intent(OrdersListActivity.this, OrderPreviewActivity.class);
                    intent.putExtra("OrderId", previewOrder.getOrderID());
                    intent.putExtra("UpdateEnabled", true);
                    startActivity(intent);
                }
            });
            // Re-enabled on every bind because the unknown-status paths disable it, and a recycled
            // row may come from one of those.
            viewHolder.statusButton.setEnabled(true);
            // The starting value is overwritten by valueOf. valueOf throws
            // IllegalArgumentException for a status string that names no constant, and that is
            // caught below.
            OrderStatusEnum orderStatus = OrderStatusEnum.ACCEPT_TO_DELIVER;
            try {
                orderStatus = OrderStatusEnum.valueOf(order.getOrderStatus());
                // Across the listed cases, cancel is enabled only for ACCEPT_TO_DELIVER and OPEN,
                // and review is visible only for CANCELLED, DELIVERED and CLOSED. "Order again" is
                // invisible for OPEN, ASSIGNED, IN_PROGRESS, AWAITING, ON_HOLD and CLOSED.
                // ACCEPTED, PACKING and READY_FOR_DELIVERY all show "Packing".
                switch (orderStatus) {
                    case ACCEPTED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Packing");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case CANCELLED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.GONE);
                        viewHolder.reviewButton.setVisibility(View.VISIBLE);
                        viewHolder.statusButton.setText("Cancelled");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.ic_button_red);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case DELIVERED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.GONE);
                        viewHolder.reviewButton.setVisibility(View.VISIBLE);
                        viewHolder.statusButton.setText("Delivered");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state3);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case PACKING:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Packing");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case DECLINED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Declined");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.ic_button_red);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case OUT_FOR_DELIVERY:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Out For Delivery");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case READY_FOR_DELIVERY:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Packing");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case ACCEPT_TO_DELIVER:
                        viewHolder.cancelButton.setEnabled(true);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Yet To Accept");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state1);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                    case OPEN:
                        viewHolder.cancelButton.setEnabled(true);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Open");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state1);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    case ASSIGNED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Assigned");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    case IN_PROGRESS:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("In Progress");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state2);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    case AWAITING:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("Awaiting");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.ic_button_red);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    case ON_HOLD:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.reviewButton.setVisibility(View.GONE);
                        viewHolder.statusButton.setText("On Hold");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.ic_button_red);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSED:
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cancelButton.setVisibility(View.GONE);
                        viewHolder.reviewButton.setVisibility(View.VISIBLE);
                        viewHolder.statusButton.setText("Closed");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state3);
                        viewHolder.orderAgainButton.setVisibility(View.INVISIBLE);
                        break;
                    // Reached only by a constant that has no case above. It shows "Unknown Status"
                    // and disables both the status and cancel buttons.
                    default:
                        viewHolder.statusButton.setText("Unknown Status");
                        viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state1);
                        viewHolder.statusButton.setEnabled(false);
                        viewHolder.cancelButton.setEnabled(false);
                        viewHolder.cardLayout.setBackgroundColor(Color.WHITE);
                        viewHolder.orderAgainButton.setVisibility(View.VISIBLE);
                        break;
                }

            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
                viewHolder.statusButton.setText("Unknown Status");
                viewHolder.statusButton.setBackgroundResource(R.drawable.tri_state_btn_state1);
                viewHolder.statusButton.setEnabled(false);
                viewHolder.cancelButton.setEnabled(false);
            }
            // Final copy of the holder so the click listeners below can update this row's views.
            final ViewHolder clickHolder = viewHolder;
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ACCEPT_TO_DELIVER and OPEN may be cancelled. The status is changed on
                    // the order object held in the list before the request goes out, so the row
                    // keeps showing Cancelled on redraw. UpdateOrderTask then sends the whole
                    // order with the new status, and puts the previous one back if that fails.
                    if (OrderStatusEnum.valueOf(order.getOrderStatus()) == OrderStatusEnum.ACCEPT_TO_DELIVER || OrderStatusEnum.valueOf(order.getOrderStatus()) == OrderStatusEnum.OPEN) {

                        String previousStatus = order.getOrderStatus();
                        order.setOrderStatus(OrderStatusEnum.CANCELLED.toString());
                        clickHolder.cancelButton.setEnabled(false);
                        clickHolder.statusButton.setText("Cancelled");
                        clickHolder.statusButton.setBackgroundResource(R.drawable.ic_button_red);
                        UpdateOrderTask updateTask = new UpdateOrderTask(OrdersListActivity.this);
                        // Both fields must be set before execute, because onOrderUpdated reads
                        // them on the main thread to undo the status change when the update fails.
                        updateTask.cancelledOrder = order;
                        updateTask.previousStatus = previousStatus;
                        updateTask.execute(order);
                    } else {
                        Toast.makeText(OrdersListActivity.this, "Cannot be cancelled once accepted",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            viewHolder.orderAgainButton.setEnabled(true);
            // Disables the button only for the time it takes to record the order and start
            // OrderDetailsTask. The task then shows its own progress dialog.
            viewHolder.orderAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.orderAgainButton.setEnabled(false);
                    // Clears the current seller and category before the repeat flow starts.
                    // selectedOrder starts as this row's order and is replaced by the detailed
                    // copy if the load succeeds.
                    ApplicationData.current_seller = null;
                    ApplicationData.current_category = "";
                    selectedOrder = order;
                    isRepeatingOrder = true;
                    new OrdersListActivity.OrderDetailsTask(OrdersListActivity.this).execute();
                    clickHolder.orderAgainButton.setEnabled(true);
                }
            });

            // A filled thumb means ApplicationData holds a review for this order ID.
            // FetchOrdersTask fills that store from "ratings", and SubmitReviewTask adds to it
            // after a successful submit.
            if (ApplicationData.INSTANCE.getSellerReview(order.getOrderID()) == null) {
                viewHolder.reviewButton.setImageResource(R.drawable.svg_thumbs_up_empty);
            } else {
                viewHolder.reviewButton.setImageResource(R.drawable.svg_thumbs_up_filled);
            }
            viewHolder.reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReviewDialog();
                }

                // With a stored review the dialog is read-only, showing its rating and comments
                // with only an OK button. Without one the rating, comments and submit button are
                // enabled and the rating starts at five.
                private void showReviewDialog() {
                    SellerReview sellerReview = ApplicationData.INSTANCE.getSellerReview(order.getOrderID());
                    final Dialog dialog = new Dialog(OrdersListActivity.this, R.style.Theme_Dialog);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setContentView(R.layout.seller_review_dialog);
                    final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.seller_review_rating_bar);
                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    // Tints layer 2 of the rating bar's layered drawable with a fixed opaque
                    // colour, using SRC_ATOP so the star shape is kept.
                    stars.getDrawable(2).setColorFilter(Color.argb(255, 170, 102, 204), PorterDuff.Mode.SRC_ATOP);
                    final TextView reviewText = (TextView) dialog.findViewById(R.id.seller_review_txt);
                    final MultiLineEditTextBox reviewComments = (MultiLineEditTextBox) dialog.findViewById(R.id.seller_review_comments);
                    reviewComments.setHint("Comments");
                    final Button laterButton = (Button) dialog.findViewById(R.id.seller_review_later_btn);
                    Button submitButton = (Button) dialog.findViewById(R.id.seller_review_submit_btn);
                    Button okButton = (Button) dialog.findViewById(R.id.seller_review_ok_btn);
                    if (sellerReview != null) {
                        submitButton.setVisibility(View.GONE);
                        laterButton.setVisibility(View.GONE);
                        okButton.setVisibility(View.VISIBLE);
                        ratingBar.setEnabled(false);
                        reviewComments.setEnabled(false);
                        // The rating is stored as a string and is parsed back into a float for the
                        // bar.
                        ratingBar.setRating(Float.valueOf(sellerReview.getRating()));
                        reviewComments.setText(sellerReview.getComments());
                    } else {
                        submitButton.setEnabled(true);
                        ratingBar.setEnabled(true);
                        reviewComments.setEnabled(true);
                        // This runs before the change listener is attached, so the label text is
                        // not set for this starting value.
                        ratingBar.setRating(5);
                    }

                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // Rounds the rating up to a whole star before choosing a label.
                            // Example: 3.5 becomes 4 and "Liked It". Calling setRating here fires
                            // the listener again with 4.0, which maps to the same value and label,
                            // so it settles.
                            int actualRating = (int) Math.ceil(rating);
                            ratingBar.setRating(actualRating);
                            if (actualRating == 1) {
                                reviewText.setText("Hated It");
                            } else if (actualRating == 2) {
                                reviewText.setText("Disliked it");
                            } else if (actualRating == 3) {
                                reviewText.setText("It's OK");
                            } else if (actualRating == 4) {
                                reviewText.setText("Liked It");
                            } else if (actualRating == 5) {
                                reviewText.setText("Loved It");
                            }
                        }
                    });
                    laterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The rating is sent as the float's string form, so four stars is
                            // stored as "4.0". The review is tied to this order's ID and the
                            // shop's email.
                            String comments = reviewComments.getText().toString();
                            SellerReview sellerReview = new SellerReview();
                            sellerReview.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                            sellerReview.setComments(comments);
                            sellerReview.setRating("" + ratingBar.getRating());
                            sellerReview.setReferenceID(order.getOrderID());
                            sellerReview.setSellerEmail(order.getShopMailId());
                            new OrdersListActivity.SubmitReviewTask().execute(sellerReview);

                        }
                    });
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Unread chat count for this order, stored in preferences under "THREAD_ID_" plus the
            // order ID and defaulting to 0. A count of 0 hides the badge.
            int unReadCount = prefs.getInt("THREAD_ID_" + order.getOrderID(), 0);
            viewHolder.unreadCountView.setText("" + unReadCount);
            if (unReadCount == 0) {
                viewHolder.unreadCountView.setVisibility(View.GONE);
            } else {
                viewHolder.unreadCountView.setVisibility(View.VISIBLE);
            }
            viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the unread count before the chat opens. The order ID serves as both
                    // the thread ID and the thread name, and the origin string follows the mode.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("THREAD_ID_" + order.getOrderID(), 0);
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), ChatWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("threadID", order.getOrderID());
                    bundle.putString("threadName", order.getOrderID());
                    if (isCommunityMode)
                        bundle.putString("origin", "Community");
                    else {
                        bundle.putString("origin", "Order");
                    }
                    bundle.putString("ShopEmail", order.getShopMailId());
                    bundle.putString("ShopName", order.getOrderedShopName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // Tapping anywhere on the card opens the same preview as the status button.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewOrder = orders.get(position);
                    Intent intent = new Intent(OrdersListActivity.this, OrderPreviewActivity.class);
                    intent.putExtra("OrderId", previewOrder.getOrderID());
                    intent.putExtra("UpdateEnabled", true);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Always replaces orders with a new list, so allOrders is never changed. An empty date
         * restores every order and clears the filter flag. Any other date keeps only orders whose
         * creation date formats to that exact string.
         */
        public void filter(String selectedDate) {
            orders = new ArrayList<>();
            if (selectedDate.length() == 0) {
                orders.addAll(allOrders);
                isFiltering = false;
            } else {
                for (PlacedOrder order : allOrders) {
                    // Uses the shared calendar and the header pattern, so the matching follows the
                    // same local-day rule as the section headers.
                    cal.setTime(order.getCreateDateFormatted());
                    String date = dateFormat.format(cal.getTime());
                    if (date.equals(selectedDate)) {
                        orders.add(order);
                    }
                }
                // When no order matches, a toast appears and the list is left with no rows; the
                // empty-message view is changed only by displayOrders. The flag still turns on, so
                // the next refresh restores the full list.
                if (orders.size() == 0) {
                    Toast.makeText(OrdersListActivity.this, "No orders available on this date", Toast.LENGTH_SHORT).show();
                }
                isFiltering = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Row view references kept in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {

            TextView shopNameView;
            TextView placedTimeView;
            Button statusButton;
            Button cancelButton;
            Button orderAgainButton;
            TextView headerView;
            MarqueeTextView orderIdView;
            AppCompatImageView reviewButton;
            LinearLayout cardLayout;
            AppCompatImageView chatButton;
            TextView unreadCountView;

        }


        /**
         * Created on first use in getView.
         */
        private LayoutInflater inflater;
    }

    // Posts one review and hands back the "statuscode" field of the JSON reply, or null for a
    // missing response, an unreadable body or any exception.
    private class SubmitReviewTask extends AsyncTask<SellerReview, Void, Integer> {


        @Override
        protected Integer doInBackground(SellerReview... params) {
            return submitReview(params);
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            onReviewSubmitted(statusCode);
        }

        /**
         * The success test reads "statuscode" from the JSON body, not the HTTP status line. A
         * review is cached locally only when that value is 200.
         */
        protected Integer submitReview(SellerReview... params) {
            SellerReview sellerReview = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost createUser = new HttpPost(Constants.Urls.ADD_SELLER_REVIEW);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("buyerEmail", sellerReview.getBuyerEmail());
                jsonObject.putOpt("referenceID", sellerReview.getReferenceID());
                jsonObject.putOpt("sellerEmail", sellerReview.getSellerEmail());
                jsonObject.putOpt("rating", sellerReview.getRating());
                jsonObject.putOpt("comments", sellerReview.getComments());

                StringEntity se;
                String jsonStr = jsonObject.toString();
                se = new StringEntity(jsonStr, "UTF8");
                createUser.setEntity(se);
                createUser.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(createUser);
                if (response != null) {
                    String responseText;
                    JSONObject jObj;
                    try {
                        responseText = EntityUtils.toString(response.getEntity());
                        jObj = new JSONObject(responseText);
                        if (jObj.getInt("statuscode") == 200) {
                            // Caching the review lets getSellerReview find it, so the redraw shows
                            // a filled thumb and reopening the dialog shows it read-only.
                            ApplicationData.INSTANCE.addSellerReview(sellerReview);
                        }
                        return jObj.getInt("statuscode");
                    } catch (ParseException e) {
                        e.printStackTrace();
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
                // Shuts the client down on every path, whether it returns or fails.
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * A null or non-200 result changes nothing on screen and gives no message.
         */
        protected void onReviewSubmitted(Integer statuscode) {
            if (statuscode != null && statuscode == 200) {
                placedOrdersListAdapter.notifyDataSetChanged();
            }
        }
    }

    // Loads the full details of selectedOrder for "Order again" and stores the seller details in
    // the shared map. On success with a non-Community shop it opens PlaceOrderActivity with
    // request 4, whose successful result reloads the list.
    private class OrderDetailsTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog progressDialog;

        private OrderDetailsTask(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }


        @Override
        protected void onPreExecute() {
            // Registers this dialog so that onDestroy can dismiss it.
            shownDialog = progressDialog;
            progressDialog.show();
            // Swaps the progress dialog's content for the shared layout and writes a message for
            // the current mode into it.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView taskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            if (isCommunityMode) {
                taskMsg.setText("Loading Request Details, please wait...");
            } else {
                taskMsg.setText("Loading Order Details, please wait...");
            }

        }

        @Override
        protected Integer doInBackground(String... params) {
            return fetchOrderDetails(params);
        }

        @Override
        protected void onPostExecute(Integer status) {
            onOrderDetailsLoaded(status);
        }

        /**
         * Returns 200 only after both arrays have been read and stored. A reply code of 500, a
         * missing response or any exception gives 500, and a body code other than 200 or 500 falls
         * through to the final 500.
         */
        protected Integer fetchOrderDetails(String... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost createUser = new HttpPost(Constants.Urls.GET_ORDERS_DETAILS_URL);
            JSONObject jsonObject = new JSONObject();
            try {
                // The request carries the ID from getIdToLoadOrders together with the selected
                // order's ID.
                jsonObject.put("buyerID", ApplicationData.INSTANCE.getIdToLoadOrders());
                jsonObject.put("orderID", selectedOrder.getOrderID());
                StringEntity se;

                String jsonStr = jsonObject.toString();

                se = new StringEntity(jsonStr, "UTF8");
                createUser.setEntity(se);
                createUser.setHeader("Content-type", "application/json");

                HttpResponse response = client.execute(createUser);
                String responseText;
                JSONObject jObj;
                try {
                    if (response != null) {
                        responseText = EntityUtils.toString(response.getEntity());
                        jObj = new JSONObject(responseText);
                        if (jObj.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray jsonArray = jObj.getJSONArray("orderDetails");
                            PlacedOrder[] details = gson.fromJson(jsonArray.toString(), PlacedOrder[].class);
                            jsonArray = jObj.getJSONArray("sellerDetails");
                            SellerDetails[] result = gson.fromJson(jsonArray.toString(), SellerDetails[].class);
                            // Takes the first element of each array. An empty array throws inside
                            // the try, and that is caught and returned as 500.
                            selectedOrder = details[0];
                            selectedOrder.setSellerDetails(result[0]);
                            // Caches the seller details under the shop email.
                            ApplicationData.INSTANCE.getSellerDetailsMap().put(result[0].getShopEmail(), result[0]);
                            return 200;
                        } else if (jObj.getInt("statuscode") == 500) {
                            return 500;
                        }
                    } else {
                        return 500;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 500;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
            return 500;
        }

        /**
         * Does nothing unless its dialog is still showing, so a dialog already dismissed by
         * onDestroy leaves a closed screen untouched. On failure the repeat state is cleared, so
         * selectedOrder and isRepeatingOrder do not point at a half-loaded order.
         */
        protected void onOrderDetailsLoaded(Integer status) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (status == 200) {
                    // Orders from a shop in the "Community" category cannot be repeated, so only a
                    // toast is shown.
                    if (selectedOrder.getSellerDetails().getShopCategory().equalsIgnoreCase("Community")) {
                        Toast.makeText(OrdersListActivity.this, "This action is not possible", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(new Intent(OrdersListActivity.this, PlaceOrderActivity.class), 4);
                    }

                } else {
                    selectedOrder = null;
                    isRepeatingOrder = false;
                    Toast.makeText(OrdersListActivity.this, "Failed To Load Details", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    // Sends an order whose status has been changed to the server. cancelledOrder and
    // previousStatus let onOrderUpdated put back the status that the cancel click changed in
    // advance.
    private class UpdateOrderTask extends AsyncTask<PlacedOrder, Void, PlacedOrder> {
        private ProgressDialog progressDialog;
        private PlacedOrder cancelledOrder;
        private String previousStatus;

        public UpdateOrderTask(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {

            // Registers this dialog so that onDestroy can dismiss it, then fills it with the
            // shared layout and an update message.
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView taskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            taskMsg.setText("Updating, please wait...");
        }

        @Override
        protected PlacedOrder doInBackground(PlacedOrder... params) {
            return updateOrder(params);
        }

        @Override
        protected void onPostExecute(PlacedOrder order) {

            onOrderUpdated(order);

        }

        /**
         * Sends the order's items, status, payment and amount fields with shouldUpdateBalance set
         * to false. It returns the same order object when "statuscode" is 200, and null for any
         * other code, a missing response or an exception.
         */
        protected PlacedOrder updateOrder(PlacedOrder... params) {
            PlacedOrder order = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost createUser = new HttpPost(Constants.Urls.UPDATE_ORDER_DETAILS_URL);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("orderID", order.getOrderID());
                jsonObject.putOpt("selectedItems", order.getSelectedItems());
                jsonObject.putOpt("orderStatus", order.getOrderStatus());
                jsonObject.putOpt("paymentStatus", order.getPaymentStatus());
                jsonObject.putOpt("orderAmount", order.getOrderAmount());
                jsonObject.putOpt("freightDetails", order.getFreightDetails());
                jsonObject.putOpt("amountPaid", order.getAmountPaid());
                jsonObject.putOpt("returnedItemsAmount", order.getReturnedItemsAmount());
                jsonObject.putOpt("shouldUpdateBalance", false);

                StringEntity se;

                String jsonStr = jsonObject.toString();
                se = new StringEntity(jsonStr, "UTF8");
                createUser.setEntity(se);
                createUser.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(createUser);
                if (response != null) {
                    String responseText;
                    JSONObject jObj;
                    try {
                        responseText = EntityUtils.toString(response.getEntity());
                        jObj = new JSONObject(responseText);
                        if (jObj.getInt("statuscode") == 200) {
                            return order;
                        } else {
                            return null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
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
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Only reached for cancellations, hence the fixed "Cancelled" toast. A failed cancel puts
         * the order's previous status back; the rest runs only while the progress dialog is
         * showing. The seller is addressed as "Seller----" followed by the shop email.
         */
        protected void onOrderUpdated(PlacedOrder order) {
            // This restore runs whether or not the dialog is still showing, so even a screen that
            // has been left gets its cached order's status put back.
            if (order == null && cancelledOrder != null) {
                cancelledOrder.setOrderStatus(previousStatus);
                placedOrdersListAdapter.notifyDataSetChanged();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (order != null) {

                    placedOrdersListAdapter.notifyDataSetChanged();
                    Toast.makeText(OrdersListActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
                    // The notification text follows the mode and names the buyer, and it carries
                    // the buyer's name, mobile number and the order ID.
                    NotificationMsg msg = new NotificationMsg();
                    if (!isCommunityMode) {
                        msg.setAlert(ApplicationData.INSTANCE.getBuyerName() + " has cancelled request");
                        msg.setTitle("Order Cancelled");
                        msg.setMessage("cancelled recent order");
                    } else {
                        msg.setAlert(ApplicationData.INSTANCE.getBuyerName() + " has cancelled Service Request");
                        msg.setTitle("Service Request Cancelled");
                        msg.setMessage("cancelled recent Service Request");
                    }

                    msg.setOrderId(order.getOrderID());
                    msg.setName(ApplicationData.INSTANCE.getBuyerName());
                    msg.setMobile(ApplicationData.INSTANCE.getBuyerMobileNumber());
                    msg.setRecieverID("Seller----" + order.getShopMailId());
                    new SendNotificationTask().execute(msg);
                } else {
                    Toast.makeText(OrdersListActivity.this, "Not able to update Order,Please try again.", Toast.LENGTH_SHORT).show();
                }
                // Redraws the list after both outcomes: on success the row keeps its Cancelled
                // state, and on failure it shows the restored status.
                placedOrdersListAdapter.notifyDataSetChanged();
            }
        }
    }

    // Posts a notification to the shop once a cancel has succeeded. Failures only produce a toast;
    // nothing is retried.
    private class SendNotificationTask extends AsyncTask<NotificationMsg, Void, Integer> {

        @Override
        protected Integer doInBackground(NotificationMsg... params) {
            return sendNotification(params);
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            onNotificationSent(statusCode);
        }

        /**
         * The mobile number goes out under the "number" key and the receiver ID under
         * "receiverId". The result is the body's "statuscode": an unreadable body gives 500, while
         * a missing response, a ParseException or a failure before the reply gives null.
         */
        protected Integer sendNotification(NotificationMsg... params) {
            NotificationMsg message = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost createUser = new HttpPost(Constants.Urls.SEND_NOTIFICATION_URL);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("title", message.getTitle());
                jsonObject.putOpt("alert", message.getAlert());
                jsonObject.putOpt("orderId", message.getOrderId());
                jsonObject.putOpt("name", message.getName());
                jsonObject.putOpt("message", message.getMessage());
                jsonObject.putOpt("number", message.getMobile());
                jsonObject.putOpt("receiverId", message.getRecieverID());
                StringEntity se;
                String jsonStr = jsonObject.toString();
                se = new StringEntity(jsonStr, "UTF8");
                createUser.setEntity(se);
                createUser.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(createUser);
                if (response != null) {
                    String responseText;
                    JSONObject jObj;
                    try {
                        responseText = EntityUtils.toString(response.getEntity());
                        jObj = new JSONObject(responseText);
                        return jObj.getInt("statuscode");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Only null or 500 shows the failure toast. Any other code, such as 404 or 200, is silent.
         */
        protected void onNotificationSent(Integer statuscode) {
            if (statuscode != null) {
                if (statuscode == 500) {
                    Toast.makeText(OrdersListActivity.this, "Not able to send Notification", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(OrdersListActivity.this, "Not able to send Notification", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Fetches every order or request for the buyer's email from the URL passed to execute. On
    // success it replaces the cached list for the current mode and the cached seller reviews, then
    // displays that list.
    private class FetchOrdersTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog progressDialog;

        private FetchOrdersTask(Context context) {
            progressDialog = new ProgressDialog(context);
        }


        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView taskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            if (isCommunityMode) {
                taskMsg.setText("Loading requests, please wait...");
            } else {
                taskMsg.setText("Loading Orders, please wait...");
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            return fetchOrders(params);
        }

        @Override
        protected void onPostExecute(Integer status) {
            onOrdersLoaded(status);
        }

        protected Integer fetchOrders(String... params) {
            String url = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost createUser = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            try {
                // Identifies the user by email and marks the caller as a buyer.
                jsonObject.put("emailID", ApplicationData.INSTANCE.getBuyerMailId());
                jsonObject.put("isBuyer", true);
                StringEntity se;
                String jsonStr = jsonObject.toString();
                se = new StringEntity(jsonStr, "UTF8");
                createUser.setEntity(se);
                createUser.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(createUser);
                String responseText;
                JSONObject jObj;
                try {
                    if (response != null) {
                        responseText = EntityUtils.toString(response.getEntity());
                        jObj = new JSONObject(responseText);

                        // "output" holds the orders and "ratings" the seller reviews. Both are
                        // decoded with Gson and copied into new ArrayLists before they are stored.
                        if (jObj.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray jsonArray = jObj.getJSONArray("output");
                            PlacedOrder[] orders = gson.fromJson(jsonArray.toString(), PlacedOrder[].class);
                            jsonArray = jObj.getJSONArray("ratings");
                            SellerReview[] reviews = gson.fromJson(jsonArray.toString(), SellerReview[].class);
                            // isCommunityMode is set once in onCreate, so reading it on the
                            // background thread chooses the same cache that onOrdersLoaded later
                            // displays.
                            if (isCommunityMode) {
                                ApplicationData.INSTANCE.setServiceRequests(new ArrayList<PlacedOrder>(Arrays.asList(orders)));
                            } else {
                                ApplicationData.INSTANCE.setPlacedOrders(new ArrayList<PlacedOrder>(Arrays.asList(orders)));
                            }
                            ApplicationData.INSTANCE.setSellerReviews(new ArrayList<SellerReview>(Arrays.asList(reviews)));
                            return 200;
                        } else if (jObj.getInt("statuscode") == 500) {
                            return 500;
                        }
                    } else {
                        return 500;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 500;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
            // Every path returns a value, 200 or 500 and never null, so the unboxing in
            // onOrdersLoaded is safe; codes other than 200 or 500 end up here.
            return 500;
        }

        /**
         * Runs also after the progress dialog was cancelled with back, unless the screen is
         * closing. Any status other than 200 shows the empty-list message. After a refresh the
         * cache was already cleared, so it stays empty.
         */
        protected void onOrdersLoaded(Integer status) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Stops here when the activity is finishing or destroyed, so a late reply does not
            // touch the views of a closed screen.
            if (isFinishing() || isDestroyed())
                return;
            // On success it shows a mode-specific toast and displays the freshly cached list,
            // which displayOrders then sorts and binds.
            if (status == 200) {
                if (isCommunityMode) {
                    Toast.makeText(OrdersListActivity.this, "Requests Loaded", Toast.LENGTH_SHORT).show();
                    displayOrders(ApplicationData.INSTANCE.getServiceRequests());
                } else {
                    Toast.makeText(OrdersListActivity.this, "Orders Loaded", Toast.LENGTH_SHORT).show();
                    displayOrders(ApplicationData.INSTANCE.getPlacedOrders());
                }
            } else {
                displayOrders(new ArrayList<PlacedOrder>());
            }
        }
    }
}
