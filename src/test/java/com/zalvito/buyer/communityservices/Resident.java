package com.zalvito.buyer.communityservices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.utils.Constants;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The state the app holds once a resident of the seed's community "Palm Meadows" has reached the
 * community home (signed in, community verified, member details loaded), and small view look-ups
 * for the tests of this package.
 */
class Resident {
    static final String COMMUNITY = "palm.meadows@community.example";

    static void signIn(String mail) {
        // The app's start reads the remote config (the server's base URLs) once per process.
        if (!Constants.API_BASE_URL.startsWith("http:")) AppHost.launch();
        AppHost.server();
        AppHost.connectNetwork();
        Context context = RuntimeEnvironment.getApplication();
        ApplicationData.INSTANCE.setApplicationContext(context);
        context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.DetailsKeys.BUYER_MAIL_ID, mail)
                .putBoolean(Constants.IS_USER_LOGGED_IN, true).commit();
        // As the community home has them: the community and the member, from the server's rows.
        Gson gson = new Gson();
        ApplicationData.myCommunity = gson.fromJson(StubServer.store().find("communities", "shopEmail", COMMUNITY), SellerDetails.class);
        ApplicationData.INSTANCE.setCommunityMember(gson.fromJson(StubServer.store().find("communityMembers", "memberEmail", mail),
                CommunityMember.class));
        ApplicationData.INSTANCE.getCommunityPolls().clear();
        ApplicationData.INSTANCE.getCommunityElections().clear();
        ApplicationData.INSTANCE.getCommunityBillHeads().clear();
    }

    /** The shown TextView whose text is exactly this, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The row of a list (or any view) that shows this text: the text's ancestor directly under the list. */
    static View row(View root, String text) {
        View view = text(root, text);
        while (view != null && !(view.getParent() instanceof android.widget.AbsListView))
            view = (View) view.getParent();
        return view;
    }
}
