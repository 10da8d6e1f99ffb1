/*
 * Lets the user pick a delivery location and returns it to the caller as an activity result
 * carrying SELECTED_LAT, SELECTED_LON and related extras. The location comes from one of three
 * places: the stored home location, the last searched location, or a place chosen from the Places
 * autocomplete box or from the locally stored list of earlier searches. A place chosen from the
 * box or the list is not returned directly. It first launches ShopAvailabilityCheck with
 * searchRequestCode, and the screen finishes from onActivityResult only when that check reports
 * shops available. LoginController holds the persisted home, last-known and shopping-location
 * state that this screen reads and updates.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.sqlite.FrequentlySearchedPlacesAdapter;
import com.zalvito.buyer.sqlite.GooglePlace;
import com.zalvito.buyer.sqlite.GooglePlaceHelper;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.viewhelpers.PlaceAutocompleteAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the item-click listener for the stored-search list; autocomplete picks go through the
 * separate autocompleteItemClickListener field.
 */
public class SearchDeliveryLocation extends AppCompatActivity implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Source of login status and the persisted home, last-known and shopping-location values; it
     * must exist before initLocationViews reads them.
     */
    LoginController loginController;

    @BindView(R.id.autocomplete_places)
    AutoCompleteTextView autocomplete_places;

    private PlacesClient placesClient;
    /**
     * Caller tag from the "origin" extra; setActionBarView compares it with "SplashScreen" to
     * choose the toolbar style.
     */
    private String origin;
    private boolean resultRequired;
    private PlaceAutocompleteAdapter placeAutocompleteAdapter;

    @BindView(R.id.frequently_searched_places)
    ListView frequently_searched_places;
    /**
     * Request code shared by both ShopAvailabilityCheck launches; onActivityResult acts only on
     * results that carry this code.
     */
    private final int searchRequestCode = 2343;
    /**
     * Stays null when the helper returns no list; saveSearchedPlace checks for that before
     * appending.
     */
    private FrequentlySearchedPlacesAdapter frequentlySearchedPlacesAdapter;
    /**
     * Local store of searched places, read once in onCreate and written on each successful
     * autocomplete pick.
     */
    private GooglePlaceHelper googlePlaceHelper;

    @BindView(R.id.home_location_icon)
    AppCompatImageView home_location_icon;

    @BindView(R.id.home_location_text_label)
    AppCompatTextView home_location_text_label;

    @BindView(R.id.home_location_text_value)
    AppCompatTextView home_location_text_value;

    @BindView(R.id.use_home_location_card)
    CardView use_home_location_card;

    @BindView(R.id.use_current_location_card)
    CardView use_current_location_card;

    @BindView(R.id.current_location_text_value)
    AppCompatTextView current_location_text_value;

    @BindView(R.id.current_location_text_label)
    AppCompatTextView current_location_text_label;

    @BindView(R.id.current_location_icon)
    AppCompatImageView current_location_icon;


    /**
     * The order matters here: the Places SDK must be initialized before createClient, and
     * placesClient and loginController must exist before initLocationViews builds the autocomplete
     * adapter and reads login state.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_delivery_location);
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        googlePlaceHelper = new GooglePlaceHelper(this);
        // Initialization is process-wide, so it is skipped when it has already been done.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.API_KEY));
        }
        placesClient = Places.createClient(this);
        loginController = new LoginController(this);

        // origin is read before setActionBarView, which depends on it.
        origin = getIntent().getStringExtra("origin");
        resultRequired = getIntent().getBooleanExtra("IsResultRequired", false);

        setActionBarView();
        initLocationViews();
        setCardClickListeners();

        // The stored-search list gets an adapter and click listener only when the helper returns a
        // non-null list.
        ArrayList<GooglePlace> allGooglePlaces = googlePlaceHelper.getAllGooglePlaces();
        if (allGooglePlaces != null) {
            frequentlySearchedPlacesAdapter = new FrequentlySearchedPlacesAdapter(this, allGooglePlaces);
            frequently_searched_places.setAdapter(frequentlySearchedPlacesAdapter);
            frequently_searched_places.setOnItemClickListener(this);
        }
    }

    // Set Home & current locations view value
    private void initLocationViews() {
        // The autocomplete adapter fetches its predictions through placesClient, so the client
        // must already be created.
        placeAutocompleteAdapter = new PlaceAutocompleteAdapter(this, placesClient);
        autocomplete_places.setAdapter(placeAutocompleteAdapter);
        autocomplete_places.setOnItemClickListener(autocompleteItemClickListener);

        home_location_text_label.setText("Home Location");
        // Home coordinates are stored as strings and parsed with Double.valueOf. The address
        // arrives asynchronously through the callback, and an empty result shows the unavailable
        // message instead.
        if (loginController.isUserLoggedIn()) {
            Double homeLatitude = Double.valueOf(loginController.getHomeLatitude());
            Double homeLongitude = Double.valueOf(loginController.getHomeLongitude());
            NextWorkUtils.INSTANCE.getLocationFromLatLon(SearchDeliveryLocation.this, homeLatitude, homeLongitude, new IResultAsyncCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof String) {
                        String address = (String) result;
                        if (address.isEmpty()) {
                            home_location_text_value.setText("Location Not Available");
                        } else {
                            home_location_text_value.setText(address);
                        }
                    }
                }
            });
        } else {
            // A logged-out user gets a disabled home card, drawn in the same muted color used for
            // any unavailable entry.
            home_location_text_value.setText("Location Not Available");
            use_home_location_card.setEnabled(false);
            home_location_text_value.setTextColor(Color.parseColor("#757575"));
            home_location_text_label.setTextColor(Color.parseColor("#757575"));
            home_location_icon.setColorFilter(Color.parseColor("#757575"));
            use_home_location_card.setCardBackgroundColor(Color.parseColor("#757575"));
        }

        current_location_text_label.setText("Last search");
        // The last-search card shows the stored address text when a last-known location exists;
        // otherwise it is disabled and muted in the same way as the home card.
        if (loginController.isLastKnownLocationAvailable()) {
            current_location_text_value.setText(loginController.getLastKnownLocationValue());
        } else {
            current_location_text_value.setText("Location Not Available");
            use_current_location_card.setEnabled(false);
            current_location_text_value.setTextColor(Color.parseColor("#757575"));
            current_location_text_label.setTextColor(Color.parseColor("#757575"));
            use_current_location_card.setCardBackgroundColor(Color.parseColor("#757575"));
        }

        // The stored shopping location picks which card is highlighted. "Home" colors the home
        // card, and any other value colors the last-search card, even when that card was just
        // disabled and muted above.
        if(loginController.getShoppingLocation().equals("Home")){
            use_home_location_card.setCardBackgroundColor(Color.parseColor("#0f9d58"));
        }else {
            use_current_location_card.setCardBackgroundColor(Color.parseColor("#0f9d58"));
        }
    }

    // Adding Click Listener to Use Home Location & Use Current Location Cards
    private void setCardClickListeners() {
        // Home pick: stores "Home" as the shopping location and returns the parsed home
        // coordinates plus whatever address text the card shows at that moment, which may not yet
        // be filled in if the async lookup has not returned.
        use_home_location_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginController.setShoppingLocation("Home");
                Double homeLatitude = Double.valueOf(loginController.getHomeLatitude());
                Double homeLongitude = Double.valueOf(loginController.getHomeLongitude());
                // getIntent() is reused as the result, so the extras the caller sent, such as
                // origin, travel back with it.
                Intent result = getIntent();
                result.putExtra("SELECTED_LAT", homeLatitude);
                result.putExtra("SELECTED_LON", homeLongitude);
                result.putExtra("IS_HOME_SELECTED", true);
                result.putExtra(Constants.LAST_LOCATION_VALUE, home_location_text_value.getText().toString());

                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Last-search pick returns the stored last-known coordinates with IS_HOME_SELECTED false.
        // Unlike the home card, it adds no address extra.
        use_current_location_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double currLatitude = loginController.getLastKnownLocationLat();
                Double currLongitude = loginController.getLastKnownLocationLon();
                loginController.setShoppingLocation("Current");
                Intent result = getIntent();
                result.putExtra("SELECTED_LAT", currLatitude);
                result.putExtra("SELECTED_LON", currLongitude);
                result.putExtra("IS_HOME_SELECTED", false);

                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    // Getting Activity Result from 'ShopAvailabilityCheck' Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for searchRequestCode can complete the screen. A cancel, or a result with
        // any other code, just clears the search text so the user can search again.
        if (resultCode == RESULT_OK && requestCode == searchRequestCode) {
            // A missing areShopsAvailable extra counts as available, and missing coordinates fall
            // back to 0.0.
            boolean isShopsAvailable = data.getBooleanExtra("areShopsAvailable", true);
            if (isShopsAvailable) {
                double latitude = data.getDoubleExtra("latitude", 0.0);
                double longitude = data.getDoubleExtra("longitude", 0.0);
                String address = data.getStringExtra(Constants.LAST_LOCATION_VALUE);

                // The checked place becomes the new last-known location, which the last-search
                // card shows the next time this screen opens.
                loginController.saveLastKnownLocation(latitude, longitude, address);
                loginController.setShoppingLocation("Current");

                Intent result = getIntent();
                result.putExtra("SELECTED_LAT", latitude);
                result.putExtra("SELECTED_LON", longitude);
                result.putExtra(Constants.LAST_LOCATION_VALUE, data.getStringExtra(Constants.LAST_LOCATION_VALUE));

                setResult(RESULT_OK, result);
                result.putExtra("IS_HOME_SELECTED", false);
                finish();
            } else {
                autocomplete_places.setText("");
            }
        } else {
            autocomplete_places.setText("");
        }
    }

    /**
     * Sets the toolbar as action bar; the up button is shown unless opened from the splash screen.
     */
    public void setActionBarView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Requires the "origin" extra from the launching intent; for the splash flow the toolbar
        // has no up button and an empty title.
        if (origin.equals("SplashScreen")) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setTitle("");
            }
        } else {
            // Outside the splash flow, the app logo is hidden and replaced by a white title and a
            // back arrow.
            ImageView imageView = toolbar.findViewById(R.id.toolbar_app_logo);
            imageView.setVisibility(View.GONE);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Search Delivery Location</font>"));
                actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of the stored-search list hold GooglePlace objects. A click whose view id is
        // searched_place_layout sends that place's saved coordinates and address through the same
        // shop check as a fresh search, with origin "GetShoppingLocation".
        GooglePlace googlePlace = (GooglePlace) parent.getItemAtPosition(position);
        if (view.getId() == R.id.searched_place_layout) {
            Intent shopAvailabilityCheck = new Intent(this, ShopAvailabilityCheck.class);
            shopAvailabilityCheck.putExtra("origin", "GetShoppingLocation");
            shopAvailabilityCheck.putExtra("IsResultRequired", true);
            shopAvailabilityCheck.putExtra("latitude", googlePlace.getGooglePlaceLatitude());
            shopAvailabilityCheck.putExtra("longitude", googlePlace.getGooglePlaceLongitude());
            shopAvailabilityCheck.putExtra(Constants.LAST_LOCATION_VALUE, googlePlace.getGooglePlaceAddress());
            startActivityForResult(shopAvailabilityCheck, searchRequestCode);
        }
    }

    /**
     * Autocomplete pick: fetches ID, name, coordinates and address for the chosen prediction, then
     * on success stores the place and starts the shop check. The keyboard is hidden right away,
     * before the fetch completes.
     */
    private AdapterView.OnItemClickListener autocompleteItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
            String placeId = placeAutocompleteAdapter.getItem(position).getPlaceId();

            // Specify the fields to return.
            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

            FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
            placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    FetchPlaceResponse fetchPlaceResponse = (FetchPlaceResponse) o;
                    handlePlaceResponse(fetchPlaceResponse);
                }

                public void handlePlaceResponse(FetchPlaceResponse response) {
                    Place place = response.getPlace();
                    // A place without coordinates is dropped silently: nothing is saved and no
                    // check starts.
                    if (place.getLatLng() != null) {
                        saveSearchedPlace(place);
                        Intent shopAvailabilityCheck = new Intent(SearchDeliveryLocation.this, ShopAvailabilityCheck.class);
                        shopAvailabilityCheck.putExtra("origin", "SearchShoppingLocation");
                        shopAvailabilityCheck.putExtra("IsResultRequired", true);
                        shopAvailabilityCheck.putExtra("latitude", place.getLatLng().latitude);
                        shopAvailabilityCheck.putExtra("longitude", place.getLatLng().longitude);
                        shopAvailabilityCheck.putExtra(Constants.LAST_LOCATION_VALUE, place.getAddress());
                        startActivityForResult(shopAvailabilityCheck, searchRequestCode);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(getApplicationContext(), "Failed to get Selected Place Details", Toast.LENGTH_SHORT).show();
                }
            });
            hideSoftKeyboard(SearchDeliveryLocation.this);
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Writes the place to the local store tagged "Searched". When the list is showing, it also
     * appends the place to the visible adapter so it appears without a reload. This method inserts
     * on every pick and does no duplicate check itself.
     */
    private void saveSearchedPlace(Place place) {
        if (place.getLatLng() != null) {
            GooglePlace googlePlace = new GooglePlace();
            googlePlace.setGooglePlaceID(place.getId());
            googlePlace.setGooglePlaceLatitude(place.getLatLng().latitude);
            googlePlace.setGooglePlaceLongitude(place.getLatLng().longitude);
            googlePlace.setGooglePlaceName(place.getName());
            googlePlace.setGooglePlaceAddress(place.getAddress());
            googlePlace.setCreatedBy("CurrentUser");
            googlePlace.setGooglePlaceType("Searched");

            googlePlaceHelper.insertGooglePlace(googlePlace);
            if (frequentlySearchedPlacesAdapter != null) {
                frequentlySearchedPlacesAdapter.addGooglePlace(googlePlace);
            }
        }
    }

    // Method to hide the Soft Keyboard
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
