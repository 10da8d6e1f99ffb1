/*
 * Shows the community's elections in a list whose rows display each election's state, with a
 * countdown that ticks once a second for running ones. When the view is created, the fragment
 * reuses the election list cached in ApplicationData. If that list is empty, it first fetches the
 * elections from the server behind a progress dialog, sorts them by end date and stores them back.
 * The inner adapter owns a timer thread that posts a refresh to the main thread every second, and
 * every row holder it has created is updated on each tick. onDestroyView must stop that timer and
 * close any dialog still open.
 */
package com.zalvito.buyer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ShowCommunityElectionActivity;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElectionsFragment extends Fragment {
    @BindView(R.id.fragment_list_view)
    ListView fragment_list_view;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Shared by all instances; bind moves it to the end date of a running election.
     */
    public static Calendar cal;
    /**
     * Set only by showElections, so it stays null when loading fails or returns nothing; this is
     * why onDestroyView checks it.
     */
    private ElectionAdapter adapter;
    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing when the view goes away.
     */
    private ProgressDialog shownDialog;

    public ElectionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_list_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        cal = Calendar.getInstance();
        cal = Calendar.getInstance();
        // An empty cache triggers a network load. A load that yields no elections leaves the cache
        // empty, so the next view creation asks the server again.
        if (ApplicationData.INSTANCE.getCommunityElections().size() == 0) {
            loadElections();
        } else {
            showElections();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, the timer keeps posting refreshes that write into rows of a destroyed
        // view.
        if (adapter != null)
            adapter.stopCountdownTimer();
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroyView();
    }

    private void showElections() {
        // The adapter copies the cached list, so later changes to the cache reach the screen only
        // when showElections builds a new adapter.
        adapter = new ElectionAdapter(getActivity(), ApplicationData.INSTANCE.getCommunityElections());
        fragment_list_view.setAdapter(adapter);
    }

    private void loadElections() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        shownDialog = progressDialog;
        progressDialog.show();
        // Replaces the dialog's default content with a custom layout after show; the message text
        // view is then looked up inside that layout.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView asyn_task_msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        asyn_task_msg.setText("Loading Community Elections...");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> data = new HashMap<>();
        // The request carries three text parts: the community's shop email as adminID, the buyer's
        // mail id as userID, and the community's sub-category. ApplicationData.myCommunity must be
        // set before this runs, or these calls throw NullPointerException.
        data.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        data.put("userID",ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        data.put("subCategory",ApiClient.getStringPart(ApplicationData.myCommunity.getShopSubCategory()));
        Call<ApiResponse> responseCall = apiService.getCommunityElections(data);
        // Retrofit runs the request in the background and calls back on the Android main thread,
        // so the callbacks below can touch views and dialogs directly.
        responseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The dialog is closed first, whatever the outcome of the request.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A fragment that has left its activity meanwhile shows nothing.
                if (getActivity() == null)
                    return;
                ApiResponse apiResponse = response.body();
                // A missing body, as with an HTTP error response, or a status code other than 200
                // is treated the same as an empty result.
                if (apiResponse != null && apiResponse.getStatuscode()==200) {
                    if(apiResponse.getCommunityElections() == null || apiResponse.getCommunityElections().length==0){
                        Toast.makeText(getActivity(), "No elections available now", Toast.LENGTH_SHORT).show();
                    } else {
                        // Arrays.asList returns a fixed-size view, so it is copied into an
                        // ArrayList before sorting.
                        ArrayList<CommunityElection> communityElections = new ArrayList<>(Arrays.asList(apiResponse.getCommunityElections()));
                        // Latest end date first
                        Collections.sort(communityElections, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                return compareByEndDate((CommunityElection) o1, (CommunityElection) o2);
                            }

                            public int compareByEndDate(CommunityElection a1, CommunityElection a2) {
                                // The arguments are swapped to reverse Date's natural order, so an
                                // election that ends later compares as smaller and is placed
                                // first.
                                return a2.getElectionEndDateFormatted().compareTo(a1.getElectionEndDateFormatted());
                            }
                        });
                        // The shared cache is refilled in place rather than replaced, and
                        // showElections then reads it back from ApplicationData.
                        ApplicationData.INSTANCE.getCommunityElections().clear();
                        ApplicationData.INSTANCE.getCommunityElections().addAll(communityElections);
                        showElections();
                    }
                } else
                    Toast.makeText(getActivity(), "No elections available now", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // The activity may be gone by the time the request fails, and a Toast needs a
                // context.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "No elections available now", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds list rows for its own copy of the elections and keeps every row holder it creates.
     * This lets the per-second tick update each row's countdown without rebuilding the list.
     */
    private class ElectionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;
        private ArrayList<CommunityElection> elections = new ArrayList<>();
        /**
         * Holds one entry per inflated row view, not per election. Recycled rows reuse their
         * holder, so the list stops growing once the ListView has enough views. getView and
         * refreshTask both lock on it.
         */
        private List<ElectionViewHolder> holders = new ArrayList<>();
        /**
         * Created on the thread that builds the adapter, which is the main thread here. Tasks
         * posted to it therefore run where views may be updated.
         */
        private Handler handler = new Handler();
        private Timer timer;
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                synchronized (holders) {
                    // A single timestamp for all rows keeps their countdowns in step within one
                    // tick.
                    long now = System.currentTimeMillis();
                    for (ElectionViewHolder holder : holders) {
                        holder.updateCountdown(now);
                    }
                }
            }
        };

        private ElectionAdapter(Activity a, ArrayList<CommunityElection> data) {
            activity = a;
            elections.addAll(data);
            // The countdown starts as soon as the adapter exists, before any row is drawn; ticks
            // while there are no holders do nothing.
            startCountdownTimer();
        }

        @Override
        public int getCount() {
            return elections.size();
        }

        @Override
        public Object getItem(int i) {
            return elections.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids. The election list never changes after the constructor, so
            // these ids stay stable.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View vi = convertView;
            ElectionViewHolder holder;
            // A new row is inflated only when the ListView has no view to recycle. Its holder is
            // stored as the view's tag and registered for ticks.
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.community_polls_list_item, null);
                holder = new ElectionViewHolder();
                holder.name = (MarqueeTextView) vi.findViewById(R.id.community_poll_name);
                holder.status = (TextView) vi.findViewById(R.id.community_poll_status);
                holder.description = (TextView) vi.findViewById(R.id.community_poll_description);
                vi.setTag(holder);
                synchronized (holders) {
                    holders.add(holder);
                }
            } else {
                holder = (ElectionViewHolder) vi.getTag();
            }

            final CommunityElection election = elections.get(i);
            // Rebinding a recycled holder swaps in this position's election, so later ticks count
            // down for the row now shown.
            holder.bind(election);
            // The listener is replaced on every bind so that a click opens the election currently
            // in the row. The details screen receives only the election id.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent eventDetailsIntent = new Intent(getActivity(), ShowCommunityElectionActivity.class);
                    eventDetailsIntent.putExtra("electionID", election.getElectionID());
                    startActivity(eventDetailsIntent);
                }
            });
            return vi;
        }

        // Refreshes the countdowns of all visible rows every second
        private void startCountdownTimer() {
            timer = new Timer();
            // The first tick comes after one second, then one every second. TimerTask runs on the
            // timer's own thread, so it only posts refreshTask to the handler instead of touching
            // views.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(refreshTask);
                }
            }, 1000, 1000);
        }

        private void stopCountdownTimer() {
            // Cancelling first stops new posts; removeCallbacks then drops any refresh that is
            // already queued but has not run yet.
            timer.cancel();
            handler.removeCallbacks(refreshTask);
        }

        /**
         * Holds a row's views and the election last bound to it, which updateCountdown reads on
         * every tick.
         */
        class ElectionViewHolder {
            MarqueeTextView name;
            TextView status;
            TextView description;
            CommunityElection election;

            /**
             * Picks the row state from the election's own start, end and current times. Before the
             * start it shows Not Started, strictly between start and end it is running with a
             * countdown, and anything else is Closed.
             */
            public void bind(CommunityElection election) {
                this.election = election;
                name.setText(this.election.getElectionTitle());
                description.setText(this.election.getElectionDescription());
                Date sDate = this.election.getElectionStartDateFormatted();
                Date eDate = this.election.getElectionEndDateFormatted();
                Date now = this.election.getCurrentTimeFormatted();
                if (now.before(sDate)) {
                    status.setText("Not Started");
                    status.setBackgroundColor(Color.parseColor("#ff6e40"));
                } else if (now.after(sDate) && now.before(eDate)) {
                    cal.setTime(this.election.getElectionEndDateFormatted());
                    status.setBackgroundColor(Color.parseColor("#0f9d58"));
                    // The countdown text is written right away, using the election's current time,
                    // so the row is not blank until the next tick.
                    updateCountdown(now.getTime());
                } else {
                    status.setText("Closed");
                    status.setBackgroundColor(Color.parseColor("#ff4444"));
                }
            }

            /**
             * Example: 3,723,000 ms left gives "1 h 2 m 3 s", a day more "1 d 1 h 2 m 3 s". Zero
             * or negative time left switches the row to Closed. Ticks use the device clock, while
             * bind uses the election's own current time.
             */
            public void updateCountdown(long now) {
                // The tick reaches every row: an election not started yet keeps "Not Started".
                if (now < election.getElectionStartDateFormatted().getTime()) {
                    return;
                }
                // Milliseconds left until the end. For a running election this is positive and is
                // split into days, hours, minutes and seconds below.
                long dateDiff = election.getElectionEndDateFormatted().getTime() - now;
                if (dateDiff > 0) {
                    int seconds = (int) (dateDiff / 1000) % 60;
                    int minutes = (int) ((dateDiff / (1000 * 60)) % 60);
                    int hours = (int) ((dateDiff / (1000 * 60 * 60)) % 24);
                    // Days are kept as a long and shown only when at least one full day is left.
                    long days = dateDiff / (1000 * 60 * 60 * 24);
                    status.setText((days > 0 ? days + " d " : "") + hours + " h " + minutes + " m " + seconds + " s");
                } else {
                    status.setText("Closed");
                    status.setBackgroundColor(Color.parseColor("#ff4444"));
                }
            }
        }
    }
}
