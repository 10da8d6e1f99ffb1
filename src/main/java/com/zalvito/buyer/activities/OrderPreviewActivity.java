/*
 * Loads one placed order and its seller from the server using the order ID in the launching
 * intent, then fills a read-only order screen with the items, attached pictures, status, amounts
 * and the latest chat messages. Control runs from onCreate to LoadOrderTask in the background,
 * then to populateOrderView on the UI thread, which wires the call, review, pay and chat actions
 * and starts LoadChatTask. Every later step reads shared fields that a successful load sets: the
 * order, the static seller details, the previous balance and any existing review. A successful
 * payment result is pushed to the server through UpdateOrderTask, which redraws the status and
 * sends the seller a notification. Call logging, review submission and notifications each post
 * JSON from their own AsyncTask.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatMessage;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerReview;
import com.zalvito.buyer.models.NotificationMsg;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;
import com.zalvito.buyer.views.FloatLabel;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.SquareImageView;
import com.zalvito.buyer.views.TriStateOrderButton;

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

/**
 * Each network task is an inner class, so it can read and write the activity's order, seller,
 * balance and dialog fields directly. The screen needs an OrderId extra and can take an optional
 * UpdateEnabled extra.
 */
public class OrderPreviewActivity extends AppCompatActivity {
    /**
     * Public and static, so it is reachable outside this instance and outlives it. LoadOrderTask
     * overwrites it with the first seller of each successful load. populateOrderView, the click
     * handlers and UpdateOrderTask all read it, so it must be set before the view is populated.
     */
    public static SellerDetails sellerDetails;
    @BindView(R.id.order_summary_seller_address_val)
    TextView preivew_dialog_shop_address;
    @BindView(R.id.order_preview_desc_header)
    TextView desc_header;
    @BindView(R.id.order_summary_seller_address_lbl)
    TextView order_preview_seller_address;
    @BindView(R.id.op_shop_name_txt)
    MarqueeTextView op_shop_name_txt;
    @BindView(R.id.order_preview_list_header)
    TextView list_header;
    @BindView(R.id.order_preview_list_image_header)
    TextView list_image_header;
    @BindView(R.id.order_preview_items_list)
    NonScrollListView selectedItemsList;
    @BindView(R.id.order_preview_add_review)
    AppCompatImageView order_preview_add_review;
    @BindView(R.id.order_preview_call_shop_del)
    AppCompatImageView order_preview_call_shop_del;
    @BindView(R.id.order_contents_scroll_view)
    ScrollView order_contents_scroll_view;
    @BindView(R.id.o_p_delivery_details_layout)
    CardView o_p_delivery_details_layout;
    @BindView(R.id.op_order_status_btn)
    TriStateOrderButton op_order_status_btn;
    @BindView(R.id.o_p_pay_now_image)
    ImageView o_p_pay_now_image;
    @BindView(R.id.o_p_freight_details)
    TextView o_p_freight_details;
    @BindView(R.id.o_p_amount_paid_lbl)
    TextView o_p_amount_paid_lbl;
    @BindView(R.id.o_p_amount_to_be_paid)
    TextView o_p_amount_to_be_paid;
    @BindView(R.id.o_p_returned_amount)
    TextView o_p_returned_amount;
    @BindView(R.id.o_p_order_amount_txt)
    TextView o_p_order_amount_txt;
    @BindView(R.id.order_preview_manual_dec_txt)
    TextView manual_dec_txt;
    @BindView(R.id.order_preview_manual_desc_layout)
    CardView order_preview_manual_desc_layout;
    @BindView(R.id.order_preview_items_list_layout)
    CardView order_preview_items_list_layout;
    @BindView(R.id.c_o_images_grid)
    NonScrollGridView imagesGrid;
    @BindView(R.id.chat_messages_layout)
    LinearLayout chat_messages_layout;
    @BindView(R.id.chat_messages_card)
    CardView chat_messages_card;
    @BindView(R.id.order_preview_chat)
    AppCompatImageView order_preview_chat;
    @BindView(R.id.order_preview_chat_unread_count)
    TextView chat_unread_count;
    @BindView(R.id.o_p_amounts_table_layout)
    TableLayout o_p_amounts_table_layout;
    @BindView(R.id.o_p_current_balance_row)
    TableRow o_p_current_balance_row;
    @BindView(R.id.o_p_current_balance_txt)
    TextView o_p_current_balance_txt;
    @BindView(R.id.o_p_delivery_details_header)
    TextView o_p_delivery_details_header;
    @BindView(R.id.o_p_returned_amount_row)
    TableRow o_p_returned_amount_row;
    @BindView(R.id.o_p_digital_payment_row)
    TableRow o_p_digital_payment_row;
    @BindView(R.id.order_preview_item_image_layout)
    CardView order_preview_item_image_layout;
    /**
     * True when the shop category equals Community, ignoring case. It switches headers to request
     * and response wording, hides item quantities and hides the amounts table.
     */
    private boolean isCommunity;
    /**
     * Opened in populateOrderView. It holds per-order unread chat counts under the key THREAD_ID_
     * plus the order ID.
     */
    private SharedPreferences preferences;
    /**
     * Passed to every call-permission request. Neither outcome acts; the next tap on the call icon
     * checks the permission again.
     */
    final PermissionCallback callPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };
    /**
     * The review the buyer already gave for this order, looked up after the load and again after a
     * successful submit. Null means no review, which shows the empty thumbs-up icon and an
     * editable review dialog.
     */
    private SellerReview sellerReview = null;
    /**
     * A balance carried over with the seller, in whole units, parsed from the load response. It is
     * added to the order amount for both the amount to be paid and the amount to collect. It stays
     * 0 when the response omits it or sends null, the text null, or an empty string.
     */
    private int previousBalance = 0;
    /**
     * Set from the OrderId extra. An empty value closes the screen before any request is made.
     */
    private String orderId = "";
    /**
     * Read from the UpdateEnabled extra, true by default. When false, a finished update leaves the
     * order list screen's shared preview order and adapter untouched.
     */
    private boolean updateEnabled = true;
    /**
     * Filled by LoadOrderTask in the background and null until then. While it is null,
     * populateOrderView returns early and onActivityResult stores payment results instead of using
     * them.
     */
    private PlacedOrder order;
    /**
     * The progress dialog of the task started most recently, kept so that onDestroy can dismiss it
     * if it is still on screen.
     */
    private ProgressDialog shownDialog;
    /**
     * A payment result that arrived before the order had loaded. onLoadResult replays it once
     * through onActivityResult and then clears it.
     */
    private Intent paymentResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_preview_layout);
        // The permission helper and the shared application data both receive a context before any
        // permission check or data access below.
        ZalvitoPermissions.init(getApplicationContext());
        ApplicationData.INSTANCE.setApplicationContext(this);
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Without an order ID nothing can be loaded, so the else branch closes the screen. With an
        // ID, the order loads asynchronously while call permission is requested up front, so the
        // call icon works once the order appears.
        orderId = getIntent().getStringExtra("OrderId");
        updateEnabled = getIntent().getBooleanExtra("UpdateEnabled", true);
        if (!orderId.isEmpty()) {
            new LoadOrderTask(this).execute();
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE))
                askCallPermission();
        } else
            finish();

    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the window goes away stops the
        // framework from reporting a leaked window when the screen closes mid-request.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * When the platform says a rationale should be shown, an OK/Cancel prompt explains the need
     * before the permission is requested again, and Cancel does nothing. Otherwise the system
     * request is made directly.
     */
    private void askCallPermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(OrderPreviewActivity.this, Manifest.permission.CALL_PHONE))
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ZalvitoPermissions.askForPermission(OrderPreviewActivity.this, Manifest.permission.CALL_PHONE, callPermissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        else
            ZalvitoPermissions.askForPermission(OrderPreviewActivity.this, Manifest.permission.CALL_PHONE, callPermissionCallback);
    }

    /**
     * Builds and shows a two-button confirmation. Each listener runs when its button is tapped,
     * and the alert closes itself after either button.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListenern) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", positiveListener)
                .setNegativeButton("Cancel", negativeListenern)
                .create();
        dialog.show();
    }

    /**
     * Fills every section from order and sellerDetails and wires the action icons. It must run on
     * the UI thread after a successful load, because it needs sellerDetails set and the order's
     * item and image lists non-null. It starts LoadChatTask last, so the chat preview never loads
     * before the order.
     */
    private void populateOrderView() {
        if (order == null)
            return;
        order_preview_seller_address.setText("Address");
        // The comparison ignores case, so COMMUNITY and community both count as community orders.
        isCommunity = sellerDetails.getShopCategory().equalsIgnoreCase("Community");
        preivew_dialog_shop_address.setText(sellerDetails.getShopAddress());
        this.selectedItemsList.setFocusable(false);

        ArrayList<String> selectedItems = order.getSelectedItemsList();

        // An empty item list hides the whole items card. Otherwise the header shows the count; for
        // example, three items give Ordered Items : 3.
        if (selectedItems.size() == 0)
            order_preview_items_list_layout.setVisibility(View.GONE);
        else {
            ItemsListAdapter itemsListAdapter = new ItemsListAdapter(this, selectedItems);
            selectedItemsList.setAdapter(itemsListAdapter);
            list_header.setText("Ordered Items : " + selectedItems.size());
        }
        // For community orders this replaces the count header with Request, after the count has
        // already been written.
        if (isCommunity) {
            list_header.setText("Request");
        }
        op_shop_name_txt.setText(sellerDetails.getShopName());
        if (isCommunity)
            desc_header.setText("Message");
        else
            desc_header.setText("Message To Seller");
        // The description text is always set, but an empty description hides its card.
        manual_dec_txt.setVisibility(View.VISIBLE);
        manual_dec_txt.setText(order.getItemsDescription());
        if (order.getItemsDescription().isEmpty())
            order_preview_manual_desc_layout.setVisibility(View.GONE);
        list_image_header.setText("Attached Pictures");
        // With no attached image URLs the picture card is hidden instead of showing an empty grid.
        if (order.getImageUrls().size() > 0) {
            ImagesGridAdapter imagesGridAdapter = new ImagesGridAdapter(this, order.getImageUrls());
            imagesGrid.setAdapter(imagesGridAdapter);
        } else
            order_preview_item_image_layout.setVisibility(View.GONE);
        // Disabled first, so that only the DELIVERED branch of updateStatusButton makes the status
        // button clickable.
        op_order_status_btn.setEnabled(false);
        //Update Order Status
        updateStatusButton();

        setupToolbar();

        // Dials the shop's delivery number only while the shop is marked open and CALL_PHONE is
        // granted. A ten-character number gets a leading 0 and so dials as eleven characters. Each
        // started call is reported to the server through CallLogTask, using the number as stored
        // without the prefix.
        order_preview_call_shop_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                String mobileNumber = sellerDetails.getShopDeliveryNumber();
                if (mobileNumber.length() == 10) {
                    mobileNumber = "0" + mobileNumber;
                }
                intent.setData(Uri.parse("tel:" + mobileNumber));
                // A closed shop shows the working-hours dialog instead of dialing. A missing
                // permission starts the request flow, and the buyer must tap again after granting
                // it.
                if (sellerDetails.isShopOpened()) {
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
                        startActivity(intent);
                        ZalvitoCallLog log = new ZalvitoCallLog();
                        log.setAppName("Zalvito B2C");
                        log.setSellerName(sellerDetails.getShopName());
                        log.setSellerEmail(sellerDetails.getShopEmail());
                        log.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                        log.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                        log.setMobileNumber(sellerDetails.getShopDeliveryNumber());
                        new CallLogTask().execute(log);
                    } else
                        askCallPermission();
                } else {
                    showShopClosedDialog();
                }
            }
        });

        // The icon shows whether a review existed at load time. SubmitReviewTask switches it to
        // filled after a successful submit.
        if (sellerReview == null) {
            order_preview_add_review.setImageResource(R.drawable.svg_thumbs_up_empty);
        } else
            order_preview_add_review.setImageResource(R.drawable.svg_thumbs_up_filled);
        // The dialog opens only for DELIVERED or CLOSED orders; a tap in any other status does
        // nothing. valueOf needs the stored status to be an exact enum constant name.
        order_preview_add_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderStatusEnum status = OrderStatusEnum.valueOf(order.getOrderStatus());
                if (status == OrderStatusEnum.DELIVERED || status == OrderStatusEnum.CLOSED)
                    showReviewDialog();
            }
        });

        // Posted to the scroll view's queue so it runs after the new content is laid out. It hides
        // any open soft keyboard and scrolls to the top, so the screen opens at its start.
        order_contents_scroll_view.post(new Runnable() {
            @Override
            public void run() {
                final View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                order_contents_scroll_view.fullScroll(View.FOCUS_UP);
            }
        });

        // Community orders relabel the delivery card as Response and hide the amounts table.
        if (isCommunity) {
            o_p_delivery_details_header.setText("Response");
            o_p_amounts_table_layout.setVisibility(View.GONE);
        } else
            o_p_delivery_details_header.setText("Delivery Details");

        o_p_freight_details.setText(order.getFreightDetails());

        // Opens the payment screen with request code 100, which onActivityResult matches. The
        // amount to collect is the order amount plus the previous balance; for example, "500" with
        // a balance of 120 sends "620". It is left out when the order amount is empty, and
        // parseInt throws on an amount that is not a whole number.
        o_p_pay_now_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPreviewActivity.this, PaymentRequestActivity.class);
                Bundle extras = new Bundle();
                extras.putString(Constants.SellerKeys.SELLER_EMAIL, sellerDetails.getShopEmail());
                extras.putString("origin", "OutForDelivery");
                extras.putString("orderId", order.getOrderID());
                extras.putString("orderAmount", order.getOrderAmount());
                if (!order.getOrderAmount().isEmpty()) {
                    extras.putString("amountToCollect", String.valueOf(Integer.parseInt(order.getOrderAmount()) + previousBalance));
                }
                extras.putString("sellerName", sellerDetails.getPrimaryContactName());
                extras.putString("shopName", sellerDetails.getShopName());
                extras.putString("CLIENT_ID", sellerDetails.getPgKeys().getClientId());
                extras.putString("CLIENT_SECRET", sellerDetails.getPgKeys().getClientSecret());
                intent.putExtra("paymentData", extras);
                startActivityForResult(intent, 100);
            }
        });

        // The unread count is stored per order under THREAD_ID_ plus the order ID and defaults to
        // 0. The badge is hidden when the count is zero.
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int unreadCount = preferences.getInt("THREAD_ID_" + order.getOrderID(), 0);
        chat_unread_count.setText(unreadCount + "");
        if (unreadCount == 0)
            chat_unread_count.setVisibility(View.GONE);
        else
            chat_unread_count.setVisibility(View.VISIBLE);
        // Opening the chat resets this order's unread count to 0 before launching the chat window.
        // The order ID serves as both thread ID and thread name, and origin tells the chat window
        // whether this is a Community thread or an Order thread.
        order_preview_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("THREAD_ID_" + order.getOrderID(), 0);
                edit.apply();
                Intent applicationIntent = new Intent(getApplicationContext(), ChatWindowActivity.class);
                Bundle extras = new Bundle();
                extras.putString("threadID", order.getOrderID());
                extras.putString("threadName", order.getOrderID());
                if (isCommunity)
                    extras.putString("origin", "Community");
                else
                    extras.putString("origin", "Order");
                extras.putString("ShopEmail", sellerDetails.getShopEmail());
                extras.putString("ShopName", sellerDetails.getShopName());
                applicationIntent.putExtras(extras);
                startActivity(applicationIntent);
            }
        });

        // Started only after the fields above are set, so the chat request can read the loaded
        // order ID.
        new LoadChatTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (order == null) {
                // The screen was rebuilt while paying: the payment is recorded once the order has loaded.
                paymentResult = data;
                return;
            }
            // The payment screen is expected to return both the amount and status extras; a
            // missing status would throw on the comparison below.
            String amount = data.getStringExtra("amount");
            String status = data.getStringExtra("status");
            if (status.equalsIgnoreCase("success")) {
                order.setAmountPaid(String.valueOf((int) Double.parseDouble(amount)));
                order.setPaymentStatus("DONE");
                new UpdateOrderTask(this).execute(order);
                Toast.makeText(getApplicationContext(), "Payment done and waiting for Seller verification.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Payment failed, Try again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Builds the review dialog. When a review exists it is read-only with a single OK button;
     * otherwise it is editable and starts at five stars. Submit closes the dialog at once and
     * sends the review in the background. The stored rating is the bar's float value as text, such
     * as 4.0, which Float.valueOf reads back later.
     */
    private void showReviewDialog() {
        final Dialog reviewDialog = new Dialog(this, R.style.Theme_Dialog);
        // The title feature must be requested before setContentView, because window features can
        // only be requested before content is added.
        reviewDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        reviewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reviewDialog.setContentView(R.layout.seller_review_dialog);
        final RatingBar ratingBar = (RatingBar) reviewDialog.findViewById(R.id.seller_review_rating_bar);
        // Layer 2 of a rating bar's progress drawable is the progress layer, which draws the
        // filled stars, so only filled stars are tinted with the fixed opaque colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.argb(255, 170, 102, 204), PorterDuff.Mode.SRC_ATOP);

        final TextView ratingTextView = (TextView) reviewDialog.findViewById(R.id.seller_review_txt);
        final MultiLineEditTextBox commentsTextBox = (MultiLineEditTextBox) reviewDialog.findViewById(R.id.seller_review_comments);
        commentsTextBox.setHint("Comments");
        Button cancelButton = (Button) reviewDialog.findViewById(R.id.seller_review_later_btn);
        Button submitButton = (Button) reviewDialog.findViewById(R.id.seller_review_submit_btn);
        Button okButton = (Button) reviewDialog.findViewById(R.id.seller_review_ok_btn);

        if (sellerReview != null) {
            submitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            ratingBar.setEnabled(false);
            commentsTextBox.setEnabled(false);
            ratingBar.setRating(Float.valueOf(sellerReview.getRating()));
            commentsTextBox.setText(sellerReview.getComments());
        } else {
            submitButton.setEnabled(true);
            ratingBar.setEnabled(true);
            commentsTextBox.setEnabled(true);
            ratingBar.setRating(5.0f);
        }

        // Rounds any partial rating up to a whole star and labels it; for example, a touch at 3.5
        // becomes 4 and shows Liked It. The nested setRating passes a whole value, which rounds to
        // itself, so a repeated callback changes nothing. A rating of 0 matches no case and leaves
        // the label unchanged.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating = (int) Math.ceil(rating);
                ratingBar.setRating(rating);
                switch ((int) rating) {
                    case 1:
                        ratingTextView.setText("Hated It");
                        break;
                    case 2:
                        ratingTextView.setText("Disliked it");
                        break;
                    case 3:
                        ratingTextView.setText("It's OK");
                        break;
                    case 4:
                        ratingTextView.setText("Liked It");
                        break;
                    case 5:
                        ratingTextView.setText("Loved It");
                        break;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
            }
        });
        // The reference ID is the order ID and the seller email comes from the order, which ties
        // the review to this order and shop on the server.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
                String comments = commentsTextBox.getText().toString();
                SellerReview review = new SellerReview();
                review.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                review.setComments(comments);
                review.setRating("" + ratingBar.getRating());
                review.setReferenceID(order.getOrderID());
                review.setSellerEmail(order.getShopMailId());
                new SubmitReviewTask().execute(review);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
            }
        });
        reviewDialog.show();
    }

    /**
     * A ProgressDialog used as a plain container. The custom layout is set after show() because
     * showing first runs the dialog's own layout setup, which would replace a view set earlier.
     * Only the OK button dismisses it.
     */
    private void showShopClosedDialog() {
        final ProgressDialog orderDialog = new ProgressDialog(this);
        orderDialog.show();
        orderDialog.setContentView(R.layout.shop_closed_dialog_view);
        Button okButton = (Button) orderDialog.findViewById(R.id.shop_closed_ok_btn);
        TextView mgsView = (TextView) orderDialog.findViewById(R.id.shop_closed_text);
        mgsView.setText("Please Call During Working Hours.");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
    }

    /**
     * Needs order to be loaded, because the toolbar's shop-name text view shows the order ID. The
     * promo line is hidden, and the home arrow is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.place_order_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        TextView shopNameTxt = (TextView) toolbar.findViewById(R.id.action_bar_shop_name);
        shopNameTxt.setText(order.getOrderID());
        TextView shopPromoTxt = (TextView) toolbar.findViewById(R.id.action_bar_shop_promo);
        shopPromoTxt.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Maps the order's status name to the status button's text and background and to which amount
     * and delivery rows are visible. Several statuses share one look; ACCEPTED, PACKING and
     * READY_FOR_DELIVERY all read Packing. A status string that is not an enum name throws
     * IllegalArgumentException, which is caught and shown as Unknown Status. It runs after the
     * load and again after each successful update, and it never sets the delivery card back to
     * hidden.
     */
    private void updateStatusButton() {
        OrderStatusEnum status = OrderStatusEnum.ACCEPT_TO_DELIVER;
        try {
            status = OrderStatusEnum.valueOf(order.getOrderStatus());
            switch (status) {
                case ACCEPT_TO_DELIVER:
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state1);
                    op_order_status_btn.setText("Yet To Accept");
                    break;
                case ACCEPTED:
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    op_order_status_btn.setText("Packing");
                    break;
                case PACKING:
                    op_order_status_btn.setText("Packing");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    break;
                case READY_FOR_DELIVERY:
                    op_order_status_btn.setText("Packing");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    break;
                // Shows the current balance and the amount to be paid, which is the order amount
                // plus the previous balance; for example, 500 and -50 give 450. Both totals stay
                // unset when the order amount is empty. The digital payment row appears only when
                // the seller has digital payments enabled.
                case OUT_FOR_DELIVERY:
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    o_p_current_balance_txt.setText("\u20b9  " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(previousBalance));
                    if (!order.getOrderAmount().isEmpty()) {
                        int amountToBe = Integer.parseInt(order.getOrderAmount()) + previousBalance;
                        o_p_amount_to_be_paid.setText("\u20b9  " + amountToBe);
                        o_p_order_amount_txt.setText("\u20b9  " + order.getOrderAmount());
                    }
                    if (sellerDetails.isDigitalPaymentEnabled())
                        o_p_digital_payment_row.setVisibility(View.VISIBLE);
                    op_order_status_btn.setText("Out For Delivery");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    break;
                // Hides the balance row and relabels the total as the amount actually paid. The
                // returned-items row appears only for a non-empty amount other than "0". This is
                // the only branch that makes the button clickable; a tap opens the read-only
                // delivery details dialog.
                case DELIVERED:
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    o_p_current_balance_row.setVisibility(View.GONE);
                    o_p_amount_paid_lbl.setText("Amount Paid :");
                    o_p_amount_to_be_paid.setText("\u20b9  " + order.getAmountPaid());
                    o_p_order_amount_txt.setText("\u20b9  " + order.getOrderAmount());
                    if (!order.getReturnedItemsAmount().equals("0") && !order.getReturnedItemsAmount().isEmpty()) {
                        o_p_returned_amount_row.setVisibility(View.VISIBLE);

                        o_p_returned_amount.setText("\u20b9  " + order.getReturnedItemsAmount());
                    }
                    op_order_status_btn.setText("Delivered");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state3);
                    op_order_status_btn.setEnabled(true);
                    op_order_status_btn.setClickable(true);
                    op_order_status_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFreightDetailsDialog();
                        }
                    });
                    order_preview_add_review.setVisibility(View.VISIBLE);
                    break;
                // DECLINED, CANCELLED, AWAITING and ON_HOLD share the red background and a
                // disabled button, and the last two also show the delivery card.
                case DECLINED:
                    op_order_status_btn.setText("Declined");
                    op_order_status_btn.setBackgroundResource(R.drawable.ic_button_red);
                    op_order_status_btn.setEnabled(false);
                    break;
                case CANCELLED:
                    op_order_status_btn.setBackgroundResource(R.drawable.ic_button_red);
                    op_order_status_btn.setText("Cancelled");
                    op_order_status_btn.setEnabled(false);
                    break;
                // Besides OPEN, ASSIGNED and IN_PROGRESS each use their own label. Only the latter
                // two reveal the delivery card.
                case OPEN:
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state1);
                    op_order_status_btn.setText("Open");
                    break;
                case ASSIGNED:
                    op_order_status_btn.setText("Assigned");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    break;
                case IN_PROGRESS:
                    op_order_status_btn.setText("In Progress");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state2);
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    break;
                case AWAITING:
                    op_order_status_btn.setBackgroundResource(R.drawable.ic_button_red);
                    op_order_status_btn.setText("Awaiting");
                    op_order_status_btn.setEnabled(false);
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    break;
                case ON_HOLD:
                    op_order_status_btn.setBackgroundResource(R.drawable.ic_button_red);
                    op_order_status_btn.setText("On Hold");
                    op_order_status_btn.setEnabled(false);
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    break;
                // Like DELIVERED, this shows the review icon, but the button keeps the disabled
                // state set in populateOrderView.
                case CLOSED:
                    o_p_delivery_details_layout.setVisibility(View.VISIBLE);
                    op_order_status_btn.setText("Closed");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state3);
                    order_preview_add_review.setVisibility(View.VISIBLE);
                    break;
                // Reached only by enum constants that no case above lists.
                default:
                    op_order_status_btn.setText("Unknown Status");
                    op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state1);
                    op_order_status_btn.setEnabled(false);
                    break;
            }
        } catch (IllegalArgumentException e) {
            op_order_status_btn.setText("Unknown Status");
            op_order_status_btn.setBackgroundResource(R.drawable.tri_state_btn_state1);
            op_order_status_btn.setEnabled(false);
        }
        // The freight text is refreshed here as well, because UpdateOrderTask calls this method
        // after changing the order's freight details.
        o_p_freight_details.setText(order.getFreightDetails());
    }

    /**
     * A read-only dialog with the order amount and freight details. Back presses and outside taps
     * do not close it, so its cancel button is the only way out. With no freight details, both the
     * header and the text box are hidden.
     */
    protected void showFreightDetailsDialog() {
        final Dialog updateDialog = new Dialog(this);
        updateDialog.setContentView(R.layout.freight_details_dialog);
        updateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.setTitle("Delivery Details");
        updateDialog.setCancelable(false);
        FloatLabel floatLabel = (FloatLabel) updateDialog.findViewById(R.id.freight_deliveredOrderValue);
        MultiLineEditTextBox details = (MultiLineEditTextBox) updateDialog.findViewById(R.id.freight_details_txt);
        floatLabel.setText(order.getOrderAmount());
        floatLabel.getEditText().setEnabled(false);
        String freightDetails = order.getFreightDetails();
        if (freightDetails == null || freightDetails.isEmpty()) {
            TextView freightHeader = (TextView) updateDialog.findViewById(R.id.freight_details_header);
            freightHeader.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
        }
        details.setText(order.getFreightDetails());
        details.setEnabled(false);
        Button cancelButton = (Button) updateDialog.findViewById(R.id.freight_details_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    /**
     * Builds a notification addressed to the seller, whose receiver ID is the Seller---- prefix
     * followed by the shop email, and sends it on a background task. The text depends on the
     * ordinal of the given status: ordinal 7 gets the payment text, ordinals 9 to 12 the comments
     * text, and for any other ordinal none of the three text setters runs before sending.
     * Reordering the enum therefore changes which status gets which text.
     */
    private void sendOrderNotification(String orderId, String orderStatus) {
        NotificationMsg notificationMsg = new NotificationMsg();
        notificationMsg.setRecieverID("Seller----" + order.getSellerDetails().getShopEmail());
        notificationMsg.setOrderId(orderId);
        notificationMsg.setName(ApplicationData.INSTANCE.getBuyerName());
        notificationMsg.setMobile(ApplicationData.INSTANCE.getBuyerMobileNumber());
        // Statuses are matched by their position in OrderStatusEnum
        int statusOrdinal = OrderStatusEnum.valueOf(orderStatus).ordinal();
        switch (statusOrdinal) {

            case 7:

                notificationMsg.setAlert(ApplicationData.INSTANCE.getBuyerName() + "  has done the payment for the recent Order, please check.");
                notificationMsg.setTitle("Order Amount transferred");
                notificationMsg.setMessage(ApplicationData.INSTANCE.getBuyerName() + "  has done the payment for the recent Order, please check.");
                break;


            // Ordinals 9, 10 and 11 fall through to 12 and share its comments text.
            case 9:

            case 10:

            case 11:

            case 12:

                notificationMsg.setAlert(ApplicationData.INSTANCE.getBuyerName() + " has added Comments to the Service Request ,Please check.");
                notificationMsg.setTitle("Comments Added to Service Request");
                notificationMsg.setMessage(ApplicationData.INSTANCE.getBuyerName() + " has added Comments to the Service Request ,Please check.");
                break;


        }

        new SendNotificationTask().execute(notificationMsg);
    }

    /**
     * Adds at most two messages. With exactly two, element 1 is added above element 0; with any
     * other count only element 0 is shown. The list must not be empty, which showMessages
     * guarantees before calling.
     */
    private void addChatMessages(ArrayList<ChatMessage> messages) {
        if (messages.size() == 2)
            chat_messages_layout.addView(createChatMessageView(messages.get(1)));
        chat_messages_layout.addView(createChatMessageView(messages.get(0)));
    }

    /**
     * Inflates one chat bubble without a parent. The buyer's own messages, matched by user ID
     * against the buyer's email, sit on the right with no sender name. The seller's messages,
     * matched against the shop email, show the shop name on the left, and anyone else shows the
     * message's own user name. Tapping the bubble resets the unread count and opens the full chat,
     * the same as the chat icon.
     */
    private View createChatMessageView(ChatMessage chatMessage) {
        View view = getLayoutInflater().inflate(R.layout.chat_message_layout, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.chat_message_message);
        TextView senderName = (TextView) view.findViewById(R.id.chat_message_sender_name);
        LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.chat_message_container);
        LinearLayout messageContentLayout = (LinearLayout) view.findViewById(R.id.chat_message_content);
        TextView messageTime = (TextView) view.findViewById(R.id.chat_message_time);
        CardView chat_message_date_card = (CardView) view.findViewById(R.id.chat_message_date_card);
        ImageView chat_message_image = (ImageView) view.findViewById(R.id.chat_message_image);

        // The date separator in the shared message layout stays hidden in this preview.
        chat_message_date_card.setVisibility(View.GONE);

        messageTime.setText(Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(chatMessage.getCreateDateFormatted()));
        // An empty or null message text hides the text view, which leaves room for an image-only
        // message.
        if (TextUtils.isEmpty(chatMessage.getMessage()))
            messageTextView.setVisibility(View.GONE);
        else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(chatMessage.getMessage());
        }
        if (chatMessage.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId())) {
            senderName.setText("");
        } else if (chatMessage.getUserID().equals(sellerDetails.getShopEmail())) {
            senderName.setText(sellerDetails.getShopName());
        } else {
            senderName.setText(chatMessage.getUserName());
        }
        if (chatMessage.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId())) {
            senderName.setVisibility(View.GONE);
            messageLayout.setGravity(Gravity.RIGHT);
            senderName.setGravity(Gravity.RIGHT);
            messageContentLayout.setBackgroundResource(R.drawable.bubble_right);
            // The padding on the opposite side keeps each bubble away from the other edge of the
            // card.
            messageLayout.setPadding(30, 0, 0, 0);
        } else {
            senderName.setVisibility(View.VISIBLE);
            messageLayout.setGravity(Gravity.LEFT);
            senderName.setGravity(Gravity.LEFT);
            messageContentLayout.setBackgroundResource(R.drawable.bubble_left);
            messageLayout.setPadding(0, 0, 30, 0);
        }
        String imageUrl = chatMessage.getImageUrl();
        // An empty or null image URL hides the image view. Otherwise Glide loads at a fixed 128 by
        // 128 size without transformation and caches both the original and the resized image on
        // disk.
        if (TextUtils.isEmpty(imageUrl))
            chat_message_image.setVisibility(View.GONE);
        else {
            chat_message_image.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .apply(new RequestOptions().override(128, 128).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(chat_message_image);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("THREAD_ID_" + order.getOrderID(), 0);
                edit.apply();
                Intent applicationIntent = new Intent(getApplicationContext(), ChatWindowActivity.class);
                Bundle extras = new Bundle();
                extras.putString("threadID", order.getOrderID());
                extras.putString("threadName", order.getOrderID());
                if (isCommunity)
                    extras.putString("origin", "Community");
                else
                    extras.putString("origin", "Order");
                extras.putString("ShopEmail", sellerDetails.getShopEmail());
                extras.putString("ShopName", sellerDetails.getShopName());
                applicationIntent.putExtras(extras);
                startActivity(applicationIntent);
            }
        });
        return view;
    }

    /**
     * A grid of attached pictures. The count and each URL come from the order's image list, not
     * from the array passed to the constructor, so both must describe the same pictures. Recycled
     * cells reuse the ViewHolder stored in the view's tag.
     */
    public class ImagesGridAdapter extends ArrayAdapter<String> {

        private Activity activity;
        private LayoutInflater inflater = null;

        public ImagesGridAdapter(Activity activity, ArrayList<String> listArray) {
            super(activity, R.layout.attached_images_grid_item, listArray);
            this.activity = activity;

        }


        /**
         * Caches the child views of one grid cell so a recycled cell skips findViewById.
         */
        public class ViewHolder {

            SquareImageView imageView;
            ImageButton removeButton;
        }

        @Override
        public int getCount() {

            return order.getImageUrls().size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                // The inflater is fetched once, on the first inflation, and reused for later
                // cells.
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.o_p_image_grid_item, null);
                holder = new ViewHolder();
                holder.imageView = (SquareImageView) vi.findViewById(R.id.o_p_image_view);
                holder.removeButton = (ImageButton) vi.findViewById(R.id.remove_o_p_image_view);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            Glide.with(getApplicationContext())
                    .load(order.getImageUrls().get(position))
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.imageView);
            // Each tap opens the full-image screen with the URL in the TYPE extra and editing
            // turned off. The listener is set again on every bind, so a recycled cell opens its
            // current position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrderPreviewActivity.this, AttachItemsListImage.class);
                    intent.putExtra("TYPE", order.getImageUrls().get(position));
                    intent.putExtra("isEditAllowed", false);
                    intent.putExtra("origin", "OrderPreview");
                    startActivity(intent);
                }
            });

            return vi;


        }


    }

    /**
     * Lists the ordered items. Each entry is a string split on the selected-item separator into a
     * name, a quantity and an optional third flag.
     */
    private class ItemsListAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> items = new ArrayList<>();
        private LayoutInflater inflater = null;

        public ItemsListAdapter(Activity activity, ArrayList<String> itemsList) {
            this.activity = activity;
            this.items = itemsList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ItemViewHolder holder;
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.op_list_item_layout, null);
                holder = new ItemViewHolder();
                holder.nameText = (TextView) vi.findViewById(R.id.op_list_item_name);
                holder.qtyText = (TextView) vi.findViewById(R.id.op_list_item_qty);
                vi.setTag(holder);
            } else
                holder = (ItemViewHolder) vi.getTag();

            // A one-part entry shows quantity 1, and two parts are the name and the quantity. With
            // three parts, a third part of N, in any case, greys out and strikes through the name.
            // Strike-through and colour are reset first because a recycled row may still carry
            // them from another item.
            String[] item_details = items.get(position).split(Constants.SELECTED_ITEM_SEP);
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.nameText.setTextColor(Color.BLACK);
            if (item_details.length == 1) {
                holder.nameText.setText(item_details[0]);
                holder.qtyText.setText("Qty" + " : 1");
            } else if (item_details.length == 2) {
                holder.nameText.setText(item_details[0]);
                holder.qtyText.setText("Qty" + " :" + item_details[1]);
            } else if (item_details.length == 3) {
                holder.nameText.setText(item_details[0]);
                holder.qtyText.setText("Qty" + " :" + item_details[1]);
                if (item_details[2].equalsIgnoreCase("N")) {
                    holder.nameText.setTextColor(Color.parseColor("#757575"));
                    holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // The quantity view never gets a strike-through here, so copying its paint
                    // flags gives the name flags without one.
                    holder.nameText.setPaintFlags(holder.qtyText.getPaintFlags());
                    holder.nameText.setTextColor(Color.BLACK);
                }
            }

            // The quantity view is never made visible again, and isCommunity does not change once
            // the screen has been populated.
            if (isCommunity)
                holder.qtyText.setVisibility(View.GONE);

            return vi;
        }

        class ItemViewHolder {
            TextView nameText;
            TextView qtyText;
        }

    }

    /**
     * Reports a started call to the server. The result is the Integer 200 on success, the server's
     * error text on status 500, or null for any other status or failure.
     */
    class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {

        @Override
        protected Object doInBackground(ZalvitoCallLog... params) {
            return logCall(params);
        }

        protected Object logCall(ZalvitoCallLog... logs) {
            ZalvitoCallLog callLog = logs[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            JSONObject object = new JSONObject();
            try {
                object.put("appName", callLog.getAppName());
                object.put("sellerEmail", callLog.getSellerEmail());
                object.put("sellerName", callLog.getSellerName());
                object.put("buyerEmail", callLog.getBuyerEmail());
                object.put("buyerName", callLog.getBuyerName());
                object.put("mobileNumber", callLog.getMobileNumber());

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        int status = response.getInt("statuscode");
                        if (status == 200)
                            return status;
                        else if (status == 500) {
                            return response.getString("error");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections on every path, including the early returns above.
                client.getConnectionManager().shutdown();
            }
            return null;

        }

    }

    /**
     * Posts the notification as JSON. putOpt skips null values, so unset fields are left out of
     * the body.
     */
    private class SendNotificationTask extends AsyncTask<NotificationMsg, Void, Object> {


        @Override
        protected Object doInBackground(NotificationMsg... msgs) {
            return sendNotification(msgs);
        }

        @Override
        protected void onPostExecute(Object result) {
            // sendNotification returns only an Integer or null, so this cast does not fail.
            onSendResult((Integer) result);
        }

        protected Integer sendNotification(NotificationMsg... msgs) {
            NotificationMsg message = msgs[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.SEND_NOTIFICATION_URL);

            JSONObject object = new JSONObject();
            try {
                object.putOpt("title", message.getTitle());
                object.putOpt("alert", message.getAlert());
                object.putOpt("orderId", message.getOrderId());
                object.putOpt("name", message.getName());
                object.putOpt("message", message.getMessage());
                object.putOpt("number", message.getMobile());
                object.putOpt("receiverId", message.getRecieverID());

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");


                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        return response.getInt("statuscode");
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
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Shows a failure toast for a null result or status 500 and stays silent for any other
         * status.
         */
        protected void onSendResult(Integer resultStatus) {
            if (resultStatus != null) {
                if (resultStatus == 500) {
                    Toast.makeText(OrderPreviewActivity.this, "Not able to send Notification", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(OrderPreviewActivity.this, "Not able to send Notification", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the review. On status 200 it also stores the review in the shared application data
     * from the background thread. onSubmitResult then reads it back by the screen's order ID and
     * fills the thumbs-up icon; any other status or failure leaves the screen unchanged.
     */
    private class SubmitReviewTask extends AsyncTask<SellerReview, Void, Object> {

        @Override
        protected Object doInBackground(SellerReview... params) {
            return submitReview(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSubmitResult((Integer) result);
        }

        protected Integer submitReview(SellerReview... reviews) {
            SellerReview review = reviews[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.ADD_SELLER_REVIEW);

            JSONObject object = new JSONObject();
            try {
                object.putOpt("buyerEmail", review.getBuyerEmail());
                object.putOpt("referenceID", review.getReferenceID());
                object.putOpt("sellerEmail", review.getSellerEmail());
                object.putOpt("rating", review.getRating());
                object.putOpt("comments", review.getComments());

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");


                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        int status = response.getInt("statuscode");
                        if (status == 200)
                            ApplicationData.INSTANCE.addSellerReview(review);
                        return status;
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
                client.getConnectionManager().shutdown();
            }
        }

        protected void onSubmitResult(Integer resultStatus) {
            if (resultStatus != null)
                if (resultStatus == 200) {
                    sellerReview = ApplicationData.INSTANCE.getSellerReview(orderId);
                    order_preview_add_review.setImageResource(R.drawable.svg_thumbs_up_filled);
                }
        }

    }

    /**
     * Fetches the first messages of the order's chat thread, asking for positions 0 to 2, and
     * shows them in the preview card. The card is hidden when the request fails, when the response
     * carries status 500, or when no messages come back.
     */
    private class LoadChatTask extends AsyncTask<Void, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Recorded so onDestroy can dismiss it. As with the shop-closed dialog, the custom
            // layout is applied after show().
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Loading messages, please wait...");
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadMessages(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showMessages((ArrayList<ChatMessage>) result);
        }

        /**
         * Returns the messages from the output array of a 200 response. Every other outcome,
         * including a ParseException, ends at a return of null.
         */
        protected ArrayList<ChatMessage> loadMessages(Void... nothing) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_CHAT_MESSAGES_URL);
            JSONObject object = new JSONObject();
            try {
                object.put("threadID", order.getOrderID());
                object.put("from", "0");
                object.put("to", "2");

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        if (response.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            ChatMessage[] messages =
                                    gson.fromJson(response.getJSONArray("output").toString(), ChatMessage[].class);
                            return new ArrayList<ChatMessage>(Arrays.asList(messages));
                        } else if (response.getInt("statuscode") == 500)
                            return null;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Acts only while its own progress dialog is still showing. If the dialog was already
         * dismissed, for example by onDestroy, the result is dropped.
         */
        protected void showMessages(ArrayList<ChatMessage> messages) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (messages == null) {
                    chat_messages_card.setVisibility(View.GONE);
                } else if (messages.size() == 0) {
                    chat_messages_card.setVisibility(View.GONE);
                } else {
                    chat_messages_card.setVisibility(View.VISIBLE);
                    addChatMessages(messages);
                }
            }
        }

        /**
         * The dialog is created here so onPreExecute can show it. It is tied to the enclosing
         * activity.
         */
        private LoadChatTask(Context context) {
            progressDialog = new ProgressDialog(OrderPreviewActivity.this);
        }

    }

    /**
     * Sends the order's status, items, payment and amount fields to the server together with the
     * shop and buyer emails. A 200 response returns the same order object that was sent, and
     * anything else returns null.
     */
    private class UpdateOrderTask extends AsyncTask<PlacedOrder, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Updating Order, please wait...");
        }

        @Override
        protected Object doInBackground(PlacedOrder... params) {
            return updateOrder(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUpdateResult((PlacedOrder) result);
        }

        protected PlacedOrder updateOrder(PlacedOrder... orders) {
            PlacedOrder placedOrder = orders[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.UPDATE_ORDER_DETAILS_URL);
            JSONObject object = new JSONObject();
            try {
                object.putOpt("orderID", placedOrder.getOrderID());
                object.putOpt("orderStatus", placedOrder.getOrderStatus());
                object.putOpt("selectedItems", placedOrder.getSelectedItems());
                object.putOpt("paymentStatus", placedOrder.getPaymentStatus());
                object.putOpt("orderAmount", placedOrder.getOrderAmount());
                object.putOpt("amountPaid", placedOrder.getAmountPaid());
                object.putOpt("returnedItemsAmount", placedOrder.getReturnedItemsAmount());
                object.putOpt("freightDetails", placedOrder.getFreightDetails());
                // This update always asks the server not to adjust the balance and marks itself as
                // coming from the buyer side.
                object.putOpt("shouldUpdateBalance", false);
                object.putOpt("shopEmail", sellerDetails.getShopEmail());
                object.putOpt("buyerEmailID", ApplicationData.INSTANCE.getBuyerMailId());
                object.putOpt("isBuyer", true);

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        if (response.getInt("statuscode") == 200)
                            return placedOrder;
                        else return null;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Dismisses the dialog first, then skips all view work if the activity is finishing or
         * destroyed. On success it copies the amount, payment status and freight into the shown
         * order and, when updates are enabled, into the order list's shared preview order. It then
         * redraws the status and notifies the seller with the status that was sent.
         */
        protected void onUpdateResult(PlacedOrder resultStatus) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!isFinishing() && !isDestroyed()) {
                if (resultStatus != null) {
                    order.setOrderAmount(resultStatus.getOrderAmount());
                    order.setPaymentStatus(resultStatus.getPaymentStatus());
                    order.setFreightDetails(resultStatus.getFreightDetails());
                    if (updateEnabled && OrdersListActivity.previewOrder != null) {
                        OrdersListActivity.previewOrder.setPaymentStatus(resultStatus.getPaymentStatus());
                        OrdersListActivity.previewOrder.setOrderAmount(resultStatus.getOrderAmount());
                        OrdersListActivity.previewOrder.setFreightDetails(resultStatus.getFreightDetails());
                    }
                    updateStatusButton();
                    Toast.makeText(OrderPreviewActivity.this, "Orders Updated", Toast.LENGTH_SHORT).show();
                    sendOrderNotification(resultStatus.getOrderID(), resultStatus.getOrderStatus());
                } else {
                    Toast.makeText(OrderPreviewActivity.this, "Not able to update Order,Please try again.", Toast.LENGTH_SHORT).show();
                }
                // The list adapter is refreshed whether or not the update succeeded, as long as
                // updates are enabled and the adapter exists.
                if (updateEnabled && OrdersListActivity.placedOrdersListAdapter != null) {
                    OrdersListActivity.placedOrdersListAdapter.notifyDataSetChanged();
                }
            }
        }

        private UpdateOrderTask(Activity activity) {
            progressDialog = new ProgressDialog(OrderPreviewActivity.this);
        }
    }

    /**
     * Requests the order using the buyer ID for loading orders together with this order ID. Only
     * the first order and the first seller of a 200 response are used, and the result is always
     * 200 or 500, never null.
     */
    private class LoadOrderTask extends AsyncTask<Void, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Loading Order Deatils, please wait...");
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadOrderDetails(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((Integer) result);
        }

        protected Integer loadOrderDetails(Void... nothing) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_ORDERS_DETAILS_URL);
            JSONObject object = new JSONObject();
            try {
                object.put("buyerID", ApplicationData.INSTANCE.getIdToLoadOrders());
                object.put("orderID", orderId);

                String messageString = object.toString();
                post.setEntity(new StringEntity(messageString, "UTF8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse result = client.execute(post);
                if (result != null) {
                    String responseStr = "";
                    try {
                        responseStr = EntityUtils.toString(result.getEntity());
                        JSONObject response = new JSONObject(responseStr);
                        if (response.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            PlacedOrder[] placedOrders =
                                    gson.fromJson(response.getJSONArray("orderDetails").toString(), PlacedOrder[].class);
                            SellerDetails[] shops =
                                    gson.fromJson(response.getJSONArray("sellerDetails").toString(), SellerDetails[].class);
                            // Empty arrays throw here; the generic catch below turns that into a
                            // 500 result.
                            order = placedOrders[0];
                            sellerDetails = shops[0];
                            order.setSellerDetails(sellerDetails);
                            sellerReview = ApplicationData.INSTANCE.getSellerReview(orderId);
                            // The balance is applied only when the key is present and its value is
                            // not the text null and not empty. A value that is not a whole number
                            // throws, and the load reports 500.
                            if (response.has("previousBalance")) {
                                String previousBalance = response.getString("previousBalance");
                                if (previousBalance != null && !previousBalance.equalsIgnoreCase("null") && !previousBalance.isEmpty())
                                    OrderPreviewActivity.this.previousBalance = Integer.parseInt(previousBalance);
                            }
                            // The seller is also cached in the shared seller map under its shop
                            // email.
                            ApplicationData.INSTANCE.getSellerDetailsMap().put(OrderPreviewActivity.sellerDetails.getShopEmail(), sellerDetails);
                            return 200;
                        } else if (response.getInt("statuscode") == 500)
                            return 500;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                }
                // Reached for any status other than 200 or 500 and after a ParseException, so
                // every such outcome reports 500.
                return 500;
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Ignores results that arrive while the activity is closing. On 200 the screen is
         * populated first, so that a stored payment result replayed through onActivityResult finds
         * the order and its views ready instead of being stored again. Any other result shows a
         * toast and closes the screen.
         */
        protected void onLoadResult(Integer resultStatus) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (isFinishing() || isDestroyed())
                return;
            if (resultStatus == 200) {
                populateOrderView();
                if (paymentResult != null)
                    onActivityResult(100, RESULT_OK, paymentResult);
                paymentResult = null;
            } else {
                Toast.makeText(OrderPreviewActivity.this, "Failed To Load Details", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        public LoadOrderTask(Activity activity) {
            progressDialog = new ProgressDialog(OrderPreviewActivity.this);
        }

    }

}
