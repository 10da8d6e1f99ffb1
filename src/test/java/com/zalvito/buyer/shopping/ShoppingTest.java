package com.zalvito.buyer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.activities.ServicesViewActivity;
import com.zalvito.buyer.activities.ShoppingActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Shopper.freshProcess();
    }

    @Test
    public void theShoppingScreenShowsTheCategoriesAndAdsNearThePickedPlace() {
        ShoppingActivity shopping = Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park");
        TextView place = shopping.findViewById(R.id.home_page_selected_location_txt);
        AppHost.waitFor(() -> !place.getText().toString().startsWith("Retrieving"));
        assertEquals("Koregaon Park, Pune, Maharashtra 411001, India", place.getText().toString());

        // Categories with shops near Koregaon Park, in the server's order, then the toggle tile.
        assertEquals("Grocery\nMedicines\nBakery\nServices\nShow Less\n", Shopper.tileTitles(shopping));
        // The ads of the shops near by: Lane 7, Sweet Crumbs (three pictures), Spark; not the
        // community's nor the Baner shop's.
        LinearLayout ads = shopping.findViewById(R.id.ad_layout);
        AppHost.waitFor(() -> ads.getChildCount() == 3);
        assertEquals(3, ads.getChildCount());

        OrdersListActivity.isRepeatingOrder = true;
        tagged(ads, "lane7@shops.example").performClick();
        Intent order = Shopper.nextStarted();
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Lane 7 Supermarket", ApplicationData.current_seller.getShopName());
        assertFalse(OrdersListActivity.isRepeatingOrder);

        tagged(ads, "Services").performClick();
        assertEquals(ServicesViewActivity.class.getName(), Shopper.nextStarted().getComponent().getClassName());

        // Back leaves the screen; Glide's requests on the tagged ads end with it.
        AppHost.back(shopping);
        assertTrue(shopping.isDestroyed());
    }

    @Test
    public void aPreferredShopThatIsNotLoadedHereLetsTheBuyerPickAnother() {
        // Saved on another day for a shop that no longer sells here.
        Shopper.app().getSharedPreferences("ZalvitoBuyer", 0).edit()
                .putString("Grocery_PrefShop", "closedforgood@shops.example").commit();
        ShoppingActivity shopping = Shopper.shoppingAt(Shopper.KOREGAON_PARK, "Koregaon Park");

        Shopper.tapCategory(shopping, "Grocery");

        Intent next = Shopper.nextStarted();
        assertTrue(next != null && next.getComponent().getClassName().endsWith(".MyShopsListActivity"));
    }

    /** The picture of an ad whose tag (shop mail or the services mark) is this. */
    static ImageView tagged(View view, String tag) {
        if (view instanceof ImageView && tag.equals(view.getTag())) return (ImageView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        return null;
    }
}
