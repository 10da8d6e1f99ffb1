package com.zalvito.buyer.visitors;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.utils.Constants;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What the app holds once Priya Nair, a resident of the seed's Green Meadows, has logged in and
 * the community home has loaded; the screens of these tests are started as its tiles start them.
 */
class Resident {
    static final String COMMUNITY = "office@greenmeadows.example";
    static final String PRIYA = "priya@greenmeadows.example";
    private static final Gson GSON = new Gson();

    static Application signIn() {
        // The app's start reads its servers' addresses; once done they hold for the process.
        if (Constants.API_BASE_URL.startsWith("https")) AppHost.launch();
        AppHost.server();
        AppHost.connectNetwork();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        ApplicationData.INSTANCE.setApplicationContext(app);
        JsonObject member = StubServer.store().where("communityMembers", "adminID", COMMUNITY).stream()
                .filter(row -> Store.text(row, "memberEmail").equals(PRIYA)).findFirst().get();
        JsonObject buyer = new JsonObject();
        buyer.addProperty("buyerEmailID", PRIYA);
        buyer.addProperty("buyerName", Store.text(member, "memberName"));
        buyer.addProperty("buyerMobileNuber", Store.text(member, "mobileNumber"));
        ApplicationData.INSTANCE.setBuyerDetails(GSON.fromJson(buyer, BuyerDetails.class));
        app.getSharedPreferences(Constants.PREF_NAME, 0).edit().putBoolean(Constants.IS_USER_LOGGED_IN, true).commit();
        ApplicationData.myCommunity = GSON.fromJson(StubServer.store().find("communities", "shopEmail", COMMUNITY), SellerDetails.class);
        ApplicationData.INSTANCE.setCommunityMember(GSON.fromJson(member, CommunityMember.class));
        return app;
    }

    /** The last activity the app started since the previous call. */
    static Intent lastStarted(Application app) {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) last = next;
        return last;
    }
}
