/*
 * Lists the community's polls and elections, with a live status on each row. The list is cached in
 * ApplicationData.INSTANCE.getCommunityElections(): onCreate fetches it through Retrofit only when
 * the cache is empty, onResume shows whatever is cached, and the refresh item fetches again.
 * loadElections replaces the cache with the server's elections sorted by end date, latest first,
 * and rebuilds ElectionsAdapter. Rows of running elections start a CountDownTimer that is kept in
 * timers, so rebinding a row, rebuilding the list or destroying the screen cancels it. Tapping a
 * row opens ShowCommunityElectionActivity with the election's id.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityElection;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityElectionsActivity extends AppCompatActivity {
    @BindView(R.id.community_polls_list)
    ListView community_polls_list;

    public static Calendar cal;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Holds each timer started for a row; a row removes its own timer on rebind, and cancelTimers
     * stops and forgets the rest.
     */
    private final ArrayList<CountDownTimer> timers = new ArrayList<>();
    /**
     * The dialog of the latest loadElections call, dismissed in onDestroy if it is still showing.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_polls_layout);

        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }

        setupToolbar();

        cal = Calendar.getInstance();

        // On first open the cache is empty, so the fetch starts here and its callback draws the
        // list; onResume, which runs right after, finds nothing to show yet.
        if (ApplicationData.INSTANCE.getCommunityElections().size() == 0) loadElections();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen redraws from the cache with fresh statuses and timers, without
        // a network call.
        if (ApplicationData.INSTANCE.getCommunityElections().size() > 0) showElectionList();
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        // Stops pending countdowns so none keeps updating rows of a destroyed screen.
        cancelTimers();
        super.onDestroy();
    }

    private void cancelTimers() {
        for (CountDownTimer timer : timers) timer.cancel();
        timers.clear();
    }

    private void showElectionList() {
        // The old rows' timers are stopped before the new adapter binds new ones.
        cancelTimers();
        ElectionsAdapter adapter = new ElectionsAdapter(this, ApplicationData.INSTANCE.getCommunityElections());
        community_polls_list.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        ImageView imageView = (ImageView)toolbar.findViewById(R.id.toolbar_app_logo);
        imageView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Polls and Elections</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /*
            * call method on menu click based on menu id
            * */
            case R.id.menu_item_refresh:
                loadElections();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    private class ElectionsAdapter extends BaseAdapter {
        private ArrayList<CommunityElection> elections = new ArrayList<>();
        private LayoutInflater inflater;
        private Activity activity;

        private ElectionsAdapter(Activity activity, ArrayList<CommunityElection> communityElections) {
            this.activity = activity;
            // Copies the cached list, so the adapter is unaffected when loadElections clears and
            // refills the cache.
            this.elections.addAll(communityElections);
        }

        @Override
        public int getCount() {
            return elections.size();
        }

        @Override
        public Object getItem(int position) {
            return elections.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ElectionViewHolder holder;
            if (view == null) {
                if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.community_polls_list_item, null);

                holder = new ElectionViewHolder();
                holder.name = view.findViewById(R.id.community_poll_name);
                holder.status = view.findViewById(R.id.community_poll_status);
                holder.description = view.findViewById(R.id.community_poll_description);

                view.setTag(holder);
            } else holder = (ElectionViewHolder) view.getTag();
            // A recycled row may still carry the countdown of the election it showed before;
            // cancelling it here keeps that timer from writing over this row's status.
            if (holder.timer != null) {
                holder.timer.cancel();
                timers.remove(holder.timer);
                holder.timer = null;
            }

            final CommunityElection election = elections.get(position);
            holder.name.setText(election.getElectionTitle());
            holder.description.setText(election.getElectionDescription());
            Date electionStartDate = election.getElectionStartDateFormatted();
            Date electionEndDate = election.getElectionEndDateFormatted();
            // The current time comes from the election record, not the device clock, so the status
            // follows the time the record carries.
            Date currentTime = election.getCurrentTimeFormatted();

            // A current time exactly equal to the end matches neither of the first two tests and
            // falls to "Closed".
            if (currentTime.before(electionStartDate)) {
                cal.setTime(election.getElectionStartDateFormatted());
                holder.status.setText("Not Started");
                holder.status.setBackgroundColor(Color.parseColor("#ff6e40"));
            } else if (!currentTime.before(electionStartDate) && currentTime.before(electionEndDate)) {
                cal.setTime(election.getElectionEndDateFormatted());
                holder.status.setBackgroundColor(Color.parseColor("#0f9d58"));

                // Count down the remaining time until the election ends
                long milSecs = electionEndDate.getTime() - currentTime.getTime();
                // Because currentTime is fixed in the record, each rebind of the row starts the
                // countdown from the same total again; it ticks once a second.
                CountDownTimer cTimer = new CountDownTimer(milSecs, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Splits the remaining milliseconds into days, hours, minutes and seconds
                        // by repeated division and subtraction. For example, 90061000 gives 1, 1,
                        // 1 and 1, so the text is "1d 1h 1m 1s". Zero parts are left out, so
                        // 3600000 shows "1h ".
                        long days = l / (24 * 60 * 60 * 1000);
                        l -= days * 24 * 60 * 60 * 1000;
                        long hrs = l / (60 * 60 * 1000);
                        l -= hrs * 60 * 60 * 1000;
                        long min = l / (60 * 1000);
                        l -= min * 60 * 1000;
                        long secs = l / 1000;
                        String timerText = "";
                        if (days!=0) timerText += days+"d ";
                        if (hrs!=0) timerText += hrs+"h ";
                        if (min!=0) timerText += min+"m ";
                        if (secs!=0) timerText += secs+"s";
                        holder.status.setText("Ends in : "+timerText);
                    }

                    @Override
                    public void onFinish() {
                        holder.status.setText("Closed");
                    }
                };
                // Kept on the holder for cancellation on rebind, and in timers for cancellation on
                // teardown.
                holder.timer = cTimer;
                timers.add(cTimer);
                cTimer.start();
            } else {
                // Reached when the current time is at or after the end.
                cal.setTime(election.getElectionEndDateFormatted());
                holder.status.setText("Closed");
                holder.status.setBackgroundColor(Color.parseColor("#ff4444"));
            }
            // The listener is set again on every bind, so a recycled row opens the election it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CommunityElectionsActivity.this, ShowCommunityElectionActivity.class);
                    intent.putExtra("electionID", election.getElectionID());
                    startActivity(intent);
                }
            });
            return view;
        }

        class ElectionViewHolder {
            TextView status;
            MarqueeTextView name;
            TextView description;
            /**
             * The countdown running for this row, or null when its election is not in progress.
             */
            CountDownTimer timer;
        }
    }

    /**
     * Shows a progress dialog and sends three parts, adminID, userID and subCategory, filled from
     * the community's email, the buyer's email and the community's subcategory. Retrofit delivers
     * the reply through the callback, which on Android runs on the main thread.
     */
    private void loadElections() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
        textView.setText("Loading Community Elections...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("subCategory", ApiClient.getStringPart(ApplicationData.myCommunity.getShopSubCategory()));
        Call<ApiResponse> call = apiService.getCommunityElections(params);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Retrofit's body() is null for a non-2xx HTTP status, which ends in the same
                // toast as a non-200 statuscode.
                ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // A missing or empty array only shows a toast, and the cached elections stay as
                    // they were.
                    if (apiResponse.getCommunityElections() == null || apiResponse.getCommunityElections().length == 0)
                        Toast.makeText(getApplicationContext(), "No elections available now", Toast.LENGTH_SHORT).show();
                    else {
                        ArrayList<CommunityElection> polls = new ArrayList<>(Arrays.asList(apiResponse.getCommunityElections()));
                        // Puts the later end date first; equal end dates compare as 0.
                        Collections.sort(polls, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByEndDateDesc((CommunityElection) o1, (CommunityElection) o2);
                            }

                            public int compareByEndDateDesc(CommunityElection poll1, CommunityElection poll2) {
                                return poll2.getElectionEndDateFormatted().compareTo(poll1.getElectionEndDateFormatted());
                            }
                        });
                        // Clears and refills the shared list in place, so everything else holding
                        // that list sees the new elections.
                        ApplicationData.INSTANCE.getCommunityElections().clear();
                        ApplicationData.INSTANCE.getCommunityElections().addAll(polls);
                        showElectionList();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "No elections available now", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or conversion failures leave the cache and the current list unchanged.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No elections available now", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
