/*
 * Shows one community election from the server, lets the user pick options while it is open and
 * submit them, and allows voting only on the device locked for elections. onCreate reads the
 * election id and calls fetchElectionDetails. Its response fills the fields and calls
 * populateElectionDetails, which builds the options adapter, runs updateElectionState and then
 * fetchInstallations. updateElectionState picks one of three states (not started, open, closed)
 * from the server's current time, sets buttons and labels, and starts a countdown that redraws or
 * refetches when it runs out. The installation list then decides whether this device may vote,
 * possibly overriding the open state and asking the user to lock a device.
 */
package com.zalvito.buyer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityElection;
import com.zalvito.buyer.datamodels.CommunityElectionOption;
import com.zalvito.buyer.datamodels.Installation;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.ElectionOptionsAdapter;
import com.zalvito.buyer.views.NonScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as click listener for the save and cancel buttons and as item-click listener for the
 * option list. The list listener is attached only while voting is open and nothing has been
 * submitted yet.
 */
public class ShowCommunityElectionActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.installed_devices)
    AppCompatButton installed_devices;
    @BindView(R.id.show_device_lock_status)
    AppCompatTextView show_device_lock_status;
    @BindView(R.id.community_election_cancel)
    AppCompatButton community_election_cancel;
    @BindView(R.id.community_election_save)
    AppCompatButton community_election_save;
    @BindView(R.id.show_election_details_ll)
    LinearLayout show_election_details_ll;
    @BindView(R.id.show_election_visibility)
    TextView show_election_visibility;
    @BindView(R.id.show_election_options_left)
    TextView show_election_options_left;
    @BindView(R.id.show_election_total_count)
    TextView show_election_total_count;
    @BindView(R.id.show_election_allowed_count)
    TextView show_election_allowed_count;
    @BindView(R.id.show_election_required_count)
    TextView show_election_required_count;
    @BindView(R.id.show_election_options_label)
    TextView show_election_options_label;
    @BindView(R.id.show_election_options_list)
    NonScrollListView show_election_options_list;
    @BindView(R.id.show_election_name)
    TextView show_election_name;
    @BindView(R.id.show_election_description)
    TextView show_election_description;
    @BindView(R.id.show_election_status)
    TextView show_election_status;
    @BindView(R.id.show_election_start_date)
    TextView show_election_start_date;
    @BindView(R.id.show_election_end_date)
    TextView show_election_end_date;

    /**
     * The election as last returned by the server. It is null before the first response and while
     * a reload is pending, and the save button does nothing while it is null.
     */
    private CommunityElection electionDetails;
    /**
     * Options of the current election, replaced by each successful details or submit response that
     * carries options; the adapter is built from this list.
     */
    private ArrayList<CommunityElectionOption> electionOptions = new ArrayList<>();
    private ElectionOptionsAdapter optionsAdapter;
    private String electionId;
    private String adminId;
    /**
     * All three dates come from the election response, and currentDate is the time sent with it,
     * so the chosen state does not depend on the phone's clock.
     */
    private Date electionStartDate;
    private Date electionEndDate;
    private Date currentDate;
    /**
     * How many more options the user may still pick. It is set to the allowed count when voting
     * opens and changed by each tap. Being static, it is one value for the whole class and is
     * shared by every instance.
     */
    public static int optionsLeft;
    /**
     * Count of options the server reports this user already selected. Any non-zero value means a
     * vote was already recorded, and the list is then shown read-only.
     */
    private int optionsSelected = 0;
    /**
     * At most one timer runs: the previous one is cancelled before a new one starts, and in
     * onDestroy.
     */
    CountDownTimer countDownTimer = null;

    /**
     * One of "Starts", "Ends" or "Closed". It is both the countdown's text prefix and the switch
     * that decides what onFinish does.
     */
    private String statusLabel = "";

    //Device Details
    private ArrayList<Installation> installations = new ArrayList<>();
    /**
     * ANDROID_ID of this device, compared with the primary installation's device id to decide
     * whether voting is allowed here.
     */
    private String androidId = "";
    /**
     * The installation marked primary, that is locked for elections. While it is null the device
     * picker cannot be dismissed and offers a "Cancel" entry.
     */
    private Installation primaryInstallation = null;
    /**
     * Most recent progress dialog, kept so onDestroy can dismiss it. Each request overwrites it,
     * so only the latest dialog is tracked.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_community_election_layout);
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            finish();
        }
        setupToolbar();

        //FETCH VALUES FROM INTENT
        electionId = getIntent().getStringExtra("electionID");
        adminId = getIntent().getStringExtra("adminID");
        // Without an election id there is nothing to show, so the activity closes instead of
        // sending a request.
        if(!electionId.isEmpty()){
            fetchElectionDetails();
        }else{
            finish();
        }

        //ATTACH EVENT LISTENERS
        community_election_save.setOnClickListener(this);
        community_election_cancel.setOnClickListener(this);
    }

    /**
     * Redraws the whole screen from electionDetails and electionOptions. It runs after each
     * successful details or submit response, and from the countdown when the election starts. It
     * does nothing while electionDetails is null.
     */
    private void populateElectionDetails() {
        if(electionDetails != null){
            show_election_details_ll.setVisibility(View.VISIBLE);

            electionStartDate = electionDetails.getElectionStartDateFormatted();
            electionEndDate = electionDetails.getElectionEndDateFormatted();
            currentDate = electionDetails.getCurrentTimeFormatted();

            //Primary Details
            show_election_name.setText(electionDetails.getElectionTitle());
            show_election_description.setText(electionDetails.getElectionDescription());

            // Html.fromHtml renders the br and b tags, so each date appears in bold on a second
            // line under its label.
            String startsAt = " Start Date<br> <b>" + Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(electionStartDate)+"</b>";
            show_election_start_date.setText(Html.fromHtml(startsAt));

            String endsAt = " Close Date<br> <b>" + Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(electionEndDate)+"</b>";
            show_election_end_date.setText(Html.fromHtml(endsAt));

            //Election Options
            show_election_visibility.setText("* This Election is visible for " + electionDetails.getElectionVisibleFor());

            show_election_total_count.setText(Html.fromHtml("Total : <b>" + electionDetails.getTotalOptionsCount()+ "</b>"));
            show_election_allowed_count.setText(Html.fromHtml("Allowed : <b>" + electionDetails.getAllowedOptionsCount()+ "</b>"));
            show_election_required_count.setText(Html.fromHtml("Required : <b>" + electionDetails.getRequiredOutcome()+ "</b>"));

            // Vote counts are sorted high to low and the first requiredOutcome of them go to the
            // adapter. Example: votes 5, 9, 2 with a required outcome of 2 give rankers [9, 5].
            ArrayList<Integer> votes = new ArrayList<>();
            for(CommunityElectionOption option: electionOptions){
                votes.add(option.getVoteCount());
            }

            // Highest vote counts, as many as the required outcome
            Collections.sort(votes,Collections.reverseOrder());
            ArrayList<Integer> rankers = new ArrayList<>(votes.subList(0,(electionDetails.getRequiredOutcome())));

            // The adapter must exist before updateElectionState runs, since every branch there
            // enables or disables it.
            optionsAdapter = new ElectionOptionsAdapter(ShowCommunityElectionActivity.this,electionOptions,rankers);

            // Derive Election Status
            updateElectionState();
            show_election_options_list.setAdapter(optionsAdapter);

            //FETCH INSTALLATIONS LIST
            fetchInstallations();
        }
    }

    /**
     * Chooses a state by comparing the server's current time with start and end: before the start,
     * strictly between start and end, or otherwise closed. A current time exactly equal to the
     * start is neither before nor after it, so it lands in the closed branch. Unless closed, it
     * then starts a countdown to the next boundary.
     */
    private void updateElectionState(){
        //Update status label
        if(currentDate.before(electionStartDate)){
            //Election is yet to Start
            //Timer will have startDate diff
            show_election_options_label.setText("Options Available");
            // Before the start the options are only listed: save reads "Not Started" and is
            // disabled, and the adapter is disabled.
            show_election_status.setBackgroundColor(Color.parseColor("#ff6e40"));
            statusLabel = "Starts";

            //Button State
            community_election_cancel.setText("Close");
            community_election_save.setText("Not Started");
            community_election_save.setEnabled(false);

            //Election Options State
            optionsAdapter.setEnabled(false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Election Details</font>"));
            }
        }else if((currentDate.after(electionStartDate)) && (currentDate.before(electionEndDate))){
            //Election has Started and not ended yet
            community_election_cancel.setText("Close");
            community_election_save.setText("Submit");
            community_election_save.setEnabled(true);

            show_election_status.setBackgroundColor(Color.parseColor("#0f9d58"));
            statusLabel = "Ends";
            // Zero selections means no vote yet, so the allowed count becomes the budget for picks
            // and taps are enabled. Example: an allowed count of 3 resets optionsLeft to 3 and
            // shows "Options Left : 3".
            if(optionsSelected == 0){
                optionsLeft = electionDetails.getAllowedOptionsCount();
                show_election_options_left.setVisibility(View.VISIBLE);
                show_election_options_left.setText("Options Left : " + optionsLeft);
                show_election_options_label.setText("Options Available");
                optionsAdapter.setEnabled(true);
                show_election_options_list.setOnItemClickListener(this);
            }else{
                // A vote is already recorded, so the list stays locked and the label says counting
                // is in progress until the end date.
                show_election_options_left.setVisibility(View.VISIBLE);
                show_election_options_left.setText("Selected : " + optionsSelected);
                community_election_save.setText("Submitted");
                community_election_save.setEnabled(false);
                optionsAdapter.setEnabled(false);
                show_election_options_label.setText("Vote Count (In Progress)");
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Election Details</font>"));
            }

        }else{
            //Ended Already
            community_election_cancel.setText("Close");
            community_election_save.setText("Completed");
            community_election_save.setEnabled(false);
            show_election_options_label.setText("Election Results");
            show_election_status.setBackgroundColor(Color.parseColor("#ff4444"));
            show_election_status.setText("Closed");
            statusLabel = "Closed";
            show_election_options_left.setVisibility(View.VISIBLE);
            show_election_options_left.setText("Selected : " + optionsSelected);
            optionsAdapter.setEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Election Results</font>"));
            }
        }

        //Update Countdown timer
        if(!statusLabel.equals("Closed")){
            // Milliseconds to the start while waiting, otherwise to the end. Both are measured
            // from the server time sent with the election, so the countdown begins from when the
            // data was fetched.
            long millisLeft = 0;
            if(statusLabel.equals("Starts")){
                millisLeft = electionStartDate.getTime() - currentDate.getTime();
            }else{
                millisLeft = electionEndDate.getTime() - currentDate.getTime();
            }

            // Cancelling the old timer stops a redraw or reload from leaving a second countdown
            // running and writing to the same label.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            countDownTimer =  new CountDownTimer(millisLeft,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into days, hours, minutes and seconds, and drops
                    // any zero part. Example: 90061000 ms gives 1 day (86400000), leaving 3661000,
                    // which gives 1 h, then 1 m, then 1 s, shown as "Ends : 1d 1h 1m 1s". 3600000
                    // ms shows only "1h ".
                    long days = millisUntilFinished / 86400000L;
                    millisUntilFinished -= (days * 86400000L);
                    long hours = millisUntilFinished / 3600000L;
                    millisUntilFinished -= (hours * 3600000L);
                    long minutes = millisUntilFinished / 60000L;
                    millisUntilFinished -= (minutes * 60000L);
                    long seconds = millisUntilFinished / 1000L;
                    String left = "";
                    if (days != 0) {
                        left += days + "d ";
                    }
                    if (hours != 0) {
                        left += hours + "h ";
                    }

                    if (minutes != 0) {
                        left += minutes + "m ";
                    }
                    if (seconds != 0) {
                        left += seconds + "s";
                    }
                    show_election_status.setText(statusLabel + " : "+ left);
                }

                @Override
                public void onFinish() {
                    // Reaching the start redraws the screen without a request, with the start as the
                    // current time (the time sent with the election would show "Starts" and run
                    // the same countdown again). Reaching the end fetches the election again.
                    if(statusLabel.equals("Starts")) {
                        show_election_status.setText("Started");
                        // The extra second makes currentDate strictly after the start, so
                        // updateElectionState takes the open branch. The exact start time would
                        // fall into the closed branch.
                        electionDetails.setCurrentTime(Constants.Formats.DATE_TIME_SERVER_FORMAT.format(new Date(electionStartDate.getTime() + 1000)));
                        populateElectionDetails();
                    }else{
                        show_election_status.setText("Time is Up");
                        reloadElection();
                    }
                }
            }.start();
        }
    }

    /**
     * Uses the layout's toolbar as the action bar with its logo hidden and a back arrow. Taps on
     * the arrow arrive as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView toolbarAppLogo = toolbar.findViewById(R.id.toolbar_app_logo);
        toolbarAppLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The back arrow leaves the screen like the system back key, and the refresh item discards
        // the current election and fetches it again. Any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_refresh:
                reloadElection();
                return true;
        }
        return false;
    }

    /**
     * Options are cleared first, so a response without options leaves the list empty rather than
     * showing the old ones.
     */
    private void reloadElection(){
        electionDetails = null;
        electionOptions.clear();
        fetchElectionDetails();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final CommunityElectionOption option = (CommunityElectionOption) parent.getItemAtPosition(position);
        // Only clicks whose view is the option row layout change the selection.
        if (view.getId() == R.id.election_options_layout) {
            if(option.isSelected()){
                optionsLeft += 1;
            }else{
                if(optionsLeft == 0){
                    Toast.makeText(getApplicationContext(),"You have exceeded allowed options.",Toast.LENGTH_SHORT).show();
                    return;
                }
                optionsLeft -= 1;
            }
            // The flag flips after the counter check, so a refused selection leaves both the flag
            // and the counter unchanged.
            option.setSelected(!option.isSelected());
            optionsAdapter.notifyDataSetChanged();
            show_election_options_left.setText("Options Left : " + optionsLeft);
        }
    }

    @Override
    public void onClick(final View v) {
        int bId = v.getId();
        switch(bId){
            case R.id.community_election_cancel:
                finish();
                break;

            case R.id.community_election_save:
                // No election is loaded yet, so there is nothing to submit.
                if(electionDetails == null){
                    break;
                }
                if(optionsLeft == 0){
                    submitSelection();
                }else{
                    if(optionsLeft == electionDetails.getAllowedOptionsCount()){
                        Toast.makeText(getApplicationContext(),"Please select at least one option.",Toast.LENGTH_SHORT).show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowCommunityElectionActivity.this);
                        builder.setMessage("You still have "+optionsLeft+" left. Do you like to submit your selection?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                        submitSelection();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so it can neither tick nor trigger a reload after the screen is
        // gone.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * Requests the election for the buyer's mail id and the stored election id. On a 200 status
     * with details it stores the election, its options and the user's selected count, then
     * redraws. A missing body, another status or a network failure only dismisses the dialog and
     * shows a toast, leaving the screen as it was.
     */
    private void fetchElectionDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(ShowCommunityElectionActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        // The custom layout is set after show(), and the message view is looked up inside it.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView taskMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        taskMsg.setText("Loading Election details...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final HashMap<String, RequestBody> signUpParamMap = new HashMap<>();
        signUpParamMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        signUpParamMap.put("electionID", ApiClient.getStringPart(electionId));

        Call<ApiResponse> call = apiService.getCommunityElectionDetails(signUpParamMap);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull final Call<ApiResponse> call, @NonNull final Response<ApiResponse> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    if ((apiResponse.getElectionDetails() != null)) {
                        electionDetails = apiResponse.getElectionDetails();
                        // Options are replaced only when present; otherwise the earlier list
                        // stays, and after reloadElection that list is empty.
                        if(apiResponse.getElectionOptions() != null){
                            electionOptions = new ArrayList<CommunityElectionOption>(Arrays.asList(apiResponse.getElectionOptions()));
                        }
                        // This count decides in updateElectionState whether the list is editable
                        // or read-only.
                        optionsSelected = apiResponse.getOptionsSelected();
                        populateElectionDetails();
                    } else {
                        Toast.makeText(getApplicationContext(),"Not able to get Elections details",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Not able to get Elections details",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<ApiResponse> call, @NonNull final Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),"Not able to get Elections details",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the options marked selected in the adapter as one JSON string, then redraws from the
     * response and thanks the user. A non-zero optionsSelected in the response puts the screen
     * into its read-only "Submitted" state.
     */
    private void submitSelection(){
        final ProgressDialog progressDialog = new ProgressDialog(ShowCommunityElectionActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView taskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        taskMsg.setText("Submitting your selection...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final HashMap<String, RequestBody> signUpParamMap = new HashMap<>();
        signUpParamMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        signUpParamMap.put("electionID", ApiClient.getStringPart(electionId));

        ArrayList<CommunityElectionOption> submitOptions = optionsAdapter.getCommunityElectionOptions();
        // Each selected option becomes an entry keyed by "electionOptionID" plus its id, holding
        // that id and the user's mail id. Example: options 4 and 7 give
        // {"electionOptionID4":{"selectedOptionID":4,...},"electionOptionID7":{...}}. With nothing
        // selected the string is "{}".
        JSONObject objectToSend =  new JSONObject();
        try{
            for(CommunityElectionOption option : submitOptions){
                if(option.isSelected()){
                    JSONObject optionJSON =  new JSONObject();
                    optionJSON.put("selectedOptionID",option.getElectionOptionID());
                    optionJSON.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                    objectToSend.put("electionOptionID"+option.getElectionOptionID(),optionJSON);
                }
            }
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        signUpParamMap.put("selectedOptions", ApiClient.getStringPart(objectToSend.toString()));

        Call<ApiResponse> call = apiService.submitVotesForElection(signUpParamMap);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull final Call<ApiResponse> call, @NonNull final Response<ApiResponse> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    if(apiResponse.getElectionOptions() != null){
                        electionOptions = new ArrayList<CommunityElectionOption>(Arrays.asList(apiResponse.getElectionOptions()));
                    }
                    // The redraw runs before the thank-you dialog, so the dialog opens over the
                    // updated screen.
                    optionsSelected = apiResponse.getOptionsSelected();
                    populateElectionDetails();
                    showVoteThankYouDialog();
                } else {
                    Toast.makeText(getApplicationContext(),"Not able to submit your selection",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<ApiResponse> call, @NonNull final Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),"Not able to submit your selection",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the user that results appear after the end date, using the election's end time
     * formatted for display.
     */
    private void showVoteThankYouDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowCommunityElectionActivity.this);
        builder.setTitle("Thank you for submitting your vote");
        builder.setMessage("E-Voting results will be displayed after "  + Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(electionDetails.getElectionEndDateFormatted()));
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    //DEVICE Details
    private void fetchInstallations(){
        // Loads the buyer's installations and passes them to updateDeviceLockStatus. On failure
        // only a toast is shown and the device check does not run, so the election state set just
        // before stays as it is.
        final ProgressDialog progressDialog = new ProgressDialog(ShowCommunityElectionActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView taskMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        taskMsg.setText("Loading Device lock status...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final HashMap<String, RequestBody> signUpParamMap = new HashMap<>();
        signUpParamMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        Call<ApiResponse> call = apiService.getInstallationsList(signUpParamMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull final Call<ApiResponse> call, @NonNull final Response<ApiResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    if ((apiResponse.getInstallations() != null)) {
                        if(apiResponse.getInstallations() != null){
                            installations = new ArrayList<Installation>(Arrays.asList(apiResponse.getInstallations()));
                        }
                        updateDeviceLockStatus();
                    } else {
                        Toast.makeText(getApplicationContext(),"Not able to installation details",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Not able to installation details",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<ApiResponse> call, @NonNull final Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),"Not able to installation details",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks for the primary installation. If one is found, the label names its model, and when its
     * device id differs from this device's ANDROID_ID the save button becomes "Locked" and the
     * list read-only. Without a primary the user is sent to the picker. With no installations or
     * no ANDROID_ID the device button is hidden.
     */
    private void updateDeviceLockStatus(){
        //Update Device Installations Label and button
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if((installations.size() > 0) && (androidId != null && !androidId.isEmpty())){
            // If several installations are marked primary, the last one in the list wins, since
            // each match overwrites the field.
            for(Installation ins: installations){
                if(ins.isPrimary()){
                    primaryInstallation = ins;
                }
            }

            //Update Device Lock Status
            if(primaryInstallation != null){
                //Device Locked
                show_device_lock_status.setText(Html.fromHtml("<b>"+primaryInstallation.getDeviceModel()+"</b>" + " is locked for Elections"));

                //Ensure Views are disabled if the election is locked to another device
                if(!primaryInstallation.getDeviceId().equals(androidId)){
                    community_election_save.setText("Locked");
                    community_election_save.setEnabled(false);
                    optionsAdapter.setEnabled(false);
                    optionsAdapter.notifyDataSetChanged();
                }
            }else{
                show_device_lock_status.setText("Please select primary device for Elections");
                showDevicePicker();
            }
        }else{
            show_device_lock_status.setText("No devices found");
            installed_devices.setVisibility(View.GONE);
        }

        // The picker button's listener is set on every call, and it opens the picker only when
        // installations exist.
        installed_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(installations.size() > 0){
                    showDevicePicker();
                }
            }
        });
    }

    /**
     * Builds one label per installation in list order, marking the primary one "(Locked)". While
     * no device is locked, "Cancel" is appended and the dialog cannot be dismissed, so the user
     * must lock a device or leave the screen. Once a device is locked, any tap only repeats which
     * device that is.
     */
    private void showDevicePicker(){
        final ArrayList<String> devices = new ArrayList<>();
        for(Installation ins: installations){
            String deviceName = ins.getDeviceModel();
            if(ins.isPrimary()){
                deviceName += "(Locked)";
            }
            devices.add(deviceName);
        }

        if(primaryInstallation == null){
            devices.add("Cancel");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ShowCommunityElectionActivity.this);
        if(primaryInstallation == null){
            builder.setCancelable(false);
        }else{
            builder.setCancelable(true);
        }
        if(primaryInstallation == null){
            builder.setTitle("Please select device to lock for Voting");
        }
        builder.setItems(devices.toArray(new String[devices.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(primaryInstallation != null){
                    Toast.makeText(getApplicationContext(),primaryInstallation.getDeviceModel()+" is locked already",Toast.LENGTH_SHORT).show();
                }else{
                    // "Cancel" is the last entry, so every other index matches the same position
                    // in installations. Example: two devices give [A, B, Cancel]; tapping index 1
                    // locks installations.get(1), and index 2 closes the activity.
                    String devString = devices.get(which);
                    if(!devString.equals("Cancel")){
                        lockDevice(installations.get(which));
                    }else{
                        finish();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks the server to make the chosen installation's device the one locked for this user's
     * elections. On success the returned installation list replaces the stored one and the lock
     * check runs again with it.
     */
    private void lockDevice(final Installation installation) {
        final ProgressDialog progressDialog = new ProgressDialog(ShowCommunityElectionActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView taskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        taskMsg.setText("Locking deivce for Elections...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final HashMap<String, RequestBody> signUpParamMap = new HashMap<>();
        signUpParamMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        signUpParamMap.put("deviceId", ApiClient.getStringPart(installation.getDeviceId()));

        Call<ApiResponse> call = apiService.lockDeviceForElection(signUpParamMap);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull final Call<ApiResponse> call, @NonNull final Response<ApiResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    if ((apiResponse.getInstallations() != null)) {
                        if(apiResponse.getInstallations() != null){
                            installations = new ArrayList<>(Arrays.asList(apiResponse.getInstallations()));
                        }
                        updateDeviceLockStatus();
                    } else {
                        Toast.makeText(getApplicationContext(),"Not able to lock device",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Not able to lock device",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<ApiResponse> call, @NonNull final Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),"Not able to lock device",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
