package com.zalvito.buyer.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.gcm.FCMPushReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import stubserver.StubServer;

/** What the chat tests share: Anita of Cedar Court signed in, taps, screens and pushes. */
final class ChatFlow {
    static final String ANITA = "anita.cedar@example.com";
    static final String CEDAR = "cedar.court@community.example";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Anita starts the app, signed in as a login leaves her; returns the home page. */
    static Activity launch() {
        return launchAt(null);
    }

    /** The same, with the place she last picked (latitude, longitude) when one is given. */
    static Activity launchAt(double[] place) {
        AppHost.server();
        ApplicationData.myCommunity = null;
        ApplicationData.INSTANCE.setApplicationContext(app());
        ApplicationData.INSTANCE.clearUserData();
        JsonObject buyer = StubServer.store().find("buyers", "buyerEmailID", ANITA);
        new BuyerDetailsController(app()).saveCredentials(ANITA, buyer.get("password").getAsString());
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson(buyer, BuyerDetails.class));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (place != null) new LoginController(app()).saveLastKnownLocation(place[0], place[1], "Koregaon Park");
        return AppHost.launch();
    }

    /** From the home page to the community home. */
    static Activity openCommunity(Activity home) {
        home.findViewById(R.id.home_card_community).performClick();
        return AppHost.follow(home);
    }

    /** Taps a tile of the community home and builds the screen it starts. */
    static Activity tapTile(Activity community, String label) {
        clearStarted();
        tapRow(community.findViewById(R.id.community_home_options_grid), label);
        return AppHost.start(nextStarted());
    }

    /** From the home page through the community home's "Chat" tile, once its threads have come. */
    static Activity openThreads(Activity home) {
        Activity threads = tapTile(openCommunity(home), "Chat");
        ListView list = threads.findViewById(R.id.chat_threads_list);
        assertTrue(AppHost.waitFor(() -> rowOf(list, "Cedar Court Residents") != null));
        return threads;
    }

    /** Taps the row (of a list or grid) that shows the text. */
    static void tapRow(View root, String text) {
        View view = root instanceof AdapterView ? rowOf((AdapterView<?>) root, text) : find(root, text);
        if (view == null) throw new AssertionError("no row " + text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        if (!view.performClick()) list.performItemClick(view, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** The shown row of the list that holds the text, scrolled to when off the screen, or null. */
    static View rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                list.setSelection(i);
                AppHost.idle();
                for (int j = 0; j < list.getChildCount(); j++)
                    if (find(list.getChildAt(j), text) != null) return list.getChildAt(j);
            }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static String texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    static void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
    }

    /** The next activity started with a component (after settings screens and the like). */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            while ((next[0] = shadowOf(app()).getNextStartedActivity()) != null)
                if (next[0].getComponent() != null) return true;
            return false;
        });
        if (next[0] == null) throw new AssertionError("no screen was started");
        return next[0];
    }

    /** A group of Cedar Court (made by the test) that the user has joined. */
    static void group(int id, String name, String mail, String isAdmin) {
        Gson gson = new Gson();
        StubServer.store().table("chatThreads").add(gson.fromJson(String.format("{threadID: %d, adminID: '%s', threadName: '%s',"
                + " visibility: SubGroups, sendMessages: All, createdBy: '%2$s'}", id, CEDAR, name), JsonObject.class));
        StubServer.store().table("chatParticipants").add(gson.fromJson(String.format("{participantID: '%d-9', threadID: '%1$d',"
                + " userID: '%s', isAdmin: '%s', participantStatus: Approved}", id, mail, isAdmin), JsonObject.class));
    }

    /** A chat message pushed to the app from a sender, with any more payload keys. */
    static void chatPush(String threadId, String threadName, String from, String fromName, String message, String... more) {
        push(Stream.concat(Stream.of("type", "chatMessage", "threadID", threadId, "threadName", threadName, "userID", from,
                "userName", fromName, "message", message), Stream.of(more)).toArray(String[]::new));
    }

    /** A data message delivered to the app's messaging service, as the Firebase library does. */
    static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(FCMPushReceiver.class).onMessageReceived(new RemoteMessage.Builder(ANITA).setData(data).build());
        AppHost.idle();
    }
}
