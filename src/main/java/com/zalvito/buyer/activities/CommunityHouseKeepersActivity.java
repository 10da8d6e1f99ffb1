/*
 * Shows a searchable list of community staff fetched from a server, and lets the user preview,
 * call, text or email one of them. onCreate and the refresh menu item each start a StaffListTask.
 * That task POSTs the community's details on a background thread, replaces the shared staffList
 * with the parsed reply, and then, back on the UI thread, rebuilds the CommunityStaffAdapter
 * through setupList. The SearchView built in onCreateOptionsMenu filters that adapter on every
 * keystroke, and row clicks are routed by view id to the preview dialog or to phone, SMS and email
 * intents. A call that starts without throwing also posts a call-log record through
 * AddCallLogTask.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityStaff;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.CommunityStaffAdapter;
import com.zalvito.buyer.views.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityHouseKeepersActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private int requestCode = 1212;
    private boolean resultRequired = false;
    /**
     * Null until the first load reaches setupList; each successful load replaces it with a new
     * adapter over staffList.
     */
    private CommunityStaffAdapter adapter;

    @BindView(R.id.community_guests_list) ListView community_staff_list;
    @BindView(R.id.tab_fragment_info_txt) AppCompatTextView staff_list_desc;
    /**
     * Shared by both threads of StaffListTask: fetchStaffList clears and refills it in the
     * background and returns this same instance, and setupList hands it to the adapter.
     */
    private ArrayList<CommunityStaff> staffList = new ArrayList<>();
    /**
     * Points at the dialog of the most recently started StaffListTask so onDestroy can dismiss it;
     * dialogs of earlier tasks are no longer referenced here.
     */
    private ProgressDialog staffProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setContentView(R.layout.guests_list_layout);
        ZalvitoPermissions.init(this);
        try {
            // Binds the @BindView fields through CommunityHouseKeepersActivity_ViewBinding, which
            // throws if a required view is missing from guests_list_layout.
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        resultRequired = getIntent().getBooleanExtra("resultRequired", false);
        setupToolbar();

        staff_list_desc.setVisibility(View.VISIBLE);
        staff_list_desc.setText("Maids, Cooks, Nannies, Tutors \n Currently looking for work");
        // The first load starts here without waiting for the menu; searching does nothing until
        // this task delivers and adapter exists.
        StaffListTask listing_task = new StaffListTask(this);
        listing_task.execute(new String[]{Constants.Urls.GET_COMMUNITY_STAFF_LISTINGS});
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached to a destroyed activity while a
        // load is still running.
        if (staffProgressDialog != null && staffProgressDialog.isShowing()) {
            staffProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Normalized so the adapter's filter never receives null.
        newText = (newText == null) ? "" : newText;
        // the list adapter only exists once staff have been loaded
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        // Returning false leaves the SearchView to its default handling.
        return false;
    }

    /**
     * A fresh adapter is built on every successful load, so text already in the search box is not
     * reapplied to the new list until it changes again; the empty filter call runs the adapter's
     * filter once with no query.
     */
    private void setupList() {
        adapter = new CommunityStaffAdapter(this, staffList);
        community_staff_list.setAdapter(adapter);
        community_staff_list.setOnItemClickListener(this);
        adapter.getFilter().filter("");
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        ((ImageView) mToolbar.findViewById(R.id.toolbar_app_logo)).setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is passed as HTML so it renders in white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Maids, Cooks, Tutors & Nannies</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_refresh, menu);
        // setup search view
        MenuItem searchViewMenuItem = menu.add("Search");
        searchViewMenuItem.setIcon(R.drawable.ic_search);
        searchViewMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final SearchView searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        // The query text and close button inside the SearchView are looked up by the support
        // library's own ids and tinted white, like the toolbar title.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchViewMenuItem.setActionView(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_refresh:
                // Each refresh starts a new StaffListTask with its own dialog, which then replaces
                // staffProgressDialog.
                StaffListTask staffListTask = new StaffListTask(this);
                staffListTask.execute(new String[]{Constants.Urls.GET_COMMUNITY_STAFF_LISTINGS});
                return true;
        }
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long checked_flag) {
        CommunityStaff staff = (CommunityStaff) parent.getItemAtPosition(position);
        // The switch uses the id of the clicked view, so a click on a view with none of these four
        // ids does nothing.
        switch (view.getId()) {
            case R.id.staff_list_item_layout:
                showStaffPreview(staff);
                break;
            case R.id.staff_list_item_call:
                callStaff(staff);
                break;
            case R.id.staff_list_item_message:
                messageStaff(staff);
                break;
            case R.id.staff_list_item_email:
                // The chooser lets the user pick a mail app; the address comes from the staff
                // record, and the subject and body start empty.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", staff.getEmailID(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;
        }
    }

    private void showStaffPreview(CommunityStaff staff) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.show_community_staff_preview, null);
        dialogBuilder.setView(view);

        AppCompatTextView staffName = view.findViewById(R.id.community_staff_name);
        SquareImageView communityStaffImage = view.findViewById(R.id.community_staff_image);

        final AlertDialog dialog = dialogBuilder.create();
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Without a window the width cannot be set, so the preview is not shown at all.
        if(window == null) {
            return;
        }
        // Attributes are copied first so other window settings are kept; only width becomes
        // full-screen and height fits the content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        String myName = staff.getFirstName() + " " + staff.getLastName();
        staffName.setText(myName);
        // Glide shows the purple profile drawable while loading and when the URL fails, and caches
        // both source and transformed images on disk.
        Glide.with(this)
                .load(staff.getProfilePicUrl())
                .apply(RequestOptions
                        .centerCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(communityStaffImage);
        dialog.show();
    }

    private void callStaff(CommunityStaff staff) {
        String seller_phone = staff.getMobileNumber();
        Intent intent = new Intent(android.content.Intent.ACTION_CALL);
        // No number means no call and no log entry.
        if(TextUtils.isEmpty(seller_phone)) {
            return;
        }
        // A 10-digit number gets a leading 0, e.g. 1234567890 becomes tel:01234567890; numbers of
        // any other length are dialed as stored.
        if (seller_phone.length() == 10){
            seller_phone = "0" + seller_phone;
        }
        intent.setData(Uri.parse("tel:" + seller_phone));
        // ACTION_CALL dials directly, so it is only started when CALL_PHONE is granted; otherwise
        // the tap does nothing. The try block is the whole body of this if.
        if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE))
            try {
                startActivity(intent);
                // Built only after startActivity returns without throwing; the community from
                // ApplicationData.myCommunity is recorded as seller and the current buyer as
                // buyer.
                ZalvitoCallLog nc = new ZalvitoCallLog();
                nc.setAppName("Shopline B2C");
                nc.setSellerName(ApplicationData.myCommunity.getShopName());
                nc.setSellerEmail(ApplicationData.myCommunity.getShopEmail());
                nc.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
                nc.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
                nc.setMobileNumber(seller_phone);
                AddCallLogTask addCallLogTask = new AddCallLogTask();
                addCallLogTask.execute(nc);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void messageStaff(CommunityStaff staff) {
        String sellerPh = staff.getMobileNumber();
        if(TextUtils.isEmpty(sellerPh)) {
            return;
        }
        // Same leading-0 rule as callStaff; no permission check is made here because SENDTO opens
        // a messaging app with an empty body rather than sending.
        if(sellerPh.length() == 10) {
            sellerPh = "0"+sellerPh;
        }
        Uri smsUri = Uri.parse("smsto:" + sellerPh);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        smsIntent.putExtra("sms_body", "");
        startActivity(smsIntent);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Nothing extra on submit, since filtering already happens in onQueryTextChange.
        return false;
    }

    /**
     * Raw AsyncTask: execute receives the String[] itself as its varargs array, which is why
     * doInBackground can cast Object[] back to String[].
     */
    private class StaffListTask extends AsyncTask {
        /**
         * Created with the task on the UI thread, before onPreExecute shows it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(CommunityHouseKeepersActivity.this);

        /**
         * The context argument is not stored; the dialog and the list use the enclosing activity.
         */
        private StaffListTask(Context context) {}

        @Override
        protected Object doInBackground(Object[] strings) {
            return fetchStaffList((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because fetchStaffList returns either an ArrayList<CommunityStaff> or
            // null.
            onStaffListLoaded((ArrayList<CommunityStaff>) result);
        }

        @Override
        protected void onPreExecute() {
            staffProgressDialog = progressDialog;
            // show() comes before setContentView because the dialog builds its default layout when
            // first shown, which would otherwise replace async_task_dialog_view.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView progress_msg = progressDialog.findViewById(R.id.asyn_task_msg);
            progress_msg.setText("Loading staff, please wait...");

        }

        /**
         * The list is set up even when the dialog was cancelled with back, unless the screen is
         * closing. A null result means failure; an empty list still rebuilds the adapter.
         */
        protected void onStaffListLoaded(ArrayList<CommunityStaff> result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isFinishing() || isDestroyed())
                return;
            // setupList reads the staffList field rather than result: on a statuscode 500 reply
            // result is a new empty list, while staffList keeps whatever the previous successful
            // load put there.
            if(result != null) {
                setupList();
            }
        }

        /**
         * Sends the community's shop email as adminID, its sub-category as communityType and the
         * fixed staffType "Maid", and reads the outcome from the statuscode field of the JSON body
         * rather than the HTTP status line.
         */
        protected ArrayList<CommunityStaff> fetchStaffList(String... listingRequest) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(listingRequest[0]);
            JSONObject staffJSON = new JSONObject();
            try {
                staffJSON.put("adminID", ApplicationData.myCommunity.getShopEmail());
                staffJSON.put("communityType", ApplicationData.myCommunity.getShopSubCategory());
                staffJSON.put("staffType", "Maid");

                String json = staffJSON.toString();
                StringEntity se = new StringEntity(json, "UTF8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResp = httpclient.execute(httpPost);
                if (httpResp == null)
                    return null;
                // Response body can be consumed only once
                try {
                    final String responseBody = EntityUtils.toString(httpResp.getEntity());
                    JSONObject responseJSON = new JSONObject(responseBody);
                    // statuscode 200 maps the "output" array through Gson onto CommunityStaff
                    // objects; 500 gives an empty list; any other code, a missing field or an
                    // unparsable body gives null.
                    if (responseJSON.getInt("statuscode") == 200) {
                        JSONArray resultJSON = responseJSON.getJSONArray("output");
                        Gson gson = new GsonBuilder().create();
                        CommunityStaff[] response = gson.fromJson(resultJSON.toString(), CommunityStaff[].class);
                        // Cleared and refilled on the background thread; the list returned is the
                        // shared field itself.
                        staffList.clear();
                        staffList.addAll(new ArrayList<>(Arrays.asList(response)));
                        return staffList;
                    } else if (responseJSON.getInt("statuscode") == 500) {
                        return new ArrayList();
                    } else {
                        return null;
                    }

                } catch (ParseException pe) {
                    pe.printStackTrace();
                } catch (Exception e) {

                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns, so each call's client releases
                // its connections.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    /**
     * Posts one call-log record; with no onPostExecute defined, the request runs in the background
     * without updating the screen.
     */
    private class AddCallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> { // <array_obj_type, progress_type, result_obj>

        @Override
        protected Object doInBackground(ZalvitoCallLog... params) {
            return postCallLog(params);
        }

        protected Object postCallLog(ZalvitoCallLog... reqObj) {
            // Only the first log passed to execute is sent.
            ZalvitoCallLog nc = reqObj[0];
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            JSONObject msgJSON = new JSONObject();
            try {
                msgJSON.put("appName", nc.getAppName());
                msgJSON.put("sellerEmail", nc.getSellerEmail());
                msgJSON.put("sellerName", nc.getSellerName());
                msgJSON.put("buyerEmail", nc.getBuyerEmail());
                msgJSON.put("buyerName", nc.getBuyerName());
                msgJSON.put("mobileNumber", nc.getMobileNumber());
                String json = msgJSON.toString();
                StringEntity se = new StringEntity(json, "UTF8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResp = httpclient.execute(httpPost);
                if (httpResp == null)
                    return null;
                // Response body can be consumed only once
                try {
                    final String responseBody = EntityUtils.toString(httpResp.getEntity());
                    JSONObject responseJSON = new JSONObject(responseBody);
                    // 200 maps to the Integer 200, 500 to the reply's "error" string, and anything
                    // else or any exception to null.
                    if (responseJSON.getInt("statuscode") == 200) {
                        return 200;
                    } else if (responseJSON.getInt("statuscode") == 500) {
                        return responseJSON.getString("error");
                    } else {
                        return null;
                    }

                } catch (ParseException pe) {
                    pe.printStackTrace();
                } catch (Exception e) {

                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shut down on every path, as in fetchStaffList.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
    }
}
