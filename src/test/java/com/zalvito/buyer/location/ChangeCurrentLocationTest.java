/*
 * Follows a logged-in buyer setting the last searched place as home from the drawer: the location
 * chooser shows the saved place, and tapping its button changes the buyer's row on the stub
 * server, the saved home latitude and the drawer header's place name. It borrows the
 * screen-driving helpers of SearchDeliveryLocationTest and offers loggedInAs to that class's
 * home-card test.
 */
package com.zalvito.buyer.location;

import static com.zalvito.buyer.location.SearchDeliveryLocationTest.nextStarted;
import static com.zalvito.buyer.location.SearchDeliveryLocationTest.open;
import static com.zalvito.buyer.location.SearchDeliveryLocationTest.returnResult;
import static com.zalvito.buyer.location.SearchDeliveryLocationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChangeCurrentLocation;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.BuyerDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ChangeCurrentLocationTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void theLastSearchedPlaceSetAsHomeFromTheDrawerIsSavedAndNamedInTheHeader() {
        loggedInAs("ravi@example.com");
        // The point and full name the last search left; the chooser shows this name as the current
        // location.
        new LoginController(RuntimeEnvironment.getApplication())
                .saveLastKnownLocation(18.5362, 73.8940, "Koregaon Park, Pune, Maharashtra 411001, India");
        HomePage home = (HomePage) AppHost.launch();

        // navigationView is static on HomePage; performing its location item starts the chooser
        // for a result.
        HomePage.navigationView.getMenu().performIdentifierAction(R.id.nav_location, 0);
        Intent chooserIntent = nextStarted();
        ChangeCurrentLocation chooser = open(ChangeCurrentLocation.class, chooserIntent);
        String shown = AppHost.visibleTexts(chooser.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Edit Home Location\n") && shown.contains(
                "Current Location\nKoregaon Park, Pune, Maharashtra 411001, India\nSet This As Home Location\n"));
        tap(chooser.findViewById(R.id.cc_location_current_loc_btn));
        // The chooser's result is passed back to the home page, which acts on it and updates the
        // server and the header.
        returnResult(home, chooserIntent, chooser);

        JsonObject ravi = AppHost.server().store.find("buyers", "buyerEmailID", "ravi@example.com");
        TextView header = HomePage.navigationView.getHeaderView(0).findViewById(R.id.nav_header_location_txt);
        // Polls the row object found above until it holds the new latitude and the header has left
        // its Updating text.
        AppHost.waitFor(() -> Store.text(ravi, "latitude").equals("18.5362") && !header.getText().toString().startsWith("Updating"));
        assertEquals(73.8940, ravi.get("longitude").getAsDouble(), 1e-9);
        assertEquals("18.5362", new LoginController(home).getHomeLatitude());
        assertEquals("Koregaon Park, Pune, Maharashtra 411001, India", header.getText().toString());
    }

    /** The state a login leaves: the buyer's details and credentials in the preferences. */
    static void loggedInAs(String mail) {
        Context app = RuntimeEnvironment.getApplication();
        JsonObject row = AppHost.server().store.find("buyers", "buyerEmailID", mail);
        ApplicationData.INSTANCE.setApplicationContext(app);
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson(row, BuyerDetails.class));
        new BuyerDetailsController(app).saveCredentials(mail, Store.text(row, "buyerMobileNuber"));
    }
}
