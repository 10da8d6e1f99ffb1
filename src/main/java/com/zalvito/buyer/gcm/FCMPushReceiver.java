/*
 * Turns Firebase Cloud Messaging data messages into system notifications and in-app broadcasts.
 * onMessageReceived copies the message's data map into a Bundle and routes on its "type" value to
 * one show method per kind: broadcast, order, app update, plain message, chat and guest entry
 * request. Each show method builds its own NotificationCompat notification, draws a random
 * notification ID and, on Android O and later, binds it to the channel Constants.CHANNEL_ID;
 * within this class only the broadcast path creates that channel. Order and chat handling also
 * write to the Constants.PREF_NAME preferences, and chat and guest requests broadcast to other app
 * components. onNewToken reports a refreshed token through a local broadcast.
 */
package com.zalvito.buyer.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatThreadsActivity;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.activities.GuestEntryRequestActivity;
import com.zalvito.buyer.activities.OrderPreviewActivity;
import com.zalvito.buyer.activities.SplashActivity;
import com.zalvito.buyer.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FCMPushReceiver extends FirebaseMessagingService {

    /**
     * Action strings for the in-process broadcast sent by onNewToken; receivers registered with
     * LocalBroadcastManager for REGISTRATION_SUCCESS find the new token in the "token" extra.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    /**
     * Called by Firebase when the device token changes, and sends it only through
     * LocalBroadcastManager, so only receivers registered in this process hear about it.
     */
    @Override
    public void onNewToken(String token) {
        Intent registrationComplete;
        try {
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Entry point for every incoming FCM message. Only messages with a data payload are handled; a
     * message carrying only a notification payload produces nothing here.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (message==null)
            return;

        // Each data entry is copied as a string into a Bundle so the Bundle-based router below can
        // read it with getString.
        if (message.getData().size() > 0) {
            try {
                Bundle data = new Bundle();
                for (String key:message.getData().keySet()) {
                    data.putString(key, message.getData().get(key));
                }
                // The sender is passed as an empty string, which never starts with "/topics/", so
                // every message arriving through this path takes the logged-in branch of the
                // router. Any exception thrown while routing, building or posting is caught below
                // and dropped, so that message yields nothing further.
                onMessageReceived("", data);
            } catch (Exception e) {
            }
        } else {
            message.getNotification();
        }
    }

    /**
     * Downloads and decodes an image for use as a notification picture or icon, blocking the
     * calling thread until the download finishes. Returns null for a null or empty URL, for any
     * IOException during connect or read, and when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        if (strURL!=null && !strURL.isEmpty()) {
            // Only spaces are escaped, so a path ending in "a b.png" is requested as "a%20b.png";
            // other characters are passed through unchanged.
            strURL = strURL.replace(" ","%20");
            try {
                URL url = new URL(strURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        return myBitmap;
                    } finally {
                        // The stream is closed and the connection disconnected in nested finally
                        // blocks, so both happen even when decoding throws; a failure to close is
                        // ignored so it cannot replace the decoded result.
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Routes by the "type" key. Topic messages skip the login check and support only Broadcast,
     * AppUpdate and ZalvitoMessage. Other messages need a logged-in user. A null or unrecognised
     * type posts nothing.
     */
    public void onMessageReceived(String from, Bundle data) {
        // Topic senders are identified by the "/topics/" prefix and are handled without a login
        // check, with a smaller set of types than direct messages.
        if (from.startsWith("/topics/")) {
            String type = data.getString("type");
            if (type!=null)
            {
                if (type.equals("Broadcast")) {
                    showBroadcastNotification(data);
                } else if (type.equals("AppUpdate")) {
                    showAppUpdateNotification();
                } else if (type.equals("ZalvitoMessage")) {
                    showMessageNotification(data);
                }
            }
        } else {
            // Direct messages are dropped entirely while no user is logged in, whatever their
            // type.
            if (ApplicationData.INSTANCE.isUserLoggedIn(getApplicationContext())) {
                String type = data.getString("type");
                if (type != null) {
                    if (type.equals("Broadcast")) {
                        showBroadcastNotification(data);
                    } else if (type.equals("Normal") || type.equals("OrderUpdate")) {
                        showOrderNotification(data);
                    } else if (type.equals("AppUpdate")) {
                        showAppUpdateNotification();
                    } else if (type.equals("ZalvitoMessage")) {
                        showMessageNotification(data);
                    } else if (type.equals("chatMessage")) {
                        showChatMessageNotification(data);
                    } else if (type.equals("guestEntryRequest")) {
                        showGuestEntryRequestNotification(data);
                    }
                }
            }
        }
    }

    /**
     * Posts a high-priority broadcast notification that opens the splash screen. Its title and
     * text come from "title" and "message", and an optional image URL in "img" switches it to a
     * big-picture layout.
     */
    private void showBroadcastNotification(Bundle data) {
        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager =
                (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only when missing. Its name comes from the "title" of
            // whichever broadcast first creates it, and Android keeps a channel's importance and
            // vibration settings fixed after creation, so later broadcasts do not change them.
            if (notificationManager.getNotificationChannel(Constants.CHANNEL_ID) == null) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(Constants.CHANNEL_ID, data.getString("title"), importance);
                notificationChannel.enableVibration(true);
                long[] defaultVibrateArray = new long[]{100,200,300,400,500,400,300,200,400};
                notificationChannel.setVibrationPattern(defaultVibrateArray);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, Constants.CHANNEL_ID);
            notificationBuilder.setContentTitle(data.getString("title"))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentText(data.getString("message"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setTicker(data.getString("message"))
                    .setTimeoutAfter(-1)
                    .setVibrate(new long[]{100,200,300,400,500,400,300,200,400});
        }
        else
        {
            // Before Android O there are no channels, so importance is expressed with
            // setPriority(PRIORITY_HIGH) on the notification itself.
            notificationBuilder = new NotificationCompat.Builder(this,Constants.CHANNEL_ID);
            notificationBuilder.setContentTitle(data.getString("title"))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentText(data.getString("message"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setTicker(data.getString("message"))
                    .setVibrate(new long[]{100,200,300,400,500,400,300,200,400})
                    .setTimeoutAfter(-1)
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        notificationBuilder.setSound(defaultSoundUri);
        // This later call replaces the vibration pattern set in either branch above, so this
        // pattern is the one the built notification carries.
        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));

        String imageURL = data.getString("img");
        // The download runs before posting, so a slow image server delays this notification; a
        // null or failed download falls through to the big-text layout.
        Bitmap image = getBitmapFromURL(imageURL);
        if (image!=null){
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(image);
            // In the big-picture layout the message is repeated as the summary line shown under
            // the image.
            s.setSummaryText(data.getString("message"));
            notificationBuilder.setStyle(s);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(data.getString("message"));
            notificationBuilder.setStyle(bigTextStyle);
        }
        // nextInt(1000) gives an ID from 0 to 999; when two notifications draw the same ID, the
        // later one replaces the earlier in the shade.
        notificationManager.notify(new Random().nextInt(1000) /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Posts an order notification with "title" as its title, "alert" as its text and "message" as
     * its expanded text. A non-empty "orderId" makes it open OrderPreviewActivity for that order;
     * otherwise it opens the splash screen.
     */
    public void showOrderNotification(Bundle data) {
        String message = data.getString("alert");
        String messageTitle = data.getString("title");
        String orderId = data.getString("orderId");
        String orderStatus = data.getString("message");
        Intent msgIntent;

        if (orderId !=null && !orderId.isEmpty())
        {
            msgIntent = new Intent(getApplicationContext(), OrderPreviewActivity.class);
            msgIntent.putExtra("OrderId", orderId);
            // The order screen is opened with UpdateEnabled false.
            msgIntent.putExtra("UpdateEnabled", false);

            // Sets the boolean Constants.ORDERS_UPDATE_REQUIRED to true in the Constants.PREF_NAME
            // preferences whenever an order-specific notification arrives; apply writes it
            // asynchronously.
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(Constants.ORDERS_UPDATE_REQUIRED, true);
            editor.apply();
        } else {
            msgIntent = new Intent(getApplicationContext(), SplashActivity.class);
        }

        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK discards
        // the existing task so the target activity starts as its new root.
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // PendingIntents match on component and action but not extras. The notification's ID is
        // their request code, so each order notification keeps its own OrderId.
        int notificationID = new Random().nextInt(1000);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), notificationID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification action buttons are shown from Jelly Bean on, so only that branch adds the
        // Call and View actions; older versions get a plain notification with the same content
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent callIntent = new Intent(getApplicationContext(), ZalvitoBroadcastReceiver.class);
            callIntent.setAction(Constants.CALL_ACTION);
            // The whole incoming data bundle is forwarded, so ZalvitoBroadcastReceiver receives
            // the same keys the server sent.
            callIntent.putExtra("data", data);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With the notification's ID as request code, each Call action keeps its own "data".
            PendingIntent callPendingIntent = PendingIntent.getBroadcast(this, notificationID,  callIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
            notificationBuilder.setContentTitle(messageTitle);
            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker(message);
            notificationBuilder.addAction(R.drawable.ic_phone_white_24dp,"Call", callPendingIntent);
            notificationBuilder.addAction(R.drawable.notification_icon,"View", intent);
            notificationBuilder.setContentIntent(intent);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
            notificationBuilder.setContentTitle(messageTitle);
            notificationBuilder.setContentText(message);
            notificationBuilder.setContentIntent(intent);
        }
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(orderStatus);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);
        Uri defaultSoundUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId(Constants.CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();
        // Plain assignment replaces any flags the builder set, leaving FLAG_AUTO_CANCEL as the
        // only flag so a tap dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.contentIntent = intent;
        nm.notify(notificationID /* ID of notification */, notification);

    }
    private void showAppUpdateNotification() {
        final String appPackageName = this.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent msgIntent;

        msgIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT launches it as a separate task.
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Request code 0 is shared by every app-update notification, and FLAG_UPDATE_CURRENT lets
        // each new one reuse the same PendingIntent since the target intent never differs.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
        notificationBuilder.setContentTitle("Latest Version Available");
        notificationBuilder.setContentText("New version is available ,Please update to get latest features.");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("New version is available ,Please update to get latest features.");
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId(Constants.CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(new Random().nextInt(1000) /* ID of notification */, notification);
    }

    /**
     * Posts a general message notification from "title" and "message" that opens the splash screen
     * when tapped.
     */
    public void showMessageNotification(Bundle data) {
        String messageTitle = data.getString("title");
        String messageText = data.getString("message");
        Intent msgIntent;

        msgIntent = new Intent(getApplicationContext(), SplashActivity.class);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Request code 0 is shared by all message notifications; the splash intent carries no
        // extras, so reusing one PendingIntent changes nothing between them.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(messageTitle);
        notificationBuilder.setContentText(messageText);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageText);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId(Constants.CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(new Random().nextInt(1000) /* ID of notification */, notification);

    }
    /**
     * Posts a chat notification and then informs the app: open chat screens get a broadcast,
     * otherwise the thread's unread counter in preferences is incremented. The posting step can be
     * switched off by a preference, but the broadcast or counter step always runs.
     */
    public void showChatMessageNotification(Bundle data) {
        String threadId = data.getString("threadID");
        String threadName = data.getString("threadName");
        String shopEmail = data.getString("userName");
        String userId = data.getString("userID");
        String messageText = data.getString("message");
        String imageUrl = data.getString("imageUrl");
        String origin = data.getString("origin");

        String attachmentType = "";
        // Attachment kind is inferred from the URL's ending, case-sensitively: "photo.jpg" gives
        // "image", "report.pdf" gives "attachment", and "photo.JPG" or any other ending leaves it
        // empty.
        if (!TextUtils.isEmpty(imageUrl) && (imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg"))) {
            attachmentType = "image";
        } else if (!TextUtils.isEmpty(imageUrl) && (imageUrl.endsWith(".pdf") || imageUrl.endsWith(".doc") || imageUrl.endsWith(".xls"))) {
            attachmentType = "attachment";
        }
        // A message with empty text, as sent for a bare attachment, is shown as its attachment
        // kind, for example "image".
        if (messageText.equals("")) {
            messageText = attachmentType;
        }
        Intent msgIntent;
        // A missing or empty origin, "Shopping" or "Order" opens the chat window directly; any
        // other origin opens the thread list.
        if (TextUtils.isEmpty(origin) || origin.equals("Shopping") || origin.equals("Order")) {
            msgIntent = new Intent(getApplicationContext(), ChatWindowActivity.class);
        } else {
            msgIntent = new Intent(getApplicationContext(), ChatThreadsActivity.class);
        }

        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extras = new Bundle();
        extras.putString("threadID", threadId);
        extras.putString("threadName", threadName);
        extras.putString("origin", origin);
        // ShopEmail carries the sender's userID value and ShopName the userName value, while the
        // notification text below shows userName before the message.
        extras.putString("ShopEmail", userId);
        extras.putString("ShopName", shopEmail);
        extras.putString("shopSubCategory",  data.getString("shopSubCategory"));
        extras.putString("ACTION", "OpenChatWindow");
        msgIntent.putExtras(extras);
        msgIntent.putExtra("ACTION", "OpenChatWindow");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // The notification's ID as request code keeps each chat notification's own thread.
        int notificationID = new Random().nextInt(1000);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), notificationID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(threadName);
        // Collapsed and expanded text both read as "userName : message", for example "Alice :
        // image" for an attachment-only message.
        notificationBuilder.setContentText(shopEmail + " : " + messageText );
        notificationBuilder.setContentIntent(intent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(shopEmail + " : " + messageText );
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId(Constants.CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // Posting is on unless CHAT_NOTIFICATIONS_ON_OFF has been stored as false; a missing
        // preference defaults to true.
        if (pref.getBoolean(Constants.CHAT_NOTIFICATIONS_ON_OFF, true)) {
            nm.notify(notificationID /* ID of notification */, notification);
        }
        // Tell an open chat screen about the message, otherwise count it as unread for its thread
        Intent msgRcv = null;
        // The screen in front is read from CurrentContext.CURRENT_ACTIVITY and compared ignoring
        // case; only ChatWindowActivity and ChatThreadsActivity get a live broadcast.
        if (CurrentContext.CURRENT_ACTIVITY.equalsIgnoreCase("ChatWindowActivity")) {
            msgRcv = new Intent(Constants.CHAT_MESSAGE_LISTENER_CHATTING);
        } else if (CurrentContext.CURRENT_ACTIVITY.equalsIgnoreCase("ChatThreadsActivity")) {
            msgRcv = new Intent(Constants.CHAT_MESSAGE_LISTENER_THREADS);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
            // The unread count is kept per thread under "THREAD_ID_" plus the thread ID: thread
            // "42" with a stored 2 becomes 3, and a first message starts from the default 0 and
            // stores 1.
            int count = sharedPreferences.getInt("THREAD_ID_" + threadId, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("THREAD_ID_" + threadId, (count + 1));
            editor.apply();
        }
        if (msgRcv!=null)
        {
            msgRcv.putExtra("userID", userId);
            msgRcv.putExtra("threadID", threadId);
            msgRcv.putExtra("imageUrl", imageUrl);
            // The chat window names the sender from ShopName.
            msgRcv.putExtra("ShopName", data.getString("userName"));
            // The broadcast carries the original "message" value, not the attachment-kind text
            // substituted for display above.
            msgRcv.putExtra("message", data.getString("message"));
            // Setting the package limits delivery to receivers inside this app.
            msgRcv.setPackage(getPackageName());
            this.sendBroadcast(msgRcv);
        }

    }

    /**
     * Posts a guest entry request notification with Approve and Decline actions and sends the
     * request data to ZalvitoBroadcastReceiver. The guest's picture from "guestImageUrl" becomes
     * the large icon when it downloads, otherwise the launcher icon is used.
     */
    public void showGuestEntryRequestNotification(Bundle data) {

        // IDs range from 0 to 99999 here, a wider range than the other notifications use; this
        // same ID is the notification ID, the PendingIntent request code and the NOTIFICATION_ID
        // extra.
        int notificationID = (new Random()).nextInt(100000);
        String messageTitle = data.getString("title");
        String messageText = data.getString("message");
        String imageUrl = data.getString("guestImageUrl");

        Bitmap image = null;
        if (imageUrl!=null && !imageUrl.isEmpty()) {
            image = getBitmapFromURL(imageUrl);
        }

        Intent msgIntent = new Intent(getApplicationContext(), GuestEntryRequestActivity.class);
        // The tapped notification opens GuestEntryRequestActivity with the complete request bundle
        // under "data".
        msgIntent.putExtra("data", data);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), notificationID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Intent approveIntent = new Intent(Constants.GUEST_REQUEST_APPROVE);
            approveIntent.setPackage(getPackageName());
            approveIntent.putExtra("data", data);
            // Both action intents carry the same data and notification ID and differ only in
            // action and requestStatus, "Approved" or "Declined", so the receiver can tell which
            // button was pressed and which notification to clear.
            approveIntent.putExtra("requestStatus", "Approved");
            approveIntent.putExtra("NOTIFICATION_ID", notificationID);
            approveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Approve and decline differ in action, so they get separate PendingIntents. The
            // notification's ID is their request code, so a later guest request gets its own
            // PendingIntents instead of overwriting this one's data and NOTIFICATION_ID.
            PendingIntent approvePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationID,  approveIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

            Intent declineIntent = new Intent(Constants.GUEST_REQUEST_DECLINE);
            declineIntent.setPackage(getPackageName());
            declineIntent.putExtra("data", data);
            declineIntent.putExtra("requestStatus", "Declined");
            declineIntent.putExtra("NOTIFICATION_ID", notificationID);
            declineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationID,  declineIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            if (image!=null) {
                notificationBuilder.setLargeIcon(image);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_launcher));
            }
            notificationBuilder.setContentTitle(messageTitle);
            notificationBuilder.setContentText(messageText);
            notificationBuilder.setTicker(messageText);
            notificationBuilder.addAction(R.drawable.ic_check_white_24dp,"Approve", approvePendingIntent);
            notificationBuilder.addAction(R.drawable.ic_delete_white_24dp, "Decline", declinePendingIntent);
            notificationBuilder.setContentIntent(intent);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            if (image!=null) {
                notificationBuilder.setLargeIcon(image);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_launcher));
            }
            notificationBuilder.setContentTitle(messageTitle);
            notificationBuilder.setContentText(messageText);
            notificationBuilder.setContentIntent(intent);
        }
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.accent));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageText);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);
        // Not ongoing, so the user can swipe the request away without answering it.
        notificationBuilder.setOngoing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder.setChannelId(Constants.CHANNEL_ID);

        Notification notification = notificationBuilder.build();
        // Assignment replaces any builder-set flags with auto-cancel alone, and the content intent
        // is set directly on the built notification as well.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = intent;
        nm.notify(notificationID /* ID of notification */, notification);
        // Adds the notification ID to the request bundle after posting, and the broadcast below
        // sends this bundle with it.
        data.putInt("NOTIFICATION_ID", notificationID);
        // This explicit broadcast to ZalvitoBroadcastReceiver is sent whether or not the user acts
        // on the notification.
        Intent msgRcv = new Intent(getApplicationContext(), ZalvitoBroadcastReceiver.class);
        // Naming ZalvitoBroadcastReceiver as the component makes this an explicit broadcast
        // delivered to that receiver, with the GUEST_ENTRY_REQUEST action to identify it.
        msgRcv.setAction(Constants.GUEST_ENTRY_REQUEST);
        msgRcv.putExtra("data", data);
        sendBroadcast(msgRcv);
    }

}
