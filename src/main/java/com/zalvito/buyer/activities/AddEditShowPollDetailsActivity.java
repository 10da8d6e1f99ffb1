/*
 * Drives one screen that either creates a community poll or shows an existing one for voting,
 * depending on whether the "poll_ID" extra is empty. With an id, LoadPollTask posts the ids to the
 * server in the background and, on success, stores the poll and calls renderPoll. renderPoll fills
 * the details and hands off to renderOptions, which picks a not-started, open or closed state by
 * comparing the server-sent current time with the poll's start and end. It then builds option
 * radios or result rows and starts a CountDownTimer that re-renders at the start or reloads the
 * poll at the end. A vote goes through SubmitVoteTask, which records the selected option and
 * re-renders. Without an id, the add form collects name, description, dates and options, and
 * createPoll checks them before CreatePollTask sends the poll.
 */
package com.zalvito.buyer.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityPoll;
import com.zalvito.buyer.datamodels.PollResult;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddEditShowPollDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes passed to createDatePicker so it can decide which text view the chosen date
     * fills and which time of day is attached.
     */
    private static final int START_DATE_DIALOG_BOX_ID = 100;
    private static final int END_DATE_DIALOG_BOX_ID = 101;

    @BindView(R.id.add_edit_poll_details_ll)
    LinearLayout add_edit_poll_details_ll;
    @BindView(R.id.add_edit_poll_name)
    AppCompatEditText add_edit_poll_name;
    @BindView(R.id.add_edit_poll_description)
    AppCompatEditText add_edit_poll_description;
    @BindView(R.id.add_edit_poll_start_date_txt)
    AppCompatTextView add_edit_poll_start_date_txt;
    @BindView(R.id.add_edit_poll_start_date_btn)
    AppCompatImageView add_edit_poll_start_date_btn;
    @BindView(R.id.add_edit_poll_end_date_txt)
    AppCompatTextView add_edit_poll_end_date_txt;
    @BindView(R.id.add_edit_poll_end_date_btn)
    AppCompatImageView add_edit_poll_end_date_btn;
    @BindView(R.id.add_edit_poll_options_ll)
    LinearLayout add_edit_poll_options_ll;
    @BindView(R.id.add_edit_poll_add_option)
    AppCompatEditText add_edit_poll_add_option;
    @BindView(R.id.add_edit_poll_add_option_btn)
    AppCompatButton add_edit_poll_add_option_btn;
    @BindView(R.id.edit_bill_head_cancel)
    AppCompatButton edit_bill_head_cancel;
    @BindView(R.id.edit_bill_head_save)
    AppCompatButton edit_bill_head_save;


    @BindView(R.id.show_poll_details_ll)
    LinearLayout show_poll_details_ll;
    @BindView(R.id.show_poll_status)
    TextView show_poll_status;
    @BindView(R.id.show_poll_name)
    TextView show_poll_name;

    @BindView(R.id.show_poll_description)
    TextView show_poll_description;

    @BindView(R.id.show_poll_visibility)
    TextView show_poll_visibility;

    @BindView(R.id.show_poll_start_date)
    TextView show_poll_start_date;
    @BindView(R.id.show_poll_end_date)
    TextView show_poll_end_date;
    @BindView(R.id.show_poll_options_label)
    TextView show_poll_options_label;
    @BindView(R.id.show_poll_options_rg)
    RadioGroup show_poll_options_rg;
    @BindView(R.id.show_poll_options_results_ll)
    LinearLayout show_poll_options_results_ll;
    /**
     * Set only by LoadPollTask after a successful load and null until then; the render methods and
     * SubmitVoteTask read it, so they run only after a load.
     */
    private CommunityPoll poll;
    private String pollId;
    private String adminId;
    private Gson gson;
    //Dates of the Poll and Current time
    private Date startDate;
    private Date endDate;
    /**
     * Starts as the server's time sent with the poll, not the device clock; onTick and onFinish
     * move it forward so a later re-render (after a vote) measures the remaining time from the
     * current moment rather than from load time.
     */
    private Date currentTime;
    /**
     * Option texts entered in the add form, in entry order; only CreatePollTask reads them, as a
     * JSON array.
     */
    private ArrayList<String> options = new ArrayList<>();
    // Count down timer
    CountDownTimer countDownTimer = null;
    /**
     * Holds "Starts", "Ends" or "Closed" after renderOptions; it chooses the timer's target date
     * and whether a timer runs at all, and prefixes the status text.
     */
    private String statusPrefix = "";
    /**
     * Each task adds its dialog here when it is constructed, and entries are never removed, so
     * onDestroy can dismiss any dialog still showing.
     */
    private final ArrayList<ProgressDialog> progressDialogs = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_show_community_poll);
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            finish();
        }
        setupToolbar();
        // Reading the intent object for poll id and admin id
        pollId = getIntent().getStringExtra("poll_ID");
        // Both extras are read straight from the intent; pollId decides the mode below and goes
        // into the load request with adminId.
        adminId = getIntent().getStringExtra("adminID");
        gson = new GsonBuilder().create();
        // A non-empty id shows the details layout only after the load returns; until then both
        // layouts keep whatever visibility the XML gives them.
        if (!pollId.isEmpty()) {
            // Get Poll Details from server
            new LoadPollTask(this).execute();
        } else {
            // No poll id: show the add poll details layout
            add_edit_poll_details_ll.setVisibility(View.VISIBLE);
            show_poll_details_ll.setVisibility(View.GONE);
        }
        // set listeners for buttons
        add_edit_poll_start_date_btn.setOnClickListener(this);
        add_edit_poll_end_date_btn.setOnClickListener(this);
        add_edit_poll_add_option_btn.setOnClickListener(this);
        edit_bill_head_cancel.setOnClickListener(this);
        edit_bill_head_save.setOnClickListener(this);
    }

    /**
     * Switches from the add form to the details layout and copies the date fields before
     * renderOptions, which depends on startDate, endDate and currentTime being set.
     */
    private void renderPoll() {
        // Poll rendering
        if (poll != null) {
            add_edit_poll_details_ll.setVisibility(View.GONE);
            show_poll_details_ll.setVisibility(View.VISIBLE);
            // current time stamp and poll start and close timestamps
            startDate = poll.getPollStartDateFormatted();
            endDate = poll.getPollEndDateFormatted();
            currentTime = poll.getCurrentTimeFormatted();
            // set the poll name and description to view objects
            show_poll_name.setText(poll.getPollName());
            show_poll_description.setText(poll.getPollDescription());
            //set the start and end dates to view objects
            String startDateLabel = " Start Date<br> <b>" + Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(startDate) + "</b>";
            // Html.fromHtml turns the <br> into a line break and the <b> into bold, so the label
            // and the formatted date sit on two lines.
            show_poll_start_date.setText(Html.fromHtml(startDateLabel));
            String closeDateLabel = " Close Date<br> <b>" + Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(endDate) + "</b>";
            show_poll_end_date.setText(Html.fromHtml(closeDateLabel));
            // show who the poll is visible for
            show_poll_visibility.setText("* This Poll is visible for " + poll.getVisibleFor());
            renderOptions();
        }
    }

    /**
     * Rebuilds the option area for one of three states: currentTime strictly before start gives
     * not started, strictly between start and end gives open, and anything else gives closed,
     * including a time exactly equal to the start or end. It then (re)starts the countdown unless
     * the poll is closed.
     */
    private void renderOptions() {
        // Both containers are cleared first because this method runs again after a vote and when
        // the start countdown ends; without this the option views would stack up.
        show_poll_options_rg.removeAllViews();
        show_poll_options_results_ll.removeAllViews();
        // if current time is before the start of the poll
        if (currentTime.before(startDate)) {
            // Poll yet to start display the options that are available for voting with disabled radiobuttons
            show_poll_options_label.setText("Options Available");
            show_poll_status.setBackgroundColor(Color.parseColor("#ff6e40"));
            statusPrefix = "Starts";
            // The options arrive as one JSON array text, so they are parsed into a list each time;
            // a list of ["A","B"] yields radios with ids 0 and 1.
            ArrayList<String> optionsList = gson.fromJson(poll.getPollOptions(), new TypeToken<ArrayList<String>>() {
            }.getType());
            for (String option : optionsList) {
                // indexOf returns the first match, so a repeated option text gets the same id as
                // its first occurrence.
                addOptionRadio(option, true, optionsList.indexOf(option));
            }
            edit_bill_head_cancel.setText("OK");
            edit_bill_head_save.setText("Not Started");
            // Before the start, Save is renamed and disabled, and every radio is created disabled,
            // so nothing can be submitted.
            edit_bill_head_save.setEnabled(false);
        } else if (currentTime.after(startDate) && currentTime.before(endDate)) {
            // Poll is started and it will be open until end date and time
            edit_bill_head_cancel.setText("OK");
            edit_bill_head_save.setText("Submit");
            // In the open state Save becomes Submit and stays enabled unless the block below finds
            // an earlier vote.
            edit_bill_head_save.setEnabled(true);
            show_poll_options_label.setText("Vote Count (In Progress)");
            show_poll_status.setBackgroundColor(Color.parseColor("#0f9d58"));
            statusPrefix = "Ends";
            // display the options; an option the user voted for is shown in green
            ArrayList<String> optionsList = gson.fromJson(poll.getPollOptions(), new TypeToken<ArrayList<String>>() {
            }.getType());
            for (String option : optionsList) {
                // Radios get ids 0, 1, 2 in list order, which is why check(0) below selects the
                // first option.
                addOptionRadio(option, false, optionsList.indexOf(option));
            }
            // If the user voted for the option
            if (!poll.getSelectedOption().isEmpty()) {
                // A non-empty selected option means the user has already voted; Submit is locked
                // and addOptionRadio has already disabled every radio and marked the chosen one.
                edit_bill_head_save.setText("Submitted");
                edit_bill_head_save.setEnabled(false);
                show_poll_options_rg.setEnabled(false);
            } else {
                // If the user has not voted, check the first option in the radio group
                show_poll_options_rg.check(0);
            }
        } else {
            // Poll closed: show the results with vote counts
            edit_bill_head_cancel.setText("OK");
            edit_bill_head_save.setText("Closed");
            edit_bill_head_save.setEnabled(false);
            show_poll_options_label.setText("Poll Results");
            show_poll_status.setBackgroundColor(Color.parseColor("#ff4444"));
            show_poll_status.setText("Closed");
            statusPrefix = "Closed";
            // checking the poll for the winner option
            int maxCount = 0;
            // Finds the highest vote count across all results; for counts 3, 5 and 5 maxCount ends
            // at 5, and with no results or all zeros it stays 0.
            for (PollResult result : poll.getPollResultsAsList()) {
                int count = Integer.parseInt(result.getPollCount());
                if (count > maxCount) {
                    maxCount = count;
                }
            }
            // iterate through all the options and render options with winner
            ArrayList<String> optionsList = gson.fromJson(poll.getPollOptions(), new TypeToken<ArrayList<String>>() {
            }.getType());
            for (String option : optionsList) {
                // In the closed state result rows replace radios, and addResultRow marks every
                // option whose count equals maxCount.
                addResultRow(option, true, maxCount);
            }
        }
        // start the timer for poll to start or stop
        if (!statusPrefix.equals("Closed")) {
            // The interval is the difference of two server times, so the countdown ignores the
            // device clock; for a start 90 seconds after currentTime the interval is 90000 ms.
            long interval = 0L;
            if (statusPrefix.equals("Starts")) {
                interval = startDate.getTime() - currentTime.getTime();
            } else {
                interval = endDate.getTime() - currentTime.getTime();
            }
            // Any running timer is cancelled before a new one is made, so two timers never update
            // the status together or both fire onFinish.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks every 1000 ms, and onFinish runs once the interval has elapsed.
            countDownTimer = new CountDownTimer(interval, 1000) {
                @Override
                public void onTick(long l) {
                    // Keep the server-based current time moving with the countdown.
                    currentTime = new Date((statusPrefix.equals("Starts") ? startDate : endDate).getTime() - l);
                    // The remaining milliseconds are split into units; for l = 90061000 this gives
                    // 1 day, 1 hour, 1 minute and 1 second.
                    long diffSeconds = l / 1000 % 60;
                    long diffMinutes = l / (60 * 1000) % 60;
                    long diffHours = l / (60 * 60 * 1000) % 24;
                    long diffDays = l / (24 * 60 * 60 * 1000);
                    String message = convertMillisecondsToTimerFormat(diffSeconds, diffMinutes, diffHours, diffDays);
                    // Shows, for example, "Ends : 1d 1h 1m 1s" with the prefix chosen by
                    // renderOptions.
                    show_poll_status.setText(statusPrefix + " : " + message);
                }

                @Override
                public void onFinish() {
                    // when the count down finishes, show the started poll or reload the closed one
                    if (statusPrefix.equals("Starts")) {
                        show_poll_status.setText("Started");
                        // The server's time has now reached the start; rendering from the time it
                        // sent with the poll would show "Starts" and run the same countdown again.
                        currentTime = new Date(startDate.getTime() + 1);
                        renderOptions();
                    } else {
                        show_poll_status.setText("Time is Up");
                        // At the end the poll is fetched again instead of rendered locally, so the
                        // closed view shows the server's final vote counts.
                        new LoadPollTask(AddEditShowPollDetailsActivity.this).execute();
                    }
                }
            }.start();
        }
    }

    /**
     * Joins only the non-zero units, largest first; 0 days, 0 hours, 5 minutes and 0 seconds gives
     * "5m " with its trailing space, and all zeros give an empty string.
     */
    private String convertMillisecondsToTimerFormat(long diffSeconds, long diffMinutes, long diffHours, long diffDays) {
        String message = "";
        if (diffDays != 0) {
            message += diffDays + "d ";
        }
        if (diffHours != 0) {
            message += diffHours + "h ";
        }
        if (diffMinutes != 0) {
            message += diffMinutes + "m ";
        }
        if (diffSeconds != 0) {
            message += diffSeconds + "s";
        }
        return message;
    }

    /**
     * Hides the app logo inside the toolbar, makes it the action bar, and sets a white "Voting
     * Results" title with a back arrow as the home indicator.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Voting Results</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        // Returns true for every item, so any menu selection counts as handled; only home closes
        // the screen.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_edit_poll_start_date_btn:
                DatePickerDialog startDialog = createDatePicker(START_DATE_DIALOG_BOX_ID);
                if (startDialog != null) {
                    // The minimum date is the current device time, so days before today cannot be
                    // picked for the start.
                    startDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    startDialog.show();
                }
                break;
            case R.id.add_edit_poll_end_date_btn:
                DatePickerDialog closeDialog = createDatePicker(END_DATE_DIALOG_BOX_ID);
                if (closeDialog != null) {
                    // The close picker has the same minimum of today, not the chosen start date;
                    // ordering between the two is checked later in createPoll.
                    closeDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    closeDialog.show();
                }
                break;

            case R.id.edit_bill_head_cancel:
                finish();
                break;
            case R.id.add_edit_poll_add_option_btn:
                // Text is trimmed, so an entry of only spaces counts as empty and is rejected with
                // a toast.
                String newOption = add_edit_poll_add_option.getText().toString().trim();
                if (newOption.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter an option", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Repeated texts are accepted; the visible number is the list size after the add,
                // so the third option shows as "3. text".
                options.add(newOption);
                TextView optionView = new TextView(this);
                optionView.setText(options.size() + ". " + newOption);
                optionView.setTextColor(Color.parseColor("#212121"));
                optionView.setPadding(5, 8, 5, 8);
                add_edit_poll_options_ll.addView(optionView);
                add_edit_poll_add_option.setText("");
                break;
            case R.id.edit_bill_head_save:
                // In the add form Save creates the poll; there are no option radios to read.
                if (pollId.isEmpty()) {
                    createPoll();
                    break;
                }
                // The checked id is the option's list index that addOptionRadio set as its view
                // id, and findViewById maps it back to the radio.
                int selectedoption = show_poll_options_rg.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(selectedoption);
                SubmitVoteTask task = new SubmitVoteTask(this);
                // The radio's text, not its index, is sent as the chosen option.
                task.execute(rb.getText().toString());
                break;
        }
    }

    /**
     * Checks the add form and sends the new poll. The options go as one JSON array text, the form
     * the polls arrive in.
     */
    private void createPoll() {
        String startText = add_edit_poll_start_date_txt.getText().toString();
        String endText = add_edit_poll_end_date_txt.getText().toString();
        // Checks run in a fixed order and only the first failing one shows a toast: name, both
        // dates set, close not before start, then at least two options.
        if (add_edit_poll_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter poll name", Toast.LENGTH_SHORT).show();
        } else if (startText.isEmpty() || endText.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please set start and close dates", Toast.LENGTH_SHORT).show();
        } else if (endText.compareTo(startText) < 0) {
            // The start and close dates are compared as formatted texts rather than parsed dates;
            // equal texts pass this check.
            Toast.makeText(getApplicationContext(), "Close date must be after start date", Toast.LENGTH_SHORT).show();
        } else if (options.size() < 2) {
            Toast.makeText(getApplicationContext(), "Please add at least two options", Toast.LENGTH_SHORT).show();
        } else {
            // The task is started only when every check passes.
            new CreatePollTask(this).execute();
        }
    }

    /**
     * Builds one option radio whose view id is the option's list index; isDisabled covers the
     * not-started state. Once the poll has any selected option, every radio is disabled, and the
     * one matching it is checked and turned green.
     */
    private void addOptionRadio(String title, boolean isDisabled, int index) {
        RadioButton rb = new RadioButton(getApplicationContext());
        rb.setText(title);
        rb.setTextColor(Color.parseColor("#212121"));
        rb.setTextSize(15.0f);
        rb.setId(index);
        rb.setVisibility(View.VISIBLE);
        rb.setEnabled(!isDisabled);
        rb.setTextIsSelectable(true);
        rb.setPadding(5, 8, 5, 8);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 8, 5, 8);
        rb.setLayoutParams(lp);
        rb.setButtonDrawable(R.drawable.radio_button_selector);
        // Any recorded vote disables the radio, so a user cannot vote twice from this view.
        if (!poll.getSelectedOption().isEmpty()) {
            rb.setEnabled(false);
        }
        // An exact, case-sensitive match picks the voted option to show checked and green.
        if (title.equals(poll.getSelectedOption())) {
            rb.setChecked(true);
            rb.setEnabled(false);
            rb.setTextColor(Color.parseColor("#0f9d58"));
        }
        show_poll_options_rg.addView(rb);
    }

    /**
     * Inflates one result row per option showing its vote count; a row whose count is non-zero and
     * equals maxCount gets padding and the icon at the end of its title.
     */
    private void addResultRow(String pollOption, boolean isDisabled,int maxCount) {
        // No parent is given, so the row's own root layout parameters are not applied when it is
        // added to the results container.
        View view = getLayoutInflater().inflate(R.layout.community_option_layout, null);
        TextView title = (TextView) view.findViewById(R.id.poll_option_result_text);
        TextView count = (TextView) view.findViewById(R.id.poll_option_result_count);
        AppCompatRadioButton radioButton = (AppCompatRadioButton) view.findViewById(R.id.poll_option_result_radio);
        LinearLayout option = (LinearLayout) view.findViewById(R.id.poll_option_result);
        option.setVisibility(View.VISIBLE);
        title.setText(pollOption);
        radioButton.setEnabled(!isDisabled);
        if(isDisabled){
              int voteCount = Integer.parseInt(findVoteCount(pollOption));
              count.setText(voteCount+"");
              // The non-zero test keeps a poll with no votes from marking every option as a
              // winner; ties at the top all get the icon.
              if(voteCount!=0&&voteCount==maxCount){
                  view.setPadding(3,3,3,3);
                  title.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.imported_item,0);
              }
        }
        // The user's own choice is checked and shown in green, as in the open state.
        if (pollOption.equals(poll.getSelectedOption())) {
            radioButton.setChecked(true);
            radioButton.setEnabled(false);
            title.setTextColor(Color.parseColor("#0f9d58"));
        }
        show_poll_options_results_ll.addView(view);
    }

    /**
     * Returns the count of the first result whose option matches ignoring case, or "0" when none
     * does, so an option with no votes still shows 0.
     */
    private String findVoteCount(String title) {
        String count = "0";
        for (PollResult result : poll.getPollResultsAsList()) {
            if (result.getSelectedOption().equalsIgnoreCase(title)) {
                count = result.getPollCount();
                break;
            }
        }
        return count;
    }

    /**
     * Builds a picker opened at today's date whose callback writes a server-format date-time into
     * the matching text view; an unknown id returns null and the caller shows nothing.
     */
    private DatePickerDialog createDatePicker(int id) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case START_DATE_DIALOG_BOX_ID:
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // A start date is set to the beginning of the chosen day.
                        add_edit_poll_start_date_txt.setText(formatDateTime(selectedYear, selectedMonth, selectedDay, 0, 0, 0));
                    }
                }, year, month, day);

            case END_DATE_DIALOG_BOX_ID:
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // A close date is set to the last second of the chosen day, so a poll that
                        // starts and ends on one day stays open for the whole day.
                        add_edit_poll_end_date_txt.setText(formatDateTime(selectedYear, selectedMonth, selectedDay, 23, 59, 59));
                    }
                }, year, month, day);

        }
        return null;
    }

    /**
     * The month is 0-based, as supplied by DatePicker and expected by Calendar.MONTH. Fields that
     * are not set, such as milliseconds, keep the values from the current time.
     */
    private String formatDateTime(int year, int month, int day, int hours, int minits, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minits);
        calendar.set(Calendar.SECOND, seconds);
        return Constants.Formats.DATE_TIME_SERVER_FORMAT.format(calendar.getTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a late onFinish from updating views or starting a reload
        // after the screen has gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Dialogs still showing are dismissed so none stays attached to a destroyed activity
        // window.
        for (ProgressDialog dialog : progressDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Loads one poll in the background and applies it on the main thread; it runs at startup when
     * an id is given and again when the open countdown ends.
     */
    private class LoadPollTask extends AsyncTask<Void, Void, CommunityPoll> {

        private ProgressDialog progressDialog = new ProgressDialog(AddEditShowPollDetailsActivity.this);

        private LoadPollTask(Context context) {
            // The constructor only registers the dialog so onDestroy can dismiss it; the context
            // argument is not read.
            progressDialogs.add(progressDialog);
        }

        @Override
        protected CommunityPoll doInBackground(Void... voids) {
            return fetchPoll(voids);
        }

        @Override
        protected void onPostExecute(CommunityPoll polls) {
            handlePollResult(polls);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown and then given a custom layout, whose message view is filled
            // after the layout is in place.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Loading polls, please wait...");
        }

        /**
         * The result is applied whether or not the progress dialog was cancelled with back, unless
         * the screen is closing. A poll that cannot be loaded closes the screen after a toast.
         */
        protected void handlePollResult(CommunityPoll poll) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The dialog is dismissed before this check so it does not outlive a closing screen,
            // and the result is then dropped.
            if (isFinishing() || isDestroyed())
                return;
            if (poll != null) {
                AddEditShowPollDetailsActivity.this.poll = poll;
                renderPoll();
            } else {
                Toast.makeText(getApplicationContext(), "Not able to get poll details", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        /**
         * Posts adminID, poll_ID and the buyer's mail id as JSON. It returns the "output" object
         * parsed into a CommunityPoll when statuscode is 200, and null for any other code, an
         * unreadable body or a failed request.
         */
        protected CommunityPoll fetchPoll(Void... voids) {
            CommunityPoll poll = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_COMMUNITY_POLL_DETAILS);
            JSONObject object = new JSONObject();
            try {
                object.put("adminID", adminId);
                object.put("poll_ID", pollId);
                object.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                String json = object.toString();
                HttpEntity entity = new StringEntity(json, "UTF8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(post);
                if (httpResponse != null) {
                    try {
                        String outputJSON = EntityUtils.toString(httpResponse.getEntity());
                        object = new JSONObject(outputJSON);
                        // Only 200 produces a poll; 500 and any other code leave poll null, which
                        // makes handlePollResult toast and close the screen.
                        if (object.getInt("statuscode") == 200) {
                            Gson gson = new GsonBuilder().create();
                            poll = gson.fromJson(object.getJSONObject("output").toString(), CommunityPoll.class);
                        } else if (object.getInt("statuscode") == 500) {
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The client is created per call and shut down in finally, on both success and
                // error paths.
                httpClient.getConnectionManager().shutdown();
            }
            return poll;
        }
    }

    /**
     * Sends the add form as a new poll in the background; success clears the cached polls and
     * closes the screen.
     */
    private class CreatePollTask extends AsyncTask<Void, Void, CommunityPoll> {

        private ProgressDialog progressDialog = new ProgressDialog(AddEditShowPollDetailsActivity.this);

        private CreatePollTask(Context context) {
            progressDialogs.add(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Creating poll, please wait...");
        }

        @Override
        protected CommunityPoll doInBackground(Void... voids) {
            return sendPoll(voids);
        }

        @Override
        protected void onPostExecute(CommunityPoll created) {
            handleCreateResult(created);
        }

        /**
         * On success the cached polls are dropped, so the polls list loads again with the new one.
         */
        protected void handleCreateResult(CommunityPoll created) {
            // The outcome is handled only while the dialog is still showing; if back dismissed it
            // first, no toast appears and the screen stays open.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (created != null) {
                    ApplicationData.INSTANCE.getCommunityPolls().clear();
                    Toast.makeText(getApplicationContext(), "Poll created successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "not able to create poll now,try again later", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Returns the created poll on status 200, and null on any other status code or any
         * exception.
         */
        protected CommunityPoll sendPoll(Void... voids) {
            CommunityPoll created = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.CREATE_NEW_COMMUNITY_POLL);
            JSONObject object = new JSONObject();
            try {
                // The admin id comes from the current community's shop email, not from the adminID
                // extra used for loading.
                object.put("adminID", ApplicationData.myCommunity.getShopEmail());
                object.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                object.put("pollName", add_edit_poll_name.getText().toString().trim());
                object.put("pollDescription", add_edit_poll_description.getText().toString().trim());
                object.put("pollStartDate", add_edit_poll_start_date_txt.getText().toString());
                object.put("pollEndDate", add_edit_poll_end_date_txt.getText().toString());
                // The option list is written as one JSON array text inside the request, matching
                // how renderOptions parses pollOptions.
                object.put("pollOptions", gson.toJson(options));
                HttpEntity entity = new StringEntity(object.toString(), "UTF8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(post);
                if (httpResponse != null) {
                    object = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                    if (object.getInt("statuscode") == 200) {
                        // Parses with the activity's shared gson, which onCreate sets up before
                        // any task can start.
                        created = gson.fromJson(object.getJSONObject("output").toString(), CommunityPoll.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return created;
        }
    }

    /**
     * Submits the chosen option text in the background and, on success, re-renders the options
     * with the vote recorded.
     */
    private class SubmitVoteTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = new ProgressDialog(AddEditShowPollDetailsActivity.this);

        private SubmitVoteTask(Context context) {
            progressDialogs.add(progressDialog);
        }

        @Override
        protected String doInBackground(String... strings) {
            return submitVote(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Submitting your vote, please wait...");
        }

        /**
         * As in CreatePollTask, a result that arrives after the dialog was dismissed is ignored.
         */
        protected void handleSubmitResult(String option) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (option != null) {
                    // The server's returned text becomes the selected option, so the green mark
                    // follows what the server echoes rather than what was sent.
                    poll.setSelectedOption(option);
                    // Re-rendering in the open state with a selected option disables the radios,
                    // sets Save to "Submitted" and restarts the end countdown from the advanced
                    // currentTime.
                    renderOptions();
                } else {
                    Toast.makeText(getApplicationContext(), "not able to submit now,try again later", Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Posts the poll id, the buyer's mail id and the option text. It returns the "output"
         * string on statuscode 200 and null otherwise, including on any exception.
         */
        protected String submitVote(String... strings) {
            String selectedOption = strings[0];
            String output = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.SUBMIT_COMMUNITY_POLL_OPTION);
            JSONObject object = new JSONObject();
            try {
                object.put("poll_ID", poll.getPoll_ID());
                object.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                object.put("selectedOption", selectedOption);
                String json = object.toString();
                HttpEntity entity = new StringEntity(json, "UTF8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(post);
                if (httpResponse != null) {
                    try {
                        String outputJSON = EntityUtils.toString(httpResponse.getEntity());
                        object = new JSONObject(outputJSON);
                        if (object.getInt("statuscode") == 200) {
                            // The "output" value must be a string here; a missing key throws, is
                            // caught below and leaves output null.
                            output = object.getString("output");
                        } else if (object.getInt("statuscode") == 500) {
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return output;
        }
    }
}
