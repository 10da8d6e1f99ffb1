package com.zalvito.buyer.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalvito.buyer.utils.Constants;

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
        }
    }
}
