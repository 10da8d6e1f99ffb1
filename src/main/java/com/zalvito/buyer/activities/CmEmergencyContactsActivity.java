/*
 * Lists emergency contacts from the server and lets the user call either of a contact's numbers or
 * send an SMS asking for a call back. Contacts are cached in ApplicationData. onCreate runs
 * FetchContactsTask only when that cache is empty. onResume, or the task's showResult, then builds
 * a fresh ContactsAdapter from the cache, and the refresh menu item fetches again regardless of
 * what is cached. Each placed call is reported to the server by CallLogTask on a background
 * thread. CALL_PHONE is requested at startup and again when a call is attempted without it, and a
 * call is only started while that permission is held.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.EmergencyContact;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CmEmergencyContactsActivity extends AppCompatActivity {

    /**
     * Both handlers are empty, so granting or refusing the permission triggers nothing here; after
     * granting, the user has to tap a call button again.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }

    };
    /**
     * Static, so every instance of the activity shares it; onCreate resets it to the current time.
     */
    public static Calendar cal;
    /**
     * Pattern is day, month and four-digit year separated by slashes; static, so shared by every
     * instance.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Bound by ButterKnife to the list in community_polls_layout, the layout this screen inflates.
     */
    @BindView(R.id.community_polls_list)
    ListView emergency_contacts_list;
    /**
     * Hidden in onCreate, so no contacts can be added from this screen.
     */
    @BindView(R.id.community_polls_list_add_new)
    FloatingActionButton emergency_contacts_list_add_new;
    /**
     * Filled from the "ShopEmail" intent extra and sent as "adminID" in every contacts request.
     */
    private String shopEmail = "";
    /**
     * Holds the latest fetch's progress dialog so onDestroy can dismiss it if the activity closes
     * while a fetch is still showing it.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_polls_layout);
        ZalvitoPermissions.init(CmEmergencyContactsActivity.this);
        try {
            // bind throws if a bound view is missing or has another type; in that case the
            // activity is finished.
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        // Must be set before any FetchContactsTask runs, because fetchContacts reads it in the
        // background.
        shopEmail = getIntent().getStringExtra("ShopEmail");
        // Setup the Toolbar
        setupToolbar();

        // get the instance of calendar
        cal = Calendar.getInstance();

        // If no contacts are cached yet, fetch them from the server
        if (ApplicationData.INSTANCE.getEmergencyContacts().size() == 0) {
            new FetchContactsTask(this).execute(new Void[0]);
        }

        emergency_contacts_list_add_new.setVisibility(View.GONE);

        // Asked up front so that the first tap on a call button can place the call at once.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            requestCallPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity when a fetch is
        // still running.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the cache is still empty, and the list is filled later by
        // FetchContactsTask.showResult instead.
        if (ApplicationData.INSTANCE.getEmergencyContacts().size() > 0) {
            populateList();
        }
    }

    private void populateList() {
        // Builds a new adapter over the current cache on each call; the adapter copies the list,
        // so later cache changes only show after another call here.
        ContactsAdapter adapter = new ContactsAdapter(this, ApplicationData.INSTANCE.getEmergencyContacts());
        emergency_contacts_list.setAdapter(adapter);
    }

    /**
     * Handles toolbar
     */
    private void setupToolbar() {
        // Get the ActionBar here to configure the way it behaves.
        Toolbar toolbar = findViewById(R.id.toolbar);
        final ImageView toolbarLogo = toolbar.findViewById(R.id.toolbar_app_logo);
        toolbarLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar); // Use the toolbar to perform actions
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The title is wrapped in an HTML font tag so it renders in white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">" + "Emergency Contacts" + "</font>"));
            ab.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the refresh item; its handling is in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                // Refetches even when the cache is filled; showResult then replaces the cached
                // contacts.
                new FetchContactsTask(this).execute(new Void[0]);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Other items return false so default menu processing continues.
        return false;
    }

    /**
     * Opens an SMS app with a call-back request pre-filled for the contact's primary number;
     * nothing is sent from here. It returns early when the number is empty or no community member
     * is cached.
     */
    private void sendSmsRequest(EmergencyContact contact) {

        String smsNumber = contact.getContactNumberPrimary();
        if (TextUtils.isEmpty(smsNumber)) return;
        // A 10-digit number gets a leading 0, so 1234567890 becomes 01234567890; numbers of any
        // other length pass unchanged.
        if (smsNumber.length() == 10) {
            smsNumber = "0" + smsNumber;
        }

        // The message names the cached community member. Without one (its details failed to
        // load) there is nothing to send.
        CommunityMember member = ApplicationData.INSTANCE.getCommunityMember();
        if (member == null) return;

        // The message is built from the cached member's name, block, apartment and mobile number.
        String message = "Name : " + member.getMemberName() + ", Block : " + member.getBlockName() + ", Apt No : " + member.getApartmentNumber() + ", Mobile No : " + member.getMobileNumber() + " is requesting call back.";
        // An smsto: URI with ACTION_SENDTO targets messaging apps, and the "sms_body" extra
        // pre-fills the text.
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Dials the primary number when first is true and the secondary number otherwise. An empty
     * number ends the method before any call or log.
     */
    private void callContact(EmergencyContact contact, boolean first) {
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            requestCallPermission();
        }
        String contactNumber;
        if (first) {
            contactNumber = contact.getContactNumberPrimary();
        } else {
            contactNumber = contact.getContactNumberSecondary();
        }
        Intent intent = new Intent(Intent.ACTION_CALL);

        if (TextUtils.isEmpty(contactNumber)) return;

        // Same zero prefix as in sendSmsRequest: a 10-digit number becomes 11 digits.
        if (contactNumber.length() == 10) {
            contactNumber = "0" + contactNumber;
        }
        intent.setData(Uri.parse("tel:" + contactNumber));
        // ACTION_CALL dials at once and needs CALL_PHONE, so the intent is only started while the
        // permission is held; otherwise the permission is requested instead.
        if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            startActivity(intent);
            // log this call on the server
            ZalvitoCallLog log = new ZalvitoCallLog();
            // The log records the contact's name as seller name, the fixed label "Emergency
            // Contact" as seller email, and the number as dialed, after any 0 prefix.
            log.setAppName("Sampleshop Consumer");
            log.setSellerName(contact.getContactName());
            log.setSellerEmail("Emergency Contact");
            log.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
            log.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
            log.setMobileNumber(contactNumber);
            // The task's result is never read; the call goes ahead whatever the logging outcome.
            new CallLogTask().execute(log);
        } else {
            requestCallPermission();
        }
    }

    private void requestCallPermission() {
        // The rationale check is true once the user has denied the permission without opting out
        // of further prompts; that case shows an explanation first.
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK starts the system permission request; Cancel leaves the permission
                    // unrequested until the next call attempt or onCreate.
                    ZalvitoPermissions.askForPermission(CmEmergencyContactsActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // DO NOTHING
                }
            });
        } else {

            // No explanation needed, we can request the permission.
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
        }
    }

    /**
     * Builds and shows a two-button dialog with the given click handlers for OK and Cancel.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveHandler, DialogInterface.OnClickListener negativeHandler) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", positiveHandler)
                .setNegativeButton("Cancel", negativeHandler)
                .create()
                .show();
    }

    /**
     * Posts one call record to the server off the UI thread; it has no onPostExecute, so its
     * result is discarded.
     */
    private class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {

        @Override
        protected Object doInBackground(ZalvitoCallLog... params) {
            return postCallLog(params);
        }

        /**
         * Only logs[0] is read, so execute needs at least one log. It returns Integer 200 on
         * success, the server's "error" string when statuscode is 500, and null for any other
         * code, a failed request or an unreadable reply.
         */
        protected Object postCallLog(ZalvitoCallLog... logs) {

            int result = -1;

            ZalvitoCallLog log = logs[0];
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            JSONObject requestObject = new JSONObject();

            // populate
            try {
                // The record's fields are sent under these JSON keys with the getter values as
                // they are.
                requestObject.put("appName", log.getAppName());
                requestObject.put("sellerEmail", log.getSellerEmail());
                requestObject.put("sellerName", log.getSellerName());
                requestObject.put("buyerEmail", log.getBuyerEmail());
                requestObject.put("buyerName", log.getBuyerName());
                requestObject.put("mobileNumber", log.getMobileNumber());

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                String json = requestObject.toString();
                // The body is the JSON text in UTF-8, sent with an application/json content type.
                StringEntity se = new StringEntity(json, "UTF8");
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                // Execute HTTP Post Request and fetch the response from the web server
                HttpResponse response = httpclient.execute(httppost);

                if (response == null) {
                    return null;
                }

                try {
                    String responseBody = EntityUtils.toString(response.getEntity());

                    JSONObject jsonResult = new JSONObject(responseBody);

                    // The status comes from the JSON body, not the HTTP status line; a body of
                    // {"statuscode":500,"error":"x"} makes the method return "x".
                    if (jsonResult.getInt("statuscode") == 200) {
                        result = jsonResult.getInt("statuscode");
                        return result;

                    } else if (jsonResult.getInt("statuscode") == 500) {
                        // On failure, return the error message
                        return jsonResult.getString("error");
                    } else {
                        // If statuscode is undefined
                        return null;
                    }
                } catch (ParseException e) {
                    // Response is malformed
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every return from the surrounding try and releases the connections of
                // this task's own client.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Fetch contacts from the server
     */
    private class FetchContactsTask extends AsyncTask {

        /**
         * Created when the task object is constructed on the UI thread, with the enclosing
         * activity as its context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(CmEmergencyContactsActivity.this);

        /**
         * The context argument is not stored; the dialog and all callbacks use the enclosing
         * activity.
         */
        private FetchContactsTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
            // Registered so that onDestroy can dismiss it if the activity goes away mid-fetch.
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom content is set after show because showing runs the dialog's own setup,
            // which would replace content set earlier; the message view only exists after this.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            final TextView progressText = progressDialog.findViewById(R.id.asyn_task_msg);
            progressText.setText("Loading emergency contacts, please wait...");
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A raw AsyncTask passes the execute arguments through unchanged, and both callers
            // pass new Void[0], so this cast holds. Calling execute() with no arguments would
            // supply an Object[] and the cast would throw.
            return fetchContacts((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // fetchContacts returns only an ArrayList of contacts or null, so this cast holds.
            showResult((ArrayList<EmergencyContact>) result);
        }

        protected void showResult(ArrayList<EmergencyContact> polls) {

            // The dialog is cancelable with back; the result is shown either way.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result (failed request, unreadable reply or unknown status) closes the
            // screen. An empty list (statuscode 500) shows a toast and leaves the cache and list
            // as they were. A non-empty list replaces the cache.
            if (polls == null) {
                finish();
            } else if (polls.size() == 0) {
                Toast.makeText(getApplicationContext(), "No emergency contacts available now", Toast.LENGTH_SHORT).show();
            } else {
                // Clearing before addAll makes a refresh replace the contacts rather than append;
                // ApplicationData keeps the same list object.
                ApplicationData.INSTANCE.getEmergencyContacts().clear();
                ApplicationData.INSTANCE.getEmergencyContacts().addAll(polls);
                populateList();
            }
        }

        /**
         * Runs on the background thread and posts {"adminID": shopEmail} to the contacts URL.
         */
        protected ArrayList<EmergencyContact> fetchContacts(Void... params) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.Urls.GET_EMERGENCY_CONTACTS);
            JSONObject requestObject = new JSONObject();

            // populate
            try {
                requestObject.put("adminID", shopEmail);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                String json = requestObject.toString();
                StringEntity se = new StringEntity(json, "UTF8");
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                // Execute HTTP Post Request and fetch the response from the web server
                HttpResponse response = httpclient.execute(httppost);

                if (response == null) {
                    return null;
                }

                try {
                    String responseBody = EntityUtils.toString(response.getEntity());

                    JSONObject jsonResult = new JSONObject(responseBody);

                    // Status 200 maps the "output" array to EmergencyContact objects through Gson,
                    // so an array of three objects yields a list of three contacts.
                    if (jsonResult.getInt("statuscode") == 200) {
                        // parse and return
                        JSONArray output = jsonResult.getJSONArray("output");
                        Gson gson = new GsonBuilder().create();
                        EmergencyContact[] res = gson.fromJson(output.toString(),
                                EmergencyContact[].class);
                        // Arrays.asList has a fixed size; copying it into an ArrayList gives
                        // showResult the declared list type.
                        return new ArrayList<>(Arrays.asList(res));

                    } else if (jsonResult.getInt("statuscode") == 500) {
                        // No contacts available
                        return new ArrayList<>();
                    } else {
                        // If statuscode is undefined
                        return null;
                    }
                } catch (ParseException e) {
                    // Response is malformed
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every return from the try, including the early null and empty-list
                // returns.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * One row per contact, with its name and description, a button for each number and a button
     * for the SMS request.
     */
    private class ContactsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;
        private ArrayList<EmergencyContact> contacts = new ArrayList<>();

        private ContactsAdapter(Activity activity, ArrayList<EmergencyContact> polls) {
            this.activity = activity;
            // Copies the elements, so the clear in showResult does not empty an adapter that is
            // already set.
            this.contacts.addAll(polls);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay attached to a contact across
            // refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so the view lookups only
            // run when a row is inflated.
            if (view == null) {

                if (inflater == null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                // Inflated without a parent, so layout params declared on the row's root are not
                // applied.
                view = inflater.inflate(R.layout.emergency_contact_list_item, null);

                holder = new ViewHolder();
                holder.contactName = view.findViewById(R.id.contact_name);
                holder.contactDescription = view.findViewById(R.id.contact_description);
                holder.callButton1 = view.findViewById(R.id.contact_call_btn1);
                holder.callButton2 = view.findViewById(R.id.contact_call_btn2);
                holder.messageButton = view.findViewById(R.id.contact_message_btn);
                holder.callLayout2 = view.findViewById(R.id.contact_call2_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final EmergencyContact contact = contacts.get(position);

            holder.contactName.setText(contact.getContactName());
            holder.contactDescription.setText(contact.getContactDescription());
            // Listeners are set on every bind because a recycled row may have shown a different
            // contact before.
            holder.callButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callContact(contact, true);
                }
            });

            // Both branches set the visibility because a recycled row may have hidden the second
            // number for an earlier contact.
            if (contact.getContactNumberSecondary().isEmpty()) {
                holder.callLayout2.setVisibility(View.GONE);
            } else {
                holder.callLayout2.setVisibility(View.VISIBLE);
            }
            holder.callButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callContact(contact, false);
                }
            });

            holder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsRequest(contact);
                }
            });

            return view;
        }


        /*
          ViewHolder class
         */
        class ViewHolder {
            /**
             * Caches each row's child views so getView looks them up once per inflated row;
             * callLayout2 wraps the second call button.
             */
            MarqueeTextView contactName;
            MarqueeTextView contactDescription;
            AppCompatImageView callButton1;
            AppCompatImageView callButton2;
            AppCompatImageView messageButton;
            LinearLayout callLayout2;
        }

    }

}
