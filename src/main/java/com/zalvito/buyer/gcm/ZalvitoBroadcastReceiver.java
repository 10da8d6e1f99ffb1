package com.zalvito.buyer.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.activities.GuestEntryRequestActivity;
import com.zalvito.buyer.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Receives the notification actions sent by FCMPushReceiver: call, guest entry request, and guest
 * request approve or decline.
 */
public class ZalvitoBroadcastReceiver extends BroadcastReceiver {

    public ZalvitoBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        if (action.equals(Constants.CALL_ACTION)) {
            // The Call action of an order notification dials the number that its sender put in
            // the push ("number", as the app's own pushes carry it), 10 digits with a leading 0.
            Bundle data = intent.getBundleExtra("data");
            String mobileNumber = data == null ? "" : data.getString("number", "");
            if (mobileNumber.length() == 10) {
                mobileNumber = "0" + mobileNumber;
            }
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
        } else if (action.equals(Constants.GUEST_ENTRY_REQUEST)) {
            // A guest waits at the gate: the request is shown at once. Its data carries the
            // NOTIFICATION_ID, so the screen can remove the notification once answered.
            Intent showRequest = new Intent(context, GuestEntryRequestActivity.class);
            showRequest.putExtra("data", intent.getBundleExtra("data"));
            showRequest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showRequest);

        } else if (action.equals(Constants.GUEST_REQUEST_APPROVE) || action.equals(Constants.GUEST_REQUEST_DECLINE)) {
            // Action buttons don't dismiss their notification, so it is cancelled here.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));

            ApplicationData.INSTANCE.setApplicationContext(context.getApplicationContext());
            Bundle data = intent.getBundleExtra("data");
            new UpdateGuestRequestStatusTask().execute(data == null ? "" : data.getString("ID", ""),
                    intent.getStringExtra("requestStatus"), ApplicationData.INSTANCE.getBuyerMailId());
        }
    }

    /**
     * Sends the resident's answer (guest ID, request status, resident) to the server. Nobody waits
     * for the result.
     */
    private static class UpdateGuestRequestStatusTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_GUEST_REQUEST_STATUS);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ID", params[0]);
                jsonObject.put("requestStatus", params[1]);
                jsonObject.put("approvedBy", params[2]);

                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse == null)
                    return null;
                return new JSONObject(EntityUtils.toString(httpResponse.getEntity())).getInt("statuscode");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
