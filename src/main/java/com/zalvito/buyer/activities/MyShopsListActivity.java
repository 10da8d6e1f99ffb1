/*
 * Lists the shops for the current category, narrowed by distance from the shopping screen's saved
 * position, and lets a buyer call, chat with, pay, mark as preferred or order from each one.
 * onCreate copies the category's shops into allSellers, filterSellersByRange picks a subset into
 * displayedSellers, and refreshList rebuilds the static filteredSellersMap (keyed by shop email)
 * and a fresh adapter over it. Row actions look shops up again in that map by email, so it must be
 * rebuilt after every change to displayedSellers. A successful order comes back through
 * onActivityResult, which passes RESULT_OK on and closes this screen.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyShopsListActivity extends AppCompatActivity
{
    /**
     * Static, so it outlives this activity and is shared by every instance; refreshList clears and
     * refills it from displayedSellers. Because it is keyed by shop email, two shops with the same
     * email collapse to the last one put, and a lookup for an email not on screen returns null.
     */
    public static HashMap<String, SellerDetails> filteredSellersMap = new HashMap<>();
    /**
     * These are the only request codes matched in onActivityResult. The login screens started with
     * 111 and 999 are not matched there, so their results do nothing here.
     */
    private static final int PLACE_Order_REQ_CODE = 14;
    private static final int CHAT_REQ_CODE = 15;
    private Location currentLocation;
    private ListView sellersListView;
    private Context appContext;
    private SellerListAdapter adapter;
    private SharedPreferences preferences;
    private LoginController loginController;

    /**
     * Both callbacks are empty, so the outcome of a permission request changes nothing on screen.
     * callShop checks the permission again on each tap.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };


    // Availability ranges
    private enum ShopRange
    {
        /**
         * Declared in the same order as the entries of showRangeDialog, whose indices 0 to 6 map
         * one-to-one onto these values. filterSellersByRange turns each value into a kilometre
         * limit.
         */
        IN_500_M,
        IN_2_KM,
        IN_5_KM,
        IN_10_KM,
        IN_20_KM,
        IN_50_KM,
        ANYWHERE
    }

    /**
     * allSellers holds every shop of the category and is never narrowed. displayedSellers is the
     * subset for selectedRange and is refilled from allSellers on each range change.
     */
    private ArrayList<SellerDetails> displayedSellers = new ArrayList<>();
    private ArrayList<SellerDetails> allSellers = new ArrayList<>();
    private ShopRange selectedRange = ShopRange.ANYWHERE;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shops_list_layout);
        // Initialised with the application context before any permission check or request in this
        // activity.
        ZalvitoPermissions.init(getApplicationContext());
         loginController = new LoginController(getApplicationContext());

        appContext = getApplicationContext();
        sellersListView = findViewById(R.id.ms_sellers_list);

        preferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Position is copied once from the point the shopping screen loaded these shops for, so
        // later location changes are not seen while this screen is open.
        currentLocation = new Location(LocationManager.GPS_PROVIDER);
        currentLocation.setLatitude(ShoppingActivity.CURRENT_LATITUDE);
        currentLocation.setLongitude(ShoppingActivity.CURRENT_LONGITUDE);

        appContext = getApplicationContext();

        // Lists and range are reset so that a re-created activity starts from the full category at
        // ANYWHERE.
        displayedSellers.clear();
        allSellers.clear();
        selectedRange = ShopRange.ANYWHERE;

        // Shops come from an in-memory map keyed by category. A missing key or an empty list calls
        // finish(), which only schedules closing. The rest of onCreate still runs, and refreshList
        // then shows an empty list with its toast.
        if(ApplicationData.INSTANCE.getAvailableShopsByLocation().containsKey(ApplicationData.current_category))
        {
            allSellers.addAll(ApplicationData.INSTANCE.getAvailableShopsByLocation().get(ApplicationData.current_category));
            if(allSellers.size()==0)
            {
                finish();
            }
            // With ANYWHERE this copies allSellers unchanged, including shops without coordinates.
            displayedSellers.addAll(filterSellersByRange(selectedRange));
        }
        else
        {
            finish();
        }

        refreshList();
        setActionBarView();
        // Asks for the call permission up front, so a later tap on a call button can place the
        // call straight away.
        if(!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)){
            requestCallPermission();
        }
    }

    private void requestCallPermission() {
        // When a rationale is due, a confirm dialog explains the need first and its OK asks again,
        // while Cancel does nothing. Otherwise the permission is asked for directly.
        if(ZalvitoPermissions.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)){
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ZalvitoPermissions.askForPermission(MyShopsListActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

        }else{
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
        }
    }

    /**
     * Generic OK/Cancel dialog. Each listener runs for its own button, and the dialog then closes
     * on its own.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", positiveButtonOnClickListener)
                .setNegativeButton("Cancel", negativeButtonOnClickListener)
                .create();
        alertDialog.show();

    }

    /**
     *     Shows the no-internet layout when the network is unavailable on resume, and hides it otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout noInternetContainer = (RelativeLayout) findViewById(R.id.no_internet_layout);
        if(!NextWorkUtils.INSTANCE.isNetworkAvailable(this)){
            noInternetContainer.setVisibility(View.VISIBLE);
        } else {
            noInternetContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The title is blanked and the home button shows a custom back arrow. onOptionsItemSelected
     * maps a tap on that arrow to onBackPressed.
     */
    public void setActionBarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful order passes RESULT_OK up to this screen's caller and closes the list, so
        // the buyer returns past it. Any other result code leaves the list open.
        if(requestCode==PLACE_Order_REQ_CODE)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if(requestCode==CHAT_REQ_CODE)
        {
            if(resultCode==RESULT_OK)
            {
                // Reached after a guest sign-up started from a row's chat button. The chat opens
                // for the shop whose email the returned intent carries, looked up in
                // filteredSellersMap as rebuilt by the last refreshList.
                String shopEmail = data.getStringExtra("shopEmail");
                openChat(filteredSellersMap.get(shopEmail));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_shop_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Unlisted items return false and are left to
        // the default handling.
        switch (item.getItemId()) {
            case R.id.my_shops_menu_item_filter:
                showRangeDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    /**
     * type is placed in the message, as "calls" or "payments". Login opens the user check screen
     * with request code 111, which onActivityResult does not match, so nothing is retried here
     * after it returns.
     */
    private void showLoginRequiredDialog(String type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyShopsListActivity.this);

        builder.setTitle("Login required?");
        builder.setMessage("Please Login to make " + type);
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MyShopsListActivity.this, CheckForUserActivity.class);
                intent.putExtra("loginRequired",true);
                intent.putExtra("origin", "Shopping");
                startActivityForResult(intent,
                        111);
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


    private void showRangeDialog()
    {
        // Indices 0 to 6 map in order onto ShopRange. Index 7, Cancel, dismisses the dialog but
        // keeps selectedRange. Because the refiltering below runs after the switch for every
        // index, Cancel still rebuilds the list for the current range.
        CharSequence options[] = {"Near Me(Within 500mts)",
                "Within 2Km",
                "Within 5Km",
                "Within 10Km",
                "Within 20Km",
                "Within City (50Km)",
                "Anywhere",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MyShopsListActivity.this);
        builder.setTitle("Shops Range from Home");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        selectedRange = ShopRange.IN_500_M;
                        break;
                    case 1:
                        selectedRange = ShopRange.IN_2_KM;
                        break;
                    case 2:
                        selectedRange = ShopRange.IN_5_KM;
                        break;
                    case 3:
                        selectedRange = ShopRange.IN_10_KM;
                        break;
                    case 4:
                        selectedRange = ShopRange.IN_20_KM;
                        break;
                    case 5:
                        selectedRange = ShopRange.IN_50_KM;
                        break;
                    case 6:
                        selectedRange = ShopRange.ANYWHERE;
                        break;
                    case 7:
                        dialog.dismiss();
                        break;
                }

                // Refilters from the full category list rather than from what is shown, so
                // widening the range brings back shops hidden by a narrower one.
                displayedSellers.clear();
                displayedSellers.addAll(filterSellersByRange(selectedRange));
                refreshList();
            }
        });

        builder.show();
    }



    private ArrayList<SellerDetails> filterSellersByRange(ShopRange range)
    {
        ArrayList<SellerDetails> filteredList = new ArrayList<>();
        // Upper bound in kilometres for a shop to be kept. Every case below except ANYWHERE sets
        // it, and ANYWHERE returns a copy of all shops without measuring.
        double minDistanceInKM = 0;

        switch (range)
        {
            case IN_500_M:
                minDistanceInKM = 0.5;
                break;
            case IN_2_KM:
                minDistanceInKM = 2;
                break;
            case IN_5_KM:
                minDistanceInKM = 5;
                break;
            case IN_10_KM:
                minDistanceInKM = 10;
                break;
            case IN_20_KM:
                minDistanceInKM = 20;
                break;
            case IN_50_KM:
                minDistanceInKM = 50;
                break;
            case ANYWHERE:
                filteredList.addAll(allSellers);
                return filteredList;

        }

        for(SellerDetails sellerDetails : allSellers)
        {
            // A shop with latitude or longitude exactly 0 is left out of every limited range,
            // though ANYWHERE still lists it.
            if(sellerDetails.getShopLatitude()!=0 && sellerDetails.getShopLongitude()!=0)
            {
                Location sellerLocation = new Location(LocationManager.GPS_PROVIDER);
                sellerLocation.setLatitude(sellerDetails.getShopLatitude());
                sellerLocation.setLongitude(sellerDetails.getShopLongitude());

                //Distance in KM = Distance in meters / 1000
                float distanceInKM = sellerLocation.distanceTo(currentLocation) / 1000;

                // The bound is inclusive. For example, a shop 1500 m away gives 1.5 km, so it is
                // kept for IN_2_KM (1.5 ≤ 2) and dropped for IN_500_M (1.5 > 0.5).
                if(distanceInKM<=minDistanceInKM)
                {
                    filteredList.add(sellerDetails);
                }
            }
        }

        return filteredList;
    }




    /**
     * Does nothing for an email not in filteredSellersMap. Otherwise it builds an ACTION_CALL
     * intent, then checks login, opening status and the call permission in that order. Only when
     * all three pass is the call started and a call log posted. A closed shop shows the closed
     * dialog, a missing permission is asked for again, and a logged-out buyer gets the login
     * dialog.
     */
    private void callShop(String shopEmail)
    {
        if(filteredSellersMap.get(shopEmail)!=null)
        {
            SellerDetails shop = filteredSellersMap.get(shopEmail);

            Intent intent = new Intent(Intent.ACTION_CALL);


            String deliveryContact = shop.getShopDeliveryNumber();
            // A 10-digit number gets a leading 0, giving 11 digits; numbers of any other length
            // are dialled as stored. The call log below records the stored number, not the dialled
            // one.
            if(deliveryContact.length()==10)
            {
                deliveryContact = "0"+deliveryContact;
            }

            intent.setData(Uri.parse("tel:" + deliveryContact));

            if(loginController.isUserLoggedIn()) {
                if(shop.isShopOpened()) {
                    if(ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)){
                        // The log is posted right after the call intent starts, whatever the
                        // call's outcome. CallLogTask keeps the network request off the UI thread.
                        startActivity(intent);
                        // creating the call log object to send to the server
                        ZalvitoCallLog callLog = new ZalvitoCallLog();
                        callLog.setAppName("Zalvito B2C");
                        callLog.setSellerName(shop.getShopName());
                        callLog.setSellerEmail(shop.getShopEmail());
                        callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                        callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                        callLog.setMobileNumber(shop.getShopDeliveryNumber());

                        // saving the call log on the server
                        new CallLogTask().execute(callLog);
                    }else{
                        requestCallPermission();
                    }
                } else
                {
                    showShopClosedDialog();
                }
            } else
            {
                showLoginRequiredDialog("calls");
            }
        }
    }

    private void showShopClosedDialog()
    {
        final ProgressDialog dialog = new ProgressDialog(MyShopsListActivity.this);
        // show() runs before setContentView, so the custom closed-shop layout replaces the
        // dialog's own content rather than being replaced by it.
        dialog.show();
        dialog.setContentView(R.layout.shop_closed_dialog_view);
        final Button closedDiallogOKBTN = (Button) dialog.findViewById(R.id.shop_closed_ok_btn);
        TextView dialogText = (TextView) dialog.findViewById(R.id.shop_closed_text);
        dialogText.setText("Please Call During Working Hours.");

        closedDiallogOKBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    protected void proceedToPlaceOrder(String shopEmail)
    {
        // The chosen shop reaches the order screen only through the shared
        // ApplicationData.current_seller. The repeat flag is cleared so the order is treated as
        // new.
        ApplicationData.current_seller = filteredSellersMap.get(shopEmail);

        OrdersListActivity.isRepeatingOrder = false;
        startActivityForResult(new Intent(getApplicationContext(), PlaceOrderActivity.class), PLACE_Order_REQ_CODE);
    }


    /**
     * Keeps at most one preferred shop per category in shared preferences, under the category name
     * joined with Constants._PREF_SHOP. A checked shop is cleared by overwriting the stored email
     * with an empty string. Otherwise its email is stored and it becomes the only flagged shop.
     * The email must be present in filteredSellersMap, since the result is used without a check.
     */
    private void togglePreferred(String shopEmail)
    {
        SharedPreferences.Editor editor = preferences.edit();

        SellerDetails sellerDetails = filteredSellersMap.get(shopEmail);

        if(sellerDetails.isPreferred())
        {
            editor.putString(ApplicationData.current_category + Constants._PREF_SHOP,"");
            editor.apply();

            // unset this seller as preferred in filteredSellersMap
            clearPreferred(sellerDetails.getShopEmail());
        } else
        {
            editor.putString(ApplicationData.current_category + Constants._PREF_SHOP , sellerDetails.getShopEmail());
            editor.apply();

            // set only this seller as preferred among all shops of the category
            setOnlyPreferred(sellerDetails.getShopEmail());
        }
        // Redraws the rows so each checkbox reads the new flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every shop of the category, then sets it on the matching one. This
     * leaves at most one flag set, whatever range is shown.
     */
    private void setOnlyPreferred(String shopEmail)
    {
        for(SellerDetails details : allSellers)
        {
            details.setPreferred(false);

            if(details.getShopEmail().equals(shopEmail))
            {
                details.setPreferred(true);
            }
        }
    }

    /**
     * Clears only the shop whose email matches. The map values are the same objects held in
     * allSellers, so the cleared flag is seen through both.
     */
    private void clearPreferred(String shopEmail)
    {
        for(SellerDetails details : filteredSellersMap.values())
        {
            if(details.getShopEmail().equals(shopEmail))
            {
                filteredSellersMap.get(shopEmail).setPreferred(false);
            }
        }
    }


    /**
     * Rebuilds filteredSellersMap and a new adapter from displayedSellers. On an empty range the
     * toast is shown and the list is still rebuilt, leaving it empty. Rows follow the map's
     * iteration order, not the order of displayedSellers.
     */
    private void refreshList()
    {
        if(displayedSellers.size()==0)
        {
            Toast.makeText(appContext, "Sellers are not available in this range", Toast.LENGTH_LONG).show();
        }

        filteredSellersMap.clear();
        for(SellerDetails details : displayedSellers)
        {
            filteredSellersMap.put(details.getShopEmail(), details);
        }
        adapter = new SellerListAdapter(MyShopsListActivity.this, filteredSellersMap.values());
        sellersListView.setAdapter(adapter);
    }



    /**
     * Copies the given shops into its own list when built, so it keeps the same rows until
     * refreshList makes a new adapter. Flags and row actions are still read through
     * filteredSellersMap by email.
     */
    private class SellerListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<SellerDetails> sellers = new ArrayList<>();
        private Activity activity;

        private SellerListAdapter(Activity activity, Collection<SellerDetails> list)
        {
            this.activity = activity;
            sellers.addAll(list);
        }

        @Override
        public int getCount() {
            return sellers.size();
        }

        @Override
        public Object getItem(int position) {
            return sellers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a ViewHolder is made once per inflated row and kept in its tag.
            // Every text, visibility and listener below is set again on each call, because a
            // recycled row still carries the previous shop's values.
            if(convertView == null) {
                if(inflater==null) {
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.my_shops_list_item, null);

                holder = new ViewHolder();

                holder.shopName = (MarqueeTextView) convertView.findViewById(R.id.ms_shop_name);
                holder.shopDesc = (MarqueeTextView) convertView.findViewById(R.id.ms_shop_desc);
                    holder.minOrderValue = (MarqueeTextView) convertView.findViewById(R.id.ms_shop_min_order_value);
                holder.preferredCheck = (CheckBox) convertView.findViewById(R.id.ms_shop_pref_check);
                holder.openClosedStatus = (TextView) convertView.findViewById(R.id.ms_shop_open_closed);
                holder.promoDesc = (MarqueeTextView) convertView.findViewById(R.id.ms_shop_promo_desc);
                holder.deliveryCost = (MarqueeTextView) convertView.findViewById(R.id.ms_shop_delivery_cost);
                holder.callButton = (AppCompatImageButton) convertView.findViewById(R.id.ms_call_shop_del);
                holder.rating = (TextView)convertView.findViewById(R.id.ms_shop_rating);
                holder.digitalPaymentIcon = (ImageView) convertView.findViewById(R.id.ms_pay_to_seller);

                holder.profilePic = (ImageView) convertView.findViewById(R.id.shop_profile_pic_image);
                holder.chatButton = (AppCompatImageView) convertView.findViewById(R.id.ms_shop_chat);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final SellerDetails details = sellers.get(position);

            holder.shopName.setText(details.getShopName());
            holder.shopDesc.setText(details.getShopDesc());
            // Reads the flag through the map by email, so the checkbox shows the same object that
            // togglePreferred changes.
            holder.preferredCheck.setChecked(filteredSellersMap.get(details.getShopEmail()).isPreferred());
            holder.promoDesc.setText(details.getShopPromoDesc());
            // Community shops hide the order minimum, the delivery cost and the preferred
            // checkbox. The else branch must restore all three, since a recycled row may come from
            // a Community shop.
            if(details.getShopCategory().equalsIgnoreCase("Community"))
            {
                holder.minOrderValue.setVisibility(View.GONE);
                holder.deliveryCost.setVisibility(View.GONE);
                holder.preferredCheck.setVisibility(View.GONE);
            }
            else
            {
                holder.minOrderValue.setText("Minimum Order : \u20b9 " + details.getShopMinOrderValue());
                holder.deliveryCost.setText(Html.fromHtml("Delivery : <b> " + details.getDeliveryCost() + "</b>"));
                holder.minOrderValue.setVisibility(View.VISIBLE);
                holder.deliveryCost.setVisibility(View.VISIBLE);
                holder.preferredCheck.setVisibility(View.VISIBLE);
            }

            holder.preferredCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePreferred(details.getShopEmail());
                }
            });


            if(details.isShopOpened())
            {
                holder.openClosedStatus.setText("Open");
                holder.openClosedStatus.setBackgroundResource(R.drawable.badge_green);
            }
            else
            {
                holder.openClosedStatus.setText("Closed");
                holder.openClosedStatus.setBackgroundResource(R.drawable.badge_red);
            }

            // "#.0" always prints exactly one decimal and drops a leading zero, so 4 becomes "4.0"
            // and 0.5 becomes ".5".
            DecimalFormat format = new DecimalFormat("#.0");
            holder.rating.setText(format.format(Float.valueOf(details.getRating())));

            holder.callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // A logged-out buyer is sent to the user check screen with request code 999,
                    // which onActivityResult does not match. A logged-in buyer goes to callShop,
                    // which checks login again.
                    if(loginController.isUserLoggedIn()){
                        callShop(details.getShopEmail());
                    }else{
                        Intent intent = new Intent(MyShopsListActivity.this,CheckForUserActivity.class);
                        intent.putExtra("loginRequired",true);
                        intent.putExtra("origin", "Shopping");
                        startActivityForResult(intent,999);
                    }


                }
            });

            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out buyer signs up as a guest, with the shop's email passed along.
                    // On RESULT_OK, onActivityResult reopens the chat for that shop.
                    if(loginController.isUserLoggedIn()){
                        openChat(details);
                    }else{
                        Intent intent = new Intent(MyShopsListActivity.this,GuestUserSignUpActivity.class);
                        intent.putExtra("loginRequired", true);
                        intent.putExtra("shopEmail", details.getShopEmail());
                        startActivityForResult(intent, CHAT_REQ_CODE);
                    }
                }
            });
            // Tapping anywhere else on the row starts an order with this shop.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    proceedToPlaceOrder(details.getShopEmail());
                }
            });


            if(details.isDigitalPaymentEnabled())
            {
                holder.digitalPaymentIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.digitalPaymentIcon.setVisibility(View.GONE);
            }

            holder.digitalPaymentIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Opens the payment screen for a payment not tied to an order: order id and
                    // order amount are "NA" and the amount to collect is "0". The shop's client id
                    // and secret come from getPgKeys. A hidden icon receives no taps, so this only
                    // runs for shops with digital payment.
                    if(loginController.isUserLoggedIn()) {
                        Intent intent = new Intent(getApplicationContext(), PaymentRequestActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.SellerKeys.SELLER_EMAIL, details.getShopEmail());
                        bundle.putString("origin", "Shop");
                        bundle.putString("orderId", "NA");
                        bundle.putString("amountToCollect", "0");
                        bundle.putString("orderAmount", "NA");
                        bundle.putString("sellerName", details.getPrimaryContactName());
                        bundle.putString("shopName", details.getShopName());
                        bundle.putString("CLIENT_ID", details.getPgKeys().getClientId());
                        bundle.putString("CLIENT_SECRET", details.getPgKeys().getClientSecret());

                        intent.putExtra("paymentData", bundle);
                        startActivity(intent);

                    } else
                    {
                        showLoginRequiredDialog("payments");
                    }
                }
            });


            // An empty URL hides the image. Otherwise Glide loads it at 96×96 pixels without
            // transforming it and caches both the source and the result on disk.
            if(details.getProfilePicUrl().isEmpty())
            {
                holder.profilePic.setVisibility(View.GONE);
            }
            else
            {
                holder.profilePic.setVisibility(View.VISIBLE);

                RequestOptions myOptions = new RequestOptions()
                        .override(96, 96)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(getApplicationContext())
                        .load(details.getProfilePicUrl())
                        .apply(myOptions)
                        .into(holder.profilePic);

            }

            return convertView;
        }

        class ViewHolder
        {
            MarqueeTextView shopName;
            MarqueeTextView shopDesc;
            MarqueeTextView minOrderValue;
            TextView rating;
            MarqueeTextView deliveryCost;
            CheckBox preferredCheck;
            TextView openClosedStatus;
            MarqueeTextView promoDesc;
            AppCompatImageButton callButton;
            ImageView digitalPaymentIcon;
            ImageView profilePic;
            AppCompatImageView chatButton;
        }

    }

    /**
     * Starts a chat with thread id "0" and the shop's name and email. It is reached both from a
     * row's chat button and from onActivityResult after a guest sign-up.
     */
    private void openChat (SellerDetails details){
        Intent intent = new Intent(getApplicationContext(), ChatWindowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("threadID", "0");
        bundle.putString("threadName", details.getShopName());
        bundle.putString("origin", "Shopping");
        bundle.putString("ShopEmail", details.getShopEmail());
        bundle.putString("ShopName", details.getShopName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class CallLogTask extends AsyncTask<ZalvitoCallLog,Void,Object>{
        /*
         *    Background task that posts call log details to the server,
         *    so that the UI is not blocked.
         *    Returns 200 on success, the error message on a server error,
         *    null otherwise.
         */

        @Override
        protected Object doInBackground(ZalvitoCallLog... objects) {
            return postCallLog(objects);
        }

        protected Object postCallLog(ZalvitoCallLog... callLogs){

            // Only the first log passed is used. Any exception, a null response or a status other
            // than 200 or 500 falls through to the final null return. The finally block shuts the
            // connection manager down on every path, including the early returns.
            ZalvitoCallLog callLog = callLogs[0];
            //creating http client object and post request object for saving the call log on the server
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            //creating JSONObject for adding call log details
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("appName",callLog.getAppName());
                messageJson.put("sellerEmail",callLog.getSellerEmail());
                messageJson.put("sellerName", callLog.getSellerName());
                messageJson.put("buyerEmail",callLog.getBuyerEmail());
                messageJson.put("buyerName", callLog.getBuyerName());
                messageJson.put("mobileNumber", callLog.getMobileNumber());

                //converting json object to string format
                String json = messageJson.toString();
                //attaching created json object to request object
                StringEntity se = new StringEntity(json,"UTF8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                //send the request
                HttpResponse response = httpClient.execute(httpPost);
                //if response is not null, process the response object
                if (response!=null){
                    try {
                        //converting response to string format
                        String responseBody = EntityUtils.toString(response.getEntity());
                        //parsing response as json object
                        JSONObject responseJson = new JSONObject(responseBody);
                        // The reply must be JSON with an integer "statuscode". 200 returns the
                        // Integer 200, and 500 returns the server's "error" string.
                        if(responseJson.getInt("statuscode")==200){
                           return 200;
                        }else if(responseJson.getInt("statuscode")==500){
                            return responseJson.getString("error");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e){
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
}
