/*
 * Robolectric tests of the order screen, from a fresh shop or from "order again", through the
 * summary to the order stored on the stub server. Tests log in with loginAndLaunch, open
 * PlaceOrderActivity with openShop or orderAgain, and drive it by its visible texts. They then
 * read the stub server's store and images to check what was sent. Cart state lives in statics such
 * as CurrentContext.selectedItems and PlaceOrderActivity.selectedCategory, which the tests read
 * directly, and AppHost.settle runs after every test.
 */
package com.zalvito.buyer.ordering;

import static com.zalvito.buyer.ordering.OrderingHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.activities.UserProfileActivity;
import com.zalvito.buyer.views.FloatLabel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class PlaceOrderTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * An order already held in the stub store, which both order-again tests reopen; its picture is
     * keyed as "placeorders/" plus the ID plus "_1.jpg".
     */
    private static final String PAST_ORDER = "GRO_GREE_1700000000000";

    @Test
    public void anOrderWithItemsMessageAndPictureIsPlacedThroughTheSummary() throws Exception {
        loginAndLaunch();
        PlaceOrderActivity screen = openShop(SHOP).get();
        ListView list = (ListView) screen.findViewById(R.id.place_order_items_list);
        // Highest discount first: 50%, 20%, 10 rupees, none.
        assertTrue(texts(screen), texts(screen).matches("(?s).*Banana.*Alphonso Mango.*Paneer.*Toned Milk.*"));

        // Two items in different quantities.
        click(row(list, "Banana"), "Order");
        // Order gives 1 Banana and the two plus clicks raise it to 3, which the row's quantity
        // field must then show.
        row(list, "Banana").findViewById(R.id.seller_items_list_item_qty_plus).performClick();
        row(list, "Banana").findViewById(R.id.seller_items_list_item_qty_plus).performClick();
        click(row(list, "Paneer"), "Order");
        assertEquals("3", ((EditText) row(list, "Banana").findViewById(R.id.seller_items_list_item_quantity)).getText().toString());

        // The catalogue search.
        SearchView search = (SearchView) screen.findViewById(R.id.place_order_items_search_view);
        search.setQuery("mango", false);
        // Filtering ends asynchronously, so waitFor polls for 1 match, and then for all 4 items
        // once the query is cleared.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppHost.visibleTexts(list).contains("Alphonso Mango"));
        search.setQuery("", false);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 4);

        // The message, then a picture from the gallery.
        click(screen.getWindow().getDecorView(), "Next");
        ((EditText) screen.findViewById(R.id.message_fragment_edit_text)).setText("Please ring the bell.");
        click(screen.getWindow().getDecorView(), "Next");
        attachFromGallery(screen, galleryPhoto("shelf.jpg", red()));
        assertEquals(1, count(screen, R.id.place_order_fab_attach_picture));

        click(screen.getWindow().getDecorView(), "Summary");
        OrderSummaryActivity summary = startedForResult(screen, OrderSummaryActivity.class).get();
        String shown = texts(summary);
        assertTrue(shown, shown.contains("21 North Main Road, Koregaon Park, Pune"));
        assertTrue(shown, shown.contains("Banana\nQty : 3") && shown.contains("Paneer\nQty : 1"));
        assertTrue(shown, shown.contains("Please ring the bell.") && shown.contains("Attached Pictures (1)"));
        assertTrue(shown, shown.contains("Flat 4, Lotus Court,\n12 MG Road, Pune"));

        EditText code = (EditText) summary.findViewById(R.id.o_s_promo_code_edit_text);
        // An unknown code must bring "Invalid Promo Code" before a valid code is accepted; both
        // answers arrive asynchronously, so each one is polled.
        code.setText("NOPE10");
        click(summary.getWindow().getDecorView(), "Verify");
        assertTrue(AppHost.waitFor(() -> texts(summary).contains("Invalid Promo Code")));
        code.setText("FRESH50");
        click(summary.getWindow().getDecorView(), "Verify");
        assertTrue(AppHost.waitFor(() -> texts(summary).contains("Promo Code FRESH50 applied : 10% Off, up to \u20b950")));

        click(summary.getWindow().getDecorView(), "Confirm Order");
        // Confirm finishes the summary asynchronously. Handing its result back must then finish
        // the order screen with RESULT_OK.
        assertTrue(AppHost.waitFor(summary::isFinishing));
        returnResult(screen, summary);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JsonObject order = store().where("orders", "itemsDescription", "Please ring the bell.").get(0);
        String id = Store.text(order, "orderID");
        assertTrue(id.startsWith("GRO_GREE_"));
        // The stored IDs join the buyer's email and name with four dashes, but the shop's name and
        // email with three. Each item is stored as name;;quantity;;A@@.
        assertEquals(BUYER + "----Asha Rao", Store.text(order, "buyerID"));
        assertEquals("Green Basket Grocers---" + SHOP, Store.text(order, "sellerID"));
        String items = Store.text(order, "selectedItems");
        assertTrue(items, items.contains("Banana;;3;;A@@") && items.contains("Paneer;;1;;A@@"));
        assertEquals("FRESH50", Store.text(order, "promoCode"));
        assertTrue(Store.text(order, "orderDeliverAdress").contains("12 MG Road, Pune"));
        // The picture is stored as the order ID plus "_1.jpg", and its upload must hold more than
        // 1000 bytes. A notification for the order goes to "Seller----" plus the shop's email.
        assertEquals(id + "_1.jpg", Store.text(order, "itemsListImage"));
        assertTrue(AppHost.server().images.get("placeorders/" + id + "_1.jpg").data.length > 1000);
        assertEquals("Seller----" + SHOP, Store.text(store().where("notifications", "orderId", id).get(0), "receiverId"));

        // The shopping screen then opens the orders list, which reloads and shows the order.
        OrdersListActivity orders = build(OrdersListActivity.class, new Intent(screen, OrdersListActivity.class)
                .putExtra("isCommunity", false)).get();
        assertTrue(AppHost.waitFor(() -> texts(orders).contains("ID : " + id)));
        assertTrue(texts(orders).contains("Green Basket Grocers"));
    }

    @Test
    public void aSearchThatMatchesNothingEmptiesTheListAndTheGridStillHoldsEveryItem() {
        loginAndLaunch();
        PlaceOrderActivity screen = openShop(SHOP).get();
        ListView list = (ListView) screen.findViewById(R.id.place_order_items_list);
        SearchView search = (SearchView) screen.findViewById(R.id.place_order_items_search_view);
        // A query with 1 match, then one with none, shows that the list can fall to 0.
        search.setQuery("mango", false);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        search.setQuery("chocolate", false);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0));

        // The grid view, then the search cleared: every item of the shop is back.
        screen.findViewById(R.id.p_o_items_view_change).performClick();
        search.setQuery("", false);
        GridView grid = (GridView) screen.findViewById(R.id.place_order_items_grid);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 4));
    }

    @Test
    public void theOrderGoesToTheAlternateAddressChosenOnTheProfile() {
        // This buyer has a saved delivery address of their own, which the summary shows before any
        // change.
        loginAndLaunch("farah.orders@example.com");
        PlaceOrderActivity screen = openShop(SHOP).get();
        click(row((ListView) screen.findViewById(R.id.place_order_items_list), "Toned Milk"), "Order");
        click(screen.getWindow().getDecorView(), "View Cart");
        OrderSummaryActivity summary = startedForResult(screen, OrderSummaryActivity.class).get();
        assertTrue(texts(summary).contains("Flat 6, Riverview,\n14 Boat Club Road, Pune"));

        // The profile adds an alternate address, switches it on and returns it. The summary then
        // shows its apartment, address, contact number and pin code in that order.
        click(summary.getWindow().getDecorView(), "Change Address");
        UserProfileActivity profile = startedForResult(summary, UserProfileActivity.class).get();
        click(profile.getWindow().getDecorView(), "+ Add Alternate Address");
        ((FloatLabel) profile.findViewById(R.id.new_delivery_comm_apt)).setText("Office 3, Tech Park");
        ((FloatLabel) profile.findViewById(R.id.new_delivery_address)).setText("8 Airport Road, Pune");
        ((FloatLabel) profile.findViewById(R.id.new_delivery_pin_code)).setText("411006");
        ((FloatLabel) profile.findViewById(R.id.new_delivery_contact_number)).setText("9000000082");
        click(profile.getWindow().getDecorView(), "Save Alternate Address");
        assertTrue(AppHost.waitFor(() -> texts(profile).contains("8 Airport Road, Pune")));
        ((CompoundButton) profile.findViewById(R.id.alternate_address_display_switch)).setChecked(true);
        click(profile.getWindow().getDecorView(), "Deliver to this address");
        returnResult(summary, profile);
        assertTrue(texts(summary).contains("Office 3, Tech Park,\n8 Airport Road, Pune,\n9000000082,\n411006"));

        click(summary.getWindow().getDecorView(), "Confirm Order");
        assertTrue(AppHost.waitFor(summary::isFinishing));
        // The stored order, found by this buyer's ID, goes to the new address and holds only Toned
        // Milk at quantity 1.
        JsonObject order = store().where("orders", "buyerID", "farah.orders@example.com----Farah Khan").get(0);
        assertTrue(Store.text(order, "orderDeliverAdress").contains("8 Airport Road, Pune"));
        assertEquals("Toned Milk;;1;;A@@", Store.text(order, "selectedItems"));
    }

    @Test
    public void anEmptyOrderGetsTheCodesMessage() {
        loginAndLaunch();
        PlaceOrderActivity screen = openShop(SHOP).get();
        // With nothing ordered, View Cart must show "Order is empty" and must not start the
        // summary; the test also passes if no activity was started at all.
        click(screen.getWindow().getDecorView(), "View Cart");
        assertTrue(AppHost.waitFor(() -> texts(screen).contains("Order is empty")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertFalse(next != null && next.getComponent().getClassName().equals(OrderSummaryActivity.class.getName()));
    }

    @Test
    public void turningTheScreenKeepsTheCartAndTheItemsList() {
        loginAndLaunch();
        ActivityController<PlaceOrderActivity> controller = openShop(SHOP);
        click(row((ListView) controller.get().findViewById(R.id.place_order_items_list), "Paneer"), "Order");

        // recreate destroys and rebuilds the activity as a screen turn does. The new instance must
        // reload 4 items, keep 1 in the badge and still carry Paneer to the summary.
        controller.recreate();
        AppHost.idle();
        PlaceOrderActivity screen = controller.get();
        assertTrue(AppHost.waitFor(() -> ((ListView) screen.findViewById(R.id.place_order_items_list)).getCount() == 4));
        assertEquals(1, count(screen, R.id.place_order_fab_items_list));
        click(screen.getWindow().getDecorView(), "View Cart");
        assertTrue(texts(startedForResult(screen, OrderSummaryActivity.class).get()).contains("Paneer\nQty : 1"));
    }

    @Test
    public void theItemsShowWhenTheBuyerComesBackAfterLeavingWhileTheyLoad() {
        loginAndLaunch();
        ApplicationData.current_seller = seller(SHOP);
        OrdersListActivity.isRepeatingOrder = false;
        ActivityController<PlaceOrderActivity> controller;
        // The server answers only after the buyer has left the app.
        synchronized (store()) {
            controller = Robolectric.buildActivity(PlaceOrderActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)).setup();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        AppHost.settle();
        controller.restart().resume();
        PlaceOrderActivity screen = controller.get();
        assertEquals(4, ((ListView) screen.findViewById(R.id.place_order_items_list)).getCount());
    }

    @Test
    public void orderAgainRefillsTheCartWhichLaterCategoryChangesKeep() throws Exception {
        loginAndLaunch();
        // The past order's picture is put on the stub server first, so each order-again run finds
        // 1 picture to attach.
        keepPastOrderPicture();
        // Opening the same past order twice, with the screen destroyed in between, must refill the
        // cart to the same state rather than add to it: 2 items, Banana at 3, the same message and
        // 1 picture.
        for (int time = 1; time <= 2; time++) {
            ActivityController<PlaceOrderActivity> controller = orderAgain(PAST_ORDER);
            PlaceOrderActivity screen = controller.get();
            assertTrue(AppHost.waitFor(() -> count(screen, R.id.place_order_fab_attach_picture) == 1));
            assertEquals(2, count(screen, R.id.place_order_fab_items_list));
            assertEquals("Please ring the bell twice.", CurrentContext.manual_desc);
            assertEquals(3, CurrentContext.selectedItems.get("Banana").getSelectedItemQuantity());
            controller.pause().stop().destroy();
        }

        PlaceOrderActivity screen = orderAgain(PAST_ORDER).get();
        ListView list = (ListView) screen.findViewById(R.id.place_order_items_list);
        // Plus raises Banana from 3 to 4. Category 1, "Dairy", hides Banana, and going back to
        // category 0 lists all 4 items with the quantity of 4 kept.
        row(list, "Banana").findViewById(R.id.seller_items_list_item_qty_plus).performClick();
        Spinner categories = (Spinner) screen.findViewById(R.id.place_order_category_spinner);
        categories.setSelection(1);
        AppHost.idle();
        assertEquals("Dairy", PlaceOrderActivity.selectedCategory);
        assertFalse(AppHost.visibleTexts(list).contains("Banana"));
        categories.setSelection(0);
        AppHost.idle();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, CurrentContext.selectedItems.get("Banana").getSelectedItemQuantity());
    }

    @Test
    public void orderAgainOpensWhenThePastPictureIsGone() {
        loginAndLaunch();
        // With the past picture deleted, the order screen must still open. The test waits out 1.5
        // seconds of wall time so the failed download has had its chance, then checks that the
        // items are kept while the picture badge stays at 0.
        AppHost.server().images.remove("placeorders/" + PAST_ORDER + "_1.jpg");
        PlaceOrderActivity screen = orderAgain(PAST_ORDER).get();
        long downloaded = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > downloaded);
        assertEquals(2, count(screen, R.id.place_order_fab_items_list));
        assertEquals(0, count(screen, R.id.place_order_fab_attach_picture));
    }

    /** The past order's picture, uploaded as the order's confirm did. */
    private static void keepPastOrderPicture() throws Exception {
        // The multipart form names the stored file in the "fileName" field and sends a 1200 by 800
        // red JPEG as "uploadFile". The response is only closed, never read.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileName", PAST_ORDER + "_1.jpg")
                .addFormDataPart("uploadFile", "past.jpg", RequestBody.create(MediaType.parse("image/jpeg"),
                        galleryPhoto("past.jpg", red())))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url("http://marketplace.example/admin/orderImageUpload.php")
                .post(body).build()).execute().close();
    }
}
