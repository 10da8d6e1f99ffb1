package com.zalvito.buyer.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.datamodels.BuyerDetails;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Steps that the community tests share: a logged-in start, taps and started screens. */
class CommunityFlow {

    /** Starts the app as the given buyer, logged in as a login leaves it, and taps "My Community". */
    static Activity openCommunityAs(String mail) {
        AppHost.server();
        ApplicationData.myCommunity = null;
        ApplicationData.INSTANCE.setApplicationContext(RuntimeEnvironment.getApplication());
        ApplicationData.INSTANCE.clearUserData();
        JsonObject buyer = StubServer.store().find("buyers", "buyerEmailID", mail);
        new BuyerDetailsController(RuntimeEnvironment.getApplication()).saveCredentials(mail, buyer.get("password").getAsString());
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson(buyer, BuyerDetails.class));
        Activity home = AppHost.launch();
        return tapCommunityCard(home);
    }

    static Activity tapCommunityCard(Activity home) {
        home.findViewById(R.id.home_card_community).performClick();
        return AppHost.follow(home);
    }

    /** The next activity started, skipping those without a component (settings screens). */
    static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            return false;
        });
        if (found[0] == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return found[0];
    }

    /** Hands a finished screen's result back to the screen that started it for result. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle();
    }

    /** Taps the row (of a list or grid) that shows the text. */
    static void tapRow(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /** The row (of a list) that shows the text. */
    static View row(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps a button of the dialog shown last. */
    static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        AppHost.idle();
    }

    static String texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }
}
