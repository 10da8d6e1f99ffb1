package com.zalvito.buyer.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A guest's entry request at the gate, opened from its push notification (or by
 * ZalvitoBroadcastReceiver when the request arrives). The extra "data" is the push payload: title,
 * message, guestImageUrl and the guest's ID, name and mobile number, and NOTIFICATION_ID when the
 * receiver opened the screen. The resident approves or declines, and the answer goes to the server.
 */
public class GuestEntryRequestActivity extends AppCompatActivity {

    private Bundle data;
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guest_entry_request_layout);
        ApplicationData.INSTANCE.setApplicationContext(getApplicationContext());

        data = getIntent().getBundleExtra("data");
        if (data == null)
            data = new Bundle();

        setupToolbar();

        ((TextView) findViewById(R.id.guest_request_title)).setText(data.getString("title", ""));
        ((TextView) findViewById(R.id.guest_request_message)).setText(data.getString("message", ""));
        ((TextView) findViewById(R.id.guest_request_mobile)).setText(data.getString("guestMobileNumber", ""));

        ImageView guestImage = (ImageView) findViewById(R.id.guest_request_image);
        Glide.with(this)
                .load(data.getString("guestImageUrl", ""))
                .apply(RequestOptions
                        .centerCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(guestImage);

        AppCompatButton approve = (AppCompatButton) findViewById(R.id.guest_request_approve);
        AppCompatButton decline = (AppCompatButton) findViewById(R.id.guest_request_decline);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateRequestStatusTask(GuestEntryRequestActivity.this).execute(new String[]{"Approved"});
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateRequestStatusTask(GuestEntryRequestActivity.this).execute(new String[]{"Declined"});
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView app_logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        app_logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Guest Entry Request</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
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

    private class UpdateRequestStatusTask extends AsyncTask {

        private String requestStatus = "";
        private ProgressDialog progressDialog = new ProgressDialog(GuestEntryRequestActivity.this);

        private UpdateRequestStatusTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Sending your answer, please wait...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        /**
         * params[0] is the request status, "Approved" or "Declined". Returns the statuscode, or
         * null when the request or the reply failed.
         */
        protected Integer updateStatus(String... params) {
            requestStatus = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_GUEST_REQUEST_STATUS);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ID", data.getString("ID", ""));
                jsonObject.put("requestStatus", requestStatus);
                jsonObject.put("approvedBy", ApplicationData.INSTANCE.getBuyerMailId());

                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse == null)
                    return null;

                try {
                    JSONObject responseObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                    return responseObj.getInt("statuscode");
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
                httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * On 200 the request's notification, when its ID came along, is removed and the screen
         * closes; otherwise the screen stays for another try.
         */
        protected void handleResult(Integer statusCode) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (statusCode != null && statusCode == 200) {
                if (data.containsKey("NOTIFICATION_ID")) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(data.getInt("NOTIFICATION_ID"));
                }
                Toast.makeText(getApplicationContext(), "Guest request " + requestStatus, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Not able to send your answer, try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
