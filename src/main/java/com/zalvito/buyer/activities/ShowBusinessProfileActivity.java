/*
 * Shows one business's profile. A background task posts the user id from the launching intent to
 * the profile endpoint, parses the first profile returned, and passes it to populateViews on the
 * main thread. populateViews reveals only the sections whose text is non-empty and masks the
 * contact numbers. The call and message buttons get click listeners only for numbers that exist,
 * so onClick runs only after a profile has loaded. Placing a call needs CALL_PHONE; once the call
 * starts, a second background task posts a call record, and the profile field and the progress
 * dialog reference are the state the tasks share with the activity.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.BusinessProfile;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself so the four contact buttons share one handler, onClick.
 */
public class ShowBusinessProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are filled when ButterKnife.bind runs in onCreate. Most come in pairs: a
     * wrapper layout, made visible only when its value is present, and the text view inside it.
     */
    @BindView(R.id.business_profile_toolbar)
    Toolbar business_profile_toolbar;
    @BindView(R.id.business_profile_title)
    MarqueeTextView business_profile_title;

    @BindView(R.id.collapsing_toolbar_image_view)
    ImageView collapsing_toolbar_image_view;

    @BindView(R.id.b_profile_contact_name_layout)
    LinearLayout b_profile_contact_name_layout;
    @BindView(R.id.b_profile_contact_name)
    AppCompatTextView b_profile_contact_name;


    @BindView(R.id.b_profile_primary_contact_layout)
    LinearLayout b_profile_primary_contact_layout;
    @BindView(R.id.b_profile_primary_contact)
    AppCompatTextView b_profile_primary_contact;

    @BindView(R.id.b_profile_secondary_contact_layout)
    LinearLayout b_profile_secondary_contact_layout;
    @BindView(R.id.b_profile_secondary_contact)
    AppCompatTextView b_profile_secondary_contact;

    @BindView(R.id.b_profile_full_address_layout)
    LinearLayout b_profile_full_address_layout;
    @BindView(R.id.b_profile_full_address)
    AppCompatTextView b_profile_full_address;

    @BindView(R.id.b_profile_website_layout)
    LinearLayout b_profile_website_layout;
    @BindView(R.id.b_profile_website)
    AppCompatTextView b_profile_website;

    @BindView(R.id.b_profile_company_profile_layout)
    LinearLayout b_profile_company_profile_layout;
    @BindView(R.id.b_profile_company_profile)
    AppCompatTextView b_profile_company_profile;

    @BindView(R.id.b_profile_products_profile_layout)
    LinearLayout b_profile_products_profile_layout;
    @BindView(R.id.b_profile_products_profile)
    AppCompatTextView b_profile_products_profile;

    @BindView(R.id.b_profile_additional_details_layout)
    LinearLayout b_profile_additional_details_layout;
    @BindView(R.id.b_profile_additional_details)
    AppCompatTextView b_profile_additional_details;


    /**
     * The four button views get this activity as their click listener only in populateViews, and
     * only for non-empty numbers.
     */
    @BindView(R.id.b_profile_call_btn)
    AppCompatImageView b_profile_call_btn;
    @BindView(R.id.b_profile_message_btn)
    AppCompatImageView b_profile_message_btn;

    @BindView(R.id.b_profile_secondary_call_btn)
    AppCompatImageView b_profile_secondary_call_btn;
    @BindView(R.id.b_profile_secondary_message_btn)
    AppCompatImageView b_profile_secondary_message_btn;

    @BindView(R.id.b_profile_company_name)
    AppCompatTextView b_profile_company_name;


    /**
     * Stays null until the load task delivers a profile. populateViews and onClick dereference it,
     * which works because the listeners are attached only after it is set.
     */
    private BusinessProfile businessProfile;
    /**
     * Sent as the userID field of the profile request. onCreate replaces it with the intent extra,
     * which is null if the extra is absent.
     */
    private String userId = "";
    /**
     * The load task sets this before showing its dialog, so onDestroy can dismiss it if the
     * activity ends while loading.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_business_profile_layput);

        // The permission helper is initialised here, before the checkPermission calls below and in
        // loadCompanyLogo and makeCall.
        ZalvitoPermissions.init(getApplicationContext());

        try {
            // Binding has to happen before setSupportActionBar, which reads the bound toolbar
            // field.
            ButterKnife.bind(this);
        }catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

        userId = getIntent().getStringExtra("userID");

        setSupportActionBar(business_profile_toolbar);

        // Runs the fetch off the main thread. The empty Void array becomes the params array that
        // doInBackground casts back to Void[].
        new ProfileLoadTask(this).execute(new Void[0]);

        // Asked up front so a later tap on a call button can dial at once. The load task is
        // already running and does not depend on the answer.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            requestCallPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }



    private void populateViews() {

        // The title is drawn by a custom view inside the toolbar, so the default title is hidden.
        // The company name goes there only when an action bar exists, and always goes into the
        // body text.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            business_profile_title.setText(businessProfile.getCompanyName());
        }
        b_profile_company_name.setText(businessProfile.getCompanyName());

        // isEmpty is called on each getter's result, so every profile field must be non-null.
        // Sections with empty values keep whatever visibility the layout gives them.
        if (!businessProfile.getCompanyLogoUrl().isEmpty()) {
            loadCompanyLogo(businessProfile.getCompanyLogoUrl());
        }

        if (!businessProfile.getContactName().isEmpty()) {
            b_profile_contact_name_layout.setVisibility(View.VISIBLE);
            b_profile_contact_name.setText(businessProfile.getContactName());
        }

        if (!businessProfile.getPrimaryContactNumber().isEmpty()) {
            b_profile_primary_contact_layout.setVisibility(View.VISIBLE);

            // The masked number needs at least three characters, or substring throws. Example:
            // "9876543210" gives "987" and "210", shown as "987 * * * * * 210".
            String first3Char = businessProfile.getPrimaryContactNumber().substring(0,3);
            String last3Char = businessProfile.getPrimaryContactNumber().substring(businessProfile.getPrimaryContactNumber().length() - 3);

            b_profile_primary_contact.setText(first3Char + " * * * * * " +last3Char);

            // Listeners are attached only here, so a button for a missing number never reaches
            // onClick.
            b_profile_call_btn.setOnClickListener(this);
            b_profile_message_btn.setOnClickListener(this);
        }

        if (!businessProfile.getSecondaryContactNumber().isEmpty()) {
            b_profile_secondary_contact_layout.setVisibility(View.VISIBLE);

            // Same masking as the primary number, with the same three-character minimum.
            String first3Char = businessProfile.getSecondaryContactNumber().substring(0,3);
            String last3Char = businessProfile.getSecondaryContactNumber().substring(businessProfile.getSecondaryContactNumber().length() - 3);

            b_profile_secondary_contact.setText(first3Char + " * * * * * " +last3Char);

            b_profile_secondary_call_btn.setOnClickListener(this);
            b_profile_secondary_message_btn.setOnClickListener(this);
        }

        if (!businessProfile.getCompanyFullAddress().isEmpty()) {
            b_profile_full_address_layout.setVisibility(View.VISIBLE);
            b_profile_full_address.setText(businessProfile.getCompanyFullAddress());
        }

        if (!businessProfile.getCompanyWebsite().isEmpty()) {
            b_profile_website_layout.setVisibility(View.VISIBLE);
            b_profile_website.setText(businessProfile.getCompanyWebsite());
            // LinkMovementMethod makes links in the website text respond to taps.
            b_profile_website.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (!businessProfile.getCompanyProfile().isEmpty()) {
            b_profile_company_profile_layout.setVisibility(View.VISIBLE);
            b_profile_company_profile.setText(businessProfile.getCompanyProfile());
        }

        if (!businessProfile.getProductsProfile().isEmpty()) {
            b_profile_products_profile_layout.setVisibility(View.VISIBLE);
            b_profile_products_profile.setText(businessProfile.getProductsProfile());
        }

        if (!businessProfile.getAdditionalDetails().isEmpty()) {
            b_profile_additional_details_layout.setVisibility(View.VISIBLE);
            b_profile_additional_details.setText(businessProfile.getAdditionalDetails());
        }

    }


    /**
     * To load Company Logo
     *
     * @param productImageBackground logo URL
     */
    private void loadCompanyLogo(final String productImageBackground) {
        ImageLoader imageLoader = new ImageLoader(this);

        if (!productImageBackground.isEmpty()) {
            // Without storage write permission the logo is loaded through Glide. Glide shows the
            // default profile drawable while loading and on error, and caches both source and
            // result on disk. With the permission, the custom ImageLoader displays it.
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Glide.with(getApplicationContext())
                        .load(productImageBackground)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.svg_user_profile_purple)
                                .error(R.drawable.svg_user_profile_purple)
                                .dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(collapsing_toolbar_image_view);
            } else {
                imageLoader.DisplayImage(productImageBackground, collapsing_toolbar_image_view);
            }
        } else {
            // Reached only when called with an empty URL. populateViews skips the call in that
            // case, so the layout's own image stays.
            collapsing_toolbar_image_view.setImageResource(R.drawable.svg_user_profile_purple);
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in populateViews arrives as android.R.id.home and acts like the
        // back button.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Primary buttons use the primary number and secondary buttons
        // the secondary one; any other id does nothing.
        switch (view.getId()) {

            case R.id.b_profile_call_btn:
                makeCall(businessProfile.getPrimaryContactNumber());
                break;


            case R.id.b_profile_message_btn:
                sendMessage(businessProfile.getPrimaryContactNumber());
                break;

            case R.id.b_profile_secondary_call_btn:
                makeCall(businessProfile.getSecondaryContactNumber());
                break;


            case R.id.b_profile_secondary_message_btn:
                sendMessage(businessProfile.getSecondaryContactNumber());
                break;


        }
    }

    /**
     * To make call to a contact number and log it
     * @param callNumber number to call
     */
    private void makeCall(String callNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);

        if (TextUtils.isEmpty(callNumber)) {
            // There is nothing to call
            return;
        }

        // Ten-digit numbers get a leading zero before dialing, so 9876543210 becomes 09876543210;
        // other lengths are used unchanged. The call record also stores this prefixed form.
        if (callNumber.length() == 10) {
            callNumber = "0" + callNumber;
        }

        callIntent.setData(Uri.parse("tel:" + callNumber));

        // ACTION_CALL dials directly and needs CALL_PHONE. Without it, the permission is requested
        // instead and nothing is dialed on this tap, because the permission callback takes no
        // action.
        if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
            startActivity(callIntent);

            // The call record combines the buyer's name and email from app-wide data with the
            // profile's contact name and website. It is posted on a background task whose result
            // is not read.
            ZalvitoCallLog callLog = new ZalvitoCallLog();
            callLog.setAppName("Zalvito B2C - Business Profile");
            callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
            callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
            callLog.setSellerName(businessProfile.getContactName());
            callLog.setSellerEmail(businessProfile.getCompanyWebsite());
            callLog.setMobileNumber(callNumber);

            new CallLogTask().execute(callLog);
        }
        else {
            requestCallPermission();
        }
    }



    /**
     *   To invoke message for a contact number
     *
     * @param contactNumber number to message
     */
    private void sendMessage(String contactNumber) {

        if (TextUtils.isEmpty(contactNumber)) {
            // There is nothing to message
            return;
        }

        // Same leading-zero rule as makeCall, for example 9876543210 becomes 09876543210.
        if (contactNumber.length() == 10) {
            contactNumber = "0" + contactNumber;
        }

        Uri uri = Uri.parse("smsto:"+contactNumber);
        // ACTION_SENDTO with an smsto URI opens a messaging app with an empty draft, so no phone
        // permission is checked here.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", "");
        startActivity(sendIntent);

    }


    /**
     * To request call permission
     */
    private void requestCallPermission() {
        // If the platform says a rationale should be shown, a confirm dialog explains why the
        // permission is needed. OK then asks for it and Cancel only closes the dialog; otherwise
        // the system prompt appears directly.
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showConfirmDialog("Call Permission is required to make call,you want to grant the permission?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions.askForPermission(ShowBusinessProfileActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
        }
    }

    /**
     * Builds and shows a two-button dialog. Either listener may do nothing, as the Cancel listener
     * in requestCallPermission does.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okbehaviour, DialogInterface.OnClickListener CancelBehaviour) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okbehaviour)
                .setNegativeButton("Cancel", CancelBehaviour)
                .create();
        alertDialog.show();
    }


    /**
     * Both outcomes are ignored, so the answer takes effect only through the next checkPermission
     * call in makeCall.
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
     * A raw AsyncTask, so params and result are plain Object and are cast in doInBackground and
     * onPostExecute.
     */
    private class ProfileLoadTask extends AsyncTask {
        private ProgressDialog progressDialog;

        private ProfileLoadTask(Context context) {
            progressDialog = new ProgressDialog(ShowBusinessProfileActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // show is called before setContentView so the custom layout replaces the dialog's
            // content and its message view can then be found.
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView message_text_view = (TextView)progressDialog.findViewById(R.id.asyn_task_msg);
            message_text_view.setText("Loading business profile, please wait...");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because execute received a Void[] as its varargs array.
            return fetchBusinessProfile((Void[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, which is where onProfileLoaded may touch views.
            onProfileLoaded((BusinessProfile)o);


        }
        protected void onProfileLoaded(BusinessProfile businessProfile) {
            // The dialog is dismissed either way. A null profile leaves every optional section
            // hidden and no listeners attached.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (businessProfile != null) {
                ShowBusinessProfileActivity.this.businessProfile = businessProfile;
                populateViews();
            }
        }



        /**
         * Posts {"userID": ...} as UTF-8 JSON, and the statuscode field of the JSON body, not the
         * HTTP status, decides the outcome. For 200 the businessProfiles array is parsed with Gson
         * and its first entry returned; an empty array makes get(0) throw, which the inner catch
         * turns into null. Any other statuscode, a null response or any exception yields null, and
         * finally shuts down the connection manager on every path.
         */
        protected BusinessProfile fetchBusinessProfile(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.LOAD_BUSINESS_PROFILE);
            JSONObject json = new JSONObject();
            try {
                json.put("userID", userId);
                String jsonString = json.toString();

                StringEntity stringEntity = new StringEntity(jsonString,"UTF8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    try {
                        // Getting Response from server
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String responseBody = EntityUtils.toString(httpEntity);

                        JSONObject response_json = new JSONObject(responseBody);

                        if (response_json.getInt("statuscode") == 200) {
                            JSONArray response_data = response_json.getJSONArray("businessProfiles");
                            BusinessProfile[] businessProfile = (new GsonBuilder()).create().fromJson(response_data.toString(), BusinessProfile[].class);
                            List<BusinessProfile> businessProfileList = new ArrayList<>(Arrays.asList(businessProfile));
                            return  businessProfileList.get(0);

                        } else if (response_json.getInt("statuscode") == 500) {
                            return null;
                        }

                        return null;

                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                        return null;

                    } catch (Exception e) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }



    }


    /**
     * Posts a call record. It returns Integer 200 on success, the server's error string when
     * statuscode is 500, and null otherwise; only the first record passed to execute is sent.
     */
    private class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {

        @Override
        protected Object doInBackground(ZalvitoCallLog... objects) {
            return postCallLog(objects);
        }

        protected Object postCallLog(ZalvitoCallLog... zalvitoCallLog) {
            ZalvitoCallLog zalvitoCall = zalvitoCallLog[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
            JSONObject json = new JSONObject();

            try {
                // These six JSON keys form the request body, each filled from the matching getter
                // on the record.
                json.put("appName", zalvitoCall.getAppName());
                json.put("sellerEmail", zalvitoCall.getSellerEmail());
                json.put("sellerName", zalvitoCall.getSellerName());
                json.put("buyerEmail", zalvitoCall.getBuyerEmail());
                json.put("buyerName", zalvitoCall.getBuyerName());
                json.put("mobileNumber", zalvitoCall.getMobileNumber());

                String jsonString = json.toString();

                StringEntity stringEntity = new StringEntity(jsonString,"UTF8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    try {
                        // Getting Response from server
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String responseBody = EntityUtils.toString(httpEntity);

                        JSONObject response_json = new JSONObject(responseBody);

                        if (response_json.getInt("statuscode") == 200) {
                            return 200;

                        } else if (response_json.getInt("statuscode") == 500) {
                            return response_json.getString("error");
                        }

                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                        return null;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection manager is shut down whether the post succeeds, fails or throws.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }
    }



}
