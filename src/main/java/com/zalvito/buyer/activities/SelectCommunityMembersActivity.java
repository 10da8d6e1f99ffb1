/*
 * Lets the user search residents from the shared customer map, collect picks into a removable
 * list, and send them to the server as new participants of a chat thread. onCreate either fetches
 * residents first through LoadResidentsTask, when the shared map is empty, or goes straight to
 * setupSearchView. setupSearchView wires the autocomplete, the pending-picks adapter and the
 * submit button. Each pick is checked against the thread's current participants and the pending
 * picks, and submit sends the adapter's customers with the thread id through Retrofit. shownDialog
 * tracks whichever progress dialog is up so onDestroy can dismiss it.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatParticipant;
import com.zalvito.buyer.datamodels.Customer;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.CustomersListAdapter;
import com.zalvito.buyer.viewhelpers.ZalvitoSimpleAdapter;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the item-click listener for the pending-picks list, where clicks on a row's remove
 * control drop that pick.
 */
public class SelectCommunityMembersActivity extends AppCompatActivity implements android.widget.AdapterView.OnItemClickListener{


    @BindView(R.id.newly_added_members_list)
    NonScrollListView newly_added_members_list;

    @BindView(R.id.newly_added_members_layout)
    LinearLayout newly_added_members_layout;

    @BindView(R.id.community_member_search_view)
    ZalvitoAutoComplete community_member_search_view;

    @BindView(R.id.add_members_to_group)
    FloatingActionButton add_members_to_group;

    /**
     * Created only in setupSearchView, so it is null until then; the submit listener that reads it
     * is attached in the same method.
     */
    private CustomersListAdapter membersAdapter;
    /**
     * Holds the same pending picks as membersAdapter and is what isAlreadyMember scans for
     * duplicates, so additions and removals update both together.
     */
    private ArrayList<Customer> newlyAddedCustomers = new ArrayList<>();
    /**
     * Filled from the "threadID" intent extra in onCreate and sent as the threadID part of the add
     * request.
     */
    private String threadId = "";
    /**
     * Holds the most recent progress dialog from either the load task or addParticipants, so
     * onDestroy can close whichever is still showing.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_community_members_layout);
        ZalvitoPermissions.init(this);
        // Binding fills the four @BindView fields; if it throws, the activity is asked to finish.
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            finish();
        }
        setupToolbar();
        threadId = getIntent().getStringExtra("threadID");
        // An empty shared map means no residents are cached yet, so they are fetched first and
        // onPostExecute calls setupSearchView; if that load yields null or an empty list, the
        // search view is never set up.
        if (ApplicationData.INSTANCE.getCustomersMap().size() == 0) {
            new LoadResidentsTask(this).execute(Constants.Urls.GET_RESIDENTS_LIST_URL);
        } else {
            setupSearchView();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog window from outliving the activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView appLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        appLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The title is wrapped in an HTML font tag so Html.fromHtml renders it white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">"
                    + "Add Members to Group" + "</font>"));
            ab.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    private void setupSearchView() {
        // Only customers with isResident() become rows. Each row is a map of string fields, of
        // which residentName and buyerAptDetails are displayed. residentEmail is the key used to
        // find the Customer again on selection.
        ArrayList<Customer> persons = new ArrayList<>();
        persons.addAll(ApplicationData.INSTANCE.getCustomersMap().values());
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Customer person : persons) {
            if (person.isResident()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("residentName", person.getBuyerName());
                map.put("residentEmail", person.getBuyerEmail());
                map.put("profilePicUrl", person.getProfilePicUrl());
                map.put("residentNumber", person.getBuyerNumber());
                map.put("buyerAptDetails", person.getBuyerAptDetails());
                map.put("ownerShip", person.getResidentOwnerShip());
                data.add(map);
            }
        }
        final String[] from = new String[] {"residentName", "buyerAptDetails" };
        final int[] to = new int[] { R.id.residentName, R.id.residentApt };
        ZalvitoSimpleAdapter adapter = new ZalvitoSimpleAdapter(
                SelectCommunityMembersActivity.this.getBaseContext(), data, R.layout.residents_autocomplete_layout,
                from, to);
        community_member_search_view.setAdapter(adapter);
        community_member_search_view.setTag("");
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> data = (HashMap<String, String>) parent.getAdapter().getItem(position);
                // The email doubles as the key into the customers map and as the participant
                // userID checked by isAlreadyMember.
                String parData = data.get("residentEmail");
                // A resident who is already a thread participant or already pending only gets a
                // toast and is not added a second time.
                if (!isAlreadyMember(parData)) {
                    final Customer customer = ApplicationData.INSTANCE.getCustomersMap().get(parData);
                    addNewlyAddedMember(customer);
                } else {
                    Toast.makeText(getApplicationContext(), "Member added", Toast.LENGTH_SHORT).show();
                }
            }
        };
        community_member_search_view.setOnItemClickListener(onItemClickListener);
        add_members_to_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built from the adapter's customer list; when it is empty, a toast
                // is shown and nothing is sent.
                if (membersAdapter.getCustomers().size() > 0) {
                    addParticipants(membersAdapter.getCustomers());
                } else {
                    Toast.makeText(getApplicationContext(), "No new allocations", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts empty and is configured to show the remove control without member-request or
        // contact options; removals are handled by this activity's onItemClick.
        membersAdapter = new CustomersListAdapter(this, new ArrayList<Customer>());
        newly_added_members_list.setAdapter(membersAdapter);
        membersAdapter.setMemberRequestVisibility(false);
        membersAdapter.setContactOptionsVisibility(false);
        membersAdapter.setRemoveEnabled(true);
        membersAdapter.setItemClickEnabled(false);
        // Stays disabled until the first pick goes through addNewlyAddedMember.
        add_members_to_group.setEnabled(false);
        newly_added_members_list.setOnItemClickListener(this);
    }

    /**
     * Appends the customer to both the pending list and the adapter, reveals the pending section
     * and enables submit.
     */
    private void addNewlyAddedMember(Customer customer) {
        newlyAddedCustomers.add(customer);
        membersAdapter.addNewMember(customer);
        newly_added_members_layout.setVisibility(View.VISIBLE);
        add_members_to_group.setEnabled(true);
    }

    /**
     * Returns true when userID matches a participant of the static
     * ChatGroupInfoActivity.chatThread or the email of a pending pick. It does a linear scan of
     * both lists, so it depends on chatThread having been set before this screen opens.
     */
    private boolean isAlreadyMember(String userID) {
        for (ChatParticipant chatParticipant : ChatGroupInfoActivity.chatThread.getChatParticipantArrayList()) {
            if (chatParticipant.getUserID().equals(userID)) {
                return true;
            }
        }
        for (Customer customer : newlyAddedCustomers) {
            if (customer.getBuyerEmail().equals(userID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports RESULT_OK before going back.
                setResult(RESULT_OK);
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Customer item = (Customer) parent.getItemAtPosition(position);
        // Only clicks on the remove control act. The item is dropped from both lists, and the
        // section hides once none remain; the submit button stays enabled.
        if (view.getId() == R.id.cust_list_item_remove) {
            newlyAddedCustomers.remove(item);
            membersAdapter.remove(item);
            membersAdapter.notifyDataSetChanged();
            if (newlyAddedCustomers.size() == 0) {
                newly_added_members_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a multipart map with threadID and a chatParticipants JSON object keyed by email, e.g.
     * two picks e1 and e2 give
     * {"e1":{"userID":"e1","isAdmin":"false","participantStatus":"Approved"},"e2":{...}}. Two
     * picks with the same email would collapse into one key. The map is sent asynchronously while
     * a progress dialog is shown.
     */
    private void addParticipants(final ArrayList<Customer> newAdditionResidents) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        shownDialog = progressDialog;
        progressDialog.show();
        // The custom layout is applied after show(), and the message view is then looked up inside
        // it.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        msg.setText("Updating Details, please wait...");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("threadID", ApiClient.getStringPart(threadId));

        JSONObject chatParticipants = new JSONObject();

        try {
            for (Customer customer : newAdditionResidents) {
                JSONObject chatParticipantJson = new JSONObject();
                chatParticipantJson.put("userID", customer.getBuyerEmail());
                chatParticipantJson.put("isAdmin", "false");
                chatParticipantJson.put("participantStatus", "Approved");
                chatParticipants.put(customer.getBuyerEmail(), chatParticipantJson);
            }
        } catch (JSONException e) {
            // A JSON error ends the method before any request is created.
            Toast.makeText(this, "Error while adding selected members", Toast.LENGTH_SHORT).show();
            return;
        }

        map.put("chatParticipants", ApiClient.getStringPart(chatParticipants.toString()));


        Call<ApiResponse> call = apiInterface.addChatParticipants(map);
        // The request runs asynchronously and the callbacks arrive on the main thread, where the
        // dialog and toasts are touched.
        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ApiResponse apiResponse = response.body();
                // Success needs a non-null body whose own statuscode is 200. The shared chatThread
                // then receives the server's participant list, so ChatGroupInfoActivity sees it,
                // and the activity finishes with RESULT_OK. On any other outcome the screen stays
                // open with the picks intact.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    ChatGroupInfoActivity.chatThread.setChatParticipants(apiResponse.getChatParticipants());
                    Toast.makeText(getApplicationContext(), "Chat Participants added successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to add members to Group", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Failed to add members to Group", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches residents with a blocking HTTP POST off the main thread, caches them in
     * ApplicationData, then hands over to setupSearchView on the main thread.
     */
    private class LoadResidentsTask extends AsyncTask<String, Context, ArrayList<Customer>> {

        private ProgressDialog progressDialog;

        private LoadResidentsTask(Context context) {
            progressDialog = new ProgressDialog(SelectCommunityMembersActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Registers this dialog as shownDialog so onDestroy can close it if the activity dies
            // mid-load.
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Loading Members, please wait...");
        }

        @Override
        protected ArrayList<Customer> doInBackground(String... params) {
            // Runs on the background thread; the network call must not run on the main thread.
            return fetchResidents(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Customer> residents) {
            // Runs back on the main thread, so touching views in onResidentsLoaded is allowed.
            onResidentsLoaded(residents);
        }

        /**
         * The search view is set up only when the list is non-null and non-empty.
         */
        protected void onResidentsLoaded(ArrayList<Customer> residents) {
            // The dialog is dismissed first, so it closes even on the early returns below.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (residents != null) {
                if (residents.size() == 0) {
                    return;
                }
            } else {
                return;
            }
            setupSearchView();
        }

        /**
         * Posts {"shopEmail": community shop email, "isCommunityThread": true} as JSON to
         * urlParams[0]. It returns the parsed list only when the body's statuscode is 200 and
         * returns null in every other case.
         */
        protected ArrayList<Customer> fetchResidents(String... urlParams) {
            ArrayList<Customer> customersList = null;
            HttpClient httpClient = new DefaultHttpClient();
            String baseUrl = urlParams[0];
            HttpPost post = new HttpPost(baseUrl);

            JSONObject requestDetails = new JSONObject();
            try {
                requestDetails.put("shopEmail", ApplicationData.myCommunity.getShopEmail());
                requestDetails.put("isCommunityThread", true);
                String requestString = requestDetails.toString();
                HttpResponse response;
                post.setEntity(new StringEntity(requestString, "UTF8"));
                post.setHeader("Content-type", "application/json");
                response = httpClient.execute(post);
                if (response != null) {
                    try {
                        String resp = EntityUtils.toString(response.getEntity());
                        JSONObject respJsonObj = new JSONObject(resp);
                        // The outcome is read from the statuscode field in the JSON body, not from
                        // the HTTP status line.
                        int statuscode = respJsonObj.getInt("statuscode");
                        switch (statuscode) {
                            case 200:
                                JSONArray customersArray = respJsonObj.getJSONArray("output");
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                // Gson maps the "output" array to Customer objects. The shared map
                                // is cleared before setCustomers so residents missing from this
                                // response do not linger.
                                Customer[] residentsArray = gson.fromJson(customersArray.toString(), Customer[].class);
                                customersList = new ArrayList<>(Arrays.asList(residentsArray));
                                ApplicationData.INSTANCE.getCustomersMap().clear();
                                ApplicationData.INSTANCE.setCustomers(customersList);
                                break;
                            // 500 and any unlisted code leave customersList null, which
                            // onResidentsLoaded treats as nothing loaded.
                            case 500:
                                break;
                        }
                    } catch (ParseException e) {
                        // A ParseException is logged and falls through to return the still-null
                        // list; any other exception returns null directly, and both paths still
                        // run the finally block.
                        e.printStackTrace();
                    } catch (Exception e) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return inside the inner catch, so the
                // client's connections are always released.
                httpClient.getConnectionManager().shutdown();
            }
            return customersList;
        }

    }

}
