/*
 * Builds a community's home screen when ApplicationData.myCommunity is set: onCreateView attaches
 * a requests list, an options grid and an ads area, then starts background loads whose results
 * land in static or shared state and update those views. Loaded seller items go into the static
 * itemsByName map, which onItemsLoadingCompleted sorts into the list and which getSelctedItemsList
 * reads when an earlier order is repeated. Tapping a row puts the chosen item into CurrentContext
 * and opens CreateNewServiceRequest, while a One Click button builds a PlacedOrder and posts it
 * through SubmitOrderTask. Member details from the server decide which apartment details and grid
 * tiles stay visible. Every progress dialog is recorded in shownDialogs so onDestroyView can
 * dismiss those still showing.
 */
package com.zalvito.buyer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CreateNewServiceRequest;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.datamodels.Advertisement;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.imageloading.ThumbImageLoader;
import com.zalvito.buyer.models.HomeFragmentGridModel;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.AutoStartUtil;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;
import com.zalvito.buyer.viewhelpers.HomePageFragmentAdapter;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.ZalvitoViewPager;
import com.zalvito.buyer.views.SimpleViewPagerIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as a SearchView query listener: each text change filters requestsAdapter by the typed text,
 * and submitting the query does nothing further.
 */
public class CommunityHomeFragment extends BaseContainerFragment implements SearchView.OnQueryTextListener {

    /**
     * Static, so it outlives a single fragment instance. onCreateView replaces it and so does
     * onItemsLoadingCompleted, and the row click handlers in getView reach the selected item
     * through this field, which always refers to the adapter most recently attached to the list.
     */
    private static RequestsAdapter requestsAdapter;
    private ThumbImageLoader thumbLoader;
    private HomePageFragmentAdapter gridAdapter;
    private ImageLoader imageLoader;
    /**
     * Filled by LoadItemsTask on its background thread and read only in that task's onPostExecute,
     * where it is turned into itemsByName.
     */
    private static ArrayList<SellerItem> sellerItems = new ArrayList<>();
    private CommunityMember member;

    @BindView(R.id.community_notifications_image)
    ImageView community_notifications_image;
    @BindView(R.id.apartment_details_card)
    LinearLayout apartment_details_card;
    @BindView(R.id.apartment_details)
    AppCompatTextView apartment_details;
    @BindView(R.id.community_notifications_layout)
    LinearLayout community_notifications_layout;
    @BindView(R.id.community_ads_card)
    CardView community_ads_card;
    @BindView(R.id.alert_community_security)
    AppCompatImageView alert_community_security;
    @BindView(R.id.community_home_options_grid)
    NonScrollGridView community_home_options_grid;
    @BindView(R.id.community_home_scroll_view)
    ScrollView community_home_scroll_view;
    @BindView(R.id.community_requests_list)
    NonScrollListView community_requests_list;

    private String searchQuery;

    /**
     * Holds items keyed by item name, so there is one entry per name. LoadItemsTask keeps the
     * first item of each name, and getSelctedItemsList resolves order entries by looking names up
     * here. Being static, its contents survive from one fragment instance to the next.
     */
    private static HashMap<String, SellerItem> itemsByName = new HashMap<>();
    /**
     * Replaced in full by LoadAdsTask after a successful load. findAdvertisement scans it for the
     * ad whose shop mail matches the current community.
     */
    public static ArrayList<Advertisement> communityAds = new ArrayList<>();
    /**
     * Every progress dialog this fragment shows is added here so onDestroyView can dismiss the
     * ones still on screen. Entries are only added, so the list grows by one with each dialog
     * shown.
     */
    private final ArrayList<ProgressDialog> shownDialogs = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.community_home_fragment, container, false);

        // Must run before any bound view is touched, because the @BindView fields stay null until
        // ButterKnife fills them from this view.
        ButterKnife.bind(this, view);

        thumbLoader = new ThumbImageLoader(getActivity());

        setHasOptionsMenu(true);

        // Without a community there is nothing to show, so the host activity is finished. The
        // inflated view is still returned, because onCreateView must return one.
        if (null != ApplicationData.myCommunity) {
            // Starts with an empty adapter so the list has an adapter before any data arrives.
            // onItemsLoadingCompleted later swaps in a populated one.
            requestsAdapter = new RequestsAdapter(getActivity(),
                    new ArrayList<SellerItem>());

            community_requests_list.setAdapter(requestsAdapter);
            community_requests_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            // The seller items cached in ApplicationData pick the path. An empty cache triggers a
            // network load. Otherwise the freshly created adapter has no rows, so the cached map
            // is copied into itemsByName and the list is built at once without a request.
            if (ApplicationData.INSTANCE.getCurrentSellerItems().size() == 0) {
                new LoadItemsTask(getActivity()).execute();
            } else if (requestsAdapter.getCount() == 0) {
                itemsByName.putAll(ApplicationData.INSTANCE.getCurrentSellerItems());
                onItemsLoadingCompleted();
            }

            startAdsLoad();

            // Must run before fetchMemberDetails replies, because applyMemberVisibility calls
            // gridAdapter.hideGridItem. The grid is built synchronously here, while the member
            // reply arrives later through an asynchronous callback.
            setupOptionsGrid();

            fetchMemberDetails();

                // Posted so it runs after the pending layout pass, once the scroll view's content
                // has been measured, which leaves the screen at its top.
                community_home_scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        community_home_scroll_view.smoothScrollTo(0, 0);
                    }
                });

            AutoStartUtil.getInstance().getAutoStartPermission(getActivity());

            // Subscribes to a Firebase Cloud Messaging topic named after the community ID, so
            // messages published to that topic reach this device.
            FirebaseMessaging.getInstance().subscribeToTopic("partnerTopic" + ApplicationData.myCommunity.getID());

        } else {
            if (null != getActivity())
                getActivity().finish();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses loading dialogs that are still showing when the view goes away, so none of
        // them outlives the fragment's view.
        for (ProgressDialog dialog : shownDialogs)
            if (dialog.isShowing()) dialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Only reachable from the security alert icon, which applyMemberVisibility wires up for
     * communities of subcategory Community. Yes sends the alert; NO just closes the dialog.
     */
    private void showEmergencyDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Do you have an Emergency?");
        alertDialog.setPositiveButton("Yes, Alert Security", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sendEmergencyAlert();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Sends the buyer's mail and the community's shop email as string parts through Retrofit.
     * enqueue runs the call off the main thread and delivers the callbacks on the main thread,
     * where the progress dialog and toasts are handled.
     */
    private void sendEmergencyAlert() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        shownDialogs.add(progressDialog);
        progressDialog.show();

        // setContentView comes after show because ProgressDialog builds its default layout when it
        // is first shown. Calling it afterwards replaces that layout with the custom one that
        // holds asyn_task_msg.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

        info.setText("Sending Emergency Alert, please wait...");

        final ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));

        final Call<ApiResponse> response = service.sendEmergencyAlertToSecurity(params);

        response.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The dialog is dismissed whether or not the fragment is still attached. Only the
                // toast needs an activity context, which is why the activity check comes after
                // this.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ApiResponse serverResponse = response.body();

                if (null == getActivity()) {
                    return;
                }

                // Success needs both a parsed body and status code 200. A null body, as Retrofit
                // returns for a non-2xx HTTP reply, counts as failure.
                if (null != serverResponse && serverResponse.getStatuscode() == 200) {
                    Toast.makeText(getActivity(), "Emergency Alert Sent.Help is on the way...", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getActivity(), "Emergency Alert Failed", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (null != getActivity()) {
                    Toast.makeText(getActivity(), "Emergency Alert Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The ImageLoader is created before the ads task starts because AdsPagerAdapter uses it
     * whenever storage write permission is granted.
     */
    private void startAdsLoad() {
        imageLoader = new ImageLoader(getActivity());

        new LoadAdsTask(getActivity()).execute();
    }

    /**
     * Builds the tile list in display order. Subcategory Community gets Policies, House Keepers,
     * Visitors, My Maids and In-house Stores, for 16 tiles; any other subcategory gets About Us
     * and Visitors, for 13 tiles. applyMemberVisibility later hides tiles by these exact labels,
     * so renaming one here breaks that hiding.
     */
    private void setupOptionsGrid() {
        ArrayList<HomeFragmentGridModel> menuItems = new ArrayList<>();
        menuItems.add(new HomeFragmentGridModel("Chat", R.drawable.svg_community_chat));
        menuItems.add(new HomeFragmentGridModel("Groups", R.drawable.svg_community_chat));

        if (ApplicationData.myCommunity.getShopSubCategory().equals("Community")) {
            menuItems.add(new HomeFragmentGridModel("Policies", R.drawable.svg_about_community));
        } else {
            menuItems.add(new HomeFragmentGridModel("About Us", R.drawable.svg_about_community));
        }

        menuItems.add(new HomeFragmentGridModel("Notice Board", R.drawable.svg_community_notifications));
        menuItems.add(new HomeFragmentGridModel("Members", R.drawable.svg_community_residents));
        menuItems.add(new HomeFragmentGridModel("Albums", R.drawable.svg_albums));
        menuItems.add(new HomeFragmentGridModel("My Details", R.drawable.svg_contact_card));
        menuItems.add(new HomeFragmentGridModel("My Dues", R.drawable.svg_my_bills));
        menuItems.add(new HomeFragmentGridModel("Polls", R.drawable.svg_polling));
        menuItems.add(new HomeFragmentGridModel("View Requests", R.drawable.svg_service_requests));
        menuItems.add(new HomeFragmentGridModel("Contacts", R.drawable.svg_telephone));
        if (ApplicationData.myCommunity.getShopSubCategory().equals("Community")) {
            menuItems.add(new HomeFragmentGridModel("House Keepers", R.drawable.svg_house_keepers));

            menuItems.add(new HomeFragmentGridModel("Visitors", R.drawable.svg_guest_log));

            menuItems.add(new HomeFragmentGridModel("My Maids", R.drawable.noun_janitor_784348));
        } else {
            menuItems.add(new HomeFragmentGridModel("Visitors", R.drawable.svg_guest_log));
        }

        // Facility Management is added for every subcategory, after the subcategory-specific
        // tiles.
        menuItems.add(new HomeFragmentGridModel("Facility Management", R.drawable.svg_comm_facility_stage));

        if (ApplicationData.myCommunity.getShopSubCategory().equals("Community")) {
            menuItems.add(new HomeFragmentGridModel("In-house Stores", R.drawable.svg_inhouse_stores));
        }

        gridAdapter = new HomePageFragmentAdapter(getActivity(), menuItems);

        community_home_options_grid.setAdapter(gridAdapter);
    }

    /**
     * Hides the ads card when no ad matches the community's shop email or the matching ad has no
     * images. Otherwise it rebuilds community_notifications_layout as a RelativeLayout holding an
     * auto-scrolling pager, with a page indicator at its bottom centre.
     */
    private void showCommunityAds() {

        Advertisement ad = findAdvertisement(ApplicationData.myCommunity.getShopEmail());

        if (null == ad || ad.getImageUrlsList().size() == 0) {
            community_ads_card.setVisibility(View.GONE);

            return;
        }

        LinearLayout.LayoutParams adsPagerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParam.gravity = Gravity.CENTER;
        indicatorParam.setMargins(0, 0, 0, 0);

        // Clears earlier content first, so a repeated ads load replaces the pager instead of
        // stacking a second one below it.
        community_notifications_layout.removeAllViews();

        final ZalvitoViewPager viewPager = new ZalvitoViewPager(getActivity());
        viewPager.setLayoutParams(adsPagerParam);
        // The timer is given the page count, which matches the adapter's count because both come
        // from the same image URL list.
        viewPager.startScrollTimer(ad.getImageUrlsList().size());

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent evt) {

                // x is how far the pager has scrolled into its current page. For a width of 1000
                // and scrollX 2350, x is 350, which lies between 10 and 990, so the parent is
                // asked not to intercept and the vertical ScrollView does not steal a swipe in
                // progress. Returning false still lets the pager handle the event.
                int x = v.getScrollX() % v.getWidth();

                if (x > 10 && x < (v.getWidth() - 10)) {
                    viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }

        });

        // The adapter is set before the indicator is bound, so the indicator's setViewPager and
        // notifyDataSetChanged see the real page count.
        viewPager.setAdapter(new AdsPagerAdapter(getActivity(), ad));

        SimpleViewPagerIndicator indicator = new SimpleViewPagerIndicator(getActivity());
        indicator.setLayoutParams(indicatorParam);
        // Colour 0 is fully transparent, so the indicator draws over the ad image without a
        // background.
        indicator.setBackgroundColor(0);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();

        RelativeLayout rlayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is given in pixels, because setMargins takes raw pixel values.
        rParams.setMargins(0, 15, 0, 0);
        rlayout.setLayoutParams(rParams);

        RelativeLayout.LayoutParams rParamsIndicator = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rParamsIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rParamsIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL);

        rlayout.addView(viewPager);
        rlayout.addView(indicator, rParamsIndicator);

        community_notifications_layout.addView(rlayout);
    }

    /**
     * Returns the first ad whose shop mail equals the given one, or null when none matches or
     * communityAds is still empty.
     */
    private Advertisement findAdvertisement(final String shopMail) {
        for (Advertisement ad : communityAds) {
            if (ad.getShopMail().equals(shopMail)) {
                return ad;
            }
        }

        return null;
    }

    /**
     * Sorts the loaded items by discount, highest first, so discounts 5, 20 and 10 show as 20, 10,
     * 5. Equal discounts keep the order in which the HashMap yielded them, since the sort is
     * stable and the map has no defined order. An empty map leaves the current adapter untouched.
     */
    protected void onItemsLoadingCompleted() {
        if (itemsByName.size() > 0) {
            ArrayList<SellerItem> items = new ArrayList<>();
            items.addAll(itemsByName.values());

            Collections.sort(items, new Comparator<SellerItem>() {
                @Override
                public int compare(final SellerItem o1, final SellerItem o2) {
                    return compareByDiscount(o1, o2);
                }

                public int compareByDiscount(final SellerItem o1, final SellerItem o2) {
                    return Integer.compare(o2.getDiscountAsInt(), o1.getDiscountAsInt());
                }
            });

            // A new adapter is built from the sorted copy rather than updating the old one, so any
            // active filter on the previous adapter is dropped.
            requestsAdapter = new RequestsAdapter(getActivity(), items);

            community_requests_list.setAdapter(requestsAdapter);
        }

        // isRepeatingOrder is a static flag on OrdersListActivity. Checking it only here means a
        // repeat runs after itemsByName is filled, which getSelctedItemsList needs in order to
        // resolve item names.
        if (OrdersListActivity.isRepeatingOrder) {
            loadPreviousOrder();
        }
    }

    /**
     * Resets the draft in CurrentContext (description, image paths and selected items), then
     * refills it from OrdersListActivity.selectedOrder. Items are resolved through itemsByName
     * together with their quantities, the description is copied, and each image URL is downloaded
     * and saved in the background, adding its local path to the draft when done.
     */
    public void loadPreviousOrder() {
        CurrentContext.manual_desc = "";
        CurrentContext.imagePaths.clear();
        CurrentContext.selectedItems.clear();

        // This guard also keeps getSelctedItemsList's null result for an empty list away from
        // addAll.
        if (OrdersListActivity.selectedOrder.getSelectedItemsList().size() > 0) {

            ArrayList<SellerItem> items = new ArrayList<>();

            items.addAll(getSelctedItemsList());

            for (SellerItem itm : items) {
                CurrentContext.selectedItems.put(itm.getItemName(), itm);
            }

            // Redraws the list so rows reflect the selection just written to CurrentContext.
            requestsAdapter.notifyDataSetChanged();

        }

        CurrentContext.manual_desc = OrdersListActivity.selectedOrder.getItemsDescription();
        // The ADD NEW entry goes in first, and saveImageFile inserts each saved path at index 0,
        // so it stays last. With two URLs where A finishes first and B second, the list becomes [B
        // path, A path, ADD NEW]; the order follows completion, not the order of the URLs.
        CurrentContext.imagePaths.add("ADD NEW");

        if (OrdersListActivity.selectedOrder.getImageUrls().size() > 0) {
            for (String url : OrdersListActivity.selectedOrder.getImageUrls()) {
                loadRemoteBitmap(url);
            }
        }

    }

    /**
     * Starts one AsyncTask per URL. The download runs on the background thread, and onPostExecute
     * hands the bitmap, which is null on any failure, to saveImageFile on the main thread.
     */
    private void loadRemoteBitmap(final String imgUrl) {

        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final String... params) {


                return fetchBitmap(params);

            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                onBitmapLoaded(bitmap);
            }

            protected Bitmap fetchBitmap(final String... urls) {
                // Only the first argument is used; execute is always given exactly one URL.
                String urlString = urls[0]; // URL to call
                Bitmap bitmap = null;

                InputStream in = null;
                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    in = urlConnection.getInputStream();

                    // decodeStream returns null when the bytes are not a decodable image, and an
                    // IOException also leaves bitmap null. Either way saveImageFile then does
                    // nothing.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {

                } finally {
                    // The stream and the connection are released in finally, so they are freed on
                    // success and on failure alike.
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                }

                return bitmap;
            }

            protected void onBitmapLoaded(final Bitmap bitmap) {
                saveImageFile(bitmap);
            }
        }.execute(imgUrl);
    }

    /**
     * Writes to Pictures/ZalvitoBuyer/image_<millis>.jpg. If that directory does not exist,
     * createNewFile throws, the IOException is caught, and no path is recorded.
     */
    private void saveImageFile(final Bitmap bitmap) {
        // A failed download saves nothing and adds no path, so that image simply drops out of the
        // draft.
        if (null == bitmap) {
            return;
        }

        File image;

        try {
            image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ZalvitoBuyer/image_" + System.currentTimeMillis() + ".jpg");
            image.createNewFile();

            // The whole bitmap is encoded into memory first and then written in a single call.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(image);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when write or flush throws, and that
                // exception then reaches the IOException catch below.
                fos.close();
            }

            // Recorded only after the bytes are written, so a failed write leaves no path behind.
            CurrentContext.imagePaths.add(0, image.getAbsolutePath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each order entry holds a name, then the quantity, then further parts, joined by
     * SELECTED_ITEM_SEP, in the same layout placeOrder writes. That entry therefore yields the
     * item's name and quantity 1. Names missing from itemsByName are skipped, and an order with no
     * entries returns null rather than an empty list.
     */
    public ArrayList<SellerItem> getSelctedItemsList() {
        ArrayList<SellerItem> selectedItems = new ArrayList<>();
        ArrayList<String> items = OrdersListActivity.selectedOrder.getSelectedItemsList();

        if (items.size() == 0) {
            return null;
        }

        for (String s : items) {
            // String.split treats SELECTED_ITEM_SEP as a regular expression. An entry without a
            // second part makes index 1 throw ArrayIndexOutOfBoundsException.
            String vItem = s.split(Constants.SELECTED_ITEM_SEP)[0];
            String qty = s.split(Constants.SELECTED_ITEM_SEP)[1];

            SellerItem item = itemsByName.get(vItem);

            if (null != item) {
                // Sets the quantity on the shared SellerItem held in itemsByName, not on a copy. A
                // non-numeric quantity throws NumberFormatException.
                item.setSelectedItemQuantity(Integer.valueOf(qty));

                selectedItems.add(item);
            }

        }

        return selectedItems;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning true marks the submit as handled, so the SearchView does nothing more;
        // filtering already happens as the text changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String queryStr) {
        // An empty query becomes null, and ArrayAdapter's filter treats a null or empty prefix as
        // showing every original item again.
        searchQuery = TextUtils.isEmpty(queryStr) ? null : queryStr;

        requestsAdapter.getFilter().filter(searchQuery);

        return true;
    }

    /**
     * Shows one page per image URL of a single ad. The constructor pads shopMails to one entry per
     * image: starting empty, an ad with 3 images gives oldSz 3 and the ad's shop mail stored at
     * indices 0, 1 and 2.
     */
    private class AdsPagerAdapter extends PagerAdapter {
        private ArrayList<String> shopMails = new ArrayList<>();
        private ArrayList<String> imageUrls = new ArrayList<>();

        private Context context;
        private Advertisement advertisement;

        private AdsPagerAdapter(final Activity context, final Advertisement ad) {
            this.context = context;

            this.advertisement = ad;

            imageUrls.addAll(ad.getImageUrlsList());

            if (imageUrls.size() > shopMails.size()) {
                int oldSz = imageUrls.size() - shopMails.size();
                int s = shopMails.size();

                for (int i = 0; i < oldSz; i++) {
                    shopMails.add(s + i, ad.getShopMail());
                }
            }
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * The page key is the inflated root returned by instantiateItem, and it is cast to
         * RelativeLayout. The root of ads_screen_list_item_layout must therefore be a
         * RelativeLayout, or this cast and the one in destroyItem throw ClassCastException.
         */
        public boolean isViewFromObject(final View view, final Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View viewLayout = inflater.inflate(R.layout.ads_screen_list_item_layout, container, false);
            ImageView imgView = (ImageView) viewLayout.findViewById(R.id.ads_list_item_image);

            // Without write permission, images come through Glide with its disk cache. With write
            // permission, the fragment's ImageLoader, created in startAdsLoad, is used instead.
            if (!ZalvitoPermissions.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Glide.with(getActivity())
                        .load(imageUrls.get(position))
                        .apply(new RequestOptions()
                                .error(R.drawable.empty_icon)
                                .placeholder(R.drawable.empty_icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imgView);
            } else {
                imageLoader.DisplayImage(imageUrls.get(position), imgView);
            }

            // A PagerAdapter must add the page to the container itself and return it as the key
            // that isViewFromObject later compares.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Keeps its own copy of the items. getCount, getItem and getView read the base adapter's
     * list, which the filter updates, and selectedPosition indexes into that list.
     */
    private class RequestsAdapter extends ArrayAdapter implements Filterable {
        private LayoutInflater inflater;
        private ArrayList<SellerItem> items = new ArrayList<>();
        private int selectedPosition = 0;
        private Activity activity;

        private RequestsAdapter(final Activity context, final ArrayList<SellerItem> itms) {
            super(context, R.layout.community_requests_item_layout, itms);

            activity = context;

            this.items.addAll(itms);

            // Creates the adapter's filter up front; the returned filter is not kept here.
            getFilter();
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the typed item from the list that the filter currently shows.
            return getItemAt(position);
        }

        public SellerItem getItemAt(final int position) {
            return (SellerItem) super.getItem(position);
        }

        public SellerItem getSelectedItem() {
            // Reads selectedPosition from the filtered list, so after the filter changes, the same
            // index can point to a different item.
            return getItemAt(selectedPosition);
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the ID, so IDs are not stable across filtering or
            // re-sorting.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View layout = convertView;
            ViewHolder viewHolder;

            // View-holder pattern: a row is inflated only when no recycled view is offered, and
            // its child lookups are cached in the tag so later bindings skip findViewById.
            if (null == convertView) {
                if (null == inflater) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                layout = inflater.inflate(R.layout.community_requests_item_layout, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) layout.findViewById(R.id.community_request_image);
                viewHolder.name = (TextView) layout.findViewById(R.id.community_request_name);
                viewHolder.description = (MarqueeTextView) layout.findViewById(R.id.community_request_desc);
                viewHolder.messageButton = (Button) layout.findViewById(R.id.community_request_message);
                viewHolder.layout = (LinearLayout) layout.findViewById(R.id.community_request_layout);
                viewHolder.singleTapButton = (AppCompatButton) layout.findViewById(R.id.community_request_single_tap);
                viewHolder.singleTapCard = (CardView) layout.findViewById(R.id.community_request_single_tap_card);

                layout.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) layout.getTag();
            }

            String itemImageUrl = getItemAt(position).getItemImage();

            // canUseGPS holds whether WRITE_EXTERNAL_STORAGE is granted. Without it, Glide loads a
            // 128x128 image with placeholder and error icons; with it, thumbLoader is used, after
            // a separate empty-URL check.
            boolean canUseGPS = ZalvitoPermissions.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!canUseGPS) {
                Glide.with(getActivity())
                        .load(itemImageUrl)
                        .apply(new RequestOptions()
                                .override(128, 128)
                                .dontTransform()
                                .error(R.drawable.empty_icon)
                                .placeholder(R.drawable.empty_icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(viewHolder.image);
            } else {
                // Only the thumbLoader path needs this check, because the Glide path already shows
                // empty_icon when a load fails.
                if (null == itemImageUrl || itemImageUrl.isEmpty()) {
                    viewHolder.image.setImageResource(R.drawable.empty_icon);
                } else {
                    thumbLoader.DisplayImage(itemImageUrl, viewHolder.image);
                }
            }

            viewHolder.name.setText(getItemAt(position).getItemName());
            viewHolder.description.setText(getItemAt(position).getItemPromoDesc());

            // Only items of subcategory One Click show the single-tap card; the visibility is set
            // on both branches so a recycled row does not keep a stale state.
            if (getItemAt(position).getSubCategory().equals("One Click")) {
                viewHolder.singleTapCard.setVisibility(View.VISIBLE);
            } else {
                viewHolder.singleTapCard.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled row captures its current
            // position rather than the position it first showed.
            viewHolder.singleTapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Places an order directly for this row's item, without going through
                    // CreateNewServiceRequest.
                    placeOrder(getItemAt(position));
                }
            });

            // The message button and the whole row do the same thing: set selectedPosition, reset
            // the CurrentContext draft to hold just this item with an ADD NEW image slot, redraw
            // the list, and open CreateNewServiceRequest.
            viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    selectedPosition = position;

                    CurrentContext.selectedItems.clear();
                    CurrentContext.manual_desc = "";
                    CurrentContext.imagePaths.clear();
                    CurrentContext.imagePaths.add("ADD NEW");

                    // Reads through the static requestsAdapter, the adapter currently attached to
                    // the list, and getSelectedItem returns the item at the selectedPosition set
                    // just above.
                    CurrentContext.selectedItems.put(requestsAdapter.getSelectedItem().getItemName(), requestsAdapter.getSelectedItem());

                    requestsAdapter.notifyDataSetChanged();

                    startActivity(new Intent(getActivity(), CreateNewServiceRequest.class));
                }
            });

            // Same steps as the message button, so tapping anywhere on the row starts a request
            // for that item.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    selectedPosition = position;

                    CurrentContext.selectedItems.clear();
                    CurrentContext.manual_desc = "";
                    CurrentContext.imagePaths.clear();
                    CurrentContext.imagePaths.add("ADD NEW");

                    CurrentContext.selectedItems.put(requestsAdapter.getSelectedItem().getItemName(), requestsAdapter.getSelectedItem());

                    requestsAdapter.notifyDataSetChanged();

                    startActivity(new Intent(getActivity(), CreateNewServiceRequest.class));
                }
            });

            return layout;
        }

        private class ViewHolder {
            ImageView image;
            TextView name;
            MarqueeTextView description;
            Button messageButton;
            LinearLayout layout;
            AppCompatButton singleTapButton;
            CardView singleTapCard;
        }
    }

    /**
     * Posts the community's shop email as JSON and returns 200 after refilling communityAds; every
     * other outcome returns 500. Only a 200 result leads on to showCommunityAds.
     */
    private class LoadAdsTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        private LoadAdsTask(final Activity activity) {
            // The dialog is built from the fragment's activity while the task is constructed, so
            // the task must be created while the fragment is attached.
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            shownDialogs.add(progressDialog);
            progressDialog.show();

            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

            info.setText("Loading ...");
        }

        @Override
        protected Integer doInBackground(final Void... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postOrd = new HttpPost(Constants.Urls.GET_COMMUNITY_ADS);

            JSONObject json = new JSONObject();

            // A failure building the JSON ends the task with 500 before any request is sent.
            try {
                json.put("shopEmail", ApplicationData.myCommunity.getShopEmail());
            } catch (Exception e) {
                e.printStackTrace();

                return 500;
            }

            try {
                String output = json.toString();
                StringEntity entity = new StringEntity(output, "UTF8");

                postOrd.setEntity(entity);

                postOrd.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(postOrd);

                if (null != response) {
                    String resultStr = null;

                    try {
                        resultStr = EntityUtils.toString(response.getEntity());
                        JSONObject result = new JSONObject(resultStr);
                        int retStatus = result.getInt("statuscode");

                        // A statuscode of 200 parses the output array into Advertisement objects.
                        // 500 returns at once, and any other code falls through to the 500 at the
                        // end of the block.
                        if (retStatus == 200) {
                            Gson gson = new GsonBuilder().create();
                            Advertisement[] vItems = gson.fromJson(result.getJSONArray("output").toString()
                                    , Advertisement[].class);

                            ArrayList<Advertisement> array = new ArrayList<>();

                            for (Advertisement item : vItems) {
                                array.add(item);
                            }

                            // Cleared and refilled on the background thread only after a full
                            // successful parse, so a failed load leaves the previous ads in place.
                            communityAds.clear();
                            communityAds.addAll(array);

                            return 200;
                        } else if (retStatus == 500) {
                            return 500;
                        }

                    } catch (android.net.ParseException e) {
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
                // Shutting the connection manager down in finally releases its connections on
                // every path, including the returns made inside the try.
                httpClient.getConnectionManager().shutdown();
            }

        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The ads are rendered also when the dialog was cancelled with back, but not once the
            // fragment has left its activity.
            if (status == 200 && null != getActivity()) {
                CurrentContext.dataLoadTime(getActivity(), "DataLoadTimeAds");

                showCommunityAds();
            }
        }
    }

    /**
     * The order ID is the first 3 letters of the category and the first 4 of the shop name,
     * upper-cased, then a millisecond stamp. Category "community" and name "Green Park" give
     * "COM_GREE_<millis>". A shorter category or name is used whole: "Oak" gives "COM_OAK_<millis>".
     */
    private void placeOrder(final SellerItem item) {
        // Builds a one-item order for the tapped item. The buyer ID joins the buyer's mail and
        // name, and the seller ID joins the shop name and email, each with its separator constant.
        // The items string carries the name, quantity 1 and a third part, in the layout
        // getSelctedItemsList splits.
        final PlacedOrder selectedOrder = new PlacedOrder();

        String category = ApplicationData.myCommunity.getShopCategory();
        String name = ApplicationData.myCommunity.getShopName();
        // An empty category or name gives an empty part, so an empty category with name Green Park
        // gives _GREE_<millis>.
        String iid = category.substring(0, Math.min(3, category.length())).toUpperCase()
                + "_" + name.substring(0, Math.min(4, name.length())).toUpperCase();

        selectedOrder.setOrderID(iid + "_" + System.currentTimeMillis());
        selectedOrder.setBuyerID(ApplicationData.INSTANCE.getBuyerMailId() + Constants.ORDER_BUYER_ID_SEP + ApplicationData.INSTANCE.getBuyerName());
        // The description is a readable sentence naming the buyer, their apartment details and the
        // requested item.
        selectedOrder.setItemsDescription(ApplicationData.INSTANCE.getBuyerName() + ", From : "
                + ApplicationData.INSTANCE.getBuyerAptDetails() + " has requested for " + item.getItemName());
        selectedOrder.setSellerID(ApplicationData.myCommunity.getShopName()
                + Constants.ORDER_SELLER_ID_SEP + ApplicationData.myCommunity.getShopEmail());
        selectedOrder.setSelectedItems(item.getItemName() + Constants.SELECTED_ITEM_SEP + "1"
                + Constants.SELECTED_ITEM_SEP + "A@@");

        selectedOrder.setItemsListImage("");
        selectedOrder.setItemsListImageUrl("");
        selectedOrder.setOrderStatus(OrderStatusEnum.OPEN.toString());
        selectedOrder.setOrderDeliverAdress("Home");
        selectedOrder.setPaymentStatus("NONE");
        selectedOrder.setPromoCode("");

        // Starts the upload from the main thread; SubmitOrderTask shows its own dialog and reports
        // the result.
        new SubmitOrderTask(getActivity()).execute(selectedOrder);
    }

    /**
     * Fetches this buyer's membership record for the community through Retrofit. On status 200 the
     * member is kept in the field and in ApplicationData, and applyMemberVisibility updates the
     * screen. Any other reply, or a failure, only shows a toast when the fragment is still
     * attached.
     */
    private void fetchMemberDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        shownDialogs.add(progressDialog);
        progressDialog.show();

        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

        info.setText("Getting details, please wait...");

        final ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));

        final Call<ApiResponse> response = service.getCommunityMemberDetails(params);

        response.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ApiResponse serverResponse = response.body();

                if (null != serverResponse && serverResponse.getStatuscode() == 200) {
                    // Kept in a field because applyMemberVisibility reads it instead of taking it
                    // as a parameter.
                    member = serverResponse.getCommunityMember();

                    ApplicationData.INSTANCE.setCommunityMember(member);

                    applyMemberVisibility();
                } else if (null != getActivity()) {

                    Toast.makeText(getActivity(), "Failed to get details", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (null != getActivity()) {
                    Toast.makeText(getActivity(), "Failed to get details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns early until a member has been fetched. Community shows the apartment card and
     * enables the security alert. Association or College hide Visitors when hasVisitors is false,
     * and Community hides In-house Stores when inHouseStores is false. Only the exact string false
     * hides a tile; null or any other value keeps it.
     */
    private void applyMemberVisibility() {
        if (null == member) {
            return;
        }

        if (ApplicationData.myCommunity.getShopSubCategory().equals("Community")) {
            apartment_details_card.setVisibility(View.VISIBLE);

            // Gives three lines: the name, then for example Block : C, Apt No : 304, then the
            // residency ownership text.
            String details = "Name : " + member.getMemberName() + "\n"
                    + "Block : " + member.getBlockName() + ", Apt No : " + member.getApartmentNumber() + "\n"
                    + member.getResidentOwnerShip();

            apartment_details.setText(details);

            alert_community_security.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showEmergencyDialog();
                }
            });
        }

        if ((ApplicationData.myCommunity.getShopSubCategory().equals("Association")
                || ApplicationData.myCommunity.getShopSubCategory().equals("College"))
                && "false".equals(member.getHasVisitors())) {
            // The label must match the text used in setupOptionsGrid exactly, or nothing is
            // hidden.
            gridAdapter.hideGridItem("Visitors");
        }

        if (ApplicationData.myCommunity.getShopSubCategory().equals("Community")
                && "false".equals(member.getInHouseStores())) {
            gridAdapter.hideGridItem("In-house Stores");
        }
    }

    /**
     * Uploads one order as JSON and returns the same order when the server answers with statuscode
     * 200, or null on any other answer or exception. onPostExecute branches on that null.
     */
    private class SubmitOrderTask extends AsyncTask<PlacedOrder, Void, PlacedOrder> {
        private ProgressDialog progressDialog;
        private Activity activity;

        private SubmitOrderTask(final Activity activity) {
            this.activity = activity;
            // The dialog is built from the activity passed in, which placeOrder takes from
            // getActivity when the button is tapped.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            shownDialogs.add(progressDialog);
            progressDialog.show();

            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

            info.setText("Submitting request...");

            // A touch outside no longer closes the dialog, but the back button still can.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected PlacedOrder doInBackground(final PlacedOrder... orders) {
            PlacedOrder order = orders[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postOrd = new HttpPost(Constants.Urls.PLACE_NEW_ORDER_URL);

            JSONObject json = new JSONObject();

            try {
                json.put("orderID", order.getOrderID());
                json.put("buyerID", order.getBuyerID());
                json.put("sellerID", order.getSellerID());
                json.put("selectedItems", order.getSelectedItems());
                json.put("itemsDescription", order.getItemsDescription());
                // Both image fields are sent as empty strings, whatever the order object holds.
                json.put("itemsListImage", "");
                json.put("itemsListImageUrl", "");
                json.put("orderDeliverAdress", order.getOrderDeliverAdress());
                json.put("orderStatus", order.getOrderStatus());
                json.put("paymentStatus", order.getPaymentStatus());
                json.put("promoCode", order.getPromoCode());

                String output = json.toString();
                StringEntity entity = new StringEntity(output, "UTF8");

                postOrd.setEntity(entity);

                postOrd.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(postOrd);

                if (null != response) {
                    String resultStr;
                    // status starts at 0, so a reply whose body cannot be read counts as failure.
                    // A JSONException from a malformed body is not an org.apache.http
                    // ParseException, so it is caught by the outer catch and the task returns
                    // null.
                    int status = 0;

                    try {
                        resultStr = EntityUtils.toString(response.getEntity());
                        JSONObject result = new JSONObject(resultStr);

                        status = result.getInt("statuscode");

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (status == 200) {
                        return order;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down in finally releases connections after success, failure and the
                // early return alike.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final PlacedOrder order) {
            super.onPostExecute(order);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (null != order) {
                // Stamps the order with the device's current time as text once the server has
                // accepted it.
                order.setCreatedAt(new Date().toString());
                // The requests list loads again, so the new request shows in it.
                ApplicationData.INSTANCE.getServiceRequests().clear();
                if (null != getActivity()) {
                    // Opens the order list flagged as a community list through the isCommunity
                    // extra.
                    Intent i = new Intent(getActivity(), OrdersListActivity.class);
                    i.putExtra("isCommunity", true);
                    startActivity(i);
                }
            } else if (null != getActivity()) {
                Toast.makeText(getActivity(), "Failed to send request", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the community's seller items and caches them. The background step fills sellerItems,
     * and onPostExecute rebuilds itemsByName from it, stores the map in ApplicationData and builds
     * the list.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        private LoadItemsTask(final Activity activity) {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so neither back nor a touch outside can dismiss the dialog while
            // items load.
            progressDialog.setCancelable(false);
            shownDialogs.add(progressDialog);
            progressDialog.show();

            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

            info.setText("Loading Items, please wait...");
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postOrd = new HttpPost(Constants.Urls.GET_SELLER_ITEMS_URL);

            JSONObject json = new JSONObject();

            try {
                // The request ID is the community's merchant ID followed by SELLER_ITEM_ID_SEP.
                json.put("ID", ApplicationData.myCommunity.getShopMerchantId() + Constants.SELLER_ITEM_ID_SEP);
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

            try {
                String output = json.toString();
                StringEntity entity = new StringEntity(output, "UTF8");

                postOrd.setEntity(entity);

                postOrd.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(postOrd);

                if (null != response) {
                    String resultStr = null;

                    try {
                        resultStr = EntityUtils.toString(response.getEntity());
                        JSONObject result = new JSONObject(resultStr);
                        int retStatus = result.getInt("statuscode");

                        if (retStatus == 200) {
                            Gson gson = new GsonBuilder().create();
                            SellerItem[] vItems = gson.fromJson(result.getJSONArray("output").toString()
                                    , SellerItem[].class);

                            sellerItems.clear();
                            // Replaces the static list only after the whole array has parsed; any
                            // other status leaves its previous contents.
                            sellerItems.addAll(new ArrayList<>(Arrays.asList(vItems)));

                            return 200;
                        } else if (retStatus == 500) {
                            return 500;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return 500;
            } catch (Exception e) {
                e.printStackTrace();

                return 500;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        }

        @Override
        protected void onPostExecute(final Integer status) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Cleared before the status check, so a failed load leaves itemsByName empty and
            // onItemsLoadingCompleted keeps the current adapter.
            itemsByName.clear();

            if (status == 200) {
                for (SellerItem itm : sellerItems) {
                    // The first item with a given name wins; later ones are logged and skipped, so
                    // two items named Water leave one entry.
                    if (itemsByName.containsKey(itm.getItemName())) {
                        Log.d("Duplicate Item", itm.getItemName());
                        continue;
                    }

                    itemsByName.put(itm.getItemName(), itm);
                }
                // Caches the map in ApplicationData, so the next onCreateView finds it non-empty
                // and builds the list without a network request.
                ApplicationData.INSTANCE.setCurrentSellerItems(itemsByName);
            } else if (null != getActivity()) {
                Toast.makeText(getActivity(), "Items not available.", Toast.LENGTH_SHORT).show();
            }

            // A fragment that has left its activity meanwhile builds no list.
            if (null == getActivity()) {
                return;
            }

            onItemsLoadingCompleted();
        }

    }
}
