/*
 * Shows one community facility's details and its bookings, and opens ShowFacilityBookingDetails to
 * add a new booking or view an existing one. onCreate reads the facility id from the intent. With
 * an id, it starts two independent network calls, each behind its own progress dialog: one fills
 * the static communityFacility and then the detail fields, and the other appends to the static
 * facilityBookings list and then builds the list adapter. With an empty id, it only clears the
 * facility and wires the booking button. It also asks for storage write permission when that is
 * not already granted.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityFacility;
import com.zalvito.buyer.datamodels.CommunityFacilityBooking;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.FacilityBookingsAdapter;
import com.zalvito.buyer.views.NonScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ShowCommunityFacilityDetails extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it outlives this activity instance; it is set from the details response and reset
     * to null when an empty id is passed.
     */
    public static CommunityFacility communityFacility;
    /**
     * Static list created once per process; onCreate clears it, the bookings response appends to
     * it, and the adapter is built directly over this list.
     */
    public static ArrayList<CommunityFacilityBooking> facilityBookings = new ArrayList<>();
    @BindView(R.id.community_facility_name)
    AppCompatTextView community_facility_name;
    @BindView(R.id.community_facility_location)
    AppCompatTextView community_facility_location;
    @BindView(R.id.community_facility_capacity)
    AppCompatTextView community_facility_capacity;
    @BindView(R.id.facility_rate_hour)
    AppCompatTextView facility_rate_hour;
    @BindView(R.id.facility_rate_day)
    AppCompatTextView facility_rate_day;
    @BindView(R.id.community_facility_status)
    AppCompatTextView community_facility_status;
    @BindView(R.id.facility_additional_details)
    AppCompatTextView facility_additional_details;
    @BindView(R.id.book_community_facility)
    FloatingActionButton book_community_facility;
    @BindView(R.id.no_bookings_text)
    AppCompatTextView no_bookings_text;
    @BindView(R.id.facility_bookings_list)
    NonScrollListView facility_bookings_list;
    private FacilityBookingsAdapter bookingsAdapter;
    /**
     * Filled from the "communityFacilityID" intent extra; an empty value selects the no-id branch
     * in onCreate.
     */
    private String communityFacilityId = "";
    private boolean loaded = false;
    /**
     * Every progress dialog this activity opens is kept here so onDestroy can dismiss any that are
     * still showing.
     */
    private final ArrayList<ProgressDialog> shownDialogs = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_community_facility_deatils);
        // Initialised here, ahead of the checkPermission call and the permission request at the
        // end of onCreate.
        ZalvitoPermissions.init(this);
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        setupToolbar();
        // Cleared on every create because the list is static and would otherwise still hold an
        // earlier screen's bookings, which the append in loadFacilityBookings would add to.
        facilityBookings.clear();
        communityFacilityId = getIntent().getStringExtra("communityFacilityID");
        // Example: an extra of "" takes this branch, so no network call is made and only the
        // booking button is wired. Any non-empty id starts both loads, whose responses can arrive
        // in either order.
        if (communityFacilityId.isEmpty()){
            communityFacility = null;
            populateDetails();
        }else {
            loadFacilityDetails();
            loadFacilityBookings();
        }
        // Asks for write access to external storage only when it is not already granted.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // Dismissing dialogs still on screen before the activity goes away avoids Android's
        // leaked-window error when a request is still pending at destroy time.
        for (ProgressDialog dialog : shownDialogs)
            if (dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Method to setup Zalvito Toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.toolbar_app_logo)).setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            // Html.fromHtml is used so the title renders in white.
            actionbar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Asset Details</font>"));
            actionbar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    private void populateDetails() {
        // The fields are filled only when a facility is present; with null they keep what the
        // layout sets, but the booking button is still wired below.
        if (communityFacility != null) {
            community_facility_name.setText(communityFacility.getFacilityName());
            community_facility_location.setText(communityFacility.getFacilityLocation());
            community_facility_capacity.setText(communityFacility.getFacilityCapacity());
            // Shows the rupee sign followed by the hourly rate, formatted with the shared signed
            // number format, and the u tag underlines the whole text; the daily rate below follows
            // the same pattern.
            facility_rate_hour.setText(Html.fromHtml("<u>\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(communityFacility.getRatePerHourAsDouble())));
            facility_rate_day.setText(Html.fromHtml("<u>\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(communityFacility.getRatePerDayAsDouble())));
            community_facility_status.setText(communityFacility.getFacilityStatus());
            facility_additional_details.setText(communityFacility.getAdditionalDetails());
        }
        // This listener is attached only here, so on the id branch the button does nothing until
        // the details response succeeds and calls populateDetails.
        book_community_facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showFacilityBooking = new Intent(ShowCommunityFacilityDetails.this, ShowFacilityBookingDetails.class);
                // Passes an empty booking id, unlike onItemClick, which passes the chosen
                // booking's id; both launches use request code 311.
                showFacilityBooking.putExtra("facilityBookingID", "");
                startActivityForResult(showFacilityBooking, 311);
            }
        });
    }

    private void showBookings() {
        // Example: after a response with three bookings, the list is shown and the empty message
        // hidden. With zero bookings, only the empty message is visible.
        if (facilityBookings.size() > 0) {
            no_bookings_text.setVisibility(View.GONE);
            facility_bookings_list.setVisibility(View.VISIBLE);
            // A new adapter is created on each call, so a repeated call rebuilds the list from
            // whatever facilityBookings holds at that moment.
            bookingsAdapter = new FacilityBookingsAdapter(this, facilityBookings);
            facility_bookings_list.setAdapter(bookingsAdapter);
            facility_bookings_list.setOnItemClickListener(this);
        } else {
            no_bookings_text.setVisibility(View.VISIBLE);
            facility_bookings_list.setVisibility(View.GONE);
        }
    }

    private void loadFacilityDetails() {
        final ProgressDialog nDialog;
        nDialog = new ProgressDialog(this);
        // Registered before show so onDestroy can dismiss it even if the activity is destroyed
        // while the request is in flight.
        shownDialogs.add(nDialog);
        nDialog.show();
        // The custom layout is set after show, and the message view is looked up inside it, so
        // async_task_dialog_view must contain the asyn_task_msg id.
        nDialog.setContentView(R.layout.async_task_dialog_view);
        TextView msgView = (TextView) nDialog.findViewById(R.id.asyn_task_msg);
        msgView.setText("Loading details, please wait...");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, RequestBody> partMap = new HashMap<>();
        // The facility id is sent as a RequestBody part under the key "communityFacilityID"; the
        // bookings request below sends the same part.
        partMap.put("communityFacilityID", ApiClient.getStringPart(communityFacilityId));

        Call<ApiResponse> call = apiInterface.getCommunityFacilityDetails(partMap);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, which is why they can touch views directly.
        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse apiResponse = response.body();
                // response.body() is null for a non-success HTTP status, so this test also covers
                // server errors. An HTTP 200 reply still fails here if its own status code is not
                // 200 or it carries no facility.
                if (apiResponse != null && apiResponse.getStatuscode() == 200 && apiResponse.getCommunityFacility() != null) {
                    communityFacility = apiResponse.getCommunityFacility();
                    populateDetails();
                } else {
                    Toast.makeText(ShowCommunityFacilityDetails.this, "Failed to details", Toast.LENGTH_SHORT).show();
                }
                // Dismissed in every outcome; the isShowing check matters because onDestroy may
                // already have dismissed it.
                if (nDialog.isShowing()) nDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(ShowCommunityFacilityDetails.this, "Failed to details", Toast.LENGTH_SHORT).show();
                if (nDialog.isShowing()) nDialog.dismiss();
            }
        });
    }

    private void loadFacilityBookings() {
        final ProgressDialog nDialog;
        nDialog = new ProgressDialog(this);
        shownDialogs.add(nDialog);
        nDialog.show();
        nDialog.setContentView(R.layout.async_task_dialog_view);
        TextView msgView = (TextView) nDialog.findViewById(R.id.asyn_task_msg);
        msgView.setText("Loading details, please wait...");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, RequestBody> partMap = new HashMap<>();
        partMap.put("communityFacilityID", ApiClient.getStringPart(communityFacilityId));

        Call<ApiResponse> call = apiInterface.getCommunityFacilityBookings(partMap);
        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200 && apiResponse.getFacilityBookings() != null) {
                    // Appends rather than replaces, so results add to whatever the list already
                    // holds; the clear in onCreate is what keeps the list to one facility's
                    // bookings.
                    facilityBookings.addAll(new ArrayList<>(Arrays.asList(apiResponse.getFacilityBookings())));
                    showBookings();
                } else {
                    // Only the empty message is forced visible here; the list's visibility is left
                    // as it was.
                    no_bookings_text.setVisibility(View.VISIBLE);
                }
                if (nDialog.isShowing()) nDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (nDialog.isShowing()) nDialog.dismiss();
                no_bookings_text.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back button;
        // any other item is reported as not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's booking is read from the adapter before the switch; only a click whose view id
        // is facility_bookings_item_layout opens the booking.
        CommunityFacilityBooking facilityBooking = (CommunityFacilityBooking) parent.getItemAtPosition(position);
        switch (view.getId()) {
            case R.id.facility_bookings_item_layout:
                Intent allowedUserDetails = new Intent(this, ShowFacilityBookingDetails.class);
                allowedUserDetails.putExtra("facilityBookingID", facilityBooking.getCommunityFacilityBookingID());
                // Uses the same request code 311 as the new-booking launch, and onActivityResult
                // does not check the code, so both results are handled alike.
                startActivityForResult(allowedUserDetails, 311);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, the list is rebuilt from the static facilityBookings without a new
        // request, so it reflects only changes already made to that list.
        if (resultCode == Activity.RESULT_OK) {
            showBookings();
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerNO) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowCommunityFacilityDetails.this);
        // Each listener is attached as given, and the dialog is dismissed after either button's
        // listener runs.
        builder.setMessage(message).setPositiveButton("OK", listenerOK).setNegativeButton("Cancel", listenerNO).create().show();
    }

    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };

    private void requestStoragePermission() {
        // When the platform says a rationale is due, the request waits until the user presses OK
        // in the explanation dialog; Cancel skips the request for this visit.
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions.askForPermission(ShowCommunityFacilityDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            showConfirmDialog("To attach image to Order,This permission must be granted", okListener, cancelListener);
        } else {
            // Without a rationale, the permission is requested at once.
            ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        }
    }
}
