/*
 * Shows the sellers in the services category near a chosen location, newest first, lets the user
 * search them by shop name and call a shop, and logs each call to a server. onCreate picks
 * coordinates from the saved home location, then from the last known location, and otherwise opens
 * a location picker and resumes in onActivityResult. loadServices either reuses the shop map
 * cached in ApplicationData or runs LoadShopsTask, which fetches all nearby shops, groups them by
 * category and stores them there. populateFromCache then copies the services list into the static
 * sellers list and refreshList builds a new ServicesAdapter over it. Calling requires a login, an
 * open shop and the CALL_PHONE permission, and each missing condition leads to its own dialog.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.Category;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implements OnQueryTextListener so the toolbar SearchView set up in onCreateOptionsMenu can pass
 * each change of search text to the adapter's filter.
 */
public class ServicesViewActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {


    /**
     * Request code for the login screen started by showLoginDialog; onActivityResult matches it to
     * show the confirmation toast.
     */
    private static int LOGIN_REQUEST_CODE = 124;
    private ListView listView;
    /**
     * Static, so one list is shared by every instance of this activity and outlives it;
     * populateFromCache clears it before each refill from the cache.
     */
    private static ArrayList<SellerDetails> sellers = new ArrayList<>();
    /**
     * Null until refreshList first runs, which is why onQueryTextChange and the refresh menu item
     * check it before use.
     */
    private ServicesAdapter adapter;
    private LoginController loginController;
    /**
     * Set in onCreate or onActivityResult from stored or picked coordinates; being public static,
     * the values keep their last assignment across activity instances.
     */
    public static double CURRENT_LATITUDE;
    public static double CURRENT_LONGITUDE;

    /**
     * Passed to every permission request in this class; both methods are empty, so a grant or
     * refusal triggers nothing here and the next press of a call button checks the permission
     * again.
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
     * Points at the progress dialog of the most recent LoadShopsTask so onDestroy can dismiss it
     * if it is still showing.
     */
    private ProgressDialog shownDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_layout);
        // Initialised before the checkPermission call at the end of onCreate and before any call
        // button can be pressed.
        ZalvitoPermissions.init(getApplicationContext());
        loginController = new LoginController(getApplicationContext());
        listView = (ListView) findViewById(R.id.services_list_view);

        // Home coordinates win only when a home location is stored and the shopping location is
        // exactly "Home"; otherwise the last known location is used; with neither, the user must
        // pick one. Home coordinates are stored as strings and parsed with Double.valueOf.
        if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
            CURRENT_LATITUDE = Double.valueOf(loginController.getHomeLatitude());
            CURRENT_LONGITUDE = Double.valueOf(loginController.getHomeLongitude());
            loadServices();

        } else if (loginController.isLastKnownLocationAvailable()) {
            CURRENT_LATITUDE = loginController.getLastKnownLocationLat();
            CURRENT_LONGITUDE = loginController.getLastKnownLocationLon();
            loadServices();
        } else {
            // With no coordinates known, the picker is opened for a result; request code 8 returns
            // through onActivityResult, which saves the choice and only then calls loadServices.
            Intent intent = new Intent(ServicesViewActivity.this, SearchDeliveryLocation.class);
            intent.putExtra("origin", "AdsScreen");
            intent.putExtra("IsResultRequired", true);
            startActivityForResult(intent, 8);
        }
        // Runs in all three branches, so the toolbar is in place even while the picker is open.
        setActionBarView();
        // Asked once at start-up so the call buttons usually find the permission already granted.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            requestCallPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still visible before the activity goes away keeps its window
        // from outliving the activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Any non-empty cached shop map is used as it stands, even if it was built for other
     * coordinates; only an empty map triggers a network fetch. The refresh menu item skips this
     * check and always fetches.
     */
    private void loadServices() {

        if (ApplicationData.INSTANCE.getAvailableShopsByLocation().size() > 0) {
            populateFromCache();
        } else {
            new LoadShopsTask(ServicesViewActivity.this).execute();
        }
    }

    /**
     * When the services key is missing or maps to an empty list, the activity finishes instead of
     * showing an empty screen.
     */
    private void populateFromCache() {
        if (ApplicationData.INSTANCE.getAvailableShopsByLocation().containsKey(Constants.CATEGORY_SERVICES)) {
            sellers.clear();
            sellers.addAll(ApplicationData.INSTANCE.getAvailableShopsByLocation().get(Constants.CATEGORY_SERVICES));
            if (sellers.size() == 0)
                finish();
            else
                refreshList();
        } else {
            finish();
        }
    }

    /**
     * If the system says a rationale should be shown, a confirm dialog explains the need and asks
     * again only on OK, while Cancel does nothing; otherwise the system prompt appears directly.
     */
    private void requestCallPermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions.askForPermission(ServicesViewActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
        }
    }

    /**
     * Builds and shows a two-button dialog; either listener may do nothing, as the cancel listener
     * in requestCallPermission does.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Null becomes an empty string, which SellerFilter treats as a request to show all
        // sellers.
        if (TextUtils.isEmpty(newText)) {
            newText = "";
        }
        if (adapter != null) {
            // The filter runs asynchronously, and its results reach the list through
            // SellerFilter.publishResults.
            adapter.getFilter().filter(newText);
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.services_menu, menu);

        // The action view of the search item is the SearchView whose text changes reach
        // onQueryTextChange.
        MenuItem searchMenuItem = menu.findItem(R.id.services_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);

        searchView.setIconified(true);// set initially icon based search otherwise we will get allways search text box
        // The SearchView's inner text field and close icon are looked up by their support-library
        // ids so both can be recoloured white.
        SearchView.SearchAutoComplete editTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        ImageView icon = (ImageView) searchView.findViewById(R.id.search_close_btn);// to make text and search icon color white
        icon.setColorFilter(Color.WHITE);
        editTextView.setTextColor(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Refresh blanks the visible rows at once, then LoadShopsTask replaces the cache and
            // rebuilds the list only if the fetch returns 200.
            case R.id.menu_item_refresh:
                if (adapter != null) {
                    adapter.getDisplayedSellers().clear();
                    adapter.notifyDataSetChanged();
                }
                new LoadShopsTask(ServicesViewActivity.this).execute();
                break;
            default:
                return false;

        }
        // Reached only from the refresh case, which returns false even though it handled the item.
        return false;
    }

    /**
     * Makes the layout's Toolbar the action bar, with a custom back arrow and an empty title.
     */
    public void setActionBarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);// Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);// Setting toolbar as the ActionBar with setSupportActionBar() call

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    /**
     * Sorts the shared sellers list in place and then builds a new adapter over it, so each
     * rebuild starts from the full unfiltered list.
     */
    public void refreshList() {

        Collections.sort(sellers, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCreatedDate((SellerDetails) lhs, (SellerDetails) rhs);
            }

            public int compareByCreatedDate(SellerDetails sellerDetails1, SellerDetails sellerDetails2) {
                // Arguments are swapped to get newest first: for A created before B, compare(A, B)
                // returns B compared to A, which is positive, so B sorts ahead of A under the
                // created-date type's natural ordering.
                return sellerDetails2.getCreatedDate().compareTo(sellerDetails1.getCreatedDate());
            }
        });

        adapter = new ServicesAdapter(ServicesViewActivity.this, sellers);
        listView.setAdapter(adapter);
    }

    /**
     * Login opens CheckForUserActivity for a result, and a successful return reaches
     * onActivityResult with LOGIN_REQUEST_CODE. The call that was tapped is not retried; the user
     * taps the button again.
     */
    private void showLoginDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login required?");
        builder.setMessage("Please Login to make calls");
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(ServicesViewActivity.this, CheckForUserActivity.class);
                intent.putExtra("loginRequired", true);
                intent.putExtra("origin", "Services");
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored; for the picker this means no coordinates are
        // set and loadServices is never called.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOGIN_REQUEST_CODE) {
                Toast.makeText(getApplicationContext(), "You can make calls now!!", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 8) {

                // Missing extras fall back to the stored home coordinates, parsed from their
                // strings.
                CURRENT_LATITUDE = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude()));
                CURRENT_LONGITUDE = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude()));
                String lastKnownLocationName = data.getStringExtra(Constants.LAST_LOCATION_VALUE);
                // Saved as the last known location so the next onCreate skips the picker and
                // LoadShopsTask, which reads coordinates from loginController rather than from
                // CURRENT_LATITUDE, sends this choice.
                loginController.saveLastKnownLocation(CURRENT_LATITUDE, CURRENT_LONGITUDE, lastKnownLocationName);
                loadServices();
            }

        }

    }

    /**
     * Posts coordinates to the shops-by-location endpoint behind a progress dialog and, on
     * success, rebuilds the shop cache in ApplicationData before populateFromCache reads it.
     * doInBackground returns 200 on success and 500 on every other outcome.
     */
    private class LoadShopsTask extends AsyncTask<Void, Void, Integer> {

        private ProgressDialog progressDialog;

        public LoadShopsTask(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recorded in the activity so onDestroy can dismiss it.
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout is set after show(), and the message view can only be found once
            // that layout is in place.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView textView = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            textView.setText("Loading Services...");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            HttpClient httpclient = new DefaultHttpClient();

            // Prepare a request object
            HttpPost httpPost = new HttpPost(
                    Constants.Urls.LOAD_SHOPS_BY_LOCATION);

            // Set up the request body
            JSONObject jsonObj = new JSONObject();
            try {
                // Coordinates are recomputed with the same precedence as onCreate; when neither
                // source exists, 0.0 and 0.0 are sent.
                Double latitude = 0.0;
                Double longitude = 0.0;
                if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
                    latitude = Double.valueOf(loginController.getHomeLatitude());
                    longitude = Double.valueOf(loginController.getHomeLongitude());
                } else if (loginController.isLastKnownLocationAvailable()) {
                    latitude = loginController.getLastKnownLocationLat();
                    longitude = loginController.getLastKnownLocationLon();
                }
                jsonObj.put("latitude", latitude);
                jsonObj.put("longitude", longitude);
                String body = jsonObj.toString();
                // The body looks like {"latitude":12.5,"longitude":77.5} and is sent as JSON.
                StringEntity se = new StringEntity(body, "UTF8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");

                // Execute the request
                HttpResponse response;
                response = httpclient.execute(httpPost);

                // Get the response back
                if (response != null) {
                    try {
                        String jsonStr = EntityUtils.toString(response
                                .getEntity());

                        JSONObject data = new JSONObject(jsonStr);
                        // The response is expected to hold statuscode, a categories array and an
                        // output array of sellers; a missing key throws a JSONException, which the
                        // outer catch turns into 500.
                        if (data.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            Category[] categoryDetails = gson.fromJson(data.getJSONArray("categories").toString(), Category[].class);
                            SellerDetails[] results = gson.fromJson(data.getJSONArray("output").toString(), SellerDetails[].class);
                            // Groups sellers by shop category while keeping their order within
                            // each group, e.g. results with categories X, Y, X give {X: [first,
                            // third], Y: [second]}.
                            HashMap<String, ArrayList<SellerDetails>> shopMap = new HashMap<>();
                            for (int i = 0; i < results.length; i++) {
                                SellerDetails details = results[i];
                                if (shopMap.containsKey(details.getShopCategory())) {
                                    shopMap.get(details.getShopCategory()).add(details);
                                } else {
                                    ArrayList<SellerDetails> sellerDetailsList = new ArrayList<SellerDetails>();
                                    sellerDetailsList.add(details);
                                    shopMap.put(details.getShopCategory(), sellerDetailsList);

                                }
                            }
                            // Every seller is added to ApplicationData, and the grouped map
                            // replaces the cached one, so populateFromCache then reads the fresh
                            // data.
                            ApplicationData.INSTANCE.addSellers(new ArrayList<>(Arrays.asList(results)));
                            ApplicationData.INSTANCE.setAvailableShopsByLocation(shopMap);
                            // Keeps only the categories that have at least one seller in this
                            // response, in the order the server listed them.
                            Set<String> shops = shopMap.keySet();
                            ArrayList<Category> currentCategories = new ArrayList<>();
                            for (Category category : categoryDetails) {
                                if (shops.contains(category.getCategoryValue())) {
                                    currentCategories.add(category);
                                }
                            }
                            ApplicationData.INSTANCE.setCurrentCategories(currentCategories);
                            return 200;

                        } else if (data.getInt("statuscode") == 500) {

                            return 500;
                        }
                    } catch (android.net.ParseException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                // Runs on every path, including the early returns, and shuts down the client's
                // connection manager.
                httpclient.getConnectionManager().shutdown();
            }
            return 500;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadShopsResult(result);
        }

        /**
         * Dismisses the progress dialog, but only a 200 refreshes the list; after a failure the
         * screen keeps what it had, which is empty after a refresh, and no message is shown.
         */
        protected void onLoadShopsResult(Integer resultCode) {
            super.onPostExecute(resultCode);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultCode == 200) {
                populateFromCache();
            }
        }

    }

    /**
     * Posts one call record to the call log endpoint. The result is not read anywhere, because
     * onPostExecute is not overridden.
     */
    private class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {


        @Override
        protected Object doInBackground(ZalvitoCallLog... params) {
            return logCall(params);
        }

        protected Object logCall(ZalvitoCallLog... callParams) {
            // Only the first argument is used; both call buttons pass exactly one record.
            ZalvitoCallLog callLog = callParams[0];
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(
                    Constants.Urls.ADD_NEW_CALL_LOG);
            // Set up the request body
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("appName", callLog.getAppName());
                jsonObj.put("sellerEmail", callLog.getSellerEmail());
                jsonObj.put("sellerName", callLog.getSellerName());
                jsonObj.put("buyerEmail", callLog.getBuyerEmail());
                jsonObj.put("buyerName", callLog.getBuyerName());
                jsonObj.put("mobileNumber", callLog.getMobileNumber());
                String body = jsonObj.toString();
                StringEntity se = new StringEntity(body, "UTF8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");

                // Execute the request
                HttpResponse response;
                response = httpClient.execute(httpPost);
                if (response != null) {
                    try {
                        String jsonStr = EntityUtils.toString(response
                                .getEntity());

                        JSONObject data = new JSONObject(jsonStr);
                        // Returns 200, the server's "error" text on statuscode 500, or null for
                        // anything else, including network and JSON failures.
                        if (data.getInt("statuscode") == 200) {
                            return 200;
                        } else if (data.getInt("statuscode") == 500) {

                            return data.getString("error");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        }
    }

    /**
     * Holds two lists: allSellers stays fixed as the source for searching, and displayedSellers,
     * which getCount, getItem and getView read, is swapped for each filter result.
     */
    private class ServicesAdapter extends ArrayAdapter implements Filterable {
        private Activity activity;
        private LayoutInflater inflater;

        private ArrayList<SellerDetails> displayedSellers = new ArrayList<SellerDetails>();
        private ArrayList<SellerDetails> allSellers = new ArrayList<SellerDetails>();
        private SellerFilter filter;

        private ServicesAdapter(Activity a, ArrayList<SellerDetails> list) {
            super(a, R.layout.services_list_item, list);
            activity = a;
            displayedSellers.addAll(list);
            allSellers.addAll(list);

            // Creates the SellerFilter up front so every later getFilter call returns the same
            // instance.
            getFilter();
        }

        /**
         * Returns the live list rather than a copy; the refresh menu item clears it to blank the
         * rows. After a filter run this is whichever list the filter published.
         */
        public ArrayList<SellerDetails> getDisplayedSellers() {
            return displayedSellers;
        }

        @Override
        public int getCount() {
            // Counts come from displayedSellers rather than ArrayAdapter's own items, so rows
            // follow the latest filter result.
            return displayedSellers.size();
        }

        public Object getItem(int pos) {
            return getSeller(pos);
        }

        public SellerDetails getSeller(int pos) {
            return displayedSellers.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position serves as the id, so ids change whenever filtering changes the rows.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ServiceViewHolder holder;
            // A new row is inflated and its child views cached in a holder tag only when no
            // recycled view is offered; otherwise the cached holder is reused and only the text
            // and listeners are bound again below.
            if (convertView == null) {
                // Inflate a new view
                if (inflater == null) {
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.services_list_item, null);

                holder = new ServiceViewHolder();
                holder.shopNameView = (MarqueeTextView) convertView.findViewById(R.id.services_list_item_name);
                holder.shopDescView = (MarqueeTextView) convertView.findViewById(R.id.services_list_item_desc);
                holder.locationView = (MarqueeTextView) convertView.findViewById(R.id.services_list_item_locaion);
                holder.timingsView = (TextView) convertView.findViewById(R.id.services_list_item_timings);
                holder.promoDescView = (MarqueeTextView) convertView.findViewById(R.id.services_list_item_promo_desc);
                holder.mobileButton = (ImageButton) convertView.findViewById(R.id.services_list_item_mobile);
                holder.landlineButton = (ImageButton) convertView.findViewById(R.id.services_list_item_langline);

                convertView.setTag(holder);
            } else {

                holder = (ServiceViewHolder) convertView.getTag();

            }

            final SellerDetails seller = displayedSellers.get(position);
            holder.shopNameView.setText(seller.getShopName());
            holder.shopDescView.setText(seller.getShopDesc());
            // Location is shown as the shop location and address joined by a hyphen.
            holder.locationView.setText(seller.getShopLocation() + "-" + seller.getShopAddress());
            holder.promoDescView.setText(seller.getShopPromoDesc());
            // Html.fromHtml renders the bold tag, so the opening and closing times appear in bold
            // after the "Timings :" label.
            holder.timingsView.setText(Html.fromHtml("Timings : <b> " + seller.getShopOpeningTime() + " To " + seller.getShopClosingTime()));
            // Listeners are replaced on every bind, so a recycled row's button always calls the
            // seller it now shows.
            holder.mobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    String number = seller.getShopDeliveryNumber();
                    // A ten-digit delivery number gets a leading 0, e.g. 9876543210 is dialled as
                    // 09876543210; numbers of any other length are dialled unchanged.
                    String mobileNumber = number.length() == 10 ? "0" + number : number;
                    intent.setData(Uri.parse("tel:" + mobileNumber));
                    // Checks run in order: not logged in shows the login dialog, a closed shop
                    // shows the closed dialog, and a missing permission asks for it. Only when all
                    // pass is the call started and logged.
                    if (loginController.isUserLoggedIn()) {
                        if (seller.isShopOpened()) {

                            if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
                                startActivity(intent);
                                // The log is built from the seller and from the buyer details in
                                // ApplicationData, and it records the stored number without the
                                // added 0.
                                ZalvitoCallLog callLog = new ZalvitoCallLog();
                                callLog.setAppName("Storefront B2C");
                                callLog.setSellerName(seller.getShopName());
                                callLog.setSellerEmail(seller.getShopEmail());
                                callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                                callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                                callLog.setMobileNumber(seller.getShopDeliveryNumber());
                                new CallLogTask().execute(callLog);

                            } else {
                                requestCallPermission();

                            }

                        } else {
                            showShopClosedDialog();
                        }

                    } else {
                        showLoginDialog();
                    }
                }
            });
            holder.landlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same checks and logging as the mobile button, but the landline number is
                    // dialled exactly as stored.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + seller.getShopLandLineNumber()));
                    if (loginController.isUserLoggedIn()) {
                        if (seller.isShopOpened()) {

                            if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
                                startActivity(intent);
                                ZalvitoCallLog callLog = new ZalvitoCallLog();
                                callLog.setAppName("Storefront B2C");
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
                            showShopClosedDialog();
                        }

                    } else {
                        showLoginDialog();
                    }
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new SellerFilter();
            return filter;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById in getView.
         */
        class ServiceViewHolder {

            MarqueeTextView shopNameView;
            MarqueeTextView shopDescView;
            MarqueeTextView locationView;
            TextView timingsView;
            MarqueeTextView promoDescView;
            ImageButton mobileButton;
            ImageButton landlineButton;

        }

        class SellerFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    String query = constraint.toString().toLowerCase();
                    List<SellerDetails> filteredList = new ArrayList<SellerDetails>();

                    for (SellerDetails seller : allSellers) {
                        if (seller.getShopName().toLowerCase().contains(query)) {
                            filteredList.add(seller);
                        }
                    }
                    result.count = filteredList.size();
                    result.values = filteredList;
                } else {
                    synchronized (this) {
                        result.count = allSellers.size();
                        result.values = allSellers;
                    }

                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. It replaces displayedSellers, resets ArrayAdapter's own
                // items to the same sellers with clear and add, then invalidates the list so it
                // redraws.
                if (results.values != null) {
                    displayedSellers = (ArrayList<SellerDetails>) results.values;
                    notifyDataSetChanged();
                    clear();
                    for (SellerDetails d : displayedSellers)
                        add(d);
                    notifyDataSetInvalidated();

                }
            }
        }

    }

    /**
     * Uses a ProgressDialog as a plain dialog with a custom layout, shown when a seller reports
     * the shop closed; its OK button only dismisses it.
     */
    private void showShopClosedDialog() {
        final ProgressDialog shopClosedDialog = new ProgressDialog(this);
        shopClosedDialog.show();
        shopClosedDialog.setContentView(R.layout.shop_closed_dialog_view);
        Button okButton = (Button) shopClosedDialog.findViewById(R.id.shop_closed_ok_btn);
        TextView textView = (TextView) shopClosedDialog.findViewById(R.id.shop_closed_text);
        textView.setText("Please Call During Working Hours.");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopClosedDialog.dismiss();

            }
        });

    }

}
