/*
 * Lets a buyer pick a nearby community or group and ask to join it, or suggest a new one. Unless a
 * community name is already saved and the user is logged in, FetchCommunitiesTask posts the
 * buyer's location and fills the autocomplete with the returned sellers. Picking one opens
 * GetCommunityDetails (request 48), and its resident details are then sent by JoinCommunityTask,
 * after a login or sign-up check (request 46) if the user is not logged in. Request 45 handles the
 * "already registered" login, and request 49 a suggested new name, which SaveNewCommunityTask
 * sends. The selection fields carry the choice across these activity results, so they must be set
 * before a join request runs.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.ZalvitoSimpleAdapter;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddToCommunityActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    @BindView(R.id.select_your_community_group)
    ZalvitoAutoComplete select_your_community_group;
    @BindView(R.id.already_registered_with_group)
    Button already_registered_with_group;
    @BindView(R.id.already_registered_txt)
    TextView already_registered_txt;

    @BindView(R.id.add_to_community_ack_txt)
    TextView add_to_community_ack_txt;

    @BindView(R.id.selected_community_name_text)
    TextView selected_community_name_text;
    @BindView(R.id.join_this_community_btn)
    AppCompatButton join_this_community_btn;

    @BindView(R.id.join_this_community_card)
    LinearLayout join_this_community_card;
    @BindView(R.id.not_in_the_list)
    TextView not_in_the_list;

    /**
     * Filled by FetchCommunitiesTask with addAll, so a fetch appends to it. It is the source both
     * for the autocomplete rows and for the email lookup in findSellerByEmail.
     */
    private List<SellerDetails> sellers = new ArrayList<>();
    private LoginController loginController;
    /**
     * Overwritten from the request-48 result, where a missing isResident extra defaults to true.
     * Both flags go into the join request as the strings "true" or "false".
     */
    private boolean isOwner = false;
    private boolean isResident = false;

    /**
     * Set when a community is picked from the list. An empty shopName means nothing was picked
     * yet, and the request 45 and 46 branches of onActivityResult test for exactly that.
     */
    private String shopName = "",adminEmail="",shopSubCategory="";
    /**
     * Filled from the GetCommunityDetails result. On a successful join, residentName becomes the
     * stored buyer name, and blockName and apartmentNumber are stored joined by a comma.
     */
    private String residentName="",blockName="",apartmentNumber="",membershipNumber="";
    /**
     * Whichever task progress dialog was shown last. onDestroy dismisses it if it is still
     * showing, so it does not outlive the activity's window.
     */
    private ProgressDialog shownDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_community_layout);

        // If binding throws, finish() is requested, but onCreate still carries on with the lines
        // below.
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        loginController = new LoginController(getApplicationContext());

        setupToolbar();
        setupClickListeners();

        // The list is fetched when no community name is saved or the user is logged out. A
        // logged-in user without a community has the "already registered" button and text hidden,
        // because that button only starts another login.
        if (TextUtils.isEmpty(ApplicationData.INSTANCE.getCommunityName()) || !loginController.isUserLoggedIn()) {
            if (loginController.isUserLoggedIn()) {
                already_registered_with_group.setVisibility(View.GONE);
                already_registered_txt.setVisibility(View.GONE);
            }
            FetchCommunitiesTask fetchCommunitiesTask = new FetchCommunitiesTask(this);
            fetchCommunitiesTask.execute();

            // Html.fromHtml turns the u tags into an underline on the label.
            not_in_the_list.setText(Html.fromHtml("<u>Not In The List?<u>"));
        } else {
            // Reached only when the user is logged in and a community name is saved, so the
            // forwarded-to-admin message replaces the join card.
            showAcknowledgement(true);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes a task dialog that is still on screen when the activity is destroyed mid-request.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupClickListeners() {
        // Starts a login without sign-up, tagged with origin "Community". The outcome comes back
        // to onActivityResult as request 45, either OK or cancelled.
        already_registered_with_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkPassword = new Intent(AddToCommunityActivity.this, CheckForUserActivity.class);
                checkPassword.putExtra("loginRequired",true);
                checkPassword.putExtra("signUpAllowed",false);
                checkPassword.putExtra("origin","Community");
                startActivityForResult(checkPassword, 45);
            }
        });

        not_in_the_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GetNewCommunityDetails is expected to return the suggested name in the
                // "communityName" extra with request 49.
                startActivityForResult(new Intent(AddToCommunityActivity.this, GetNewCommunityDetails.class), 49);
            }
        });
    }
    /**
     * An empty email means no row was chosen, so a toast is shown instead. An email with no
     * matching seller does nothing at all. Otherwise the shop name and sub-category are kept for
     * the later join request, the shop's coordinates are saved as the last known location (which
     * FetchCommunitiesTask falls back to when the home location isn't used), and the details
     * screen opens as request 48.
     */
    private void openCommunityDetails(String shopEmail) {
        if (shopEmail.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please select community", Toast.LENGTH_SHORT).show();
            return;
        }
        SellerDetails sellerDetails = findSellerByEmail(shopEmail);
        if (sellerDetails != null) {
            shopName = sellerDetails.getShopName();
            shopSubCategory = sellerDetails.getShopSubCategory();

            loginController.saveLastKnownLocation(sellerDetails.getShopLatitude(), sellerDetails.getShopLongitude(),
                    sellerDetails.getShopLocation());

            Intent communityDetails = new Intent(AddToCommunityActivity.this, GetCommunityDetails.class);
            communityDetails.putExtra("communityName", sellerDetails.getShopName());
            communityDetails.putExtra("shopSubCategory", sellerDetails.getShopSubCategory());
            communityDetails.putExtra("shopEmail", shopEmail);
            communityDetails.putExtra("profilePicUrl", sellerDetails.getProfilePicUrl());
            startActivityForResult(communityDetails, 48);
        }
    }
    /**
     * Linear scan that returns the first seller whose shop email equals the given one exactly, or
     * null when none does.
     */
    private SellerDetails findSellerByEmail(String shopEmail) {
        for (SellerDetails sellerDetails : sellers) {
            if (sellerDetails.getShopEmail().equals(shopEmail))
                return sellerDetails;
        }
        return null;
    }
    /**
     * Each seller becomes one map. Only shopName and shopSubCategory are shown, through the two
     * text views of the row layout, while shopEmail rides along so the click handler can tell
     * which seller was picked.
     */
    private void populateCommunityAutoComplete() {
        List<Map<String, String>> data = new ArrayList<>();
        for (SellerDetails sellerDetails : sellers) {
            Map<String, String> item = new HashMap<>();
            item.put("shopName", sellerDetails.getShopName());
            item.put("shopSubCategory", sellerDetails.getShopSubCategory());
            item.put("shopEmail", sellerDetails.getShopEmail());
            data.add(item);
        }
        String[] from = {"shopName", "shopSubCategory"};
        int[] to = new int[]{R.id.shopName, R.id.shopSubCategory};
        ZalvitoSimpleAdapter adapter = new ZalvitoSimpleAdapter(getBaseContext(), data, R.layout.groups_auto_complete_item, from, to);
        select_your_community_group.setAdapter(adapter);
        // An empty tag stands for no selection until a row is clicked.
        select_your_community_group.setTag("");
        select_your_community_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast holds because every adapter item is a HashMap built in the loop above.
                Map<String, String> selectedItem = (HashMap<String, String>) parent.getAdapter().getItem(position);
                // The typed text is cleared and the selection is kept as an email in the tag and
                // in adminEmail. adminEmail is later sent as the join request's adminID.
                select_your_community_group.setText("");
                select_your_community_group.setTag(selectedItem.get("shopEmail"));

                adminEmail = selectedItem.get("shopEmail");
                openCommunityDetails(adminEmail);
            }
        });
    }
    /**
     * Hides the join card and shows one of two messages: true for a join request forwarded to the
     * admin, false for a suggested community the server will create.
     */
    private void showAcknowledgement(boolean isSentToAdmin) {
        add_to_community_ack_txt.setVisibility(View.VISIBLE);
        join_this_community_card.setVisibility(View.GONE);

        if(isSentToAdmin) {
            add_to_community_ack_txt.setText("\n\n\nYour request has been forwarded to your Community/Group Administrator.\n\n\n On Approval you will get notification and access to your Community/Group.\n\n");
        } else {
            add_to_community_ack_txt.setText("\n\n\nThanks for sharing your Community/Group name.\n\n\nWe will create your Community/Group and let you know.\n\n");
        }
    }
    public void proceedToCommunityHome() {
        // Resets the static repeat-order flag on OrdersListActivity, then replaces this screen
        // with CommunityHomeActivity. startActivity still works even though finish() was already
        // requested.
        OrdersListActivity.isRepeatingOrder = false;
        finish();
        startActivity(new Intent(AddToCommunityActivity.this, CommunityHomeActivity.class));
    }
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is passed through Html.fromHtml so the font tag renders it in white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Community</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; every other item goes to the
        // default handling.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Loads the sellers near the buyer. It returns null or an empty list on failure, and only a
     * non-null result fills the autocomplete.
     */
    private class FetchCommunitiesTask extends AsyncTask<Void, Integer, ArrayList<SellerDetails>> {

        private ProgressDialog progressDialog;

        private FetchCommunitiesTask(Activity activity) {
            // The dialog is built here, on the UI thread, from the activity passed in; the task
            // cannot build it in doInBackground.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout is set after show(), so the dialog's own setup, which runs on
            // first show, does not replace it.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progressBarText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progressBarText.setText("Loading Communities and Groups near you...");
        }

        @Override
        protected ArrayList<SellerDetails> doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.GET_COMMUNITY_NAMES);
            JSONObject jsonObject = new JSONObject();
            try {
                // Location priority is the home coordinates when a home location exists and the
                // shopping location is "Home", otherwise the last known location. With neither,
                // 0.0 and 0.0 are sent.
                Double latitude = 0.0;
                Double longitude = 0.0;
                if (loginController.isHomeLocationAvailable() && loginController.getShoppingLocation().equals("Home")) {
                    latitude = Double.valueOf(loginController.getHomeLatitude());
                    longitude = Double.valueOf(loginController.getHomeLongitude());
                } else if (loginController.isLastKnownLocationAvailable()) {
                    latitude = loginController.getLastKnownLocationLat();
                    longitude = loginController.getLastKnownLocationLon();
                }
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
            } catch (Exception e) {
                e.printStackTrace();
                // A null return leaves the list empty, but the join card is still shown.
                return null;
            }

            try {
                String postParams = jsonObject.toString();
                StringEntity input = new StringEntity(postParams, "UTF8");
                httpPost.setEntity(input);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse resp = httpClient.execute(httpPost);
                if (resp != null) {
                    try {
                        String responseString = EntityUtils.toString(resp.getEntity());
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // A statuscode of 200 parses the sellerDetails array with Gson. A 500, any
                        // other code and any exception while parsing all come out as an empty
                        // list, as does a failed request at the outer level. An empty list still
                        // replaces the adapter with no rows.
                        if (jsonResponse.getInt("statuscode") == 200) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("sellerDetails");

                            Gson gson = new GsonBuilder().create();
                            SellerDetails[] sellerDetails = gson.fromJson(jsonArray.toString(), SellerDetails[].class);
                            return new ArrayList<>(Arrays.asList(sellerDetails));
                        } else if (jsonResponse.getInt("statuscode") == 500) {
                            return new ArrayList<>();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new ArrayList<>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, the early returns included, so each call's client is
                // shut down.
                httpClient.getConnectionManager().shutdown();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<SellerDetails> result) {
            onCommunitiesLoaded(result);
        }

        /**
         * Dismisses the dialog only if it is still showing, then reveals the join card whether or
         * not the load worked.
         */
        protected void onCommunitiesLoaded(ArrayList<SellerDetails> result){
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            join_this_community_card.setVisibility(View.VISIBLE);

            if (result != null) {
                sellers.addAll(result);
                populateCommunityAutoComplete();
            }
        }
    }
    /**
     * Sends the join request for the picked community and returns the server's statuscode, or null
     * if the request could not be built, sent or parsed.
     */
    private class JoinCommunityTask extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog progressDialog;
        private Activity activity;


        private JoinCommunityTask(Activity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progressBarText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progressBarText.setText("Sending request to Community Admin...");
        }

        @Override
        protected Integer doInBackground(String... communityNames) {
            String communityName = communityNames[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.JOIN_COMMUNITY);
            JSONObject jsonObject = new JSONObject();
            try {
                // The buyer name and mail come from ApplicationData. The community name is the
                // first execute() argument, which the callers always pass as shopName.
                jsonObject.put(Constants.DetailsKeys.BUYER_NAME, ApplicationData.INSTANCE.getBuyerName());
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, ApplicationData.INSTANCE.getBuyerMailId());
                jsonObject.put(Constants.DetailsKeys.BUYER_COMMUNITY_NAME, communityName);

                // The booleans are sent as strings, so the server receives "true" or "false"
                // rather than JSON booleans.
                jsonObject.put("isOwner", ""+isOwner);
                jsonObject.put("isResident", ""+isResident);
                jsonObject.put("residentName", residentName);
                jsonObject.put("blockName", blockName);
                jsonObject.put("apartmentNumber", apartmentNumber);
                jsonObject.put("membershipNumber", membershipNumber);

                // type is the picked shop's sub-category and adminID is its email, both set by
                // openCommunityDetails or the autocomplete click.
                jsonObject.put("type",shopSubCategory);
                jsonObject.put("adminID",adminEmail);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                String postParams = jsonObject.toString();
                StringEntity input = new StringEntity(postParams, "UTF8");
                httpPost.setEntity(input);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse resp = httpClient.execute(httpPost);
                if (resp != null) {
                    try {
                        String responseString = EntityUtils.toString(resp.getEntity());
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // Any statuscode is passed back as it is; only 200 counts as success in
                        // onJoinResult.
                        return jsonResponse.getInt("statuscode");
                    } catch (org.apache.http.ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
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
        protected void onPostExecute(Integer result) {
            onJoinResult(result);
        }

        /**
         * On 200 the join is recorded locally: residentName becomes the buyer name, shopName the
         * community name, and block and apartment are stored joined by a comma, so "A" and "101"
         * give "A,101". Then the forwarded message is shown. A null result or any other code shows
         * "Please try again" and leaves the form as it was.
         */
        protected void onJoinResult(Integer result){
            progressDialog.dismiss();
            if (result != null) {
                if (result == 200) {
                    ApplicationData.INSTANCE.setBuyerName(residentName);
                    ApplicationData.INSTANCE.saveCommunityName(shopName);
                    ApplicationData.INSTANCE.setAptDetails(blockName + "," + apartmentNumber);
                    ApplicationData.INSTANCE.setUserJoinedToCommunity(true);

                    showAcknowledgement(true);
                } else {
                    Toast.makeText(activity, "Please try again", Toast.LENGTH_LONG).show();
                }

            } else
                Toast.makeText(activity, "Please try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends the suggested community name to the server, which keeps it for creation. On 200 the
     * "we will create it" acknowledgement is shown; otherwise the toast "Please try again".
     */
    private class SaveNewCommunityTask extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog progressDialog;
        private Activity activity;

        private SaveNewCommunityTask(Activity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progressBarText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            progressBarText.setText("Sending Community/Group name...");
        }

        @Override
        protected Integer doInBackground(String... communityNames) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.SAVE_COMMUNITY_NAME);
            JSONObject jsonObject = new JSONObject();
            try {
                // The suggested name comes first, together with the buyer's name and mail.
                // Building, sending and parsing share one try, so any failure there returns null.
                jsonObject.put(Constants.DetailsKeys.BUYER_COMMUNITY_NAME, communityNames[0]);
                jsonObject.put(Constants.DetailsKeys.BUYER_NAME, ApplicationData.INSTANCE.getBuyerName());
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, ApplicationData.INSTANCE.getBuyerMailId());

                StringEntity input = new StringEntity(jsonObject.toString(), "UTF8");
                httpPost.setEntity(input);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse resp = httpClient.execute(httpPost);
                if (resp != null) {
                    JSONObject jsonResponse = new JSONObject(EntityUtils.toString(resp.getEntity()));
                    return jsonResponse.getInt("statuscode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // The null check must come first, because comparing a null Integer with 200 would
            // throw when unboxed.
            if (result != null && result == 200) {
                showAcknowledgement(false);
            } else {
                Toast.makeText(activity, "Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 46 returns from the login or sign-up started after the details screen. If the
        // account turns out to have a saved community already, an alert leads straight to the
        // community home. Otherwise the join request is sent for the picked community, or, if none
        // was picked, the register option is hidden and the user is told to pick a group.
        if (requestCode == 46 && resultCode == RESULT_OK) {
            String communityName = ApplicationData.INSTANCE.getCommunityName();
            if (!TextUtils.isEmpty(communityName)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Already Registered!!!");
                builder.setMessage("This email already exists and associated with " + communityName);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceedToCommunityHome();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                if(!shopName.isEmpty()) {
                    JoinCommunityTask task = new JoinCommunityTask(this);
                    task.execute(shopName);
                } else {
                    already_registered_with_group.setVisibility(View.GONE);
                    already_registered_txt.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Not Registered!!!");
                    builder.setMessage("You are not yet registered, Please select any Group and Register.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else if(requestCode == 45 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(ApplicationData.INSTANCE.getCommunityName())) {
                proceedToCommunityHome();
            } else {
                if(!shopName.isEmpty()){
                    Intent communityDetails = new Intent(AddToCommunityActivity.this, GetCommunityDetails.class);
                    communityDetails.putExtra("communityName", shopName);
                    communityDetails.putExtra("shopSubCategory", shopSubCategory);
                    communityDetails.putExtra("shopEmail", adminEmail);
                    startActivityForResult(communityDetails, 48);
                } else {
                    already_registered_with_group.setVisibility(View.GONE);
                    already_registered_txt.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Not Registered!!!");
                    builder.setMessage("You are not yet registered, Please select any Group and Register.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else if (requestCode == 45 && resultCode == RESULT_CANCELED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Not Registered!!!");
            builder.setMessage("You are not yet registered, Please select any Group and Register.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (requestCode == 48 && resultCode == RESULT_OK){
            // With RESULT_OK the details screen is expected to supply data. A missing isOwner
            // defaults to false and a missing isResident to true.
            isOwner = data.getBooleanExtra("isOwner",false);
            isResident = data.getBooleanExtra("isResident",true);
            residentName = data.getStringExtra("residentName");
            blockName = data.getStringExtra("blockName");
            apartmentNumber = data.getStringExtra("apartmentNumber");
            membershipNumber = data.getStringExtra("membershipNumber");

            // A logged-out user is sent through login with sign-up allowed, and the join then runs
            // from the request 46 branch. A logged-in user joins at once.
            if (!loginController.isUserLoggedIn()) {
                Intent checkUser = new Intent(AddToCommunityActivity.this, CheckForUserActivity.class);
                checkUser.putExtra("loginRequired",true);
                checkUser.putExtra("signUpAllowed",true);
                checkUser.putExtra("origin","Community");
                startActivityForResult(checkUser, 46);
            } else {
                JoinCommunityTask task = new JoinCommunityTask(this);
                task.execute(shopName);
            }
        } else if (requestCode == 49 && resultCode == RESULT_OK){
            // Request 49 forwards the suggested name to SaveNewCommunityTask, whose success shows
            // the "we will create it" message.
            new SaveNewCommunityTask(this).execute(data.getStringExtra("communityName"));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Assumes the selected row view is an AppCompatTextView. The entry "Not in this List?"
        // clears the shown name and disables the join button, and any other entry shows its text
        // and enables the button.
        String selectedCommunityName = ((AppCompatTextView) view).getText().toString();
        if(selectedCommunityName.equals("Not in this List?")) {
            selected_community_name_text.setText("");

            join_this_community_btn.setEnabled(false);
        } else {
            selected_community_name_text.setText(selectedCommunityName);

            join_this_community_btn.setEnabled(true);
        }

    }

    /**
     * With no selection, the shown name and the join button keep their current state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
