package com.zalvito.buyer.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ShoppingActivity;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.datamodels.SellerDetails;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the shopping tests share: the buyer's state before the app starts, and a few taps. */
final class Shopper {
    static final double[] KOREGAON_PARK = {18.5362, 73.8940};
    static final double[] BANER = {18.5581, 73.7875};
    static final double[] LONAVALA = {18.7546, 73.4062};

    private Shopper() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app keeps its caches in statics: empty them as a newly started process has them. */
    static void freshProcess() {
        AppHost.server();
        ApplicationData.INSTANCE.setApplicationContext(app());
        ApplicationData.INSTANCE.clearUserData();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
    }

    /** Asha is signed in, as LoginActivity leaves a buyer: credentials, then her server record. */
    static void signIn() {
        new BuyerDetailsController(app()).saveCredentials("asha@example.com", "9000000001");
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson(
                StubServer.store().find("buyers", "buyerEmailID", "asha@example.com"), BuyerDetails.class));
    }

    /** The last place the buyer picked, as the location search saves it. */
    static void lastPlace(double[] point, String name) {
        new LoginController(app()).saveLastKnownLocation(point[0], point[1], name);
    }

    /** A shop as the server sends it. */
    static SellerDetails shop(String mail) {
        return new Gson().fromJson(StubServer.store().find("shops", "shopEmail", mail), SellerDetails.class);
    }

    /** Starts the app, taps a card of its home page and follows to the screen that opens. */
    static Activity openFromHome(int cardId) {
        Activity home = AppHost.launch();
        home.findViewById(cardId).performClick();
        return AppHost.follow(home);
    }

    /** The shopping screen once its ads and categories have come. */
    static ShoppingActivity shoppingAt(double[] point, String name) {
        lastPlace(point, name);
        ShoppingActivity shopping = (ShoppingActivity) openFromHome(R.id.home_card_shopping);
        GridView grid = shopping.findViewById(R.id.shopping_categories_grid);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return shopping;
    }

    /** Taps the category tile with this title. */
    static void tapCategory(ShoppingActivity shopping, String title) {
        GridView grid = shopping.findViewById(R.id.shopping_categories_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile.findViewById(R.id.category_grid_item_title)).getText().toString().equals(title)) {
                tile.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    static String tileTitles(ShoppingActivity shopping) {
        GridView grid = shopping.findViewById(R.id.shopping_categories_grid);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            titles.append(((TextView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(R.id.category_grid_item_title)).getText()).append('\n');
        return titles.toString();
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The call logs the server holds for this shop. */
    static int callLogsOf(String shopMail) {
        return StubServer.store().where("callLogs", "sellerEmail", shopMail).size();
    }
}
