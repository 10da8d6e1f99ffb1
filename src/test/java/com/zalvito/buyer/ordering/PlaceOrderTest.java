package com.zalvito.buyer.ordering;

import static com.zalvito.buyer.ordering.OrderingHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.fragments.ItemsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class PlaceOrderTest {

    /** What the shopping screens do when a shop is picked. */
    private PlaceOrderActivity openShop(String email) {
        ApplicationData.current_seller = seller(email);
        OrdersListActivity.isRepeatingOrder = false;
        PlaceOrderActivity screen = build(PlaceOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)).get();
        AppHost.waitFor(() -> ItemsListFragment.getItemsListAdapter() != null
                && screen.findViewById(R.id.place_order_items_list) != null);
        return screen;
    }

    @Test
    public void anOrderWithItemsMessageAndPictureIsPlacedThroughTheSummary() throws Exception {
        loginAndLaunch();
        PlaceOrderActivity screen = openShop(SHOP);
        ListView list = (ListView) screen.findViewById(R.id.place_order_items_list);
        assertEquals(4, list.getAdapter().getCount());

        // Two items in different quantities.
        click(row(list, "Banana"), "Order");
        row(list, "Banana").findViewById(R.id.seller_items_list_item_qty_plus).performClick();
        row(list, "Banana").findViewById(R.id.seller_items_list_item_qty_plus).performClick();
        click(row(list, "Paneer"), "Order");
        AppHost.idle();
        assertEquals("3", ((EditText) row(list, "Banana").findViewById(R.id.seller_items_list_item_quantity)).getText().toString());

        // The catalogue search.
        SearchView search = (SearchView) screen.findViewById(R.id.place_order_items_search_view);
        search.setQuery("mango", false);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppHost.visibleTexts(list).contains("Alphonso Mango"));
        search.setQuery("", false);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 4);

        // The message step.
        click(screen.getWindow().getDecorView(), "Next");
        ((EditText) screen.findViewById(R.id.message_fragment_edit_text)).setText("Please ring the bell.");

        // The pictures step: the add tile opens the picker, which returns a gallery photo.
        click(screen.getWindow().getDecorView(), "Next");
        GridView grid = (GridView) screen.findViewById(R.id.images_fragment_grid);
        grid.getChildAt(0).findViewById(R.id.attached_image_view).performClick();
        AttachItemsListImage picker = startedForResult(screen, AttachItemsListImage.class).get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, pickedFromGallery(galleryPhoto("shelf.jpg", red())));
        picker.findViewById(R.id.attachRemoveImage).performClick();
        returnResult(screen, picker);
        assertEquals(1, ((com.andremion.counterfab.CounterFab) screen.findViewById(R.id.place_order_fab_attach_picture)).getCount());

        // The summary.
        click(screen.getWindow().getDecorView(), "Summary");
        OrderSummaryActivity summary = startedForResult(screen, OrderSummaryActivity.class).get();
        String shown = texts(summary);
        assertTrue(shown, shown.contains("5 Market Lane, Shivaji Nagar, Pune"));
        assertTrue(shown, shown.contains("Banana\nQty : 3") && shown.contains("Paneer\nQty : 1"));
        assertTrue(shown, shown.contains("Please ring the bell.") && shown.contains("Attached Pictures (1)"));
        assertTrue(shown, shown.contains("Flat 4, Lotus Court,\n12 MG Road, Pune"));

        EditText code = (EditText) summary.findViewById(R.id.o_s_promo_code_edit_text);
        code.setText("NOPE10");
        click(summary.getWindow().getDecorView(), "Verify");
        AppHost.waitFor(() -> texts(summary).contains("Invalid Promo Code"));
        code.setText("FRESH50");
        click(summary.getWindow().getDecorView(), "Verify");
        assertTrue(AppHost.waitFor(() -> texts(summary).contains("Promo Code FRESH50 applied : 10% Off, up to \u20b950")));

        click(summary.getWindow().getDecorView(), "Confirm Order");
        assertTrue(AppHost.waitFor(summary::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        returnResult(screen, summary);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JsonObject order = null;
        for (JsonObject row : store().where("orders", "buyerID", BUYER + "----Asha Rao"))
            if (Store_text(row, "itemsDescription").equals("Please ring the bell.")) order = row;
        assertTrue(Store_text(order, "orderID").startsWith("GRO_GREE_"));
        String items = Store_text(order, "selectedItems");
        assertTrue(items, items.contains("Banana;;3;;A@@") && items.contains("Paneer;;1;;A@@"));
        assertEquals("Green Basket---" + SHOP, Store_text(order, "sellerID"));
        assertEquals("FRESH50", Store_text(order, "promoCode"));
        assertTrue(Store_text(order, "orderDeliverAdress").contains("12 MG Road, Pune"));
        String picture = Store_text(order, "itemsListImage");
        assertEquals(Store_text(order, "orderID") + "_1.jpg", picture);
        assertTrue(AppHost.server().images.get("placeorders/" + picture).data.length > 1000);
        assertEquals(1, store().where("notifications", "orderId", Store_text(order, "orderID")).size());
    }

    private static String Store_text(JsonObject row, String field) {
        return stubserver.Store.text(row, field);
    }
}
