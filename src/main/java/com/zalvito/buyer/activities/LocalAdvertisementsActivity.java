/*
 * Shows local offers in two swipeable tabs: a list of broadcast image messages and a column of
 * shop advertisement cards. The activity resolves a location from the stored home or last known
 * location, or asks for one through SearchDeliveryLocation, and rebuilds the tab adapter on every
 * resume. Each fragment reads its data from a shared ApplicationData cache and fetches it with a
 * background JSON POST only when that cache is empty or the user taps refresh, showing a progress
 * dialog meanwhile. Tapping an image resolves the shop's seller details, from a cache or a second
 * POST, and opens PlaceOrderActivity, then OrdersListActivity once an order is placed.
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
import android.graphics.drawable.GradientDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.Advertisement;
import com.zalvito.buyer.datamodels.BroadcastMessage;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.ZalvitoViewPager;
import com.zalvito.buyer.views.SimpleViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Hosts the two tab fragments. The static loginController and calendar are read by the nested
 * fragments, so onCreate has to run before either fragment loads or draws data.
 */
public class LocalAdvertisementsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Stays null until onCreate has run; ShopAdsFragment's load task reads it to resolve
     * coordinates.
     */
    private static LoginController loginController;
    /**
     * Set from the stored home or last known location, or from the location picker's result; the
     * load tasks below do not read these but resolve their own coordinates from LoginController.
     */
    public static double CURRENT_LATITUDE;
    public static double CURRENT_LONGITUDE;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;

    /**
     * Shared with BroadcastMessagesAdapter, which reuses this single instance to carry each row's
     * date before formatting, so it must exist before any row is drawn.
     */
    public static Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_ads_main_layout);
        calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        // Initialised here, before either fragment calls checkPermission or askForPermission on
        // it.
        ZalvitoPermissions.init(getApplicationContext());
        loginController = new LoginController(getApplicationContext());

        setActionBarView();

        // Home coordinates apply only when a home location is stored and the shopping location is
        // exactly "Home"; otherwise the last known location is used, and with neither the user is
        // sent to pick a location.
        if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
            CURRENT_LATITUDE = Double.valueOf(loginController.getHomeLatitude());
            CURRENT_LONGITUDE = Double.valueOf(loginController.getHomeLongitude());
        } else if (loginController.isLastKnownLocationAvailable()) {
            CURRENT_LATITUDE = loginController.getLastKnownLocationLat();
            CURRENT_LONGITUDE = loginController.getLastKnownLocationLon();
        } else {
            // Request code 8 is what onActivityResult checks to accept the picked location; the
            // extras name this screen as the caller and ask the picker to return a result.
            Intent intent = new Intent(LocalAdvertisementsActivity.this, SearchDeliveryLocation.class);
            intent.putExtra("origin", "AdsScreen");
            intent.putExtra("IsResultRequired", true);
            startActivityForResult(intent, 8);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter with new fragment instances is set on every resume, and the tab strip is
        // linked to it again.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // The cast relies on TabLayout's first child being the LinearLayout that holds the tabs;
        // the 1 by 1 gray drawable becomes a thin divider between neighbouring tabs, inset 10 px
        // at both ends.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setSize(1, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);
        // Once the DataLoadTimeAds timeout has passed (the time is stamped by a successful ads
        // load) the three shared caches are emptied, so a fragment that creates its view after
        // this fetches from the server instead of showing the older data.
        if (CurrentContext.isTimedOut(LocalAdvertisementsActivity.this, "DataLoadTimeAds")) {
            ApplicationData.INSTANCE.getCurrentAds().clear();
            ApplicationData.INSTANCE.getBroadcastMessages().clear();
            ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the Up arrow is handled here; returning false for every other item lets the visible
        // fragment's refresh item reach that fragment.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public void setActionBarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The app logo inside the toolbar is hidden; the title is drawn white through HTML and a
        // custom back arrow is shown. getSupportActionBar can be non-null only after
        // setSupportActionBar.
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        imageView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Local Offers</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a confirmed pick for the request made in onCreate; a missing coordinate
        // extra falls back to the stored home coordinate.
        if (resultCode == RESULT_OK && requestCode == 8) {
            CURRENT_LATITUDE = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude()));
            CURRENT_LONGITUDE = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude()));
            // All location-dependent caches, categories included, are emptied before the adapter
            // is rebuilt, so both tabs load again for the new place.
            ApplicationData.INSTANCE.getCurrentAds().clear();
            ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
            ApplicationData.INSTANCE.getBroadcastMessages().clear();
            ApplicationData.INSTANCE.getCurrentCategories().clear();
            String userSelectedLocation = data.getStringExtra(Constants.LAST_LOCATION_VALUE);
            // The pick is saved as the last known location, which is what the fragments' load
            // tasks send whenever Home is not the shopping location.
            loginController.saveLastKnownLocation(CURRENT_LATITUDE, CURRENT_LONGITUDE, userSelectedLocation);
            setupViewPager(viewPager);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Tab order is fixed: position 0 is the broadcast list and position 1 the shop ads.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BroadcastMessagesFragment(), "Local Offers");
        adapter.addFragment(new ShopAdsFragment(), "Free Home Delivery");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps fragments and titles in two parallel lists that only addFragment fills, so both lists
     * always have the same length and getPageTitle(i) matches getItem(i).
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
         * position yet; otherwise it reattaches the fragment it already has.
         */
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Lists broadcast messages as image rows. Its data is ApplicationData's broadcast list, filled
     * by BroadcastMessagesLoadTask and drawn by showMessages; tapping an image leads to ordering
     * from that message's shop.
     */
    public static class BroadcastMessagesFragment extends Fragment {

        @BindView(R.id.broadcast_messages_list)
        ListView broadcast_messages_list;
        @BindView(R.id.broadcast_messages_empty)
        MarqueeTextView broadcast_messages_empty;
        /**
         * This fragment's own instance, independent of the activity's static one; the load task
         * reads coordinates from it.
         */
        private LoginController loginController;
        private BroadcastMessagesAdapter adapter;
        public ImageLoader imageLoader;
        /**
         * The progress dialog most recently shown by either task, kept so onDestroyView can
         * dismiss it; earlier dialogs are not tracked.
         */
        private ProgressDialog shownDialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.broadcast_images_layout, container, false);
            try {
                // A binding failure is only logged, and the two bound fields then stay null.
                ButterKnife.bind(this, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Adds the refresh item; FragmentPagerAdapter hides the menu of pages that are not
            // current, so refresh acts on the visible tab.
            setHasOptionsMenu(true);
            loginController = new LoginController(getActivity());
            imageLoader = new ImageLoader(getActivity());
            // An empty cache, whether never loaded, cleared on timeout or location change, or
            // emptied by a failed load, triggers a fetch; otherwise the cached list is drawn
            // without network.
            if (ApplicationData.INSTANCE.getBroadcastMessages().size() == 0) {
                new BroadcastMessagesLoadTask(getActivity()).execute();
            } else {
                showMessages();
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Keeps a still running task's dialog from outliving this fragment's view.
            if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Refresh empties only the adapter's own copy, so the list goes blank at once while
            // the shared cache is replaced or cleared when the task finishes. Returning true for
            // every item ends dispatch here.
            if (item.getItemId() == R.id.menu_item_refresh) {
                if (adapter != null) {
                    adapter.getMessages().clear();
                    adapter.notifyDataSetChanged();
                }
                new BroadcastMessagesLoadTask(getActivity()).execute();
            }
            return true;
        }

        /**
         * Yields 200 when messages were fetched and stored, and 500 for every other outcome,
         * including network errors, parse errors and status codes other than 200 or 500.
         */
        private class BroadcastMessagesLoadTask extends AsyncTask<Void, Void, Integer> {
            private ProgressDialog progressDialog;

            private BroadcastMessagesLoadTask(Context context) {
                // The dialog is built from the context passed in, which is the fragment's activity
                // at the moment the task is created.
                progressDialog = new ProgressDialog(context);
            }

            @Override
            protected void onPreExecute() {
                // setContentView follows show because ProgressDialog builds its own layout while
                // it is first shown, which would replace a layout set earlier; the custom layout
                // has to contain asyn_task_msg, or findViewById returns null.
                shownDialog = progressDialog;
                progressDialog.show();
                progressDialog.setContentView(R.layout.async_task_dialog_view);
                TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
                textView.setText("Loading Local offers, please wait...");
            }

            @Override
            protected Integer doInBackground(Void... params) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.Urls.LOAD_BROADCAST_MESSAGES_URL);
                final JSONObject jsonObject = new JSONObject();
                try {
                    // The body carries the buyer's mail id, a fixed id prefix, an empty shop
                    // filter and the coordinates.
                    jsonObject.put("buyerEmailID", ApplicationData.INSTANCE.getBuyerMailId());
                    jsonObject.put("idPrefix", "Buyer----");
                    jsonObject.put("shopEmail", "");
                    // Coordinates stay 0,0 when neither a usable home location nor a last known
                    // location is stored; otherwise the same precedence as in the activity's
                    // onCreate applies.
                    Double latitude = 0d;
                    Double longitude = 0d;
                    if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
                        latitude = Double.valueOf(loginController.getHomeLatitude());
                        longitude = Double.valueOf(loginController.getHomeLongitude());
                    } else if (loginController.isLastKnownLocationAvailable()) {
                        latitude = loginController.getLastKnownLocationLat();
                        longitude = loginController.getLastKnownLocationLon();
                    }
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    String jsonString = jsonObject.toString();
                    // The body is encoded as UTF-8 and labelled as JSON.
                    httpPost.setEntity(new StringEntity(jsonString, "UTF8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(httpPost);
                    if (response != null) {
                        HttpEntity httpEntity;
                        try {
                            httpEntity = response.getEntity();
                            String jsonStr = EntityUtils.toString(httpEntity);
                            JSONObject json = new JSONObject(jsonStr);
                            // Only statuscode 200 stores data: Gson maps the output array to
                            // BroadcastMessage objects, which replace the shared list. A missing
                            // statuscode or output key throws, is caught below and ends in the
                            // final return 500.
                            if (json.getInt("statuscode") == 200) {
                                Gson gson = new GsonBuilder().create();
                                final BroadcastMessage[] messagesArray = gson.fromJson(json.getJSONArray("output").toString(), BroadcastMessage[].class);
                                ArrayList<BroadcastMessage> messages = new ArrayList<>();
                                messages.addAll(Arrays.asList(messagesArray));
                                ApplicationData.INSTANCE.setBroadcastMessages(messages);
                                return 200;
                            } else if (json.getInt("statuscode") == 500) {
                                return 500;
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
                    // Runs on every path, the early returns included, so the client's connections
                    // are released each time.
                    httpClient.getConnectionManager().shutdown();
                }
                return 500;
            }

            @Override
            protected void onPostExecute(Integer result) {
                onMessagesLoaded(result);
            }

            protected void onMessagesLoaded(Integer result) {
                // Results are applied even when the dialog was cancelled with back.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A fragment that has left its activity meanwhile shows nothing.
                if (getActivity() == null) {
                    return;
                }

                // On failure the shared list is emptied, so showMessages draws the empty text
                // rather than stale rows; on 200 it draws the list just stored.
                if (result == 500) {
                    ApplicationData.INSTANCE.getBroadcastMessages().clear();
                }
                showMessages();
            }
        }

        /**
         * Either shows the empty text or builds a new adapter over a copy of the shared list. In
         * the empty case the previous adapter stays attached, which is blank after a refresh has
         * cleared its copy.
         */
        private void showMessages() {
            if (ApplicationData.INSTANCE.getBroadcastMessages().size() == 0) {
                broadcast_messages_empty.setVisibility(View.VISIBLE);
                broadcast_messages_empty.setText("No Advertisements available in your area.");
            } else {
                broadcast_messages_empty.setVisibility(View.GONE);
                adapter = new BroadcastMessagesAdapter(getActivity(), ApplicationData.INSTANCE.getBroadcastMessages());
                broadcast_messages_list.setAdapter(adapter);
            }
        }

        /**
         * Works on its own copy of the messages, so clearing getMessages() leaves
         * ApplicationData's list untouched.
         */
        private class BroadcastMessagesAdapter extends BaseAdapter {

            private ArrayList<BroadcastMessage> messages = new ArrayList<>();
            private Activity activity;
            private LayoutInflater inflater;

            private BroadcastMessagesAdapter(Activity activity, ArrayList<BroadcastMessage> messages) {
                this.activity = activity;
                this.messages.addAll(messages);
            }

            @Override
            public int getCount() {
                return messages.size();
            }

            private ArrayList<BroadcastMessage> getMessages() {
                return messages;
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id; rows have no stable ids.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled: a new row is inflated and its three child views cached in a
                // ViewHolder stored as the row's tag, while a reused row reads them back from that
                // tag.
                ViewHolder holder = null;
                if (view == null) {
                    if (inflater == null) {
                        // The inflater is fetched on first use and kept for later rows.
                        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    }
                    view = inflater.inflate(R.layout.broadcast_image_layout, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) view.findViewById(R.id.broadcast_message_image);
                    holder.dateText = (TextView) view.findViewById(R.id.broadcast_message_date);
                    holder.layout = (LinearLayout) view.findViewById(R.id.broadcast_message_layout);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                BroadcastMessage message = messages.get(position);
                // Rows whose image URL is empty hide the whole image layout and show only the
                // date.
                if (!message.getImageUrl().isEmpty()) {
                    // a recycled row may have had its layout hidden
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.VISIBLE);
                    // Without write storage permission the image loads through Glide with the app
                    // logo as placeholder and error image and full disk caching; with it, through
                    // ImageLoader.
                    if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Glide.with(BroadcastMessagesFragment.this.getActivity()).load(message.getImageUrl())
                                .apply(new RequestOptions().placeholder(R.drawable.app_name_logo).error(R.drawable.app_name_logo).
                                        diskCacheStrategy(DiskCacheStrategy.ALL)).
                                into(holder.image);
                    } else {
                        imageLoader.DisplayImage(message.getImageUrl(), holder.image);
                    }
                    // The shop mail rides on the image's tag, so a click reads the mail of the
                    // message the row shows now, even after the row was recycled for another
                    // position.
                    holder.image.setTag(messages.get(position).getShopEmail());
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String shopMailId = (String) v.getTag();
                            // An empty shop mail makes the image inert; a cached seller opens
                            // ordering at once, while an unknown one is fetched first.
                            if (!shopMailId.isEmpty()) {
                                if (ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shopMailId)) {
                                    proceedToPlaceOrder(ApplicationData.INSTANCE.getSellerDetailsMap().get(shopMailId));
                                } else {
                                    new SellerDetailsTask(getActivity())
                                            .execute(shopMailId);
                                }
                            }
                        }
                    });
                } else {
                    holder.layout.setVisibility(View.GONE);
                }

                // The shared calendar takes the message's creation date and hands it to the short
                // display format; each call overwrites the previous row's date.
                calendar.setTime(message.getCreatedDateFormatted());
                holder.dateText.setText(Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(calendar.getTime()));

                return view;
            }

            class ViewHolder {
                ImageView image;
                TextView dateText;
                LinearLayout layout;

            }
        }

        /**
         * Fetches one seller by shop mail and returns it, or null when building the body, the
         * request, the parse or the server status fails.
         */
        private class SellerDetailsTask extends AsyncTask<String, Void, SellerDetails> {
            private ProgressDialog progressDialog;

            private SellerDetailsTask(Activity activity) {
                this.progressDialog = new ProgressDialog(activity);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                shownDialog = progressDialog;
                progressDialog.show();
                progressDialog.setContentView(R.layout.async_task_dialog_view);
                TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
                textView.setText("Loading Seller Details...");
            }

            @Override
            protected SellerDetails doInBackground(String... params) {

                String shopMailId = params[0];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.Urls.GET_SELLER_DETAILS_BY_MAIL_URL);
                JSONObject jsonObject = new JSONObject();
                try {
                    // A JSON error while building the body ends the task with null before any
                    // request is sent.
                    jsonObject.put(Constants.SellerKeys.SELLER_EMAIL, shopMailId);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    String jsonString = jsonObject.toString();
                    httpPost.setEntity(new StringEntity(jsonString, "UTF8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(httpPost);

                    if (response != null) {
                        HttpEntity httpEntity = null;

                        try {
                            httpEntity = response.getEntity();
                            String jsonStr = EntityUtils.toString(httpEntity);
                            JSONObject json = new JSONObject(jsonStr);

                            if (json.getInt("statuscode") == 200) {

                                Gson gson = new GsonBuilder().create();

                                SellerDetails[] sellerDetailsArray = gson.fromJson(json.getJSONArray("output").toString(),
                                        SellerDetails[].class);
                                // Only the first element of output is used; an empty array throws
                                // inside this try and becomes null through the catch below.
                                return sellerDetailsArray[0];
                            } else if (json.getInt("statuscode") == 500) {
                                return null;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the client's connections after every return above.
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SellerDetails sellerDetails) {
                onSellerDetailsLoaded(sellerDetails);
            }

            protected void onSellerDetailsLoaded(SellerDetails sellerDetails) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A fragment that has left its activity meanwhile opens nothing.
                if (getActivity() == null) {
                    return;
                }

                // A null result only shows a toast; a found seller is cached under its shop mail
                // so the next tap on that shop skips the request, and ordering starts.
                if (sellerDetails == null) {
                    Toast.makeText(getActivity(), "Not able to get the Shop Details,Try again", Toast.LENGTH_SHORT).show();
                } else {
                    ApplicationData.INSTANCE.getSellerDetailsMap().put(sellerDetails.getShopEmail(), sellerDetails);
                    proceedToPlaceOrder(sellerDetails);
                }
            }
        }

        /**
         * Publishes the seller through the static ApplicationData.current_seller and switches off
         * repeat-order mode; a shop whose category is Community, in any letter case, is stored but
         * opens nothing.
         */
        public void proceedToPlaceOrder(SellerDetails current_seller) {
            OrdersListActivity.isRepeatingOrder = false;
            ApplicationData.current_seller = current_seller;
            if (!current_seller.getShopCategory().equalsIgnoreCase("Community")) {
                Intent intent = new Intent(getActivity(), PlaceOrderActivity.class);
                // Request code 7 is what onActivityResult below checks to follow a placed order to
                // the orders list.
                startActivityForResult(intent, 7);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful PlaceOrderActivity result leads on to OrdersListActivity, flagged
            // as not a community order.
            if (resultCode == RESULT_OK && requestCode == 7) {
                Intent placedOrderIntent = new Intent(getActivity(), OrdersListActivity.class);
                placedOrderIntent.putExtra("isCommunity", false);
                startActivity(placedOrderIntent);
            }
        }
    }

    /**
     * Draws the current ads as a vertical stack of cards, one image or one pager per ad, and
     * routes taps either to services or to ordering from the tapped shop. Its load task reads
     * coordinates from the outer activity's static loginController, so that activity must have
     * been created first.
     */
    public static class ShopAdsFragment extends Fragment implements View.OnClickListener {

        /**
         * The container that displayAds empties and refills, and that refresh empties.
         */
        private LinearLayout adsLayout;
        private ImageLoader imageLoader;
        private ProgressDialog shownDialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.local_ads_fragment_layout, container, false);
            setHasOptionsMenu(true);
            // The storage permission is requested up front; the answer only decides which loader
            // later image draws use.
            checkStoragePermission();
            adsLayout = (LinearLayout) view.findViewById(R.id.single_ad_images_layout);
            imageLoader = new ImageLoader(getActivity());
            // Ads are fetched only when the shared list is empty; otherwise the cached ads are
            // drawn at once.
            if (ApplicationData.INSTANCE.getCurrentAds().size() == 0) {
                new AdsLoadTask(getActivity()).execute();
            } else {
                displayAds();
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Returning true for every item ends dispatch here; only the refresh item does any
            // work.
            if (item.getItemId() == R.id.menu_item_refresh) {
                if (adsLayout != null) {
                    adsLayout.removeAllViews();
                }
                new AdsLoadTask(getActivity()).execute();
            }
            return true;
        }

        /**
         * Tap handler for single-image ads. The tag is either the services marker, which opens
         * ServicesViewActivity, or a shop mail, which leads to ordering through the seller cache
         * or SellerDetailsTask; an empty tag does nothing.
         */
        public void onClick(View currentView) {
            String shopMailId = (String) currentView.getTag();

            if (!shopMailId.isEmpty()) {
                if (shopMailId.equals(Constants.CATEGORY_SERVICES)) {
                    Intent intent = new Intent(getActivity(), ServicesViewActivity.class);

                    startActivity(intent);

                } else {
                    if (ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shopMailId)) {
                        proceedToPlaceOrder(ApplicationData.INSTANCE.getSellerDetailsMap().get(shopMailId));
                    } else {
                        new SellerDetailsTask(getActivity())
                                .execute(shopMailId);
                    }
                }
            }
        }

        /**
         * Like the broadcast load it yields 200 only after storing ads and 500 otherwise, but it
         * reads coordinates from the activity's static loginController.
         */
        private class AdsLoadTask extends AsyncTask<Void, Void, Integer> {
            private ProgressDialog progressDialog;

            private AdsLoadTask(Activity activity) {
                this.progressDialog = new ProgressDialog(activity);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                shownDialog = progressDialog;
                progressDialog.show();
                progressDialog.setContentView(R.layout.async_task_dialog_view);
                TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
                textView.setText("Loading ...");
            }

            @Override
            protected Integer doInBackground(Void... params) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.Urls.LOAD_ADVERTISEMENTS_URL);
                final JSONObject jsonObject = new JSONObject();
                try {
                    // Requests B2C ads for all categories at the resolved coordinates.
                    jsonObject.put("customerType", "B2C");
                    jsonObject.put("category", "");
                    Double currentLat = 0d, currentLon = 0d;
                    // Home coordinates are sent when Home is the shopping location and a home
                    // location is stored, otherwise the stored last known location.
                    if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
                        currentLat = Double.valueOf(loginController.getHomeLatitude());
                        currentLon = Double.valueOf(loginController.getHomeLongitude());
                    } else {
                        currentLat = loginController.getLastKnownLocationLat();
                        currentLon = loginController.getLastKnownLocationLon();
                    }
                    jsonObject.put("latitude", currentLat);
                    jsonObject.put("longitude", currentLon);
                    String jsonString = jsonObject.toString();
                    httpPost.setEntity(new StringEntity(jsonString, "UTF8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(httpPost);
                    if (response != null) {
                        HttpEntity httpEntity;
                        try {
                            httpEntity = response.getEntity();
                            String jsonStr = EntityUtils.toString(httpEntity);
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.getInt("statuscode") == 200) {
                                Gson gson = new GsonBuilder().create();
                                final Advertisement[] adsArray = gson.fromJson(json.getJSONArray("output").toString(), Advertisement[].class);
                                ArrayList<Advertisement> ads = new ArrayList<>();
                                // Community ads are dropped; for example, when output holds three
                                // ads and one has category Community, two are stored. The shared
                                // list is cleared and refilled in place rather than replaced, so
                                // anything holding that list sees the new contents.
                                for(Advertisement adv: adsArray){
                                    if(!adv.getCategory().equals("Community")){
                                        ads.add(adv);
                                    }
                                }
                                ApplicationData.INSTANCE.getCurrentAds().clear();
                                ApplicationData.INSTANCE.getCurrentAds().addAll(ads);
                                return 200;
                            } else if (json.getInt("statuscode") == 500) {
                                return 500;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while reading or parsing the reply yields 500.
                            return 500;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return 500;
                } finally {
                    // Runs after each return above, closing the client's connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return 500;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                onAdsLoaded(integer);
            }

            protected void onAdsLoaded(Integer result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only a successful load stamps the DataLoadTimeAds time that onResume checks,
                // and only then are the ads redrawn, also after the dialog was cancelled with back.
                // On failure the layout stays as it was, which is empty after a refresh.
                if (result == 200 && getActivity() != null) {
                    CurrentContext.dataLoadTime(getActivity(), "DataLoadTimeAds");
                    displayAds();
                }
            }
        }

        /**
         * Asks only when the permission is missing.
         */
        private void checkStoragePermission() {
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
            }
        }

        private void requestStoragePermission() {
            // When the platform says a rationale should be shown, a dialog explains why first, and
            // only OK leads on to the request; Cancel just closes it.
            if (ZalvitoPermissions.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog("Storage Permission is required to see Item Images", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZalvitoPermissions.askForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            } else {
                ZalvitoPermissions.askForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
            }
        }

        /**
         * Both outcomes are ignored because each image draw checks the permission again and picks
         * Glide or ImageLoader at that time.
         */
        final PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void permissionGranted() {

            }

            @Override
            public void permissionRefused() {

            }
        };

        private void showPermissionDialog(String message, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) {
            new AlertDialog.Builder(getActivity()).setMessage(message)
                    .setPositiveButton("OK", onPositiveButtonClick)
                    .setNegativeButton("Cancel", onNegativeButtonClick)
                    .create().show();
        }

        /**
         * Forwards the result so ZalvitoPermissions can invoke the callback it was given.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ZalvitoPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * Pages one ad's images, one page per URL, and tags each page for the same tap routing as
         * single-image ads.
         */
        public class ViewPagerAdapter extends PagerAdapter {

            /**
             * Parallel to imageUrls: entry i holds the shop mail used when page i is tapped.
             */
            private ArrayList<String> shopMails = new ArrayList<>();
            private ArrayList<String> imageUrls = new ArrayList<String>();
            private Context context;
            private Advertisement advertisement;

            public ViewPagerAdapter(Activity activity, Advertisement advertisement) {
                this.context = activity;
                this.advertisement = advertisement;
                imageUrls.addAll(advertisement.getImageUrlsList());
                // shopMails starts empty, so the loop pads it to the length of imageUrls with the
                // ad's shop mail; for an ad with three URLs, difference is 3 and size 0, so
                // indexes 0, 1 and 2 receive the same mail.
                if (imageUrls.size() > shopMails.size()) {
                    final int difference = imageUrls.size() - shopMails.size();
                    final int size = shopMails.size();
                    for (int index = 0; index < difference; index++) {
                        shopMails.add(size + index, advertisement.getShopMail());
                    }
                }
            }

            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Each page is inflated fresh and added to the container here, because the view
                // itself is returned as the page's key object.
                View view = LayoutInflater.from(context).inflate(R.layout.ads_screen_list_item_layout, container, false);
                ImageView image = (ImageView) view.findViewById(R.id.ads_list_item_image);

                // Same loader choice as elsewhere, with empty_icon as placeholder and error image.
                if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Glide.with(ShopAdsFragment.this.getActivity()).load(imageUrls.get(position))
                            .apply(new RequestOptions().placeholder(R.drawable.empty_icon).error(R.drawable.empty_icon).
                                    diskCacheStrategy(DiskCacheStrategy.ALL)).
                            into(image);
                } else {
                    imageLoader.DisplayImage(imageUrls.get(position), image);
                }
                container.addView(view);
                // A services ad tags every page with the services marker, so a tap opens
                // ServicesViewActivity; other ads tag the page's shop mail.
                image.setTag(advertisement.getCategory().equals(Constants.CATEGORY_SERVICES) ? Constants.CATEGORY_SERVICES : shopMails.get(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View currentView) {
                        String shopMailId = (String) currentView.getTag();

                        if (!shopMailId.isEmpty()) {
                            if (shopMailId.equals(Constants.CATEGORY_SERVICES)) {
                                Intent intent = new Intent(getActivity(), ServicesViewActivity.class);

                                startActivity(intent);

                            } else {

                                if (ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shopMailId)) {
                                    proceedToPlaceOrder(ApplicationData.INSTANCE.getSellerDetailsMap().get(shopMailId));
                                } else {
                                    new SellerDetailsTask(getActivity())
                                            .execute(shopMailId);
                                }
                            }
                        }
                    }
                });
                return view;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The casts here and in isViewFromObject assume the root of
                // ads_screen_list_item_layout is a RelativeLayout, since the key object is that
                // root view.
                container.removeView((RelativeLayout) object);
            }


            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == ((RelativeLayout) object);
            }
        }

        /**
         * Fetches one seller by shop mail for this fragment, with the same request, parse and null
         * rules as the broadcast fragment's task.
         */
        private class SellerDetailsTask extends AsyncTask<String, Void, SellerDetails> {
            private ProgressDialog progressDialog;

            private SellerDetailsTask(Activity activity) {
                this.progressDialog = new ProgressDialog(activity);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                shownDialog = progressDialog;
                progressDialog.show();
                progressDialog.setContentView(R.layout.async_task_dialog_view);
                TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
                textView.setText("Loading Seller Details...");
            }

            @Override
            protected SellerDetails doInBackground(String... params) {

                String shopMailId = params[0];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.Urls.GET_SELLER_DETAILS_BY_MAIL_URL);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.SellerKeys.SELLER_EMAIL, shopMailId);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON error while building the body returns null before the request is
                    // made.
                    return null;
                }
                try {
                    String jsonString = jsonObject.toString();
                    httpPost.setEntity(new StringEntity(jsonString, "UTF8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(httpPost);

                    if (response != null) {
                        HttpEntity httpEntity = null;

                        try {
                            httpEntity = response.getEntity();
                            String jsonStr = EntityUtils.toString(httpEntity);
                            JSONObject json = new JSONObject(jsonStr);

                            if (json.getInt("statuscode") == 200) {

                                Gson gson = new GsonBuilder().create();

                                SellerDetails[] sellerDetailsArray = gson.fromJson(json.getJSONArray("output").toString(),
                                        SellerDetails[].class);
                                // An empty output array throws here and comes back as null through
                                // the catch below.
                                return sellerDetailsArray[0];
                            } else if (json.getInt("statuscode") == 500) {
                                return null;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SellerDetails sellerDetails) {
                onSellerDetailsLoaded(sellerDetails);
            }

            protected void onSellerDetailsLoaded(SellerDetails sellerDetails) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A fragment that has left its activity meanwhile opens nothing.
                if (getActivity() == null) {
                    return;
                }

                // A null result only shows a toast; otherwise the seller is cached under its shop
                // mail and ordering starts.
                if (sellerDetails == null) {
                    Toast.makeText(getActivity(), "Not able to get the Shop Details,Try again", Toast.LENGTH_SHORT).show();
                } else {
                    ApplicationData.INSTANCE.getSellerDetailsMap().put(sellerDetails.getShopEmail(), sellerDetails);
                    proceedToPlaceOrder(sellerDetails);
                }
            }
        }

        /**
         * Publishes the seller, turns off repeat-order mode and opens PlaceOrderActivity with
         * request code 7, unless the shop's category is Community in any letter case.
         */
        public void proceedToPlaceOrder(SellerDetails current_seller) {
            OrdersListActivity.isRepeatingOrder = false;
            ApplicationData.current_seller = current_seller;
            if (!current_seller.getShopCategory().equalsIgnoreCase("Community")) {
                Intent intent = new Intent(getActivity(), PlaceOrderActivity.class);
                startActivityForResult(intent, 7);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A placed order continues to OrdersListActivity with isCommunity set to false.
            if (resultCode == RESULT_OK && requestCode == 7) {
                Intent placedOrderIntent = new Intent(getActivity(), OrdersListActivity.class);
                placedOrderIntent.putExtra("isCommunity", false);
                startActivity(placedOrderIntent);
            }
        }

        /**
         * Rebuilds the whole ad column; removing every view first keeps repeated calls, such as
         * after a reload, from stacking duplicate cards.
         */
        private void displayAds() {
            adsLayout.removeAllViews();
            // Each layout params object is created once and shared by every card of its kind; card
            // margins are 10 px left and right and 8 px top and bottom.
            LinearLayout.LayoutParams singleImageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            singleImageLayoutParams.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams multiImageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorLayoutParams.gravity = Gravity.CENTER;
            indicatorLayoutParams.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cardViewLayoutParams.setMargins(10, 8, 10, 8);
            // The loop walks a copy, so a load task refilling the shared list cannot change the
            // list under it.
            ArrayList<Advertisement> localList = new ArrayList<>();
            localList.addAll(ApplicationData.INSTANCE.getCurrentAds());

            for (final Advertisement advertisement : localList) {

                // Ads without images are skipped, a single image becomes a card holding a plain
                // ImageView, and two or more become a card holding a pager with its indicator.
                if (advertisement.getImageUrlsList().size() == 0) {
                    continue;
                } else if (advertisement.getImageUrlsList().size() == 1) {
                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(singleImageLayoutParams);
                    // adjustViewBounds lets the wrap_content height follow the image's aspect
                    // ratio at full width.
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Glide.with(ShopAdsFragment.this.getActivity()).load(advertisement.getImageUrlsList().get(0))
                                .apply(new RequestOptions().placeholder(R.drawable.empty_icon).error(R.drawable.empty_icon).
                                        diskCacheStrategy(DiskCacheStrategy.ALL)).
                                into(imageView);
                    } else {
                        imageLoader.DisplayImage(advertisement.getImageUrlsList().get(0), imageView);
                    }
                    // The fragment's own onClick handles the tap, reading the tag set just below.
                    imageView.setOnClickListener(this);
                    if (advertisement.getCategory().equals(Constants.CATEGORY_SERVICES)) {
                        imageView.setTag(Constants.CATEGORY_SERVICES);
                    } else {
                        imageView.setTag(advertisement.getShopMail());
                    }
                    CardView cardView = new CardView(getActivity());
                    cardView.setCardElevation(4);
                    cardView.addView(imageView);
                    cardView.setLayoutParams(cardViewLayoutParams);
                    adsLayout.addView(cardView);
                } else {
                    final ZalvitoViewPager pager = new ZalvitoViewPager(getActivity());
                    pager.setLayoutParams(multiImageLayoutParams);
                    pager.startScrollTimer(advertisement.getImageUrlsList().size());
                    pager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // lateralTranslation is how far the pager sits between two pages: with
                            // width 1000 and scrollX 2350 it is 350, inside 10 to 990, so the
                            // parent is told not to intercept this gesture. Returning false still
                            // lets the pager handle the event itself.
                            int lateralTranslation = v.getScrollX() % v.getWidth();
                            if (lateralTranslation > 10 && lateralTranslation < v.getWidth() - 10) {
                                pager.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            return false;
                        }
                    });
                    pager.setAdapter(new ViewPagerAdapter(getActivity(), advertisement));
                    SimpleViewPagerIndicator indicator = new SimpleViewPagerIndicator(getActivity());
                    indicator.setLayoutParams(indicatorLayoutParams);
                    indicator.setBackgroundColor(Color.TRANSPARENT);
                    // The indicator follows this pager and is refreshed once the pager's adapter
                    // is in place.
                    indicator.setViewPager(pager);
                    indicator.notifyDataSetChanged();

                    // The pager fills a RelativeLayout with a 15 px top margin, and the indicator
                    // is pinned to its bottom centre, drawn over the images.
                    RelativeLayout pagerLayout = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams pagerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pagerLayoutParams.setMargins(0, 15, 0, 0);
                    pagerLayout.setLayoutParams(pagerLayoutParams);
                    RelativeLayout.LayoutParams indicatorLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    indicatorLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    indicatorLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    pagerLayout.addView(pager);
                    pagerLayout.addView(indicator, indicatorLayoutParams1);
                    CardView cardView = new CardView(getActivity());
                    cardView.addView(pagerLayout);
                    cardView.setCardElevation((float) 4);
                    cardView.setLayoutParams(cardViewLayoutParams);
                    adsLayout.addView(cardView);
                }
            }
        }
    }
}
