/*
 * Loads one chat group from the server, shows its details, participants and the controls the
 * current user may use, then sends each change back and redraws. onCreate reads the threadID extra
 * and starts LoadGroupInfoTask. Its result replaces the static chatThread and is drawn by
 * showGroupInfo. The exit dialog, the participant count, the radio buttons and every redraw then
 * read that same object. Participant changes go through withStatus and updateParticipant, and the
 * send-messages setting goes through saveSendMessages, each as a Retrofit call; returns from the
 * add-members and edit screens come back through onActivityResult.
 */
package com.zalvito.buyer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.zalvito.buyer.viewhelpers.ChatParticipantsAdapter;
import com.zalvito.buyer.views.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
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
 * Info of one chat group: description, creator and participants. The group shown is shared with
 * AddEditChatThreadActivity and SelectCommunityMembersActivity through chatThread. Admins approve
 * or decline join requests, remove participants, add members, edit the group (a tap on its
 * picture) and choose who may send messages; a participant exits, anyone else asks to join.
 */
public class ChatGroupInfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so the add-members and edit screens can see the same group. It is null until the
     * first load succeeds and is replaced by each reload.
     */
    public static ChatThread chatThread;

    @BindView(R.id.collapsing_toolbar)
    Toolbar collapsing_toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout app_bar_layout;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsing_toolbar_layout;
    @BindView(R.id.collapsing_toolbar_image_view)
    ImageView collapsing_toolbar_image_view;
    @BindView(R.id.chat_group_description)
    AppCompatTextView chat_group_description;
    @BindView(R.id.chat_group_created_by)
    AppCompatTextView chat_group_created_by;
    @BindView(R.id.chat_group_participant_count)
    AppCompatTextView chat_group_participant_count;
    @BindView(R.id.chat_group_participant_search)
    AppCompatImageView chat_group_participant_search;
    @BindView(R.id.chat_group_participants_list)
    NonScrollListView chat_group_participants_list;
    @BindView(R.id.chat_group_add_participants)
    FloatingActionButton chat_group_add_participants;
    @BindView(R.id.exit_from_chat_group)
    CardView exit_from_chat_group;
    @BindView(R.id.join_chat_group)
    AppCompatButton join_chat_group;
    @BindView(R.id.send_messages_radio_group)
    RadioGroup send_messages_radio_group;
    @BindView(R.id.send_messages_radio_admins)
    AppCompatRadioButton send_messages_radio_admins;
    @BindView(R.id.send_messages_radio_all)
    AppCompatRadioButton send_messages_radio_all;

    /**
     * Taken from the threadID extra. It is sent in every request and passed on to the add-members
     * and edit screens.
     */
    private String threadId = "";
    /**
     * Recomputed from chatThread in each showGroupInfo, so it stays false until the group has
     * loaded.
     */
    private boolean isAdmin = false;
    private ChatParticipantsAdapter participantsAdapter;
    /**
     * Holds the last progress dialog shown by updateParticipant or LoadGroupInfoTask, so onDestroy
     * can close it. An earlier dialog is no longer tracked once a newer one replaces it.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_info_layout);
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }

        // Read before anything else, because the load task below and every later request send it.
        threadId = getIntent().getStringExtra("threadID");

        setupToolbar();

        participantsAdapter = new ChatParticipantsAdapter(this, new ArrayList<ChatParticipant>());
        chat_group_participants_list.setAdapter(participantsAdapter);
        chat_group_participants_list.setOnItemClickListener(this);

        setClickListeners();

        // The group is loaded only after the adapter and listeners exist, since its result is
        // drawn into them.
        new LoadGroupInfoTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here stops a request that outlives the screen from leaving its window
        // attached to a destroyed activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        setSupportActionBar(collapsing_toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
        // Placeholder title; showGroupInfo replaces it with the group's name once loaded.
        collapsing_toolbar_layout.setTitle("Group Info");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other menu items are not handled here, so returning false leaves them to the default
        // handling.
        return false;
    }

    private void setClickListeners() {
        chat_group_participant_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText searchText = new EditText(ChatGroupInfoActivity.this);
                searchText.setHint("Name or apartment");
                new AlertDialog.Builder(ChatGroupInfoActivity.this)
                        .setTitle("Search Participants")
                        .setView(searchText)
                        .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text goes to the adapter's own Filter only when Search
                                // is pressed; Cancel leaves the current filter as it is.
                                participantsAdapter.getFilter().filter(searchText.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            }
        });

        chat_group_add_participants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatGroupInfoActivity.this, SelectCommunityMembersActivity.class);
                intent.putExtra("threadID", threadId);
                // onActivityResult matches request code 1001 to redraw the group after members are
                // added.
                startActivityForResult(intent, 1001);
            }
        });

        collapsing_toolbar_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap from a non-admin does nothing, and so does a tap made before the group has
                // loaded.
                if (isAdmin) {
                    Intent intent = new Intent(ChatGroupInfoActivity.this, AddEditChatThreadActivity.class);
                    intent.putExtra("threadID", threadId);
                    // Request code 1002 marks a return from the edit screen.
                    startActivityForResult(intent, 1002);
                }
            }
        });

        join_chat_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request carries participantID "0", the user's own mail id, no admin rights
                // and status "Pending". Because the userID is the current user's, a successful
                // send reloads the group, and showGroupInfo then shows the disabled "Request
                // Pending" button.
                ChatParticipant participant = new ChatParticipant();
                participant.setThreadID(threadId);
                participant.setParticipantID("0");
                participant.setUserID(ApplicationData.INSTANCE.getBuyerMailId());
                participant.setIsAdmin("false");
                participant.setParticipantStatus("Pending");
                updateParticipant(participant, "Request Sent");
            }
        });

        exit_from_chat_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ChatGroupInfoActivity.this)
                        .setMessage("Exit from " + chatThread.getThreadName() + "?")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finds the user's own row by mail id so its participantID is
                                // kept. Only the first match is sent; if there is no match,
                                // nothing is sent.
                                for (ChatParticipant participant : chatThread.getChatParticipantArrayList()) {
                                    if (participant.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId())) {
                                        updateParticipant(withStatus(participant, "Exit"), "You left the group");
                                        return;
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            }
        });
    }

    private final RadioGroup.OnCheckedChangeListener sendMessagesListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than the "All" button saves "Admins".
            saveSendMessages(checkedId == R.id.send_messages_radio_all ? "All" : "Admins");
        }
    };

    private void showGroupInfo() {
        // The flag arrives as text, and only exactly "true" makes the user an admin.
        isAdmin = chatThread.isAdmin().equals("true");

        collapsing_toolbar_layout.setTitle(chatThread.getThreadName());
        Glide.with(this)
                .load(chatThread.getThreadIcon())
                .apply(RequestOptions.centerCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(collapsing_toolbar_image_view);

        chat_group_description.setText(chatThread.getThreadDescription());
        // A null creator is shown as empty. A creator equal to the community's shop email is shown
        // by the shop's name instead.
        String createdBy = chatThread.getCreatedBy() == null ? "" : chatThread.getCreatedBy();
        if (createdBy.equals(ApplicationData.myCommunity.getShopEmail()))
            createdBy = ApplicationData.myCommunity.getShopName();
        chat_group_created_by.setText("Created by " + createdBy);

        // The adapter's flags follow isAdmin and are set before the rows are handed over.
        participantsAdapter.setMemberRequestVisibility(isAdmin);
        participantsAdapter.setRemoveEnabled(isAdmin);
        participantsAdapter.updateChatParticipants(chatThread.getChatParticipantArrayList());
        showParticipantCount();

        // The listener is detached while the stored value is checked, so drawing the setting does
        // not itself trigger a save. Any value other than "All", including null, checks "Admins".
        send_messages_radio_group.setOnCheckedChangeListener(null);
        if ("All".equals(chatThread.getSendMessages()))
            send_messages_radio_all.setChecked(true);
        else
            send_messages_radio_admins.setChecked(true);
        // Non-admins see the setting but cannot change it.
        send_messages_radio_admins.setEnabled(isAdmin);
        send_messages_radio_all.setEnabled(isAdmin);
        send_messages_radio_group.setOnCheckedChangeListener(sendMessagesListener);

        chat_group_add_participants.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        // "Approved" shows the exit card and "Pending" a disabled "Request Pending" button. Any
        // other status, such as "Declined" or "Exit", lets the user ask to join again.
        if (chatThread.getParticipantStatus().equals("Approved")) {
            join_chat_group.setVisibility(View.GONE);
            exit_from_chat_group.setVisibility(View.VISIBLE);
        } else {
            exit_from_chat_group.setVisibility(View.GONE);
            join_chat_group.setVisibility(View.VISIBLE);
            if (chatThread.getParticipantStatus().equals("Pending")) {
                join_chat_group.setText("Request Pending");
                join_chat_group.setEnabled(false);
            } else {
                join_chat_group.setText("Join Group");
                join_chat_group.setEnabled(true);
            }
        }
    }

    private void showParticipantCount() {
        // Only "Approved" rows are counted. Rows Approved, Pending, Approved give "2
        // Participants"; one approved row gives "1 Participant"; none gives "0 Participants".
        int count = 0;
        for (ChatParticipant participant : chatThread.getChatParticipantArrayList()) {
            if (participant.getParticipantStatus().equals("Approved"))
                count++;
        }
        chat_group_participant_count.setText(count + (count == 1 ? " Participant" : " Participants"));
    }

    /**
     * The adapter passes the tapped control's id as the item id: approve, decline or remove. The
     * adapter itself drops a removed row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the adapter, so position refers to the list as currently
        // shown.
        ChatParticipant participant = participantsAdapter.getItem(position);
        if (id == R.id.approve_chat_participant_request) {
            // withStatus sends a copy, so the row keeps its old status until the server accepts
            // the change.
            updateParticipant(withStatus(participant, "Approved"), "Request Approved");
        } else if (id == R.id.decline_chat_participant_request) {
            updateParticipant(withStatus(participant, "Declined"), "Request Declined");
        } else if (id == R.id.chat_participant_remove) {
            updateParticipant(withStatus(participant, "Exit"), "Participant Removed");
        }
    }

    /**
     * Copies the ids and admin flag, using this screen's threadId and the new status. The given
     * participant is left untouched.
     */
    private ChatParticipant withStatus(ChatParticipant participant, String status) {
        ChatParticipant updated = new ChatParticipant();
        updated.setThreadID(threadId);
        updated.setParticipantID(participant.getParticipantID());
        updated.setUserID(participant.getUserID());
        updated.setIsAdmin(participant.getIsAdmin());
        updated.setParticipantStatus(status);
        return updated;
    }

    /**
     * Sends one participant's new status. The user's own join or exit reloads the group; an admin's
     * answer to a request updates its row.
     */
    private void updateParticipant(final ChatParticipant participant, final String doneMessage) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        shownDialog = progressDialog;
        progressDialog.show();
        // setContentView comes after show, once the dialog has built its own view, so the custom
        // layout replaces that view.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView caption = progressDialog.findViewById(R.id.asyn_task_msg);
        caption.setText("Updating Details, please wait...");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> postBody = new HashMap<>();
        postBody.put("threadID", ApiClient.getStringPart(threadId));
        postBody.put("sendPush", ApiClient.getStringPart("true"));
        // chatParticipants is an object keyed by participantID. A join request, for example, sends
        // {"0":{"participantID":"0","userID":…,"isAdmin":"false","participantStatus":"Pending"}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            details.put("participantID", participant.getParticipantID());
            details.put("userID", participant.getUserID());
            details.put("isAdmin", participant.getIsAdmin());
            details.put("participantStatus", participant.getParticipantStatus());
            jsonObject.put(participant.getParticipantID(), details);
        } catch (JSONException ex) {
            ex.printStackTrace();
            // On a JSON error the dialog closes and no request is made.
            progressDialog.dismiss();
            return;
        }
        postBody.put("chatParticipants", ApiClient.getStringPart(jsonObject.toString()));

        apiInterface.updateChatParticipant(postBody).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Checked because onDestroy may already have closed the dialog.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Retrofit gives a null body for an unsuccessful HTTP status. That, or any
                // statuscode other than 200, counts as failure and changes nothing locally.
                ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    Toast.makeText(ChatGroupInfoActivity.this, doneMessage, Toast.LENGTH_SHORT).show();
                    // The user's own join or exit changes which controls apply, so the whole group
                    // is reloaded.
                    if (participant.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId())) {
                        new LoadGroupInfoTask(ChatGroupInfoActivity.this).execute();
                    } else {
                        // For another participant only the local copies change: the adapter row
                        // unless the status is "Exit", then the chatThread rows equal to the sent
                        // participant, then the count. Approving a pending request therefore
                        // raises the count by one.
                        if (!participant.getParticipantStatus().equals("Exit"))
                            participantsAdapter.updateParticipantDetails(participant);
                        for (ChatParticipant row : chatThread.getChatParticipantArrayList())
                            if (row.equals(participant)) row.setParticipantStatus(participant.getParticipantStatus());
                        showParticipantCount();
                    }
                } else
                    Toast.makeText(ChatGroupInfoActivity.this, "Failed to update details", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ChatGroupInfoActivity.this, "Failed to update details", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Saves who may send messages with the group's other details unchanged. */
    private void saveSendMessages(final String sendMessages) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> partMap = new HashMap<>();
        partMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        partMap.put("threadID", ApiClient.getStringPart(threadId));
        // createChatSubGroup receives the group's current details from chatThread, with only
        // sendMessages taken from the argument.
        partMap.put("threadName", ApiClient.getStringPart(chatThread.getThreadName()));
        partMap.put("threadIcon", ApiClient.getStringPart(chatThread.getThreadIcon()));
        partMap.put("createdBy", ApiClient.getStringPart(chatThread.getCreatedBy()));
        partMap.put("threadDescription", ApiClient.getStringPart(chatThread.getThreadDescription()));
        partMap.put("visibility", ApiClient.getStringPart(chatThread.getVisibility()));
        partMap.put("sendMessages", ApiClient.getStringPart(sendMessages));

        apiInterface.createChatSubGroup(partMap).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // chatThread is updated only on success, so later redraws keep the saved
                    // value.
                    chatThread.setSendMessages(sendMessages);
                    Toast.makeText(ChatGroupInfoActivity.this, "Group settings updated", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChatGroupInfoActivity.this, "Failed to update group settings", Toast.LENGTH_SHORT).show();
                    // chatThread still holds the old value, so the redraw moves the radio button
                    // back. The listener is detached during the redraw, so this starts no further
                    // save.
                    showGroupInfo();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(ChatGroupInfoActivity.this, "Failed to update group settings", Toast.LENGTH_SHORT).show();
                showGroupInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen needs no redraw. chatThread is null if the group never loaded, and
        // showGroupInfo dereferences it.
        if (resultCode != RESULT_OK || chatThread == null)
            return;
        // Both screens change chatThread itself: the members added, or the edited details.
        if (requestCode == 1001 || requestCode == 1002)
            showGroupInfo();
    }

    /**
     * Posts threadID, userID and adminID as JSON. Returns the group with its participants when the
     * body's statuscode is 200, else null.
     */
    private class LoadGroupInfoTask extends AsyncTask<Void, Void, ChatThread> {
        /**
         * Built with the context passed in and handed to shownDialog when shown.
         */
        private ProgressDialog progressDialog;

        private LoadGroupInfoTask(Context context) {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView caption = progressDialog.findViewById(R.id.asyn_task_msg);
            caption.setText("Loading Group Info, please wait...");
        }

        @Override
        protected ChatThread doInBackground(Void... voids) {
            // A new client is made for each run, and the finally block shuts down its connections
            // in every outcome.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(Constants.Urls.GET_CHAT_GROUP_INFO_URL);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("threadID", threadId);
                jsonObject.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                // adminID is the community's shop email from ApplicationData.myCommunity.
                jsonObject.put("adminID", ApplicationData.myCommunity.getShopEmail());

                post.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(post);
                // The statuscode checked is the one in the JSON body, not the HTTP status. Any
                // other code, or an exception while building, sending or parsing, ends in null.
                if (response != null) {
                    JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity()));
                    if (reply.getInt("statuscode") == 200) {
                        Gson gson = new GsonBuilder().create();
                        // Gson converts only the reply's chatThread object.
                        return gson.fromJson(reply.getJSONObject("chatThread").toString(), ChatThread.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ChatThread thread) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // On failure the screen keeps what it showed before, and chatThread keeps its old
            // value.
            if (thread == null) {
                Toast.makeText(ChatGroupInfoActivity.this, "Failed to load group details", Toast.LENGTH_SHORT).show();
                return;
            }
            // The static is replaced before drawing, so the other screens and every later action
            // here use the reloaded group.
            chatThread = thread;
            showGroupInfo();
        }
    }
}
