/*
 * Displays the details of one seller and lets a logged-in buyer call it or mark it as the
 * preferred shop of its category. onCreate takes the seller from ApplicationData.myCommunity when
 * the Origin extra is Community, otherwise from CurrentContext.currentSeller, then fills the text
 * views from it and wires the buttons. Each call button checks, in order, that the user is logged
 * in, that the shop is open and that CALL_PHONE is granted. Only then is the dial started and a
 * ZalvitoCallLog posted by CallLogTask on a background thread. The preference checkbox reads and
 * writes one SharedPreferences key built from the shop category, so its state survives reopening
 * the screen.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShopDetailsActivity extends AppCompatActivity {

    private TextView shopAddressText, shopTimingsText, deliveryCostText, paymentTypeText, contactNameText, shopDescText, minOrderValueText, deliveryTimeText, deliveryRadiusText, sellerTermsText;

    private ActionBar actionBar;
    ImageButton callSellerButton, callLandlineButton;
    /**
     * Seller shown on this screen, chosen once in onCreate; every click handler and setupToolbar
     * read from it.
     */
    SellerDetails seller;
    private Toolbar toolbar;
    private CheckBox prefCheckBox;
    /**
     * Opened in onCreate and written by savePreference.
     */
    private SharedPreferences prefs;

    private LoginController loginController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_details_layout);
        // Initialised before the first checkPermission call further down in this method.
        ZalvitoPermissions.init(getApplicationContext());
        prefs = getSharedPreferences(
                Constants.PREF_NAME, Context.MODE_PRIVATE);
        loginController=new LoginController(getApplicationContext());

        shopAddressText = (TextView) findViewById(R.id.shop_details_shop_address);
        shopTimingsText = (TextView) findViewById(R.id.shop_details_shop_timings);
        deliveryCostText = (TextView) findViewById(R.id.shop_details_shop_delivery_cost);
        paymentTypeText = (TextView) findViewById(R.id.shop_details_shop_payment_type);
        contactNameText = (TextView) findViewById(R.id.shop_details_contact_name);
        shopDescText = (TextView) findViewById(R.id.shop_details_shop_des);
        minOrderValueText = (TextView) findViewById(R.id.shop_details_min_order_value);
        deliveryTimeText = (TextView) findViewById(R.id.shop_details_del_time);
        deliveryRadiusText = (TextView) findViewById(R.id.shop_details_del_radius);
        callSellerButton = (ImageButton) findViewById(R.id.shop_details_call_seller);
        callLandlineButton = (ImageButton) findViewById(R.id.shop_details_call_land_num);
        sellerTermsText = (TextView) findViewById(R.id.shop_details_seller_terms);
        LinearLayout sellerTermsLayout=(LinearLayout)findViewById(R.id.seller_terms_layout);
        LinearLayout sellerDetailsLayout=(LinearLayout)findViewById(R.id.seller_details_layout);
        TextView sellerDetailsTitle=(TextView)findViewById(R.id.s_d_seller_terms_title);
        prefCheckBox = (CheckBox) findViewById(R.id.ms_shop_pref_check);

        // The Origin extra must be present: getStringExtra returns null when it is absent, and the
        // equals call then throws. Community origin also hides the seller details section and
        // retitles the terms heading.
        if(getIntent().getStringExtra("Origin").equals("Community")){
            sellerDetailsLayout.setVisibility(View.GONE);
            sellerDetailsTitle.setText("Terms");
            seller= ApplicationData.myCommunity;
        }else {
            seller = CurrentContext.currentSeller;
        }
        shopAddressText.setText(seller.getShopAddress());
        // The times are marked up as HTML and rendered through Html.fromHtml; e.g. opening 9 AM
        // and closing 9 PM show as From :9 AM To :9 PM with both times in bold.
        String timings = "From :<b>" + seller.getShopOpeningTime() + " </b> To :<b>" + seller.getShopClosingTime();
        shopTimingsText.setText(Html.fromHtml(timings));
        deliveryCostText.setText(seller.getDeliveryCost());
        contactNameText.setText(seller.getPrimaryContactName());
        shopDescText.setText(seller.getShopDesc());
        minOrderValueText.setText(seller.getShopMinOrderValue());
        deliveryTimeText.setText(seller.getShopDeliveryTime());
        deliveryRadiusText.setText(seller.getHomeDeliveryRadius());
        // The payment type is fixed text, not read from the seller.
        paymentTypeText.setText("Cash On Delivery");

        callSellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials directly instead of opening the dialer, which is why
                // CALL_PHONE is checked before the intent is started.
                Intent callSeller = new Intent(Intent.ACTION_CALL);
                String sellerMobNo = seller.getShopDeliveryNumber();
                // A ten-digit number gets a leading 0, e.g. 1234567890 is dialed as 01234567890;
                // numbers of any other length are dialed as stored.
                sellerMobNo = (sellerMobNo.length() == 10) ? "0" + sellerMobNo : sellerMobNo;
                callSeller.setData(Uri.parse("tel:" + sellerMobNo));
                // The checks run in this order: login, then open hours, then permission. Each
                // failure shows its own dialog or permission request, and no call or log is made.
                if (loginController.isUserLoggedIn()) {
                    if (seller.isShopOpened()) {
                        if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
                            startActivity(callSeller);
                            ZalvitoCallLog callLog = new ZalvitoCallLog();
                            callLog.setAppName("Zalvito B2C");
                            callLog.setSellerName(seller.getShopName());
                            callLog.setSellerEmail(seller.getShopEmail());
                            callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                            callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                            // The log records the stored delivery number, without the 0 added for
                            // dialing.
                            callLog.setMobileNumber(seller.getShopDeliveryNumber());
                            // The log is sent after the call is started, so a failing upload does
                            // not stop the call.
                            new CallLogTask().execute(callLog);
                        } else {
                            requestCallPermission();
                        }
                    } else {
                        showClosedDialog();
                    }
                } else {
                    showLoginDialog();
                }
            }
        });

        callLandlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callSeller = new Intent(Intent.ACTION_CALL);
                // The landline number is dialed exactly as stored, with no leading 0 added; the
                // rest of the flow matches the mobile button.
                callSeller.setData(Uri.parse("tel:" + seller.getShopLandLineNumber()));
                if (loginController.isUserLoggedIn()) {
                    if (seller.isShopOpened()) {
                        if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
                            startActivity(callSeller);
                            ZalvitoCallLog callLog = new ZalvitoCallLog();
                            callLog.setAppName("Zalvito B2C");
                            callLog.setSellerName(seller.getShopName());
                            callLog.setSellerEmail(seller.getShopEmail());
                            callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                            callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                            callLog.setMobileNumber(seller.getShopLandLineNumber());
                            new CallLogTask().execute(callLog);
                        } else {
                            requestCallPermission();
                        }
                    } else {
                        showClosedDialog();
                    }
                } else {
                    showLoginDialog();
                }
            }
        });

        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // The preferred shop for a category is stored as the shop's email under category +
        // _PREF_SHOP. An empty string, including the default when the key is absent, means no
        // preferred shop. The box is ticked only when this shop is the preferred one.
        String shopMail = preferences.getString(seller.getShopCategory()
                + Constants._PREF_SHOP, "");
        // Comparing against the stored email ticks the box only for the shop saved as preferred
        // for this category.
        if (shopMail.equals(seller.getShopEmail())) {
            prefCheckBox.setChecked(true);
        } else {
            prefCheckBox.setChecked(false);
        }
        // A click listener rather than a checked-change listener, so the setChecked calls above do
        // not trigger a save.
        prefCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreference();
            }
        });
        // Empty seller terms hide the whole terms section; otherwise the terms text is shown.
        if(seller.getSellerTerms().isEmpty()){
            sellerTermsLayout.setVisibility(View.GONE);
        }else {
            sellerTermsText.setText(seller.getSellerTerms());
        }
        setupToolbar();

        // Asks for the call permission as the screen opens, so once it is granted a later tap on a
        // call button can dial without a prompt.
        if(!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)){
            requestCallPermission();
        }

    }

    /**
     * Offers a login through CheckForUserActivity, started for a result with request code 111 and
     * the extras loginRequired true and origin Shopping; Cancel only dismisses the dialog.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Login required?");
        builder.setMessage("Please Login to make calls");
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent(ShopDetailsActivity.this,CheckForUserActivity.class);
                intent.putExtra("loginRequired",true);
                intent.putExtra("origin","Shopping");
                startActivityForResult(intent,111);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();

    }

    /**
     * When Android says a rationale should be shown, an OK/Cancel dialog explains the need first,
     * and only OK triggers the request; Cancel does nothing. Otherwise the request is made
     * straight away. Either way the outcome goes to permissionCallback.
     */
    private void requestCallPermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ZalvitoPermissions.askForPermission(ShopDetailsActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
        }
    }
    /**
     * Both outcomes are ignored here, so a grant does not itself place a call; the user taps the
     * call button again.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };


    /**
     * Uploads one call log record; the request and the reading of its response run off the main
     * thread.
     */
    class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {
        @Override
        protected Object doInBackground(ZalvitoCallLog... params) {
            return sendCallLog(params);
        }

        /**
         * Only the first argument is sent. Returns the Integer 200 when the response statuscode is
         * 200, the response's error string when it is 500, and null for any other statuscode, a
         * null response or any exception. The finally block shuts the connection manager down on
         * every path.
         */
        protected Object sendCallLog(ZalvitoCallLog... params) {
            ZalvitoCallLog log = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appName", log.getAppName());
                jsonObject.put("sellerEmail", log.getSellerEmail());
                jsonObject.put("sellerName", log.getSellerName());
                jsonObject.put("buyerEmail", log.getBuyerEmail());
                jsonObject.put("buyerName", log.getBuyerName());
                jsonObject.put("mobileNumber", log.getMobileNumber());

                String json = jsonObject.toString();
                StringEntity stringEntity = new StringEntity(json, "UTF8");
                request.setEntity(stringEntity);
                request.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(request);

                if (response != null) {
                    try {
                        String responseString = EntityUtils.toString(response.getEntity());
                        JSONObject responseObj = new JSONObject(responseString);
                        if (responseObj.getInt("statuscode") == 200) {
                            return 200;
                        } else if (responseObj.getInt("statuscode") == 500) {
                            return responseObj.getString("error");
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
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

    }

    /**
     * Builds and shows a two-button dialog; either listener may do nothing, as the Cancel listener
     * in requestCallPermission does.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        AlertDialog confImageDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK",
                        positiveListener)
                .setNegativeButton("Cancel",
                        negativeListener).create();
        confImageDialog.show();
    }

    private void showClosedDialog() {
        // show() runs before setContentView because ProgressDialog builds its own layout when
        // first shown, which would replace a content view set earlier; the custom layout then
        // takes over the dialog window.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        dialog.setContentView(R.layout.shop_closed_dialog_view);
        Button okButton = (Button) dialog.findViewById(R.id.shop_closed_ok_btn);
        TextView shopClosedText = (TextView) dialog.findViewById(R.id.shop_closed_text);
        shopClosedText.setText("Please Call During Working Hours.");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //setting up tool bar...
    private void setupToolbar() {
        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.place_order_toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden, and the shop name and promo text go into the toolbar's own
        // text views instead; this is done only when an action bar is available.
        actionBar = getSupportActionBar();
        //Action Bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            actionBar.setDisplayShowTitleEnabled(false);
            TextView shopName = (TextView) toolbar.findViewById(R.id.action_bar_shop_name);
            shopName.setText(seller.getShopName());
            TextView promoView = (TextView) toolbar.findViewById(R.id.action_bar_shop_promo);
            promoView.setText(seller.getShopPromoDesc());
        }
    }

    /**
     * Unchecking stores an empty string instead of removing the key, which the reader in onCreate
     * treats the same as absent. The key is built from the shop's own category, as in onCreate.
     */
    private void savePreference() {
        SharedPreferences.Editor editor = prefs.edit();
        // The click has already toggled the box, so isChecked gives the new state. Unchecked
        // clears the category's preferred shop. Checked stores this shop's email, replacing any
        // other shop of the same category.
        if (!prefCheckBox.isChecked()) {
            editor.putString(seller.getShopCategory()
                    + Constants._PREF_SHOP, "");
            editor.apply();
        } else {
            editor.putString(seller.getShopCategory()
                    + Constants._PREF_SHOP, seller.getShopEmail());
            editor.apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
