/*
 * Shows the buyer's shopping screen: a location header, a column of advertisement cards and a grid
 * of shop categories, all drawn from the shared ApplicationData caches. onCreate settles on
 * coordinates from the saved home point or the last known location, or asks for one on a location
 * search screen. onResume refreshes the location label and calls loadData, which starts a
 * background POST task only for each cache that is empty and otherwise renders straight from the
 * cache. Each loader task writes its parsed result into ApplicationData on its worker thread, then
 * on the UI thread dismisses its progress dialog and renders when the status is 200. Taps on an ad
 * or category lead to the services screen, a shop picker, or order placement, with seller details
 * fetched on demand when they are not cached; a timeout or a new location clears the caches so the
 * next load fetches again.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalvito.buyer.datamodels.Category;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.ZalvitoViewPager;
import com.zalvito.buyer.views.SimpleViewPagerIndicator;
import com.zalvito.buyer.views.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static coordinates that every loader reads inside doInBackground when it builds its request
     * body. onCreate and onActivityResult write them, and being static they keep the last chosen
     * point after this instance is gone.
     */
    public static double CURRENT_LATITUDE;
    public static double CURRENT_LONGITUDE;
    /**
     * Chooses between the home icon and the map-pin icon, and the matching empty-result message,
     * in refreshLocation. It is set in onCreate from the saved preference and from the
     * IS_HOME_SELECTED extra on a location result.
     */
    private static boolean useHomeLocation = true;
    @BindView(R.id.ad_layout)
    LinearLayout single_ad_images_layout;
    @BindView(R.id.current_location_layout)
    LinearLayout current_location_layout;
    @BindView(R.id.home_page_selected_location_txt)
    MarqueeTextView home_page_selected_location_txt;
    @BindView(R.id.shopping_categories_grid)
    NonScrollGridView shopping_categories_grid;
    @BindView(R.id.shopping_layout_scroll_view)
    NestedScrollView shopping_layout_scroll_view;
    @BindView(R.id.no_internet_layout)
    RelativeLayout no_internet_layout;
    @BindView(R.id.home_page_selected_location_icon)
    ImageView home_page_selected_location_icon;
    /**
     * Both callbacks are empty, so granting or refusing storage access triggers no reload. The
     * permission is only re-checked each time an ad image is bound, where it picks Glide when the
     * permission is missing and ImageLoader when it is held.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };
    private ImageLoader imageLoader;
    private LoginController loginController;
    /**
     * Activity-side copy of the category list handed to ImagesGridAdapter by showCategories. The
     * adapter copies it again, so the grid's expand and collapse toggling never changes this list.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Every progress dialog a loader task shows is added here so that onDestroy can dismiss any
     * still on screen. Entries are not removed when a dialog is dismissed, so the list can hold
     * dismissed dialogs, which onDestroy skips through isShowing.
     */
    private final ArrayList<ProgressDialog> shownDialogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_layout);
        ButterKnife.bind(this);
        // The permissions helper is initialised before ensureStoragePermission, near the end of
        // onCreate, queries it. The LoginController must exist before the location block below
        // reads saved coordinates from it.
        ZalvitoPermissions.init(getApplicationContext());
        loginController = new LoginController(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
        imageLoader = new ImageLoader(this);
        // Pre-fills the list from the cache. The grid itself is only populated by showCategories,
        // once shops are available.
        categories.clear();
        categories.addAll(ApplicationData.INSTANCE.getCurrentCategories());
        // Tapping the location header lets the user pick another point. The result comes back
        // under request code 456, which replaces the coordinates, clears the caches and reloads.
        current_location_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent launch_intent = new Intent(ShoppingActivity.this, SearchDeliveryLocation.class);
                launch_intent.putExtra("origin", "ShoppingScreen");
                launch_intent.putExtra("IsResultRequired", true);
                startActivityForResult(launch_intent, 456);

            }
        });
        // Home coordinates are used only when a home location is saved and the shopping-location
        // preference is exactly "Home". Otherwise the last known location is used, and if none
        // exists the search screen is opened under code 457. Cancelling that screen finishes this
        // activity.
        if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
            useHomeLocation = true;
            CURRENT_LATITUDE = Double.valueOf(loginController.getHomeLatitude());
            CURRENT_LONGITUDE = Double.valueOf(loginController.getHomeLongitude());
        } else {
            useHomeLocation = false;
            if (loginController.isLastKnownLocationAvailable()) {
                CURRENT_LATITUDE = loginController.getLastKnownLocationLat();
                CURRENT_LONGITUDE = loginController.getLastKnownLocationLon();
            } else {
                Intent launch_intent = new Intent(this, SearchDeliveryLocation.class);
                launch_intent.putExtra("origin", "ShoppingScreen");
                launch_intent.putExtra("IsResultRequired", true);
                // startActivityForResult does not block. The rest of onCreate still runs, using
                // whatever values the static coordinates already hold.
                startActivityForResult(launch_intent, 457);
            }
        }
        // The category cache is filled here only when it is empty. This loader fetches every
        // category with no location filter, and a later ShopsLoader run replaces the list with
        // only the categories that have shops nearby.
        if (ApplicationData.INSTANCE.getCurrentCategories().size() == 0) {
            CategoriesLoader loader = new CategoriesLoader();
            loader.execute();
        }
        // ensureStoragePermission ends by calling loadData, so loading starts here as well as from
        // onResume through refreshLocation.
        ensureStoragePermission();
        // Posting the scroll defers it until after the first layout pass. Before that the scroll
        // view has no measured content to scroll, and the call would have no effect.
        shopping_layout_scroll_view.post(new Runnable() {
            @Override
            public void run() {
                shopping_layout_scroll_view.smoothScrollTo(0, 0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismisses any loader dialog still showing so that none stays attached to the window of
        // an activity being destroyed.
        for (ProgressDialog dialog : shownDialogs)
            if (dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    //Ensure permission
    private void ensureStoragePermission() {
        // The permission request is asynchronous, and loadData runs straight after it without
        // waiting for the answer. Images bound before a grant go through Glide.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }
        loadData();
    }

    private void requestStoragePermission() {
        // When the system reports that a rationale should be shown, the user sees an explanation
        // first. OK then asks for the permission, and Cancel closes the dialog without asking.
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog("Storage Permission is required to see Item Images", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions.askForPermission(ShoppingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    /**
     * Both listeners are attached as given to the positive and negative buttons. The dialog
     * dismisses itself after either button is pressed.
     */
    private void showConfirmDialog(final String message, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", onOkListener).setNegativeButton("Cancel", onCancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Forwards the grant result to the permissions helper, which received permissionCallback
        // through askForPermission.
        ZalvitoPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * The label shows a placeholder until the asynchronous reverse lookup of the current
     * coordinates answers. An empty string shows a not-available message, and a result that is not
     * a String is ignored, leaving the placeholder. The two branches differ only in the icon and
     * in that message.
     */
    private void refreshLocation() {
        home_page_selected_location_txt.setText("Retrieving Location...");
        if (useHomeLocation) {
            home_page_selected_location_icon.setImageResource(R.drawable.svg_ic_home);
            NextWorkUtils.INSTANCE.getLocationFromLatLon(this, CURRENT_LATITUDE, CURRENT_LONGITUDE, new IResultAsyncCallback() {
                @Override
                public void onSuccess(Object output) {
                    if (output instanceof String) {
                        String outString = (String) output;
                        if (outString.isEmpty()) {
                            home_page_selected_location_txt.setText("Home Location Not Avaialble");
                        } else
                            home_page_selected_location_txt.setText(outString);

                    }
                }


            });
        } else {
            home_page_selected_location_icon.setImageResource(R.drawable.svg_ic_map_pin);
            NextWorkUtils.INSTANCE.getLocationFromLatLon(this, CURRENT_LATITUDE, CURRENT_LONGITUDE, new IResultAsyncCallback() {
                @Override
                public void onSuccess(Object output) {
                    if (output instanceof String) {
                        String outString = (String) output;
                        if (outString.isEmpty()) {
                            home_page_selected_location_txt.setText("Current Location Not Avaialble");
                        } else
                            home_page_selected_location_txt.setText(outString);
                    }
                }


            });
        }
        // Called after every label refresh, so once onActivityResult has cleared the caches this
        // call fetches ads and shops for the new coordinates.
        loadData();
    }

    /**
     * The two caches are checked independently. An empty cache starts its loader, which renders on
     * success; a filled one renders at once. For example, returning from another screen before the
     * timeout finds both caches filled and makes no network call.
     */
    private void loadData() {
        if (ApplicationData.INSTANCE.getCurrentAds().size() == 0) {
            AdvertisementLoader advertisementLoader = new AdvertisementLoader(this);
            advertisementLoader.execute();
        } else {
            showAds();
        }
        // A filled shops map implies the category cache was already filtered by ShopsLoader, so
        // the grid can be drawn directly.
        if (ApplicationData.INSTANCE.getAvailableShopsByLocation().size() == 0) {
            ShopsLoader loader = new ShopsLoader(this);
            loader.execute();
        } else {
            showCategories();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so clearing these three caches on timeout makes the
        // loadData reached from onResume fetch again. The timestamp under this key is written only
        // when ads load with status 200. The category cache is not cleared here.
        if (CurrentContext.isTimedOut(this, "DataLoadTimeAds")) {
            ApplicationData.INSTANCE.getCurrentAds().clear();
            ApplicationData.INSTANCE.getBroadcastMessages().clear();
            ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check only toggles the overlay. The location refresh and data loading below
        // run either way.
        if (!NextWorkUtils.INSTANCE.isNetworkAvailable(this)) {
            no_internet_layout.setVisibility(View.VISIBLE);
        } else {
            no_internet_layout.setVisibility(View.GONE);
        }
        refreshLocation();

    }

    /**
     * Rebuilds the tiles from the cache. With more than three categories a "Show Less" toggle tile
     * is appended, so the grid starts expanded. For example, 5 categories give 6 tiles, the last
     * being the toggle; with 3 or fewer no toggle appears.
     */
    private void showCategories() {
        categories.clear();
        categories.addAll(ApplicationData.INSTANCE.getCurrentCategories());
        if (categories.size() > 3) {
            Category show_less_category = createShowLessCategory();
            categories.add(show_less_category);
        }
        ImagesGridAdapter adapter = new ImagesGridAdapter(this, categories);
        this.shopping_categories_grid.setAdapter(adapter);
    }

    /**
     * The category value "LOCAL" is what getView uses to recognise a toggle tile, and the display
     * value chooses its icon and action. Callers may change the display value to "Show More" to
     * make a collapsed-state tile.
     */
    private Category createShowLessCategory() {
        Category show_less_category = new Category();
        show_less_category.setCategoryValue("LOCAL");
        show_less_category.setCategoryDisplayValue("Show Less");
        return show_less_category;

    }

    /**
     * The saved shop for a category is stored under the category name plus a fixed suffix. A saved
     * shop goes straight to ordering only if its details are already in the seller map. Otherwise
     * (no saved shop, or one not loaded here) the user picks one, and the result comes back under
     * code 4.
     */
    protected void onCategorySelected() {
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // ApplicationData.current_category is set by the grid's click listener just before this
        // method is called. The empty default means no shop was ever saved for that category.
        String shop = pref.getString(ApplicationData.current_category + Constants._PREF_SHOP, "");
        if (!shop.isEmpty() && ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shop)) {
            SellerDetails seller = ApplicationData.INSTANCE.getSellerDetailsMap().get(shop);
            proceedToPlaceOrder(seller);
        } else {
            Intent intent = new Intent(this, MyShopsListActivity.class);
            // A RESULT_OK from the shop picker under code 4 opens the orders list in
            // onActivityResult.
            startActivityForResult(intent, 4);
        }
    }

    /*Handle Offers Show*/
    private void showAds() {
        // The ad column is rebuilt from scratch on every call, so repeated calls do not stack
        // duplicate cards. An ad with no images is skipped, one image gives a static card, and two
        // or more give an auto-scrolling pager with a dot indicator.
        single_ad_images_layout.removeAllViews();
        LinearLayout.LayoutParams relativeparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeparams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams viewpagerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams circleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        circleparams.gravity = Gravity.CENTER;
        circleparams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cardLayoutParams.setMargins(10, 8, 10, 8);
        // Iterates a copy of the cached list rather than the shared list itself, which the loader
        // tasks replace.
        ArrayList<Advertisement> currentAds = new ArrayList<>();
        currentAds.addAll(ApplicationData.INSTANCE.getCurrentAds());
        for (Advertisement inputAd : currentAds) {
            if (inputAd.getImageUrlsList().size() == 0) {
                continue;
            } else if (inputAd.getImageUrlsList().size() == 1) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(relativeparams);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Without the storage permission, Glide loads the image with full disk caching.
                // dontTransform stops Glide from cropping to the scale type, so FIT_XY stretches
                // the whole picture to the card.
                if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Glide.with(this).load(inputAd.getImageUrlsList().get(0)).apply(new RequestOptions().dontTransform().error(R.drawable.empty_icon).placeholder(R.drawable.empty_icon).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
                } else {
                    imageLoader.DisplayImage(inputAd.getImageUrlsList().get(0), imageView);
                }
                imageView.setOnClickListener(this);
                // The tag carries the click target read by onClick. It is either the services
                // marker, which opens the services screen, or the shop's email, which leads to
                // ordering from that shop.
                if (inputAd.getCategory().equals(Constants.CATEGORY_SERVICES)) {
                    imageView.setTag(Constants.CATEGORY_SERVICES);
                } else {
                    imageView.setTag(inputAd.getShopMail());
                }
                // The card margins of 10 and 8 are raw pixel values, since setMargins takes
                // pixels.
                CardView selectedCard = new CardView(this);
                selectedCard.setCardElevation(4);
                selectedCard.addView(imageView);
                selectedCard.setLayoutParams(cardLayoutParams);
                this.single_ad_images_layout.addView(selectedCard);

            } else {
                final ZalvitoViewPager pager = new ZalvitoViewPager(this);
                pager.setLayoutParams(viewpagerparams);
                // The custom pager is given the page count for its automatic scrolling.
                pager.startScrollTimer(inputAd.getImageUrlsList().size());
                // scrollX modulo width is the offset inside the current page. While a swipe is
                // mid-page, between 10 px and width minus 10 px, the parent is told not to
                // intercept, so the vertical scroll view cannot take over a horizontal drag. For
                // example, with width 1000 a scrollX of 2350 gives 350 and blocks interception,
                // while 2005 gives 5 and does not. Returning false still lets the pager handle the
                // event.
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int dragthreshold = 10;
                        int currentItem = view.getScrollX() % view.getWidth();
                        if (currentItem > dragthreshold && currentItem < view.getWidth() - dragthreshold) {
                            pager.getParent().requestDisallowInterceptTouchEvent(true);
                        }

                        return false;
                    }
                });
                // The adapter must be set before the indicator is bound, so the indicator can read
                // the page count. notifyDataSetChanged then draws one dot per page.
                pager.setAdapter(new AdPagerAdapter(this, inputAd));
                SimpleViewPagerIndicator indicator = new SimpleViewPagerIndicator(this);
                indicator.setLayoutParams(circleparams);
                indicator.setBackgroundColor(Color.TRANSPARENT);
                indicator.setViewPager(pager);
                indicator.notifyDataSetChanged();


                // A RelativeLayout lets the indicator sit over the bottom centre of the pager. The
                // pager is added first and the indicator second, so the dots draw on top of the
                // images.
                RelativeLayout frameLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                frameLayoutParams.setMargins(0, 15, 0, 0);
                frameLayout.setLayoutParams(frameLayoutParams);
                RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                frameLayout.addView(pager);
                frameLayout.addView(indicator, indicatorParams);
                CardView selectedCard = new CardView(this);
                selectedCard.addView(frameLayout);
                selectedCard.setCardElevation(4);
                selectedCard.setLayoutParams(cardLayoutParams);
                this.single_ad_images_layout.addView(selectedCard);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key. Any other item returns false so
        // default menu handling continues.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Handles taps on single-image ad cards. The tag is always a String set in showAds. The
        // same routing is repeated in AdPagerAdapter's listener for pager pages: an empty tag does
        // nothing, the services marker opens the services screen, a cached seller goes straight to
        // ordering, and an unknown one is fetched first.
        String shopMail = (String) view.getTag();
        if (shopMail.isEmpty()) {
        } else {
            if (shopMail.equals(Constants.CATEGORY_SERVICES)) {
                Intent servicesIntent = new Intent(this, ServicesViewActivity.class);
                startActivity(servicesIntent);
            } else {
                if (ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shopMail)) {
                    SellerDetails seller = ApplicationData.INSTANCE.getSellerDetailsMap().get(shopMail);
                    proceedToPlaceOrder(seller);
                } else {
                    SellerDetailsLoader sellerDetailsLoader = new SellerDetailsLoader(this);
                    sellerDetailsLoader.execute(shopMail);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4 comes from both the shop picker and PlaceOrderActivity, and on RESULT_OK it opens
        // the orders list. Codes 456 and 457 carry a new location, and 457 is the forced first
        // choice made in onCreate.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                Intent i = new Intent(ShoppingActivity.this, OrdersListActivity.class);
                i.putExtra("isCommunity", false);
                startActivity(i);
            }
            if (requestCode == 456) {
                // When an extra is missing, the home flag defaults to true and the coordinates
                // default to the saved home latitude and longitude.
                useHomeLocation = data.getBooleanExtra("IS_HOME_SELECTED", true);
                CURRENT_LATITUDE = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude()));
                CURRENT_LONGITUDE = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude()));
                // All four caches are cleared, categories included, so that refreshLocation's
                // loadData refetches ads and shops for the new point. ShopsLoader then rebuilds
                // the category list for that point.
                ApplicationData.INSTANCE.getCurrentAds().clear();
                ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
                ApplicationData.INSTANCE.getBroadcastMessages().clear();
                ApplicationData.INSTANCE.getCurrentCategories().clear();
                refreshLocation();
            }
            else if(requestCode == 457){
                useHomeLocation = data.getBooleanExtra("IS_HOME_SELECTED", true);
                CURRENT_LATITUDE = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude()));
                CURRENT_LONGITUDE = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude()));
                ApplicationData.INSTANCE.getCurrentAds().clear();
                ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
                ApplicationData.INSTANCE.getBroadcastMessages().clear();
                ApplicationData.INSTANCE.getCurrentCategories().clear();
                String lastLocation = data.getStringExtra(Constants.LAST_LOCATION_VALUE);
                // Unlike code 456, this path saves the point as the last known location, so a
                // later onCreate can use it without asking again.
                loginController.saveLastKnownLocation(CURRENT_LATITUDE,CURRENT_LONGITUDE,lastLocation);
                refreshLocation();
            }
        } else if (requestCode == 457) {
            // Without a location the screen cannot load anything, so cancelling the forced first
            // choice closes it. A cancelled 456 keeps the current location.
            finish();
        }
    }

    /**
     * The seller is handed over through the static ApplicationData.current_seller rather than an
     * intent extra. isRepeatingOrder is reset so PlaceOrderActivity treats this as a new order,
     * and a RESULT_OK under code 4 then opens the orders list.
     */
    public void proceedToPlaceOrder(SellerDetails seller) {
        OrdersListActivity.isRepeatingOrder = false;
        ApplicationData.current_seller = seller;
        Intent intent = new Intent(this, PlaceOrderActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Fetches one seller by email when a tapped ad's shop is not in the seller map. On success it
     * caches the seller and proceeds to ordering.
     */
    private class SellerDetailsLoader extends AsyncTask<String, Void, SellerDetails> {
        private ProgressDialog progressDialog;

        private SellerDetailsLoader(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialogs.add(progressDialog);
            progressDialog.show();
            // The custom layout replaces the dialog's default content after show(), and its
            // message view is then looked up to set the text.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progress_dialog_textbox = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progress_dialog_textbox.setText("Loading Seller Details...");

        }

        @Override
        protected SellerDetails doInBackground(String... params) {
            String sellerMail = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_SELLER_DETAILS_BY_MAIL_URL);
            JSONObject json = new JSONObject();
            try {
                json.put(Constants.SellerKeys.SELLER_EMAIL, sellerMail);
                String inputDataString = json.toString();
                StringEntity stringEntity = new StringEntity(inputDataString, "UTF8");
                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                if (response != null) {
                    HttpEntity httpEntity = response.getEntity();
                    try {
                        String jsonSt = EntityUtils.toString(httpEntity);
                        JSONObject jsnobject = new JSONObject(jsonSt);
                        if (jsnobject.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray arr_data = jsnobject.getJSONArray("output");
                            SellerDetails[] result = gson.fromJson(arr_data.toString(), SellerDetails[].class);
                            return result[0];
                        } else if (jsnobject.getInt("statuscode") == 500) {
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
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SellerDetails result) {
            onSellerDetailsLoaded(result);
        }

        /**
         * A null seller only shows a toast. A found seller is cached under its shop email, so
         * later taps on that shop skip the network.
         */
        protected void onSellerDetailsLoaded(SellerDetails seller) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (seller == null) {
                Toast.makeText(ShoppingActivity.this, "Not able to get the Shop Details,Try again", Toast.LENGTH_SHORT).show();
            } else {
                ApplicationData.INSTANCE.getSellerDetailsMap().put(seller.getShopEmail(), seller);
                proceedToPlaceOrder(seller);
            }
        }
    }

    /**
     * Pages one multi-image advertisement, one page per image URL. pageTags holds one click target
     * per page, all set to the ad's shop email.
     */
    private class AdPagerAdapter extends PagerAdapter {
        private ArrayList<String> pageTags = new ArrayList<>();
        private ArrayList<String> imageUrls = new ArrayList<>();
        private Context context;
        private Advertisement advertisement;

        private AdPagerAdapter(Activity activity, Advertisement advertisement) {
            this.context = activity;
            this.advertisement = advertisement;
            imageUrls.addAll(this.advertisement.getImageUrlsList());
            // pageTags starts empty, so start is 0 and one tag is added per URL. For example, 3
            // URLs give 3 tags, each the shop email.
            if (imageUrls.size() > pageTags.size()) {
                int num_elements = imageUrls.size() - pageTags.size();
                int start = pageTags.size();
                for (int i = 0; i < num_elements; i++) {
                    pageTags.add(start + i, advertisement.getShopMail());
                }
            }
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.ads_screen_list_item_layout, container, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.ads_list_item_image);
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The same permission-based switch as in showAds, except this Glide request has no
                // dontTransform, so Glide may transform the image to match the view's scale type.
                Glide.with(ShoppingActivity.this).load(imageUrls.get(position)).apply(new RequestOptions().error(R.drawable.empty_icon).placeholder(R.drawable.empty_icon).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
            } else {
                imageLoader.DisplayImage(imageUrls.get(position), imageView);
            }
            container.addView(layout);
            // In the services category every page opens the services screen, whatever its shop
            // tag.
            if(advertisement.getCategory().equals(Constants.CATEGORY_SERVICES)){
                imageView.setTag(Constants.CATEGORY_SERVICES);
            }else{
                imageView.setTag(pageTags.get(position));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String shopMail = (String) view.getTag();
                    if (shopMail.isEmpty()) {
                    } else {
                        if (shopMail.equals(Constants.CATEGORY_SERVICES)) {
                            Intent servicesIntent = new Intent(ShoppingActivity.this, ServicesViewActivity.class);
                            startActivity(servicesIntent);
                        } else {
                            if (ApplicationData.INSTANCE.getSellerDetailsMap().containsKey(shopMail)) {
                                SellerDetails seller = ApplicationData.INSTANCE.getSellerDetailsMap().get(shopMail);
                                proceedToPlaceOrder(seller);
                            } else {
                                SellerDetailsLoader sellerDetailsLoader = new SellerDetailsLoader(ShoppingActivity.this);
                                sellerDetailsLoader.execute(shopMail);
                            }
                        }
                    }
                }
            });
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((RelativeLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }
    }

    /**
     * Loads location-based advertisements, stores the non-Community ones in the ads cache, and
     * renders them on success.
     */
    private class AdvertisementLoader extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        public AdvertisementLoader(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialogs.add(progressDialog);
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progress_dialog_textbox = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progress_dialog_textbox.setText("Loading ...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.LOAD_ADVERTISEMENTS_URL);
            JSONObject json = new JSONObject();
            try {
                json.put("customerType", "B2C");
                json.put("category", "");
                json.put("latitude", String.valueOf(CURRENT_LATITUDE));
                json.put("longitude", String.valueOf(CURRENT_LONGITUDE));

                String inputDataString = json.toString();
                StringEntity stringEntity = new StringEntity(inputDataString, "UTF8");
                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                if (response != null) {
                    HttpEntity httpEntity = response.getEntity();
                    try {
                        String jsonSt = EntityUtils.toString(httpEntity);
                        JSONObject jsnobject = new JSONObject(jsonSt);
                        if (jsnobject.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray arr_data = jsnobject.getJSONArray("output");
                            Advertisement[] result = gson.fromJson(arr_data.toString(), Advertisement[].class);
                            ArrayList<Advertisement> outLocalAds = new ArrayList<>();
                            for (Advertisement ad : result) {
                                // Ads whose category is exactly "Community" are dropped before the
                                // cache is replaced.
                                if (!ad.getCategory().equals("Community")) {
                                    outLocalAds.add(ad);
                                }
                            }

                            // The cache is replaced in one clear and addAll on the worker thread,
                            // and showAds reads it later on the UI thread.
                            ApplicationData.INSTANCE.getCurrentAds().clear();
                            ApplicationData.INSTANCE.getCurrentAds().addAll(outLocalAds);
                            return 200;
                        } else if (jsnobject.getInt("statuscode") == 500) {
                            return 500;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                }
                return 500;

            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onAdvertisementsLoaded(result);
        }

        protected void onAdvertisementsLoaded(Integer loading_status) {
            super.onPostExecute(loading_status);
            // The load time is stamped only on 200.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (loading_status == 200) {
                // This stamp is what onStart compares against to decide whether the caches have
                // expired.
                CurrentContext.dataLoadTime(ShoppingActivity.this, "DataLoadTimeAds");
                showAds();
            }
        }
    }

    /**
     * Loads the shops near the static coordinates, groups them by category, and fills the seller,
     * shops-by-location and category caches.
     */
    private class ShopsLoader extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        private ShopsLoader(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialogs.add(progressDialog);
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progress_dialog_textbox = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progress_dialog_textbox.setText("Loading Shops...");

        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.LOAD_SHOPS_BY_LOCATION);
            JSONObject json = new JSONObject();
            try {
                // Building the body has its own try, so a failure there returns 500 before any
                // connection is made.
                json.put("latitude", String.valueOf(CURRENT_LATITUDE));
                json.put("longitude", String.valueOf(CURRENT_LONGITUDE));
            } catch (Exception e) {
                e.printStackTrace();
                return 500;

            }

            try {

                String inputDataString = json.toString();
                StringEntity stringEntity = new StringEntity(inputDataString, "UTF8");
                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                if (response != null) {
                    HttpEntity httpEntity = response.getEntity();
                    try {
                        String jsonSt = EntityUtils.toString(httpEntity);
                        JSONObject jsnobject = new JSONObject(jsonSt);
                        if (jsnobject.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray arr_categories = jsnobject.getJSONArray("categories");
                            Category[] fetched_categories = gson.fromJson(arr_categories.toString(), Category[].class);
                            JSONArray arr_data = jsnobject.getJSONArray("output");
                            SellerDetails[] fetchedSellers = gson.fromJson(arr_data.toString(), SellerDetails[].class);
                            HashMap<String, ArrayList<SellerDetails>> output = new HashMap<>();
                            // Groups sellers by shop category. For example, s1 in A, s2 in B and
                            // s3 in A give {A: [s1, s3], B: [s2]}.
                            for (int i = 0; i < fetchedSellers.length; i++) {
                                SellerDetails seller = fetchedSellers[i];
                                if (output.containsKey(seller.getShopCategory())) {
                                    ArrayList<SellerDetails> sellerArrayList = output.get(seller.getShopCategory());
                                    sellerArrayList.add(seller);
                                } else {
                                    ArrayList<SellerDetails> shoplist = new ArrayList<>();
                                    shoplist.add(seller);
                                    output.put(seller.getShopCategory(), shoplist);
                                }
                            }
                            output.remove("Community");
                            // addSellers receives every fetched seller, Community ones included,
                            // while the shops map used for category clicks no longer has a
                            // Community group.
                            ApplicationData.INSTANCE.addSellers(new ArrayList<>(Arrays.asList(fetchedSellers)));
                            ApplicationData.INSTANCE.setAvailableShopsByLocation(output);
                            // keys is the live key set of the stored map. Only categories that
                            // have at least one shop here survive the filter: server categories A,
                            // B and C with sellers only in A and C leave the grid showing A and C.
                            Set<String> keys = output.keySet();
                            if (keys.contains("Community")) {
                                keys.remove("Community");
                            }
                            ArrayList<Category> filteredCategories = new ArrayList<>();
                            for (Category category : fetched_categories) {
                                if (keys.contains(category.getCategoryValue())) {
                                    filteredCategories.add(category);
                                }
                            }
                            ApplicationData.INSTANCE.setCurrentCategories(filteredCategories);
                            return 200;
                        } else if (jsnobject.getInt("statuscode") == 500) {
                            return 500;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                }
                return 500;

            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onShopsLoaded(result);
        }

        /**
         * On failure the dialog is still dismissed, but the grid keeps whatever it showed before.
         */
        protected void onShopsLoaded(Integer loading_status) {
            super.onPostExecute(loading_status);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (loading_status == 200) {
                showCategories();
            }
        }
    }

    /**
     * Fetches the full category list for the buyer app. It runs only from onCreate when the
     * category cache is empty.
     */
    private class CategoriesLoader extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        private CategoriesLoader() {
            progressDialog = new ProgressDialog(ShoppingActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialogs.add(progressDialog);
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progress_dialog_textbox = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progress_dialog_textbox.setText("Loading Categories...");

        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.LOAD_ALL_CATEGORIES);
            JSONObject json = new JSONObject();
            try {
                json.put("app", String.valueOf("Buyer"));
            } catch (Exception e) {
                e.printStackTrace();
                return 500;

            }

            try {

                String inputDataString = json.toString();
                StringEntity stringEntity = new StringEntity(inputDataString, "UTF8");
                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                if (response != null) {
                    HttpEntity httpEntity = response.getEntity();
                    try {
                        String jsonSt = EntityUtils.toString(httpEntity);
                        JSONObject jsnobject = new JSONObject(jsonSt);
                        if (jsnobject.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray arr_categories = jsnobject.getJSONArray("categories");
                            Category[] fetched_categories = gson.fromJson(arr_categories.toString(), Category[].class);
                            // The unfiltered list replaces the cache. It holds until a ShopsLoader
                            // success overwrites it with the location-filtered list.
                            ApplicationData.INSTANCE.setCurrentCategories(new ArrayList<>(Arrays.asList(fetched_categories)));
                            return 200;
                        } else if (jsnobject.getInt("statuscode") == 500) {
                            return 500;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 500;
                    }
                }
                return 500;

            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCategoriesLoaded(result);
        }

        /**
         * The grid then shows every category. Tapping one that has no shops at the current
         * location does nothing, because the click listener checks the shops map.
         */
        protected void onCategoriesLoaded(Integer loading_status) {
            super.onPostExecute(loading_status);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (loading_status == 200) {
                showCategories();
            }
        }
    }

    /**
     * Keeps its own copy of the tiles. getCount and getView read that copy rather than the list
     * given to the superclass, so the toggle can reshape the grid without touching the activity's
     * list or the cache.
     */
    private class ImagesGridAdapter extends ArrayAdapter<Category> {
        private LayoutInflater inflater;
        private ArrayList<Category> categories = new ArrayList<>();
        private Activity activity;

        private ImagesGridAdapter(Activity activity, ArrayList<Category> categories) {
            super(activity, R.layout.categories_grid_item, categories);
            this.activity = activity;
            this.categories.addAll(categories);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is offered. The inflater is
            // fetched once, and the child views are stored in a ViewHolder on the view's tag so
            // recycled views skip findViewById.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.categories_grid_item, null);
                holder = new ViewHolder();
                holder.imageView = (SquareImageView) convertView.findViewById(R.id.category_grid_item_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.category_grid_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(categories.get(position).getCategoryDisplayValue());
            // A "LOCAL" value marks the toggle tile. The 15 px padding insets the arrow icon
            // inside the square image.
            if (categories.get(position).getCategoryValue().equals("LOCAL")) {
                holder.imageView.setPadding(15, 15, 15, 15);
                if (categories.get(position).getCategoryDisplayValue().equals("Show Less")) {
                    holder.imageView.setImageResource(R.drawable.ic_expand_less_black_48dp);
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_expand_more_black_48dp);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Positions are read when the click happens, not when the view is bound.
                        // Show Less collapses the grid to the first two categories plus a "Show
                        // More" tile, for example 6 tiles become [c0, c1, Show More]. This needs
                        // at least two entries, which holds because showCategories adds the toggle
                        // only above three categories. Show More restores the full cached list
                        // plus a Show Less tile.
                        if (categories.get(position).getCategoryDisplayValue().equals("Show Less")) {
                            Category myCategory0 = categories.get(0);
                            Category myCategory1 = categories.get(1);
                            Category showmoreCategory = createShowLessCategory();
                            showmoreCategory.setCategoryDisplayValue("Show More");
                            categories.clear();
                            categories.add(myCategory0);
                            categories.add(myCategory1);
                            categories.add(showmoreCategory);
                            ImagesGridAdapter.this.notifyDataSetChanged();
                        } else {
                            categories.clear();
                            categories.addAll(ApplicationData.INSTANCE.getCurrentCategories());
                            Category show_less_category = createShowLessCategory();
                            categories.add(show_less_category);
                            ImagesGridAdapter.this.notifyDataSetChanged();
                        }

                    }
                });

            } else {
                // The padding is reset because a recycled view may have been a padded toggle tile.
                holder.imageView.setPadding(0, 0, 0, 0);
                Glide.with(ShoppingActivity.this).load(categories.get(position).getCategoryImages()).apply(new RequestOptions().dontTransform().error(R.drawable.empty_icon).placeholder(R.drawable.empty_icon).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedCategorystring = categories.get(position).getCategoryValue();
                        // A tap does nothing unless the shops map has that category. The services
                        // category, matched ignoring case, opens the services screen. Any other
                        // category is stored in ApplicationData.current_category before
                        // onCategorySelected reads it.
                        if (ApplicationData.INSTANCE.getAvailableShopsByLocation().containsKey(selectedCategorystring)) {
                            if (selectedCategorystring.equalsIgnoreCase(Constants.CATEGORY_SERVICES)){
                                Intent servicesViewIntent = new Intent(ShoppingActivity.this,ServicesViewActivity.class);
                                startActivity(servicesViewIntent);
                            }else{
                                ApplicationData.current_category = selectedCategorystring;
                                onCategorySelected();
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the child views looked up once per inflated row and stored on the row's tag.
         */
        public class ViewHolder {
            SquareImageView imageView;
            TextView titleView;
        }
    }
}
