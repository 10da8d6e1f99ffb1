/*
 * Checks how the app turns each kind of push into a notification, and where a tap on that
 * notification leads. ChatFlow launches the app and hands it each push as flat key/value pairs.
 * The tests then read the posted notifications from Robolectric's shadow NotificationManager and
 * find each one by its title extra. They look up the intent saved in its content or action
 * PendingIntent, and start that intent as an activity when its screen must be checked. Unread
 * counts and other flags are read from the app's shared preferences. AppHost.settle runs after
 * every test.
 */
package com.zalvito.buyer.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatThreadsActivity;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.activities.OrderPreviewActivity;
import com.zalvito.buyer.activities.SplashActivity;
import com.zalvito.buyer.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Each kind of push shows its notification, whose tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Sender mail shared by the chat pushes of two tests, so that those messages come from the
     * same member.
     */
    private static final String RAHUL = "rahul.cedar@example.com";

    @After
    public void settle() {
        AppHost.settle();
    }

    @Test
    public void eachKindOfPushShowsItsNotificationThatOpensItsScreen() throws Exception {
        // The app is launched before any push is delivered, and the five pushes below are handed
        // to it one after another.
        ChatFlow.launch();
        // A Broadcast carries only a title and a message, so its notification text is the message,
        // as the assertion on "Holi sale" shows.
        ChatFlow.push("type", "Broadcast", "title", "Holi sale", "message", "Colours at half price");
        // A Normal push also carries an alert, an order id, a message and a phone number. The
        // notification text is taken from the alert and not from the message.
        ChatFlow.push("type", "Normal", "title", "Order ZO-9141", "alert", "Your order is out for delivery",
                "orderId", "ZO-9141", "message", "Arun is on the way", "number", "9000000101");
        // No text is asserted for this OrderUpdate push. It still counts toward the five
        // notifications, and ORDERS_UPDATE_REQUIRED is checked below.
        ChatFlow.push("type", "OrderUpdate", "title", "Order ZO-9142", "alert", "Your order is accepted",
                "orderId", "ZO-9142", "message", "It comes by evening", "number", "9000000102");
        // AppUpdate carries only its type, so its title, text and store link all come from the app
        // itself.
        ChatFlow.push("type", "AppUpdate");
        ChatFlow.push("type", "ZalvitoMessage", "title", "Welcome", "message", "Thanks for shopping with us");

        List<Notification> shown = shown();
        // Five pushes give five notifications, so no push replaced another one's notification.
        assertEquals(5, shown.size());
        // text() joins the title extra, ": " and the text extra, e.g. "Holi sale" + ": " +
        // "Colours at half price".
        assertEquals("Holi sale: Colours at half price", text(shown, "Holi sale"));
        assertEquals("Order ZO-9141: Your order is out for delivery", text(shown, "Order ZO-9141"));
        assertEquals("Latest Version Available: New version is available ,Please update to get latest features.",
                text(shown, "Latest Version Available"));
        assertEquals("Welcome: Thanks for shopping with us", text(shown, "Welcome"));
        // The update notification opens the store page through a market URI naming the app's
        // package.
        assertEquals("market://details?id=com.zalvito.buyer", tap(shown, "Latest Version Available").getDataString());
        // The Welcome and Broadcast notifications both lead to the splash screen rather than to a
        // screen of their own.
        assertEquals(SplashActivity.class.getName(), tap(shown, "Welcome").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), tap(shown, "Holi sale").getComponent().getClassName());
        // The default is false, so this passes only if one of the pushes wrote true under this
        // key.
        assertTrue(prefs().getBoolean(Constants.ORDERS_UPDATE_REQUIRED, false));

        // Each order notification opens its own order.
        Activity order = AppHost.start(tap(shown, "Order ZO-9141"));
        // The saved tap intent, started directly, must bring up the order preview screen.
        assertTrue(order instanceof OrderPreviewActivity);
        // The order id appears in the screen once the order has loaded, which ties the screen to
        // this notification's orderId extra.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(order).contains("ZO-9141")));

        // The Call action of an order notification dials the number that came with it.
        Notification.Action call = notification(shown, "Order ZO-9141").actions[0];
        // The first action of the order notification is the Call button.
        assertEquals("Call", call.title.toString());
        // Clearing the queue of started activities leaves the dial intent as the next one taken.
        ChatFlow.clearStarted();
        call.actionIntent.send();
        // Sending the PendingIntent only queues the work, so idling runs it before the started
        // activity is read.
        AppHost.idle();
        Intent dial = shadowOf(ChatFlow.app()).getNextStartedActivity();
        // The push's "9000000101" comes out as "tel:09000000101", with a leading 0. Joining action
        // and data into one string lets a single assertion show both when it fails.
        assertEquals(Intent.ACTION_DIAL + " tel:09000000101", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void aChatPushAddsItsMessageToTheOpenWindowAndCountsAsUnreadOnceTheWindowIsLeft() {
        Activity threads = ChatFlow.openThreads(ChatFlow.launch());
        // Clearing the queue leaves the thread window that the row tap starts as the next intent.
        ChatFlow.clearStarted();
        ChatFlow.tapRow(threads.findViewById(R.id.chat_threads_list), "Cedar Court Residents");
        // The window is built from the tapped row's intent, so the test keeps the controller it
        // needs to pause and stop the window later.
        ActivityController<ChatWindowActivity> controller =
                Robolectric.buildActivity(ChatWindowActivity.class, ChatFlow.nextStarted()).setup();
        ChatWindowActivity window = controller.get();
        // Waits until the thread's earlier messages, loaded for 4101, are shown.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(window).contains("The tank cleaning is done")));

        // Arguments: thread id, thread name, sender mail, sender name, message, then extra
        // key/value pairs, here an origin of Community. The window is open, so the message should
        // join it.
        ChatFlow.chatPush("4101", "Cedar Court Residents", RAHUL, "Rahul Verma", "Meeting at 7 in the club house", "origin", "Community");
        ListView list = window.findViewById(R.id.chat_messages_list);
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(window).contains("Meeting at 7 in the club house")));
        // The last adapter position holds the newest message. It is rendered fresh (null
        // convertView) to read its texts.
        String row = AppHost.visibleTexts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        // The row shows the sender's name on one line and the message on the next.
        assertTrue(row, row.contains("Rahul Verma\nMeeting at 7 in the club house\n"));

        // Pausing and stopping takes the window out of the foreground, so the next push for the
        // same thread is handled as unread.
        controller.pause().stop();
        ChatFlow.chatPush("4101", "Cedar Court Residents", RAHUL, "Rahul Verma", "Bring your ideas", "origin", "Community");
        // Unread counts live under "THREAD_ID_" plus the thread id. The count is 1, not 2, so the
        // push received while the window was open did not count.
        assertEquals(1, prefs().getInt("THREAD_ID_4101", 0));
    }

    @Test
    public void chatNotificationsOpenTheirOwnThreadsWithOrWithoutAnOrigin() {
        // The community is open but no thread window is, so every push below posts a notification.
        ChatFlow.openCommunity(ChatFlow.launch());
        ChatFlow.chatPush("4101", "Cedar Court Residents", RAHUL, "Rahul Verma", "Who has a ladder?");
        ChatFlow.chatPush("4104", "Cedar Gardeners", "sunita.cedar@example.com", "Sunita Pillai", "Roses came today");
        ChatFlow.chatPush("4103", "Cedar Book Club", "vikram.cedar@example.com", "Vikram Joshi", "Friday at 6", "origin", "Community");
        List<Notification> shown = shown();
        // Chat text is the sender name, " : ", then the message, after the thread name that text()
        // adds as title.
        assertEquals("Cedar Court Residents: Rahul Verma : Who has a ladder?", text(shown, "Cedar Court Residents"));
        // A thread whose window is not open gets an unread count of 1 from its single push.
        assertEquals(1, prefs().getInt("THREAD_ID_4104", 0));

        Intent ladder = tap(shown, "Cedar Court Residents");
        // Without an origin, the tap goes straight to the chat window, with the thread id as the
        // "threadID" extra.
        assertEquals(ChatWindowActivity.class.getName() + " 4101", ladder.getComponent().getClassName() + " " + ladder.getStringExtra("threadID"));
        Activity window = AppHost.start(ladder);
        // The window loads thread 4101's earlier messages, so the id extra reached it.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(window).contains("Water supply is off from 2 to 4 today")));

        Intent club = tap(shown, "Cedar Book Club");
        // With origin Community, the tap opens the threads list instead, and that list forwards to
        // the window.
        assertEquals(ChatThreadsActivity.class.getName(), club.getComponent().getClassName());
        // Clearing the queue leaves the forward from ChatThreadsActivity as the next started
        // intent.
        ChatFlow.clearStarted();
        Activity threads = AppHost.start(club);
        Intent forwarded = ChatFlow.nextStarted();
        // The forward carries both the id and the name of the pushed thread.
        assertEquals(ChatWindowActivity.class.getName() + " 4103 Cedar Book Club", forwarded.getComponent().getClassName()
                + " " + forwarded.getStringExtra("threadID") + " " + forwarded.getStringExtra("threadName"));
        // The list under it is the community's, not the threads shared with the sender.
        ListView list = threads.findViewById(R.id.chat_threads_list);
        // rowOf gives null until the row exists, so this waits until the community's thread list
        // has loaded.
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(list, "Cedar Gardeners") != null));
    }

    private static List<Notification> shown() {
        // Lists every notification posted through the app's NotificationManager in this test.
        return shadowOf(ChatFlow.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static SharedPreferences prefs() {
        // Same preferences file and mode the app uses, so the test reads the values the app wrote.
        return ChatFlow.app().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    private static Notification notification(List<Notification> shown, String title) {
        // String.valueOf turns a missing title into "null", so a notification without a title is
        // passed over instead of throwing.
        for (Notification n : shown)
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        // No match fails the test with the title that was sought.
        throw new AssertionError("no notification " + title);
    }

    private static String text(List<Notification> shown, String title) {
        return title + ": " + notification(shown, title).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The intent that a tap on the notification starts. */
    private static Intent tap(List<Notification> shown, String title) {
        // getSavedIntent returns the intent the PendingIntent was built from, so a tap is read
        // without sending it.
        return shadowOf(notification(shown, title).contentIntent).getSavedIntent();
    }
}
