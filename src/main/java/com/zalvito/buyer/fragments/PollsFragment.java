/*
 * Shows the community's polls from the shared cache in ApplicationData, fetching them from the
 * server whenever that cache is empty. onResume starts LoadPollsTask, which posts a JSON request
 * in the background and parses the reply with Gson. On the main thread, showResults sorts the
 * polls by end date, replaces the cache and builds a new PollsAdapter. The adapter ticks once a
 * second to refresh a live countdown on every row. onDestroyView stops that ticking and closes any
 * loading dialog.
 */
package com.zalvito.buyer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddEditShowPollDetailsActivity;
import com.zalvito.buyer.datamodels.CommunityPoll;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PollsFragment extends Fragment {

	@BindView(R.id.fragment_list_view) ListView fragment_list_view;

	@BindView(R.id.fragment_list_add_new) FloatingActionButton fragment_list_add_new;


	/**
	 * Set in onCreateView, which runs before onResume starts a fetch, and sent as adminID in the
	 * request.
	 */
	private String adminEmail;
	/**
	 * Only one adapter should tick at a time, so loadAdapter and onDestroyView stop its timer
	 * before dropping it.
	 */
	private PollsFragment.PollsAdapter adapter;
	/**
	 * Kept so onDestroyView can close a loading dialog that is still on screen.
	 */
	private ProgressDialog shownDialog;
	/**
	 * Static and shared: bind overwrites it with the end date of each running poll it shows.
	 */
	public static Calendar cal;
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while the cache is empty, as on return from a new poll, which empties it. An
		// empty server reply leaves it empty, so the fetch repeats on the next resume.
		if (ApplicationData.INSTANCE.getCommunityPolls().size() == 0) {
			// The context argument is not kept; the dialog is built from getActivity() instead.
			new PollsFragment.LoadPollsTask(getActivity()).execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tab_list_fragment_layout, container, false);
		ButterKnife.bind(this, rootView);

		setHasOptionsMenu(true);

		// Requires ApplicationData.myCommunity to be set before this view is created.
		adminEmail = ApplicationData.myCommunity.getShopEmail();

		PollsFragment.cal = Calendar.getInstance();
		// An empty cache is fetched in onResume.
		if (ApplicationData.INSTANCE.getCommunityPolls().size() != 0) {
			loadAdapter();
		}

		fragment_list_add_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddEditShowPollDetailsActivity.class);
				// An empty poll_ID opens the screen for a new poll, while row clicks pass the
				// poll's ID and admin.
				i.putExtra("poll_ID", "");
				startActivity(i);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Without this, the timer would keep posting ticks that update row views after the list is
		// gone.
		if (adapter != null) {
			adapter.stopTimer();
			adapter = null;
		}
		// A dialog left showing would outlive the view that opened it.
		if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
		super.onDestroyView();
	}

	private void loadAdapter() {

		// Prevents the old adapter's timer from ticking on alongside the new one.
		if (adapter != null) {
			adapter.stopTimer();
		}
		// The adapter copies the cache into its own list, so later cache changes reach the rows
		// only through another call here.
		adapter = new PollsFragment.PollsAdapter(getActivity(), ApplicationData.INSTANCE.getCommunityPolls());
		fragment_list_view.setAdapter(adapter);
	}


	private class LoadPollsTask extends AsyncTask<Void, Void, ArrayList<CommunityPoll>> {
		/**
		 * Created when the task is constructed on the main thread, using the fragment's activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		private LoadPollsTask(Context context){
		}

		@Override
		protected void onPreExecute(){
			shownDialog = dialog;
			dialog.show();
			// The message lookup below depends on this custom layout being the dialog's content.
			dialog.setContentView(R.layout.async_task_dialog_view);

			TextView msgText = (TextView) dialog.findViewById(R.id.asyn_task_msg);
			msgText.setText("Loading polls, please wait...");
		}

		protected void showResults(ArrayList<CommunityPoll> result){
			// Results apply also when the progress dialog was cancelled with back.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// Null means the request failed. Nothing is shown and the cache is kept, as it is
			// when the fragment has left its activity meanwhile.
			if (result != null && getActivity() != null) {

				// An empty list comes from statuscode 500 and leaves the cache as it was.
				if (result.size() == 0) {
					Toast.makeText(getActivity(), "No polls available now", Toast.LENGTH_SHORT).show();
				} else {
					// Latest end date first: a poll ending in two days sorts above one ending
					// tomorrow.
					Collections.sort(result, new Comparator() {
						@Override
						public int compare(Object left, Object right) {
							return compareByEndDate((CommunityPoll) left, (CommunityPoll) right);
						}
						public int compareByEndDate(CommunityPoll left, CommunityPoll right) {
							return right.getPollEndDateFormatted().compareTo(left.getPollEndDateFormatted());
						}
					});

					// Filled in place, so every holder of the shared list sees the new polls.
					ApplicationData.INSTANCE.getCommunityPolls().clear();
					ApplicationData.INSTANCE.getCommunityPolls().addAll(result);
					loadAdapter();
				}
			}
		}

		@Override
		protected ArrayList<CommunityPoll> doInBackground(Void... params) {
			return fetchPolls(params);
		}

		@Override
		protected void onPostExecute(ArrayList<CommunityPoll> result){
			showResults(result);
		}

		/**
		 * Returns the parsed polls for statuscode 200, an empty list for 500, and null for any
		 * other code, a null response or any exception.
		 */
		protected ArrayList<CommunityPoll> fetchPolls(Void... params) {
			HttpClient base_client = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(
					Constants.Urls.GET_COMMUNITY_POLLS);

			JSONObject inputobject = new JSONObject();
			String jsonstring = null;

			try {

				inputobject.put("adminID", adminEmail);				//Using community owner mail id
				inputobject.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
				inputobject.put("subCategory", ApplicationData.myCommunity.getShopSubCategory());
				jsonstring = inputobject.toString();
				StringEntity stringEntity = new StringEntity(jsonstring, "UTF8");
				postRequest.setEntity(stringEntity);
				postRequest.setHeader("Content-type", "application/json");
				HttpResponse response = base_client.execute(postRequest);
				if (response == null) {
					return null;
				}
				HttpEntity httpEntity;
				String result;
				try {
					httpEntity = response.getEntity();
					result = EntityUtils.toString(httpEntity);
					JSONObject outputobject = new JSONObject(result);
					// statuscode is a field in the JSON body, read separately from the HTTP status
					// line.
					if (outputobject.getInt("statuscode") == 200) {
						Gson gson = new GsonBuilder().create();
						// Gson maps each element of the output array onto one CommunityPoll.
						CommunityPoll[] communityPollItems = gson
								.fromJson(
										outputobject.getJSONArray("output")
												.toString(),
										CommunityPoll[].class);
						return new ArrayList<>(
								Arrays.asList(communityPollItems));
					} else if (outputobject.getInt("statuscode") == 500) {
						return new ArrayList<>();
					} else {
						return null;
					}
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every return path, releasing the client's connections.
				base_client.getConnectionManager().shutdown();
			}
		}
	}


	/**
	 * Keeps one view holder per inflated row and refreshes all of them each second from a
	 * main-thread handler fed by a background Timer.
	 */
	private class PollsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity activity;
		private ArrayList<CommunityPoll> polls = new ArrayList<>();

		/**
		 * Bound to the looper of the thread that builds the adapter, the main thread here, so
		 * posted ticks may touch views.
		 */
		private Handler handler = new Handler();
		private Timer timer;
		/**
		 * Uses a single timestamp for all rows, so rows updated in the same tick agree.
		 */
		private Runnable tickRunnable = new Runnable() {
			@Override
			public void run() {

				// Locked here and in getView, where new holders are added.
				synchronized (holders) {
					long now = System.currentTimeMillis();
					for (PollViewHolder holder : holders) {
						holder.updateCountdown(now);
					}
				}
			}
		};

		private PollsAdapter(Activity activity, ArrayList<CommunityPoll> polls) {
			this.activity = activity;
			this.polls.addAll(polls);
			// Must exist before startTimer, or the first tick would iterate a null list.
			holders = new ArrayList<>();

			startTimer();
		}

		@Override
		public int getCount() {
			return polls.size();
		}

		@Override
		public Object getItem(int position) {
			return polls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Grows only when a new row view is inflated; recycled views reuse their holder, and
		 * holders are never removed.
		 */
		private List<PollViewHolder> holders;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PollViewHolder holder;

			if (convertView == null) {

				if (inflater == null) {
					inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				}

				// Inflated without a parent, so the inflater attaches nothing itself.
				convertView = inflater.inflate(R.layout.community_polls_list_item, null);

				holder = new PollViewHolder();
				holder.title = (MarqueeTextView) convertView.findViewById(R.id.community_poll_name);
				//Remaining Time
				holder.status = (TextView) convertView.findViewById(R.id.community_poll_status);
				//Description
				holder.description = (TextView) convertView.findViewById(R.id.community_poll_description);

				convertView.setTag(holder);

				// Registered so every later tick refreshes this row's countdown.
				synchronized (holders) {
					holders.add(holder);
				}
			} else {
				// A recycled view's holder is rebound below, so its countdown follows the poll now
				// shown.
				holder = (PollViewHolder) convertView.getTag();
			}

			final CommunityPoll poll = polls.get(position);
			holder.bind(poll);

			// Replaced on each bind so a click opens the poll currently in the row, not one shown
			// earlier in it.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), AddEditShowPollDetailsActivity.class);
					i.putExtra("poll_ID", poll.getPoll_ID());
					i.putExtra("adminID", poll.getAdminID());
					startActivity(i);
				}
			});

			return convertView;
		}

		class PollViewHolder{
			MarqueeTextView title;
			TextView status;
			TextView description;
			CommunityPoll poll;

			/**
			 * Picks the status from the poll's own current time, not the device clock: before
			 * start is orange "Not Started", between start and end is a green countdown, and
			 * otherwise red "Closed".
			 */
			public void bind(CommunityPoll item) {
				this.poll = item;
				title.setText(poll.getPollName());
				description.setText(poll.getPollDescription());

				Date startTime = poll.getPollStartDateFormatted();
				Date endTime = poll.getPollEndDateFormatted();
				Date currentTime = poll.getCurrentTimeFormatted();

				// A time exactly equal to the start or end matches neither earlier test, because
				// before and after are strict, so it shows "Closed".
				if(currentTime.before(startTime)) {
					status.setText("Not Started");
					status.setBackgroundColor(Color.parseColor("#ff6e40"));			//diff color - orange
				}
				else if(currentTime.after(startTime) && currentTime.before(endTime)) {
					PollsFragment.cal.setTime(poll.getPollEndDateFormatted());
					status.setBackgroundColor(Color.parseColor("#0f9d58"));			//diff color - green

					// Shows the remaining time at once instead of waiting up to a second for the
					// first tick.
					updateCountdown(currentTime.getTime());
				}
				else {
					status.setText("Closed");
					status.setBackgroundColor(Color.parseColor("#ff4444"));			//diff color - red
				}
			}

			/**
			 * Uses the device clock passed in by the tick and switches the row to "Closed" once
			 * the end time passes.
			 */
			public void updateCountdown(long currentTime) {
				// The tick reaches every row: a poll not started yet keeps "Not Started".
				if (currentTime < poll.getPollStartDateFormatted().getTime()) {
					return;
				}
				Date endTime = poll.getPollEndDateFormatted();

				long diffInMs = endTime.getTime() - currentTime;

				if(diffInMs > 0) {
					// 90,061,000 ms shows as "1 d 1 h 1 m 1 s".
					int seconds = (int) (diffInMs / 1000) % 60;
					int minutes = (int) ((diffInMs / (1000*60)) % 60);
					int hours   = (int) ((diffInMs / (1000*60*60)) % 24);
					long days   = diffInMs / (1000*60*60*24);

					// Days are left out when zero: 3,661,000 ms shows as "1 h 1 m 1 s".
					String remainingTime = (days > 0 ? days + " d " : "") + hours + " h " + minutes + " m " + seconds + " s";
					status.setText(remainingTime);
				} else {
					status.setText("Closed");
					status.setBackgroundColor(Color.parseColor("#ff4444"));			//diff color - red
				}
			}
		}

		private void stopTimer() {
			// cancel stops future posts, and removeCallbacks drops a tick already queued on the
			// handler.
			timer.cancel();
			handler.removeCallbacks(tickRunnable);
		}

		private void startTimer() {
			timer = new Timer();
			// First fires after 1000 ms, then every 1000 ms. The Timer runs on its own thread, so
			// it only posts the tick to the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(tickRunnable);
				}
			}, 1000, 1000);
		}
	}
}
