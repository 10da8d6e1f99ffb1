/*
 * Checks that when only a point was saved, with no name, the drawer header is filled in after
 * launch with the name of the seeded place nearest that point. The test waits for the header to
 * leave its Updating text before comparing.
 */
package com.zalvito.buyer.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.controller.LoginController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceNameTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void theDrawerHeaderNamesTheSeededPlaceNearestTheLastSearchedPoint() {
        // A point in Baner whose name was never kept: the device's geocoder knows nothing here, so
        // the name comes from the web geocoder.
        new LoginController(RuntimeEnvironment.getApplication()).saveLastKnownLocation(18.5581, 73.7875, null);

        Activity home = AppHost.launch();
        assertTrue(home instanceof HomePage);
        TextView header = HomePage.navigationView.getHeaderView(0).findViewById(R.id.nav_header_location_txt);
        // The wait's own result is not asserted, so a lookup that never ends shows up as the
        // mismatch below.
        AppHost.waitFor(() -> !header.getText().toString().startsWith("Updating"));

        assertEquals("Baner, Pune, Maharashtra 411045, India", header.getText().toString());
    }
}
