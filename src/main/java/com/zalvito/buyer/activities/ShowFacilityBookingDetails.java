/*
 * Shows one community facility booking or, when started with an empty booking ID, a form for
 * requesting a new one. onCreate picks the mode from the intent extra and shows either the input
 * and button layouts or the display layout. Display mode reads the booking from the static list
 * held by ShowCommunityFacilityDetails. In form mode, the date and time picker dialogs write their
 * choices into text views. A check-availability click validates those texts, builds a
 * CommunityFacilityBooking and hands it to saveBooking, which posts it through Retrofit; a
 * successful save inserts the returned booking at the front of that shared list and sets
 * RESULT_OK.
 */
package com.zalvito.buyer.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityFacilityBooking;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener: onClick dispatches on the view ID, and only the form-mode views
 * are registered with it.
 */
public class ShowFacilityBookingDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null in form mode until a valid check-availability click builds it; in display mode, the
     * entry from ShowCommunityFacilityDetails.facilityBookings whose ID matches the intent extra.
     * setupToolbar, showBookingDetails and saveBooking all read it.
     */
    private CommunityFacilityBooking facilityBooking;
    /**
     * When true, finish() reports RESULT_OK to the caller, whichever path closes the screen.
     */
    private boolean bookingChanged = false;
    /**
     * Most recent progress dialog from saveBooking, kept so onDestroy can dismiss it if the
     * activity is destroyed while a request is pending, so no dialog window outlives its activity.
     */
    private ProgressDialog shownDialog;

    /**
     * Form-mode views: text inputs, picker buttons, and the text views holding the chosen date and
     * time strings that validateBookingTimes later parses.
     */
    @BindView(R.id.book_facility_purpose) AppCompatEditText book_facility_purpose;
    @BindView(R.id.book_facility_description) AppCompatEditText book_facility_description;
    @BindView(R.id.book_facility_start_date_txt) AppCompatTextView book_facility_start_date_txt;
    @BindView(R.id.book_facility_start_date_btn) AppCompatImageView book_facility_start_date_btn;
    @BindView(R.id.book_facility_start_time_txt) AppCompatTextView book_facility_start_time_txt;
    @BindView(R.id.book_facility_start_time_btn) AppCompatImageView book_facility_start_time_btn;
    @BindView(R.id.book_facility_cancel_btn) AppCompatButton book_facility_cancel_btn;
    @BindView(R.id.book_facility_check_availability) AppCompatButton book_facility_check_availability;
    @BindView(R.id.book_facility_end_date_txt) AppCompatTextView book_facility_end_date_txt;
    @BindView(R.id.book_facility_end_date_btn) AppCompatImageView book_facility_end_date_btn;
    @BindView(R.id.book_facility_end_time_txt) AppCompatTextView book_facility_end_time_txt;
    @BindView(R.id.book_facility_end_time_btn) AppCompatImageView book_facility_end_time_btn;

    /**
     * Container layouts switched by onCreate, followed by the read-only views that
     * showBookingDetails fills.
     */
    @BindView(R.id.book_facility_button_layout) LinearLayout book_facility_button_layout;
    @BindView(R.id.facility_booking_input_layout) LinearLayout facility_booking_input_layout;
    @BindView(R.id.facility_booking_display_layout) LinearLayout facility_booking_display_layout;
    @BindView(R.id.facility_booking_purpose) AppCompatTextView facility_booking_purpose;
    @BindView(R.id.facility_booking_description) AppCompatTextView facility_booking_description;
    @BindView(R.id.facility_booking_location) AppCompatTextView facility_booking_location;
    @BindView(R.id.facility_booking_member_name) AppCompatTextView facility_booking_member_name;
    @BindView(R.id.facility_booking_start_date) AppCompatTextView facility_booking_start_date;
    @BindView(R.id.facility_booking_end_date) AppCompatTextView facility_booking_end_date;
    @BindView(R.id.facility_booking_status) AppCompatTextView facility_booking_status;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_community_facility_layout);

        // ButterKnife.bind fills every @BindView field from the layout just set; if binding
        // throws, the activity is closed.
        try { ButterKnife.bind(this); } catch (Exception e) { finish(); }

        // An empty facilityBookingID extra selects form mode; any other value is looked up in the
        // shared bookings list. The extra must be present, since equals is called on the returned
        // string.
        if (getIntent().getStringExtra("facilityBookingID").equals("")) {
            //show create booking form
            facilityBooking = null;
            book_facility_button_layout.setVisibility(View.VISIBLE);
            facility_booking_input_layout.setVisibility(View.VISIBLE);
            facility_booking_display_layout.setVisibility(View.GONE);
            // Only form mode registers click listeners, so onClick never receives clicks from
            // display-mode views.
            book_facility_start_date_btn.setOnClickListener(this);
            book_facility_start_time_btn.setOnClickListener(this);
            book_facility_end_date_btn.setOnClickListener(this);
            book_facility_end_time_btn.setOnClickListener(this);
            book_facility_cancel_btn.setOnClickListener(this);
            book_facility_check_availability.setOnClickListener(this);
        } else {
            //show selected booking description
            for (CommunityFacilityBooking facilityBooking : ShowCommunityFacilityDetails.facilityBookings) {
                if (facilityBooking.getCommunityFacilityBookingID().equals(getIntent().getStringExtra("facilityBookingID")))
                    this.facilityBooking = facilityBooking;
            }

            book_facility_button_layout.setVisibility(View.GONE);
            facility_booking_input_layout.setVisibility(View.GONE);
            facility_booking_display_layout.setVisibility(View.VISIBLE);
            // showBookingDetails dereferences facilityBooking, so this branch relies on the lookup
            // above having found an entry.
            showBookingDetails();
        }

        // Runs after the mode branch because the toolbar title depends on whether facilityBooking
        // was set.
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Fills the display layout from facilityBooking. The location comes from the facility held
     * statically by ShowCommunityFacilityDetails, not from the booking itself.
     */
    private void showBookingDetails() {
        facility_booking_purpose.setText(facilityBooking.getBookingPurpose());
        facility_booking_description.setText(facilityBooking.getBookingDescription());
        facility_booking_location.setText(ShowCommunityFacilityDetails.communityFacility.getFacilityLocation());
        facility_booking_member_name.setText(facilityBooking.getMemberName());
        // Each date line is HTML: a label, a line break, then the formatted date in bold, turned
        // into styled text by Html.fromHtml.
        String strStartDate = " Start Date<br> <b>"+Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(facilityBooking.getBookingStartDateFormatted())+"</b>";
        facility_booking_start_date.setText(Html.fromHtml(strStartDate));
        String strEndDate = " Close Date<br> <b>"+Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(facilityBooking.getBookingEndDateFormatted())+"</b>";
        facility_booking_end_date.setText(Html.fromHtml(strEndDate));
        // The raw status is set first; the checks below may replace that text, and every branch
        // sets a badge background.
        facility_booking_status.setText(facilityBooking.getBookingStatus());

        // Example: status "New" is shown as "Pending" on a yellow badge, "Declined" keeps its text
        // on red, and any other status keeps its text on green.
        if (facilityBooking.getBookingStatus().equals("New")){ // New
            facility_booking_status.setText("Pending");
            facility_booking_status.setBackgroundResource(R.drawable.badge_yellow);
        } else if (facilityBooking.getBookingStatus().equals("Declined")){
            facility_booking_status.setBackgroundResource(R.drawable.badge_red);
        } else {
            facility_booking_status.setBackgroundResource(R.drawable.badge_green);
        }
    }

    /**
     * Posts facilityBooking as a map of multipart fields through
     * ApiInterface.saveCommunityFacilityBooking and handles the reply in Retrofit's callback. It
     * must only be called after onClick has built facilityBooking.
     */
    private void saveBooking(){
        final ProgressDialog progressDialog = new ProgressDialog(ShowFacilityBookingDetails.this);
        shownDialog = progressDialog;
        progressDialog.show();
        // The custom layout is set after show(), so it replaces the default content that
        // ProgressDialog installs when first shown; the message view is then found inside it.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView asynTaskMsgText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        asynTaskMsgText.setText("Booking facility, please wait...");

        // Every field is wrapped as a string RequestBody by ApiClient.getStringPart. For a new
        // booking the ID is the empty string set in onClick.
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> map = new HashMap<>();
        // adminID comes from the community's shop email held in ApplicationData, not from the
        // booking.
        map.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        map.put("communityFacilityBookingID", ApiClient.getStringPart(facilityBooking.getCommunityFacilityBookingID()));
        map.put("communityFacilityID", ApiClient.getStringPart(facilityBooking.getCommunityFacilityID()));
        map.put("communityUserID", ApiClient.getStringPart(facilityBooking.getCommunityUserID()));
        map.put("bookingPurpose", ApiClient.getStringPart(facilityBooking.getBookingPurpose()));
        map.put("bookingDescription", ApiClient.getStringPart(facilityBooking.getBookingDescription()));
        map.put("bookingStartDate",  ApiClient.getStringPart(facilityBooking.getBookingStartDate()));
        map.put("bookingEndDate", ApiClient.getStringPart(facilityBooking.getBookingEndDate()));
        map.put("bookingStatus", ApiClient.getStringPart(facilityBooking.getBookingStatus()));

        Call<ApiResponse> call = client.saveCommunityFacilityBooking(map);
        // Disabled while the request is in flight, so a second tap cannot post a duplicate
        // booking.
        book_facility_check_availability.setEnabled(false);

        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse>  response) {
                // Re-enabled first, so the 201 and error branches leave the form usable for
                // another try.
                book_facility_check_availability.setEnabled(true);
                ApiResponse apiResponse = response.body();

                // Success needs a non-null body, status code 200 and a returned booking; a 200
                // without a booking falls through to the failure toast.
                if (apiResponse != null && apiResponse.getStatuscode()==200 && apiResponse.getCommunityFacilityBooking() != null){
                    CommunityFacilityBooking communityFacilityBooking = apiResponse.getCommunityFacilityBooking();
                    // Member name, apartment number and block name are copied from the local
                    // booking onto the returned one before it is stored, so a later display of it
                    // from the shared list can show the member.
                    communityFacilityBooking.setMemberName(facilityBooking.getMemberName());
                    communityFacilityBooking.setApartmentNumber(facilityBooking.getApartmentNumber());
                    communityFacilityBooking.setBlockName(facilityBooking.getBlockName());
                    // Index 0 puts the new booking at the front of the shared list, which this
                    // activity's display mode searches by ID.
                    ShowCommunityFacilityDetails.facilityBookings.add(0, communityFacilityBooking);
                    setResult(RESULT_OK);

                    // Disabled again after success so the form cannot be resubmitted while the
                    // confirmation is showing; confirming closes the activity.
                    book_facility_check_availability.setEnabled(false);
                    new AlertDialog.Builder(ShowFacilityBookingDetails.this)
                            .setMessage("Facility Reserved Successfully.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if (apiResponse != null && apiResponse.getStatuscode()==201){
                    new AlertDialog.Builder(ShowFacilityBookingDetails.this)
                            .setTitle("Facility Already Reserved !!")
                            .setMessage(apiResponse.getError())
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    Toast.makeText(ShowFacilityBookingDetails.this, "Failed to save booking details", Toast.LENGTH_SHORT).show();
                }

                // On every response path, the progress dialog is dismissed only after the outcome
                // dialog or toast has been raised.
                if(progressDialog.isShowing()) {progressDialog.dismiss();}
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network or conversion failure, the button is re-enabled and the progress
                // dialog closed, leaving the form as it was.
                Toast.makeText(ShowFacilityBookingDetails.this, "Failed to get User Roles", Toast.LENGTH_SHORT).show();
                book_facility_check_availability.setEnabled(true);
                if(progressDialog.isShowing()) {progressDialog.dismiss();}
            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar, hides its logo and shows a custom back
     * arrow.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView appLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        appLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // A null booking here means form mode and gets the availability title; the HTML font
            // tag colours either title white.
            if (facilityBooking == null) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Check Facility Availability </font>"));
            } else {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Facility Booking Details </font>"));
            }
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for any item, so the home arrow and every other item are reported as
        // handled.
        if (id == android.R.id.home) { finish(); }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Routes through the overridden finish so that the result rule there also applies to the
        // back key.
        finish();
    }

    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive the result.
        if (bookingChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.book_facility_cancel_btn: { finish(); break; }
            case R.id.book_facility_check_availability: {

                // Checks run in order, and the first failure shows its toast and stops: purpose,
                // description, all four date and time texts, then validateBookingTimes.
                if (book_facility_purpose.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter purpose", Toast.LENGTH_SHORT).show();
                    break;
                } else if (book_facility_description.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please describe the purpose", Toast.LENGTH_SHORT).show();
                    break;
                } else if (book_facility_start_date_txt.getText().toString().isEmpty() ||
                        book_facility_start_time_txt.getText().toString().isEmpty() ||
                        book_facility_end_date_txt.getText().toString().isEmpty() ||
                        book_facility_end_time_txt.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please set election timings.", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!validateBookingTimes()) {
                    break;
                }

                // A fresh booking gets an empty ID, status "New", and the current user's ID and
                // member details. Start and end are each a date text joined to a time text by a
                // space, the same strings validateBookingTimes has just parsed.
                facilityBooking = new CommunityFacilityBooking();
                facilityBooking.setCommunityFacilityBookingID("");
                facilityBooking.setCommunityFacilityID(ShowCommunityFacilityDetails.communityFacility.getCommunityFacilityID());
                facilityBooking.setBookingStartDate(book_facility_start_date_txt.getText().toString() + " " + book_facility_start_time_txt.getText().toString());
                facilityBooking.setBookingEndDate(book_facility_end_date_txt.getText().toString() + " " + book_facility_end_time_txt.getText().toString());
                facilityBooking.setBookingPurpose(book_facility_purpose.getText().toString());
                facilityBooking.setBookingDescription(book_facility_description.getText().toString());
                facilityBooking.setCommunityUserID(ApplicationData.INSTANCE.getBuyerMailId());
                facilityBooking.setBookingStatus("New");

                //Add current user info
                facilityBooking.setMemberName(ApplicationData.INSTANCE.getCommunityMember().getMemberName());
                facilityBooking.setApartmentNumber(ApplicationData.INSTANCE.getCommunityMember().getApartmentNumber());
                facilityBooking.setBlockName(ApplicationData.INSTANCE.getCommunityMember().getBlockName());

                saveBooking();
                break;
            }
            case R.id.book_facility_start_date_btn: {
                DatePickerDialog startDate = createDatePickerDialog(100);
                if (startDate == null) {
                    break;
                }
                // The earliest selectable day is ten seconds before now, which keeps today
                // selectable while blocking earlier days.
                startDate.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                startDate.show();
                break;
            }
            case R.id.book_facility_start_time_btn: {
                // Time pickers have no minimum; validateBookingTimes rejects a start that lies in
                // the past.
                Dialog startTime = createTimePickerDialog(102);
                if (startTime == null) {
                    break;
                }
                startTime.show();
                break;
            }
            case R.id.book_facility_end_date_btn: {
                DatePickerDialog endDate = createDatePickerDialog(101);
                if (endDate == null) {
                    break;
                }
                endDate.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                endDate.show();
                break;
            }
            case R.id.book_facility_end_time_btn: {
                Dialog endTime = createTimePickerDialog(103);
                if (endTime == null) {
                    break;
                }
                endTime.show();
                break;
            }
        }
    }

    // 100 = start date, 101 = end date
    private DatePickerDialog createDatePickerDialog(int id) {
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 100: {
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        book_facility_start_date_txt.setText(formatServerDate(year, month, dayOfMonth));
                    }
                }, mYear, mMonth, mDay);
            }
            case 101: {
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        book_facility_end_date_txt.setText(formatServerDate(year, month, dayOfMonth));
                    }
                }, mYear, mMonth, mDay);
            }
        }
        return null;
    }

    // 102 = start time, 103 = end time
    private TimePickerDialog createTimePickerDialog(int id) {
        final Calendar c = Calendar.getInstance();
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        final int mMinute = c.get(Calendar.MINUTE);
        switch (id) {
            case 102: {
                return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        book_facility_start_time_txt.setText(hour + ":"+minute+":00");
                    }
                }, mHour, mMinute, false);
            }
            case 103: {
                return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        book_facility_end_time_txt.setText(hour + ":"+minute+":59");
                    }
                }, mHour, mMinute, false);
            }
        }
        return null;
    }

    /**
     * Sets year, month and day on a Calendar for now and formats it with DATE_SERVER_FORMAT; the
     * time-of-day fields keep the current clock values. DatePicker months are 0-based like
     * Calendar.MONTH, so month 0 means January in both and the value passes through unchanged.
     */
    private String formatServerDate(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return Constants.Formats.DATE_SERVER_FORMAT.format(c.getTime());
    }

    /**
     * Joins each date text to its time text with a space and parses the result with
     * DATE_TIME_SERVER_FORMAT. Returns false with a toast when parsing fails, when the start is
     * earlier than now, or when the end is earlier than the start. An end equal to the start
     * passes.
     */
    private boolean validateBookingTimes() {
        String strStartDate = book_facility_start_date_txt.getText().toString() + " " + book_facility_start_time_txt.getText().toString();
        String strEndDate = book_facility_end_date_txt.getText().toString() + " " + book_facility_end_time_txt.getText().toString();
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(strStartDate);
            endDate = Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (startDate != null && endDate != null) {
            if (startDate.before(new Date())) {
                Toast.makeText(getApplicationContext(), "Election Start must be later than current time", Toast.LENGTH_SHORT).show();
                return false;
            } else if (endDate.before(startDate)) {
                Toast.makeText(getApplicationContext(), "Election End must be later than Election Start", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Failed to set dates try again.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
