/*
 * Builds its view from shared state set by earlier screens: the seller comes from
 * PlaceOrderActivity.currentSeller, and the items, message and pictures come from CurrentContext.
 * The delivery choice lives in the static isDeliveryToHome, which survives this activity. The
 * address is refreshed when UserProfileActivity or the login screen returns. A promo check runs in
 * VerifyPromoCodeTask and records a code only on success. confirmOrder checks in turn that the
 * order has content, that the user is logged in and that an address exists, then passes the built
 * order to SubmitOrderTask. SubmitOrderTask uploads the pictures, creates the order, notifies the
 * seller, flags the orders list for reload and returns RESULT_OK.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.NewOrderController;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.PromoCode;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.SquareImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;


/**
 * Order summary shown before an order is confirmed: the shop's address, the chosen items, the
 * message and pictures from CurrentContext, the delivery address (home or alternate, chosen in
 * UserProfileActivity) and a promo code. Confirm uploads the pictures, creates the order, tells
 * the seller and returns RESULT_OK.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    /** Chooses the home or the alternate address in NewOrderController.getCurrentDeliveryAddress. */
    public static boolean isDeliveryToHome;

    @BindView(R.id.order_summary_seller_address_lbl) TextView order_preview_seller_address;
    @BindView(R.id.order_summary_seller_address_val) TextView order_summary_seller_address_val;
    @BindView(R.id.order_summary_confirm_btn) AppCompatButton order_summary_confirm_btn;
    @BindView(R.id.order_preview_items_list_layout) CardView order_preview_items_list_layout;
    @BindView(R.id.order_preview_manual_desc_layout) CardView order_preview_manual_desc_layout;
    @BindView(R.id.order_preview_item_image_layout) CardView order_preview_item_image_layout;
    @BindView(R.id.order_preview_items_list) NonScrollListView order_preview_items_list;
    @BindView(R.id.order_preview_list_header) TextView order_preview_list_header;
    @BindView(R.id.order_preview_desc_header) TextView order_preview_desc_header;
    @BindView(R.id.order_preview_list_image_header) TextView order_preview_list_image_header;
    @BindView(R.id.order_preview_manual_dec_txt) TextView order_preview_manual_dec_txt;
    @BindView(R.id.c_o_images_grid) NonScrollGridView c_o_images_grid;
    @BindView(R.id.order_contents_scroll_view) ScrollView order_contents_scroll_view;
    @BindView(R.id.o_s_promo_code_edit_text) EditText o_s_promo_code_edit_text;
    @BindView(R.id.o_s_verity_promo_code_btn) AppCompatButton o_s_verity_promo_code_btn;
    @BindView(R.id.o_s_promo_code_layout) LinearLayout o_s_promo_code_layout;
    @BindView(R.id.o_s_promo_code_result_txt) TextView o_s_promo_code_result_txt;

    /**
     * Result code for the address choice. onActivityResult refreshes the address for it whatever
     * the result code.
     */
    private static final int DELIVERY_ADDRESS_REQ_CODE = 31;
    /**
     * Result code for the login screen. The address is refreshed only when login returns
     * RESULT_OK.
     */
    private static final int LOGIN_REQ_CODE = 32;

    private SellerDetails seller;
    private NewOrderController orderController;
    /** Set only by a successful check; any edit of the code clears it. */
    private String verifiedPromoCode = "";
    /**
     * The picture paths without the "ADD NEW" tile, rebuilt by bindImages. confirmOrder passes the
     * task a copy of this list.
     */
    private ArrayList<String> attachedImages = new ArrayList<>();
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_summary_layout);
        ButterKnife.bind(this);

        // Also makes ApplicationData read the saved buyer details.
        ApplicationData.INSTANCE.isUserLoggedIn(this);
        orderController = new NewOrderController(this);
        // Must already be set by PlaceOrderActivity. It is used right away for the shop name and
        // address, and later for the order and the promo check.
        seller = PlaceOrderActivity.currentSeller;

        setupToolbar();

        order_preview_seller_address.setText("Shop Address");
        order_summary_seller_address_val.setText(seller.getShopName() + ",\n" + seller.getShopAddress());

        bindItems();
        bindMessage();
        bindImages();

        // Keeps the earlier choice while its address exists, otherwise prefers the home address.
        boolean homeAvailable = ApplicationData.INSTANCE.isHomeAddressAvailable();
        // For example, if the alternate address was chosen but has since gone while a home address
        // exists, the choice switches to home. If home was chosen but is gone, the choice becomes
        // false even when no alternate exists either, and showDeliveryAddress then asks for an
        // address.
        if (isDeliveryToHome ? !homeAvailable : !ApplicationData.INSTANCE.isAlternateAddressAvailable()) {
            isDeliveryToHome = homeAvailable;
        }
        showDeliveryAddress();

        findViewById(R.id.order_summary_change_delivery_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDeliveryAddress();
            }
        });

        o_s_promo_code_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifiedPromoCode = "";
                // The shown result is cleared too, so an approval never sits next to a code that
                // was changed after it.
                o_s_promo_code_result_txt.setText("");
            }
        });

        o_s_verity_promo_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = o_s_promo_code_edit_text.getText().toString().trim();
                // An empty code gets the red prompt without any call to the server.
                if (code.isEmpty()) {
                    showPromoCodeResult("Please enter a Promo Code", false);
                } else {
                    new VerifyPromoCodeTask().execute(code);
                }
            }
        });

        order_summary_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses whichever task dialog was last shown, so it does not outlive the activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            supportActionBar.setTitle("Order Summary");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rows as "name;;qty", the form the order preview lists. */
    private void bindItems() {
        ArrayList<String> rows = new ArrayList<>();
        for (SellerItem item : CurrentContext.selectedItems.values()) {
            rows.add(item.getItemName() + Constants.SELECTED_ITEM_SEP + item.getSelectedItemQuantity());
        }
        if (rows.isEmpty()) {
            order_preview_items_list_layout.setVisibility(View.GONE);
            return;
        }
        // The header shows the row count; three selected items give "Items (3)".
        order_preview_list_header.setText("Items (" + rows.size() + ")");
        order_preview_items_list.setAdapter(new ItemsListAdapter(this, rows));
    }

    private void bindMessage() {
        // The message is not trimmed, so a message of only spaces still shows this card.
        if (CurrentContext.manual_desc.isEmpty()) {
            order_preview_manual_desc_layout.setVisibility(View.GONE);
            return;
        }
        order_preview_desc_header.setText("Message to Seller");
        order_preview_manual_dec_txt.setText(CurrentContext.manual_desc);
    }

    private void bindImages() {
        // Cleared first so a repeated call does not list the same picture twice.
        attachedImages.clear();
        for (String path : CurrentContext.imagePaths) {
            if (!path.equalsIgnoreCase("ADD NEW")) {
                attachedImages.add(path);
            }
        }
        if (attachedImages.isEmpty()) {
            order_preview_item_image_layout.setVisibility(View.GONE);
            return;
        }
        order_preview_list_image_header.setText("Attached Pictures (" + attachedImages.size() + ")");
        c_o_images_grid.setAdapter(new ImagesGridAdapter(this, attachedImages));
    }

    /**
     * True when the address that isDeliveryToHome points at exists.
     */
    private boolean isDeliveryAddressAvailable() {
        return isDeliveryToHome ? ApplicationData.INSTANCE.isHomeAddressAvailable()
                : ApplicationData.INSTANCE.isAlternateAddressAvailable();
    }

    private void showDeliveryAddress() {
        TextView addressText = (TextView) findViewById(R.id.order_summary_delivery_address_val);
        if (isDeliveryAddressAvailable()) {
            // The controller formats the address that isDeliveryToHome selects.
            addressText.setText(orderController.getCurrentDeliveryAddress());
        } else {
            addressText.setText("Please add a delivery address.");
        }
    }

    /** The profile screen picks the home or alternate address and sets isDeliveryToHome. */
    private void chooseDeliveryAddress() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("isViewProfile", false);
        startActivityForResult(intent, DELIVERY_ADDRESS_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile screen may change the address even when it does not return RESULT_OK, so its
        // result always refreshes the address. After login, only a successful result refreshes it.
        if (requestCode == DELIVERY_ADDRESS_REQ_CODE || (requestCode == LOGIN_REQ_CODE && resultCode == RESULT_OK)) {
            showDeliveryAddress();
        }
    }

    private void showPromoCodeResult(String text, boolean accepted) {
        // Green text means the code was accepted, red means it was not.
        o_s_promo_code_result_txt.setTextColor(accepted ? Color.parseColor("#0f9d58") : Color.RED);
        o_s_promo_code_result_txt.setText(text);
    }

    /** The items' price times quantity; a price that is not a number counts as 0. */
    private double getItemsTotal() {
        // For example, one item priced "40" with quantity 2 and one priced "abc" with quantity 1
        // give 80.0, since the second price fails to parse and adds nothing.
        double total = 0;
        for (SellerItem item : CurrentContext.selectedItems.values()) {
            try {
                total += Double.parseDouble(item.getItemPrice()) * item.getSelectedItemQuantity();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    private void confirmOrder() {
        // An imagePaths size of 1 is taken to mean only the "ADD NEW" tile. With no items, no
        // message and that one tile, nothing is submitted.
        if (CurrentContext.selectedItems.size() == 0 && CurrentContext.manual_desc.isEmpty() && CurrentContext.imagePaths.size() == 1) {
            Snackbar.make(order_contents_scroll_view, "Order is empty", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Sends the user to log in and stops here; the order is only placed if confirm is tapped
        // again after login.
        if (!ApplicationData.INSTANCE.isUserLoggedIn(this)) {
            Intent intent = new Intent(this, CheckForUserActivity.class);
            intent.putExtra("loginRequired", true);
            intent.putExtra("origin", "PlaceOrder");
            startActivityForResult(intent, LOGIN_REQ_CODE);
            return;
        }
        // Opens the address chooser instead of placing the order, and confirm has to be tapped
        // again afterwards.
        if (!isDeliveryAddressAvailable()) {
            Toast.makeText(this, "Please add a delivery address.", Toast.LENGTH_SHORT).show();
            chooseDeliveryAddress();
            return;
        }

        PlacedOrder order = new PlacedOrder();
        // Category and shop name initials and a millisecond stamp, as the one-tap requests are named.
        order.setOrderID(initials(seller.getShopCategory(), 3) + "_" + initials(seller.getShopName(), 4)
                + "_" + System.currentTimeMillis());
        order.setBuyerID(ApplicationData.INSTANCE.getBuyerMailId() + Constants.ORDER_BUYER_ID_SEP + ApplicationData.INSTANCE.getBuyerName());
        order.setSellerID(seller.getShopName() + Constants.ORDER_SELLER_ID_SEP + seller.getShopEmail());
        StringBuilder selectedItems = new StringBuilder();
        for (SellerItem item : CurrentContext.selectedItems.values()) {
            selectedItems.append(item.getItemName()).append(Constants.SELECTED_ITEM_SEP)
                    .append(item.getSelectedItemQuantity()).append(Constants.SELECTED_ITEM_SEP).append("A@@");
        }
        order.setSelectedItems(selectedItems.toString());
        order.setItemsDescription(CurrentContext.manual_desc);
        // Set even when no picture is attached, unlike the community request screen, which sets it
        // only when pictures are uploaded.
        order.setItemsListImageUrl(Constants.Urls.ORDERS_IMAGE_BASE_URL);
        order.setOrderDeliverAdress(orderController.getCurrentDeliveryAddress());
        order.setOrderStatus(OrderStatusEnum.OPEN.toString());
        order.setPaymentStatus("NONE");
        // Empty unless the last check succeeded and the code has not been edited since.
        order.setPromoCode(verifiedPromoCode);

        // The task gets its own copy of the paths.
        new SubmitOrderTask(this, new ArrayList<>(attachedImages)).execute(order);
    }

    private static String initials(String text, int length) {
        // Takes the first length characters, upper-cased, with Math.min covering shorter text.
        // ("Grocery", 3) gives "GRO", and ("AB", 4) gives "AB".
        return text.substring(0, Math.min(length, text.length())).toUpperCase();
    }

    private class VerifyPromoCodeTask extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Unlike the submit dialog, this one is left cancelable.
            progressDialog = new ProgressDialog(OrderSummaryActivity.this);
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            info.setText("Verifying Promo Code...");
        }

        /** The reply, or null when the server could not be reached. */
        @Override
        protected JSONObject doInBackground(String... codes) {
            // A new client per call, shut down in the finally block whether the call succeeds or
            // fails.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.VERIFY_PROMO_CODE_URL);
            JSONObject json = new JSONObject();
            try {
                json.put("promoCode", codes[0]);
                json.put("buyerEmailID", ApplicationData.INSTANCE.getBuyerMailId());
                json.put("shopEmail", seller.getShopEmail());
                // The items total is sent as text, so a total of 80 goes as "80.0".
                json.put("orderAmount", String.valueOf(getItemsTotal()));
                post.setEntity(new StringEntity(json.toString(), "UTF8"));
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                if (response != null) {
                    // The reply body is parsed as JSON. A body that is not JSON throws, and null
                    // is returned.
                    return new JSONObject(EntityUtils.toString(response.getEntity()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // On status 200, only the first element of the "output" array is used. An empty
                // array throws, and the catch below shows the retry text.
                if (result != null && result.getInt("statuscode") == 200) {
                    Gson gson = new GsonBuilder().create();
                    PromoCode[] codes = gson.fromJson(result.getJSONArray("output").toString(), PromoCode[].class);
                    PromoCode promoCode = codes[0];
                    verifiedPromoCode = promoCode.getPromoCode();
                    String discount = promoCode.getDiscount();
                    // The discount is written as items' discounts are: "10P" is 10%, "50R" is ₹50.
                    String text = "Promo Code " + promoCode.getPromoCode() + " applied : "
                            + (discount.contains("P") ? discount.replace("P", "") + "% Off"
                            : "\u20b9" + discount.replace("R", "") + " Off");
                    // The cap is added only when the server sends a non-empty value.
                    if (promoCode.getMaxCashBack() != null && !promoCode.getMaxCashBack().isEmpty()) {
                        text += ", up to \u20b9" + promoCode.getMaxCashBack();
                    }
                    showPromoCodeResult(text, true);
                } else if (result != null && result.has("error")) {
                    // Shows the server's own error text unchanged.
                    showPromoCodeResult(result.getString("error"), false);
                } else {
                    showPromoCodeResult("Not able to verify the Promo Code, Try again.", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showPromoCodeResult("Not able to verify the Promo Code, Try again.", false);
            }
        }
    }

    /**
     * Uploads the pictures to ORDER_IMAGE_UPLOAD_URL as "<orderID>_<n>.jpg", then creates the order
     * with the same fields as the one-tap request, then tells the seller. Yields the order only
     * when it was created.
     */
    private class SubmitOrderTask extends AsyncTask<PlacedOrder, Void, PlacedOrder> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private ArrayList<String> imagePaths;

        private SubmitOrderTask(Activity activity, ArrayList<String> imagePaths) {
            this.activity = activity;
            this.imagePaths = imagePaths;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            info.setText("Placing Order, please wait...");
        }

        @Override
        protected PlacedOrder doInBackground(PlacedOrder... orders) {
            PlacedOrder order = orders[0];
            try {
                // Uses the activity's controller. Unlike the request screen, the image names are
                // stored even when the list of paths is empty.
                String imageNames = orderController.uploadPictures(order.getOrderID(), imagePaths);
                if (imageNames == null) {
                    return null;
                }
                order.setItemsListImage(imageNames);
                if (orderController.createOrder(order)) {
                    // Called only after the order exists. Its errors are caught inside it, so the
                    // order is still returned.
                    notifySeller(order);
                    return order;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** Tells the seller of the new order; a failure here does not undo the order. */
        private void notifySeller(PlacedOrder order) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String alert = ApplicationData.INSTANCE.getBuyerName() + " has placed a new Order, please check.";
                JSONObject json = new JSONObject();
                json.putOpt("title", "New Order");
                json.putOpt("alert", alert);
                json.putOpt("orderId", order.getOrderID());
                json.putOpt("name", ApplicationData.INSTANCE.getBuyerName());
                json.putOpt("message", alert);
                json.putOpt("number", ApplicationData.INSTANCE.getBuyerMobileNumber());
                // Addresses the seller by the fixed prefix and the shop email.
                json.putOpt("receiverId", "Seller----" + seller.getShopEmail());
                HttpPost post = new HttpPost(Constants.Urls.SEND_NOTIFICATION_URL);
                post.setEntity(new StringEntity(json.toString(), "UTF8"));
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                // Reads and discards the reply body; its content is not checked.
                EntityUtils.consume(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(PlacedOrder order) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (order == null) {
                Toast.makeText(activity, "Failed to place Order, Try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The orders list reloads from the server on its next showing.
            SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(Constants.ORDERS_UPDATE_REQUIRED, true);
            editor.apply();
            Toast.makeText(activity, "Order placed successfully", Toast.LENGTH_SHORT).show();
            // Lets the caller know the order went through; the activity then closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    private class ItemsListAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        ItemsListAdapter(Activity activity, ArrayList<String> rows) {
            super(activity, R.layout.op_list_item_layout, rows);
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.op_list_item_layout, null);
            }
            // Splits each row back into its name, details[0], and its quantity, details[1].
            String[] details = getItem(position).split(Constants.SELECTED_ITEM_SEP);
            ((TextView) convertView.findViewById(R.id.op_list_item_name)).setText(details[0]);
            ((TextView) convertView.findViewById(R.id.op_list_item_qty)).setText("Qty : " + details[1]);
            return convertView;
        }
    }

    private class ImagesGridAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        ImagesGridAdapter(Activity activity, ArrayList<String> paths) {
            super(activity, R.layout.o_p_image_grid_item, paths);
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.o_p_image_grid_item, null);
            }
            SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.o_p_image_view);
            // Decodes the whole file on every bind, with no scaling; the path is kept as the
            // view's tag.
            imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));
            imageView.setTag(getItem(position));
            return convertView;
        }
    }
}
