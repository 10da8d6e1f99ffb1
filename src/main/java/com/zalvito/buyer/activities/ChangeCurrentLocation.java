/*
 * Lets the user pick the location used for shopping, either the last known device location or the
 * stored home location, and returns the chosen latitude and longitude to the caller as an activity
 * result. The EditHomeLocation extra switches the screen into a mode for editing the home
 * location, which changes the title and button texts and makes the home button close without a
 * result. LoginController provides the stored coordinates and records the choice as "Current" or
 * "Home". onResume redraws the current-location text and looks up the home address asynchronously
 * through NextWorkUtils.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.views.MarqueeTextView;

/**
 * Activity which performs following operations.
 *       1. Provide facility to shoppers to choose current location or home location for shopping.
 *       2. It returns selected location as Result to its Caller.
 */
public class ChangeCurrentLocation extends AppCompatActivity {

    @BindView(R.id.change_current_loc_or) TextView change_current_loc_or;

    private MarqueeTextView locationText;
    private MarqueeTextView homeLocationText;
    private Button currentLocationButton;
    private Button useHomeLocationButton;
    /**
     * Read once in onCreate and used for labels, the title and the home button's behaviour.
     */
    private boolean editHomeLocation;
    private LoginController loginController;

    /**
     * Stay 0.0 until a button or a returned result fills them in.
     */
    private double selectedLat = 0.0;
    private double selectedLon = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_current_location);

        ButterKnife.bind(this);

        // Read before setActionBarView, which picks the title from it.
        editHomeLocation = getIntent().getBooleanExtra("EditHomeLocation",false);

        loginController = new LoginController(getApplicationContext());

        setActionBarView();

        locationText = (MarqueeTextView)findViewById(R.id.cc_location_text_value);
        currentLocationButton = (Button) findViewById(R.id.cc_location_current_loc_btn);
        homeLocationText = (MarqueeTextView)findViewById(R.id.cc_home_location_text_value);
        useHomeLocationButton = (Button) findViewById(R.id.cc_use_home_location_btn);

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the stored last-known coordinates rather than requesting a new fix.
                selectedLat = loginController.getLastKnownLocationLat();
                selectedLon = loginController.getLastKnownLocationLon();

                loginController.setShoppingLocation("Current");

                // The result reuses the launching intent, so the caller also gets back any extras
                // it sent, such as EditHomeLocation.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("SELECTED_LAT",selectedLat);
                returnIntent.putExtra("SELECTED_LON",selectedLon);
                setResult(RESULT_OK,returnIntent);
                returnIntent.putExtra("IS_HOME_SELECTED",false);

                finish();
            }
        });

        useHomeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In edit mode, or when no user is logged in, the screen closes without calling
                // setResult, so the caller receives RESULT_CANCELED.
                if (editHomeLocation || !loginController.isUserLoggedIn()) {
                    finish();
                } else {

                    loginController.setShoppingLocation("Home");
                    selectedLat = Double.valueOf(loginController.getHomeLatitude());
                    selectedLon = Double.valueOf(loginController.getHomeLongitude());

                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("SELECTED_LAT", selectedLat);
                    returnIntent.putExtra("SELECTED_LON", selectedLon);
                    returnIntent.putExtra("IS_HOME_SELECTED", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        // In edit mode the current-location button becomes the way to save a new home, and the
        // other button just keeps the existing one.
        if(editHomeLocation)
        {
            currentLocationButton.setText("Set This As Home Location");
            change_current_loc_or.setVisibility(View.GONE);
            useHomeLocationButton.setText("Retain Existing Location");
        }

        // The hint stays on screen until it is dismissed or the activity closes.
        Snackbar.make(findViewById(R.id.change_current_location),
                "Click Refresh Icon at top right corner",Snackbar.LENGTH_INDEFINITE).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLocationText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 789 with RESULT_OK is forwarded; missing coordinate extras fall back to the
        // stored home coordinates, yet the choice is still recorded as "Current".
        if(resultCode==Activity.RESULT_OK) {
            if(requestCode==789){

                loginController.setShoppingLocation("Current");

                selectedLat = data.getDoubleExtra("SELECTED_LAT",Double.valueOf(loginController.getHomeLatitude()));
                selectedLon = data.getDoubleExtra("SELECTED_LON",Double.valueOf(loginController.getHomeLongitude()));

                Intent returnIntent = getIntent();
                returnIntent.putExtra("SELECTED_LAT",selectedLat);
                returnIntent.putExtra("SELECTED_LON",selectedLon);
                returnIntent.putExtra("IS_HOME_SELECTED",false);
                setResult(RESULT_OK,returnIntent);

                finish();

            }
        }else if (requestCode == 47){
            // For request 47, a cancelled result closes this screen as well, again without a
            // result.
            if(resultCode == Activity.RESULT_CANCELED){
                finish();
            }
        }

    }

    private void updateLocationText() {

        updateCurrentLocationView();

        //updateUserHomeLocation
        double homeLat = Double.valueOf(loginController.getHomeLatitude());
        double homeLon = Double.valueOf(loginController.getHomeLongitude());

        // The placeholder stays if the callback delivers anything other than a String; an empty
        // string shows the not-available text.
        homeLocationText.setText("Retrieving Location...");
        NextWorkUtils.INSTANCE.getLocationFromLatLon(this, homeLat, homeLon, new IResultAsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    String address = (String) result;
                    if(address.isEmpty()) {
                        homeLocationText.setText("Location Not Avaialble");
                    }else{
                        homeLocationText.setText(address);
                    }
                }
            }
        });

    }

    private void updateCurrentLocationView(){

        // With a stored location the text is purple and shows the stored address value; without
        // one it is grey and asks for a refresh.
        if(loginController.isLastKnownLocationAvailable())
        {
            locationText.setTextColor(Color.parseColor("#9C27B0"));
            currentLocationButton.setText(editHomeLocation ? "Set This As Home Location" : "Use Current Location");
            locationText.setText("Retrieving Location...");

            String lastKnownLoc =  loginController.getLastKnownLocationValue();

            if(lastKnownLoc.isEmpty()){
                locationText.setText("Location Not Avaialble");
            }else{
                locationText.setText(lastKnownLoc);
            }

        }else{
            currentLocationButton.setText(editHomeLocation ? "Set This As Home Location" : "Get Current Location");
            locationText.setText("Refresh Location");
            locationText.setTextColor(Color.parseColor("#86898c"));
        }
    }

    /**
     * Hides the app logo and sets a white title that depends on editHomeLocation, so it must run
     * after that flag has been read.
     */
    public void setActionBarView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView toolBarImage =  (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        toolBarImage.setVisibility(View.GONE);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            if(editHomeLocation) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Edit Home Location</font>"));
            }else{
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Change Shopping Location</font>"));
            }

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.choose_home_location_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Back closes the screen without a result, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_refresh_location:
                // Refresh only redraws the current-location part from stored values; the home
                // address is looked up again only in onResume.
                updateCurrentLocationView();
                return true;
            default:
                return false;
        }

    }
}
