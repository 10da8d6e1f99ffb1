/*
 * Shows the current community's sub-groups as a grid of tiles and lets the buyer open, create or
 * ask to join one. onCreate draws the grid from the list cached in ApplicationData. When that list
 * is empty, it runs LoadSubGroupsTask, which posts a JSON query on a worker thread, stores the
 * parsed result in the cache and rebuilds the grid on the UI thread. SubGroupsAdapter draws each
 * ChatThread and sends taps to the chat window, the group info screen, the create form or
 * sendJoinRequest. shownDialog tracks the latest progress dialog for onDestroy, and the join
 * callback uses subGroupsAdapter to mark a tile Pending without a reload.
 */
package com.zalvito.buyer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatParticipant;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Silences the lint warning for inflating grid items with a null parent in
 * SubGroupsAdapter.getView.
 */
@SuppressLint("InflateParams")
public class ChatSubGroupsActivity extends AppCompatActivity {


  @BindView(R.id.chat_groups_layout)
  LinearLayout chat_groups_layout;

  @BindView(R.id.chat_sub_groups_grid)
  GridView chat_sub_groups_grid;

  @BindView(R.id.no_chat_sub_groups_txt)
  AppCompatTextView no_chat_sub_groups_txt;


  private ArrayList<ChatThread> subGroups = new ArrayList<>();
  private SharedPreferences preferences;
  private ProgressDialog shownDialog;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_sub_groups_layout);

    // If the view binding throws, finish() is requested so the screen closes.
    try {
      ButterKnife.bind(this);
    } catch (Exception ex) {
      finish();
    }

    preferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

    setupToolbar();

    // An empty cache triggers a server load; otherwise the grid is drawn from the cached list with
    // no request. A failed load stores an empty list, so the next launch fetches again.
    if (ApplicationData.INSTANCE.getChatSubGroups().size() == 0)
      new LoadSubGroupsTask(this).execute();
    else showSubGroups();

  }

  @Override
  protected void onDestroy() {
    // Dismissing here stops a showing dialog from outliving its window. Only the most recent
    // dialog is tracked, because each load task and each join request overwrites shownDialog.
    if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Replaced on every showSubGroups call, and read by the join request callback to update a tile
   * in place.
   */
  SubGroupsAdapter subGroupsAdapter;

  private void showSubGroups() {
    // The adapter copies the cached list's element references into its own list. Later additions
    // to the cache therefore need another showSubGroups call, while status changes made through
    // the adapter alter the same ChatThread objects the cache holds.
    subGroupsAdapter = new SubGroupsAdapter(this, ApplicationData.INSTANCE.getChatSubGroups());
    chat_sub_groups_grid.setAdapter(subGroupsAdapter);
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    ImageView logo = toolbar.findViewById(R.id.toolbar_app_logo);
    logo.setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      // The title is passed as HTML so it renders in white.
      getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Sub Groups</font>"));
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
      case android.R.id.home: {
        onBackPressed();
        return true;
      }
      // Refresh always reloads from the server, even when the cache already has groups, and the
      // result replaces the cache.
      case R.id.menu_item_refresh: {
        new LoadSubGroupsTask(this).execute();
        return true;
      }
    }
    // Items not handled here return false, so they are reported as not consumed.
    return false;
  }



  /**
   * onPreExecute and onPostExecute run on the UI thread, around a network fetch in doInBackground.
   * As an inner class, the task reaches the activity's views and shownDialog directly.
   */
  private class LoadSubGroupsTask extends AsyncTask<Void, Void, ArrayList<ChatThread>> {
    private ProgressDialog progressDialog;

    private LoadSubGroupsTask(Context context) {
      super();
      // The dialog is tied to the outer activity, whatever context is passed in.
      progressDialog = new ProgressDialog(ChatSubGroupsActivity.this);
    }

    @Override
    protected void onPreExecute() {
      shownDialog = progressDialog;
      // show() comes first because the dialog builds its default layout when it is first shown.
      // Setting the custom layout afterwards replaces that default, and only then can the caption
      // be found in it.
      progressDialog.show();
      progressDialog.setContentView(R.layout.async_task_dialog_view);
      TextView caption = progressDialog.findViewById(R.id.asyn_task_msg);
      caption.setText("Loading Groups, please wait...");
    }

    /**
     * Returns the parsed list only when the response body's statuscode is 200. Any other code, an
     * unparsable body, a missing field or a network error gives null. For example, a body of
     * {"statuscode":200,"subGroups":[{...},{...}]} gives a list of two threads, while
     * {"statuscode":500} gives null.
     */
    protected ArrayList<ChatThread> fetchSubGroups(Void... voids) {
      ArrayList<ChatThread> subGroups = null;
      HttpClient httpClient = new DefaultHttpClient();
      try {
        HttpPost post = new HttpPost(Constants.Urls.GET_CHAT_SUB_GROUPS_URL);

        JSONObject jsonObject = new JSONObject();
        // The request sends the community's shop email as adminID and the buyer's email as userID,
        // and asks only for groups whose visibility is SubGroups.
        jsonObject.put("adminID", ApplicationData.myCommunity.getShopEmail());
        jsonObject.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
        jsonObject.put("visibility", "SubGroups");

        String payload = jsonObject.toString();

        StringEntity stringEntity = new StringEntity(payload, "UTF8");
        post.setEntity(stringEntity);
        post.setHeader("Content-type", "application/json");

        // This call blocks until the server answers, which is why the fetch runs only from
        // doInBackground.
        HttpResponse response = httpClient.execute(post);
        if (response != null) {
          try {
            String responseBody = EntityUtils.toString(response.getEntity());

            jsonObject = new JSONObject(responseBody);
            // The status comes from the JSON body, not from the HTTP status line. A body with no
            // statuscode throws, the exception is caught below, and the result stays null.
            if (jsonObject.getInt("statuscode") == 200) {
              Gson gson = new GsonBuilder().create();
              // Gson maps the subGroups array into ChatThread objects; wrapping Arrays.asList in a
              // new ArrayList makes the list resizable.
              ChatThread[] threadArray = gson.fromJson(jsonObject.getJSONArray("subGroups").toString(), ChatThread[].class);
              subGroups = new ArrayList<>(Arrays.asList(threadArray));

            } else if (jsonObject.getInt("statuscode") == 500) {
            }
          } catch (ParseException pe) {
            pe.printStackTrace();
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Runs on success and on every exception path, so the client's connections are always
        // released.
        httpClient.getConnectionManager().shutdown();
      }

      return subGroups;
    }

    @Override
    protected ArrayList<ChatThread> doInBackground(Void... voids) {
      return fetchSubGroups(voids);
    }

    /**
     * A null result from a failed fetch becomes an empty list and shows a snackbar but no
     * empty-state text, while an empty server list shows both. Either way the cache is overwritten
     * and the grid rebuilt.
     */
    protected void showGroups(ArrayList<ChatThread> subGroups) {
      // The result is applied even when the dialog was cancelled with back, unless the screen is
      // closing.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (isFinishing() || isDestroyed())
        return;
      // Hidden first so the empty-state text from an earlier load does not remain once groups
      // arrive.
      no_chat_sub_groups_txt.setVisibility(View.GONE);
      if (subGroups == null) {
        subGroups = new ArrayList<>();
        Snackbar.make(chat_groups_layout, "No Groups Available", Snackbar.LENGTH_INDEFINITE).show();
      } else if (subGroups.size() == 0) {
        Snackbar.make(chat_groups_layout, "No Groups Available", Snackbar.LENGTH_INDEFINITE).show();
        no_chat_sub_groups_txt.setVisibility(View.VISIBLE);
      }

      // The cache must be written before showSubGroups, because that method reads its list from
      // the cache.
      ApplicationData.INSTANCE.setChatSubGroups(subGroups);
      showSubGroups();
    }

    @Override
    protected void onPostExecute(ArrayList<ChatThread> subGroups) {
      showGroups(subGroups);
    }
  }

  /**
   * Feeds the grid from its own copy of the thread list and uses each position as the item id.
   */
  private class SubGroupsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ChatThread> threads = new ArrayList<>();

    private SubGroupsAdapter(Activity activity, Collection<ChatThread> threads) {
      super();
      this.activity = activity;
      this.threads.addAll(threads);
    }

    @Override
    public int getCount() {
      return threads.size();
    }

    @Override
    public Object getItem(int position) {
      return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class ViewHolder {
      SquareImageView image;
      MarqueeTextView name;
      AppCompatTextView count;
      AppCompatTextView adminLabel;
      LinearLayout info;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      ViewHolder holder;
      // A row is inflated only when no recycled view is offered, and the inflater is fetched once
      // and then reused. Recycled rows carry their ViewHolder in the view tag.
      if (view == null) {
        if (inflater == null)
          inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.chat_sub_group_item_layout, null);
        holder = new ViewHolder();
        holder.image = view.findViewById(R.id.sub_group_image);
        holder.name = view.findViewById(R.id.sub_group_name);
        holder.count = view.findViewById(R.id.sub_group_info_count);
        holder.adminLabel = view.findViewById(R.id.sub_group_info_is_admin);
        holder.info = view.findViewById(R.id.sub_group_info);
        view.setTag(holder);
      } else holder = (ViewHolder) view.getTag();

      ChatThread thread = threads.get(position);

      // A thread ID of 0 is drawn as the Create Group tile. INVISIBLE hides the name but keeps the
      // space it takes up.
      if (thread.getThreadID() == 0) {
        holder.name.setVisibility(View.INVISIBLE);
        holder.image.setImageResource(R.drawable.plus_icon);
        holder.count.setText("Create Group");
        holder.adminLabel.setVisibility(View.INVISIBLE);
      } else {
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(thread.getThreadName());

        Glide.with(activity)
            .load(thread.getThreadIcon())
            .apply(RequestOptions.centerCropTransform()
                .placeholder(R.drawable.svg_user_profile_purple)
                .error(R.drawable.svg_user_profile_purple)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.image);
        // An empty status means not joined and shows Join Group. Approved shows the member count,
        // or, for an admin with requests waiting, pending over total: pendingRequests "3" and
        // participantsCount "12" give "3 / 12 Pending", and a count of "1" gives "1 Participant".
        // Any unlisted status shows View Info. The admin flag and the counts are strings compared
        // as text.
        if (thread.getParticipantStatus().isEmpty())
          holder.count.setText("Join Group");
        else if (thread.getParticipantStatus().equals("Pending"))
          holder.count.setText("Req. Pending");
        else if (thread.getParticipantStatus().equals("Declined"))
          holder.count.setText("Req. Declined");
        else if (thread.getParticipantStatus().equals("Approved"))
          if (thread.isAdmin().equals("true") && !thread.getPendingRequests().equals("0"))
            holder.count.setText(thread.getPendingRequests() + " / " + thread.getParticipantsCount() + " Pending");
          else
            if (thread.getParticipantsCount().equals("1"))
            holder.count.setText(thread.getParticipantsCount() + " Participant");
          else
              holder.count.setText(thread.getParticipantsCount() + " Participants");
        else
          holder.count.setText("View Info");


        // The label appears only when isAdmin is exactly the string true.
        if (thread.isAdmin().equals("true"))
          holder.adminLabel.setVisibility(View.VISIBLE);
        else
          holder.adminLabel.setVisibility(View.INVISIBLE);
      }

      // Listeners are reattached on every bind so a recycled row acts on its current position. The
      // info strip runs handleThreadAction and the rest of the tile runs openThread.
      holder.info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          handleThreadAction(threads.get(position));
        }
      });

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openThread(threads.get(position));
        }
      });
      return view;
    }

    /**
     * Matches on the thread ID turned into text, because the caller passes a string; for example,
     * 42 matches "42". Only the first match changes. The adapter shares ChatThread objects with
     * the cache, so the cached status changes too, and notifyDataSetChanged redraws the tile.
     */
    private void updateParticipantStatus(String updatedStatus, String threadID) {
      for (ChatThread thread : threads)
        if(("" + thread.getThreadID()).equals(threadID)){
          thread.setParticipantStatus(updatedStatus);
          break;
        }
      notifyDataSetChanged();
    }

    private void openThread(ChatThread thread) {
      // The "Create Group" tile opens the new group's form. Only approved participants enter the
      // chat window. Every other status opens the group info screen.
      if (thread.getThreadID() == 0) {
        // onActivityResult checks request code 1000 to refresh the grid after the form closes.
        startActivityForResult(new Intent(ChatSubGroupsActivity.this, AddEditChatThreadActivity.class), 1000);
      } else if (thread.getParticipantStatus().equals("Approved")) {

        // The chat window receives the thread's ID, name and visibility, together with the
        // community's shop email and name.
        Intent intent = new Intent(getApplicationContext(), ChatWindowActivity.class);
        Bundle salesBundle = new Bundle();
        salesBundle.putString("threadID", "" + thread.getThreadID());
        salesBundle.putString("threadName", thread.getThreadName());
        salesBundle.putString("origin", "Community");
        salesBundle.putString("ShopEmail", ApplicationData.myCommunity.getShopEmail());
        salesBundle.putString("ShopName", ApplicationData.myCommunity.getShopName());
        salesBundle.putString("visibility", thread.getVisibility());
        intent.putExtra("visibility", thread.getVisibility());
        intent.putExtras(salesBundle);
        startActivity(intent);

      } else {
        Intent intent = new Intent(ChatSubGroupsActivity.this, ChatGroupInfoActivity.class);
        intent.putExtra("threadID", "" + thread.getThreadID());
        startActivity(intent);
      }
    }

    private void handleThreadAction(ChatThread thread) {
      // The "Create Group" tile acts as a tap on it. An empty status means the user is not a
      // participant, so a Pending join request is built with participantID "0". Any other status
      // opens the info screen.
      if (thread.getThreadID() == 0) {
        openThread(thread);
      } else if (thread.getParticipantStatus().isEmpty()) {
        ChatParticipant participant = new ChatParticipant();
        participant.setThreadID("" + thread.getThreadID());
        participant.setIsAdmin("false");
        participant.setUserID(ApplicationData.INSTANCE.getBuyerMailId());
        participant.setParticipantStatus("Pending");
        participant.setParticipantID("0");
        sendJoinRequest(participant);
      } else {
        Intent intent = new Intent(ChatSubGroupsActivity.this, ChatGroupInfoActivity.class);
        intent.putExtra("threadID", "" + thread.getThreadID());
        startActivity(intent);
      }
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful return from the create form, started with code 1000, is handled; any other
    // result leaves the grid as it is.
    if (resultCode == RESULT_OK && requestCode == 1000) {

      // Rebuilds the grid from the cache, which holds the saved group, without reloading from the
      // server.
      showSubGroups();

      // A nonzero threadID in the result opens that group's info screen. The value 0, which is
      // also the default when the extra is absent, keeps the buyer on the grid.
      int redirectThreadID = data.getIntExtra("threadID", 0);
      if (redirectThreadID != 0) {
        Intent intent = new Intent(ChatSubGroupsActivity.this, ChatGroupInfoActivity.class);
        intent.putExtra("threadID", "" + redirectThreadID);
        startActivity(intent);
      }
    }
  }

  /**
   * Shows a progress dialog, then sends the participant to the server through Retrofit with
   * threadID, sendPush set to true and a chatParticipants JSON map. The call is asynchronous, and
   * its callbacks run on the main thread, where they dismiss the dialog and report the outcome in
   * a toast.
   */
  private void sendJoinRequest(final ChatParticipant chatParticipant) {
    final ProgressDialog progressDialog = new ProgressDialog(this);
    shownDialog = progressDialog;
    progressDialog.show();
    progressDialog.setContentView(R.layout.async_task_dialog_view);
    TextView caption = progressDialog.findViewById(R.id.asyn_task_msg);
    caption.setText("Updating Details, please wait...");

    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
    HashMap<String, RequestBody> postBody = new HashMap<>();
    postBody.put("threadID", ApiClient.getStringPart(chatParticipant.getThreadID()));
    postBody.put("sendPush", ApiClient.getStringPart("true"));
    JSONObject jsonObject = new JSONObject();
    JSONObject participants = new JSONObject();
    try {
      participants.put("participantID", chatParticipant.getParticipantID());
      participants.put("userID", chatParticipant.getUserID());
      participants.put("isAdmin", chatParticipant.getIsAdmin());
      participants.put("participantStatus", chatParticipant.getParticipantStatus());
      // The participant entry is keyed by its participantID, so a join request sends
      // {"0":{"participantID":"0","userID":...,"isAdmin":"false","participantStatus":"Pending"}}.
      jsonObject.put(chatParticipant.getParticipantID(), participants);
    } catch (JSONException ex) {
      ex.printStackTrace();
      return;
    }

    postBody.put("chatParticipants", ApiClient.getStringPart(jsonObject.toString()));

    Call<ApiResponse> updateParticipantCall = apiInterface.updateChatParticipant(postBody);

    updateParticipantCall.enqueue(new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (progressDialog.isShowing())
          progressDialog.dismiss();

        ApiResponse apiResponse = response.body();

        // Success needs a parsed body whose statuscode is 200. An HTTP error status leaves the
        // body null, which falls through to the failure toast.
        if (apiResponse != null && apiResponse.getStatuscode() == 200) {
          // Only the local tile changes to Pending, and the list is not fetched again.
          // subGroupsAdapter is set at this point because the request starts from one of its
          // tiles.
          subGroupsAdapter.updateParticipantStatus("Pending", chatParticipant.getThreadID());
          Toast.makeText(ChatSubGroupsActivity.this, "Request Sent", Toast.LENGTH_SHORT).show();
        } else
          Toast.makeText(ChatSubGroupsActivity.this, "Failed to send request", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(Call<ApiResponse> call, Throwable t) {
        // Network or conversion failures dismiss the dialog and show the same message as a
        // rejected response.
        if (progressDialog.isShowing())
          progressDialog.dismiss();
        Toast.makeText(ChatSubGroupsActivity.this, "Failed to send request", Toast.LENGTH_SHORT).show();
      }
    });
  }
}
