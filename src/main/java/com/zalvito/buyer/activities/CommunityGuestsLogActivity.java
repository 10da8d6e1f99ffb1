/*
 * Shows the guest log of the current user for the community given by the ShopEmail extra, and
 * opens AddGuestDetailsActivity to view a guest or invite a new one. onResume starts
 * LoadGuestsTask each time the screen shows. Its background half posts the shop email and the
 * user's mail id, and its result refills the guests list that GuestsAdapter draws from. A tapped
 * row goes into the static selectedGuest just before the detail screen starts. shownDialog tracks
 * the last progress dialog so onDestroy can close it.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityGuest;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Log of the resident's guests, with an invite button. The guest tapped in the list is shared with
 * AddGuestDetailsActivity through selectedGuest.
 */
public class CommunityGuestsLogActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so AddGuestDetailsActivity can read it. It is set on each tap and left as it is
     * afterwards.
     */
    public static CommunityGuest selectedGuest;

    @BindView(R.id.community_guests_list)
    ListView community_guests_list;

    @BindView(R.id.invite_guest_button)
    AppCompatButton invite_guest_button;

    @BindView(R.id.invite_guest_button_card)
    CardView invite_guest_button_card;

    /**
     * Comes from the ShopEmail extra and is sent as adminID in each load.
     */
    private String shopEmail = "";
    /**
     * This same list object backs the adapter, so showGuests refills it in place rather than
     * replacing it.
     */
    private ArrayList<CommunityGuest> guests = new ArrayList<>();
    /**
     * Each resume starts a task with a new dialog, and this holds the latest one.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_guests_log_layout);

        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }

        shopEmail = getIntent().getStringExtra("ShopEmail");

        setupToolbar();

        community_guests_list.setAdapter(new GuestsAdapter(this, guests));
        community_guests_list.setOnItemClickListener(this);

        // An empty ID opens the entry form of AddGuestDetailsActivity.
        invite_guest_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inviteGuest = new Intent(CommunityGuestsLogActivity.this, AddGuestDetailsActivity.class);
                inviteGuest.putExtra("ID", "");
                startActivity(inviteGuest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog whose load is still running when the screen goes away.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a guest invited meanwhile shows in the log.
        new LoadGuestsTask(this).execute(new String[]{Constants.Urls.GET_COMMUNITY_GUESTS});
    }

    private void setupToolbar() {
        // The app logo is hidden, and the title is set white through an HTML font tag.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView app_logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        app_logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Visitors</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    /**
     * A tapped guest opens its invitation: AddGuestDetailsActivity reads the guest from
     * selectedGuest, and the ID extra only tells it not to open the entry form.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedGuest = (CommunityGuest) parent.getItemAtPosition(position);
        Intent showGuest = new Intent(this, AddGuestDetailsActivity.class);
        showGuest.putExtra("ID", selectedGuest.getID());
        startActivity(showGuest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Two lines a guest: the name, then the entry time and the request status.
     */
    private class GuestsAdapter extends ArrayAdapter<CommunityGuest> {

        GuestsAdapter(Context context, ArrayList<CommunityGuest> guests) {
            // simple_list_item_2 has the text1 and text2 views. ArrayAdapter fills text1 from the
            // item's toString, and getView then overwrites both lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, guests);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CommunityGuest guest = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(guest.getGuestName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(guest.getEntryDateTimeFormatted() + "   " + guest.getRequestStatus());
            return view;
        }
    }

    /**
     * A raw AsyncTask, so parameters and result are plain Objects. The methods below cast them
     * back to String[] and ArrayList<CommunityGuest>.
     */
    private class LoadGuestsTask extends AsyncTask {

        /**
         * Built with the activity as context when the task is created.
         */
        private ProgressDialog progressDialog = new ProgressDialog(CommunityGuestsLogActivity.this);

        private LoadGuestsTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Loading visitors, please wait...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because onResume passes a String[] as the whole varargs array. A
            // single String argument would arrive inside an Object[], and the cast would throw.
            return fetchGuests((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showGuests((ArrayList<CommunityGuest>) result);
        }

        /**
         * A null result (failure) keeps the rows shown before; an empty list says so.
         */
        protected void showGuests(ArrayList<CommunityGuest> result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Not able to get visitors", Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared and refilled in place, so the adapter holding this list redraws on
            // notifyDataSetChanged.
            guests.clear();
            guests.addAll(result);
            ((ArrayAdapter) community_guests_list.getAdapter()).notifyDataSetChanged();
            if (guests.isEmpty())
                Toast.makeText(getApplicationContext(), "No visitors yet", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns the guests on statuscode 200, an empty list on 500 and null otherwise.
         */
        protected ArrayList<CommunityGuest> fetchGuests(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // params[0] is the URL given in onResume.
            HttpPost httpPost = new HttpPost(params[0]);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adminID", shopEmail);
                jsonObject.put("residentID", ApplicationData.INSTANCE.getBuyerMailId());

                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse == null)
                    return null;

                try {
                    String responseStr = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject responseObj = new JSONObject(responseStr);
                    // statuscode comes from the JSON body. A 500 there yields an empty list, so
                    // showGuests clears the rows and says "No visitors yet", whereas null keeps
                    // the old rows.
                    if (responseObj.getInt("statuscode") == 200) {
                        Gson gson = new GsonBuilder().create();
                        CommunityGuest[] result = gson.fromJson(responseObj.getJSONArray("output").toString(), CommunityGuest[].class);
                        return new ArrayList<>(Arrays.asList(result));
                    } else if (responseObj.getInt("statuscode") == 500) {
                        return new ArrayList<>();
                    } else {
                        return null;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every return path, including the early null, so each run releases its
                // client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
