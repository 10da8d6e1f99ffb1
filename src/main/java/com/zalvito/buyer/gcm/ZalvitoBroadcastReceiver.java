package com.zalvito.buyer.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification actions sent by FCMPushReceiver: call, guest entry request, and guest
 * request approve or decline.
 */
public class ZalvitoBroadcastReceiver extends BroadcastReceiver {

    public ZalvitoBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
