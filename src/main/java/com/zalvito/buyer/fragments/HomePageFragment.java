/*
 * Drives the home screen: five cards open the app's main sections, and a toolbar menu item lets
 * the user pick another location. The chosen coordinates are kept in public static fields.
 * onCreate builds the view and toolbar and sets the starting coordinates before onCreateView runs;
 * onCreateView only wires the card clicks onto that view. A result from the location picker
 * updates the coordinates and empties several caches in ApplicationData.
 */
package com.zalvito.buyer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityHomeActivity;
import com.zalvito.buyer.activities.LocalAdvertisementsActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.SearchDeliveryLocation;
import com.zalvito.buyer.activities.ServicesViewActivity;
import com.zalvito.buyer.activities.ShoppingActivity;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.permissions.ZalvitoPermissions;

@SuppressLint("NewApi")
public class HomePageFragment extends Fragment implements View.OnClickListener{

    /**
     * Built once in onCreate and returned from every onCreateView call, so the same view and
     * bindings survive view recreation.
     */
    private View rootView;
    @BindView(R.id.home_card_local_ads)
    CardView home_card_local_ads;
    @BindView(R.id.home_card_shopping)
    CardView home_card_shopping;
    @BindView(R.id.home_card_community)
    CardView home_card_community;
    @BindView(R.id.home_card_orders_list)
    CardView home_card_orders_list;
    @BindView(R.id.home_card_services)
    CardView home_card_services;

    private LoginController loginController;
    /**
     * Static, so its value carries across instances; it records whether the home address is the
     * active location.
     */
    private static boolean isHomeSelected = true;
    /**
     * Static doubles start at 0.0, and they keep their last value when onCreate finds no new
     * location.
     */
    public static double CURRENT_LATITUDE, CURRENT_LONGITUDE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here, with no parent, because the toolbar inside it is handed to
        // the activity before onCreateView runs.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.home_fragment_layout, null, false);
        ButterKnife.bind(this, rootView);
        ZalvitoPermissions.init(getActivity());
        loginController = new LoginController(getActivity());
        // Initializing toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Getting Action Bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }

        // Home coordinates are used only when a home location exists and the saved shopping
        // location is exactly "Home". Otherwise the last known location is used, and if none is
        // available the previous coordinates stay as they are.
        if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
            isHomeSelected = true;
            CURRENT_LATITUDE = Double.valueOf(loginController.getHomeLatitude());
            CURRENT_LONGITUDE = Double.valueOf(loginController.getHomeLongitude());
        } else {
            isHomeSelected = false;

            if (loginController.isLastKnownLocationAvailable()) {
                CURRENT_LATITUDE = loginController.getLastKnownLocationLat();
                CURRENT_LONGITUDE = loginController.getLastKnownLocationLon();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates into the container only as a fallback, when onCreate left no view.
        if(rootView==null){
          rootView = inflater.inflate(R.layout.home_fragment_layout, container, false);
          ButterKnife.bind(this, rootView);
        }
        home_card_local_ads.setOnClickListener(this);
        home_card_shopping.setOnClickListener(this);
        home_card_community.setOnClickListener(this);
        home_card_orders_list.setOnClickListener(this);
        home_card_services.setOnClickListener(this);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_change_location:
                Intent userLocationIntent = new Intent(getActivity(), SearchDeliveryLocation.class);
                userLocationIntent.putExtra("origin", "Home");
                userLocationIntent.putExtra("IsResultRequired", true);
                // Request code 456 links the picker's result to the matching branch in
                // onActivityResult. The extras ask the picker to return a result and mark the
                // request as coming from Home.
                startActivityForResult(userLocationIntent, 456);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // All five cards share this listener, and the view id decides which screen opens.
        switch(v.getId()){
            case R.id.home_card_local_ads:
                startActivity(new Intent(getActivity(), LocalAdvertisementsActivity.class));
                break;
            case R.id.home_card_shopping:
                startActivity(new Intent(getActivity(), ShoppingActivity.class));
                break;
            case R.id.home_card_community:
                // The community path clears the repeat-order flag before opening, just as
                // proceedToPlaceOrder does.
                OrdersListActivity.isRepeatingOrder = false;
                startActivityForResult(new Intent(getActivity(), CommunityHomeActivity.class), 99);
                break;
            case R.id.home_card_orders_list:
                Intent intent = new Intent(getActivity(), OrdersListActivity.class);
                intent.putExtra("isCommunity",false);
                startActivity(intent);
                break;
            case R.id.home_card_services:
                startActivity(new Intent(getActivity(), ServicesViewActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Makes the chosen shop the current community and opens the community home with the same
     * request code, 99, as the community card. onActivityResult handles no result for that code.
     */
    public void proceedToPlaceOrder(SellerDetails selectedOrderShop){
        OrdersListActivity.isRepeatingOrder = false;
        ApplicationData.myCommunity = selectedOrderShop;
        startActivityForResult(new Intent(getActivity(), CommunityHomeActivity.class), 99);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are read, so a cancelled picker leaves the location untouched.
        // On RESULT_OK the returned intent is expected to be non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 456:
                    isHomeSelected = data.getBooleanExtra("IS_HOME_SELECTED", true);
                    // If an extra is missing, the value falls back to the home location, and to
                    // home being selected.
                    CURRENT_LATITUDE = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude())); //Get selected latitude
                    CURRENT_LONGITUDE = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude())); //Get selected longitude
                    // Empties the cached ads, shops, broadcast messages and categories, so none of
                    // them still holds data from before the location change.
                    ApplicationData.INSTANCE.getCurrentAds().clear();
                    ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
                    ApplicationData.INSTANCE.getBroadcastMessages().clear();
                    ApplicationData.INSTANCE.getCurrentCategories().clear();
                    ApplicationData.INSTANCE.getCurrentAds().clear();
                    ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
                    break;
            }
        }
    }
}
