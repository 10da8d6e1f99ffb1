/*
 * Exercises the buyer's orders list against the server's seeded data: row texts and statuses, a
 * cancel that succeeds and one the server refuses, the date filter, a seller review, ordering
 * again through the place-order and summary screens, and the community service-request form of the
 * same list. Most tests open the list from the home card with Buyer.openOrders and find rows with
 * Buyer.row. They then check both the screen and the records held in store. Some tests edit the
 * store or hold its monitor to steer when the server's answers arrive; the store comes from the
 * server that each setup starts.
 */
package com.zalvito.buyer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.datamodels.BuyerDetails;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The buyer's orders and service requests, cancel, review and order again. */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    private Store store;

    @Before
    public void setUp() {
        store = AppHost.server().store;
        Buyer.logIn();
    }

    @Test
    public void anOrderPlacedEarlierShowsWithItsStatus() {
        OrdersListActivity list = Buyer.openOrders();

        // Buyer.row scrolls the order into view first, so only that row's texts are read; each
        // expected text must be followed by a line break.
        String row = AppHost.visibleTexts(Buyer.row(list, "ZO-9102"));
        assertTrue(row, row.contains("Fresh Mart\n"));
        assertTrue(row, row.contains("01/03/2024 06:40 PM\n"));
        assertTrue(row, row.contains("ID : ZO-9102\n"));
        assertTrue(row, row.contains("Delivered\n"));
        // A second seeded order, checked for a different status label.
        assertTrue(AppHost.visibleTexts(Buyer.row(list, "ZO-9103")).contains("Out For Delivery\n"));
    }

    @Test
    public void theOrdersShowAfterTheBuyerClosesTheLoadingDialogWithBack() {
        Activity home = AppHost.launch();
        OrdersListActivity list;
        // The server is slow to answer; the buyer closes the loading dialog with back meanwhile.
        synchronized (store) {
            // Inside the block the test holds the store's monitor, so any server code that locks
            // the same store cannot answer until the block ends; the tap, the new screen and back
            // on its dialog all happen before that.
            Buyer.tap(home.findViewById(R.id.home_card_orders_list));
            list = (OrdersListActivity) AppHost.follow(home);
            ShadowDialog.getLatestDialog().onBackPressed();
        }
        // Settling after the monitor is released lets the delayed answer reach the list, which
        // must still fill although its dialog was dismissed.
        AppHost.settle();

        assertTrue(AppHost.visibleTexts(Buyer.row(list, "ZO-9102")).contains("ID : ZO-9102\n"));
    }

    @Test
    public void cancellingAnOpenOrderShowsItCancelledAndTellsTheSeller() {
        OrdersListActivity list = Buyer.openOrders();

        // ZO-9101 is an open order, so its row offers a cancel button.
        Buyer.tap(Buyer.row(list, "ZO-9101").findViewById(R.id.ol_cancel_order_btn));

        // The checks below run only after the seller's notification is in the store.
        assertTrue(AppHost.waitFor(() -> store.find("notifications", "orderId", "ZO-9101") != null));
        // The row shows the display label, while the stored order keeps the constant CANCELLED.
        assertEquals("Cancelled", ((Button) Buyer.row(list, "ZO-9101").findViewById(R.id.placed_order_status)).getText().toString());
        assertEquals("CANCELLED", Store.text(store.find("orders", "orderID", "ZO-9101"), "orderStatus"));
        JsonObject notice = store.find("notifications", "orderId", "ZO-9101");
        // The receiver id is the seller prefix, four dashes and the shop's mail.
        assertEquals("Seller----freshmart@shops.example", Store.text(notice, "receiverId"));
        assertEquals("Order Cancelled", Store.text(notice, "title"));
        assertEquals("Meera Iyer has cancelled request", Store.text(notice, "alert"));
    }

    @Test
    public void aCancelThatTheShopGotAheadOfLeavesTheOrderAsItWas() {
        // The inserted order is in ACCEPT_TO_DELIVER, shown as Yet To Accept, and it goes in
        // before the list opens so that the list loads it; sellerID joins shop name and mail with
        // three dashes, buyerID joins mail and name with four.
        store.insert("orders", new Gson().fromJson("{orderID: 'ZO-9132', sellerID: 'Fresh Mart---freshmart@shops.example',"
                + " buyerID: '" + Buyer.MAIL + "----Meera Iyer', selectedItems: 'Milk;;1;;A@@', itemsDescription: '', itemsListImage: '',"
                + " orderStatus: 'ACCEPT_TO_DELIVER', orderAmount: '0', amountPaid: '0', returnedItemsAmount: '0',"
                + " createdAt: '2024-03-04 11:00:00', updatedAt: '2024-03-04 11:00:00'}", JsonObject.class));
        OrdersListActivity list = Buyer.openOrders();
        // Meanwhile the shop takes the order up, so the server refuses the cancel.
        synchronized (store) {
            // The status changes only in the store, under its monitor and after the list has
            // loaded, so the screen still holds the old status when the cancel is sent.
            store.find("orders", "orderID", "ZO-9132").addProperty("orderStatus", "ACCEPTED");
        }

        Buyer.tap(Buyer.row(list, "ZO-9132").findViewById(R.id.ol_cancel_order_btn));

        // The refusal shows only as a toast, so the test waits for its text.
        assertTrue(AppHost.waitFor(() -> "Not able to update Order,Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the row keeps its earlier label and its cancel button stays enabled
        // for another try.
        assertEquals("Yet To Accept", ((Button) Buyer.row(list, "ZO-9132").findViewById(R.id.placed_order_status)).getText().toString());
        assertTrue(Buyer.row(list, "ZO-9132").findViewById(R.id.ol_cancel_order_btn).isEnabled());
    }

    @Test
    public void aDateFilterLeavesEveryOrderToTheListOpenedAgain() {
        Activity home = AppHost.launch();
        Buyer.tap(home.findViewById(R.id.home_card_orders_list));
        OrdersListActivity list = (OrdersListActivity) AppHost.follow(home);
        // The unfiltered count, compared with the list opened again at the end.
        int all = ((ListView) list.findViewById(R.id.placed_orders_list)).getAdapter().getCount();

        shadowOf(list).clickMenuItem(R.id.orders_list_menu_filter);
        AppHost.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the middle argument picks the third month; two
        // orders fall on the chosen day.
        date.updateDate(2024, 2, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(2, ((ListView) list.findViewById(R.id.placed_orders_list)).getAdapter().getCount());

        // Back closes the filtered list; a new list from the same card must show every order
        // again, so the filter does not carry over.
        AppHost.back(list);
        Buyer.tap(home.findViewById(R.id.home_card_orders_list));
        OrdersListActivity reopened = (OrdersListActivity) AppHost.follow(home);
        assertEquals(all, ((ListView) reopened.findViewById(R.id.placed_orders_list)).getAdapter().getCount());
    }

    @Test
    public void reviewingADeliveredOrderKeepsTheRatingOnTheServer() {
        OrdersListActivity list = Buyer.openOrders();

        Buyer.tap(Buyer.row(list, "ZO-9102").findViewById(R.id.ol_seller_review_btn));
        // The review dialog is the latest dialog, opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.seller_review_rating_bar)).setRating(4);
        ((TextView) dialog.findViewById(R.id.seller_review_comments)).setText("Fresh milk, came on time");
        Buyer.tap(dialog.findViewById(R.id.seller_review_submit_btn));

        assertTrue(AppHost.waitFor(() -> store.find("sellerReviews", "referenceID", "ZO-9102") != null));
        JsonObject review = store.find("sellerReviews", "referenceID", "ZO-9102");
        // setRating(4) takes a float, so the stored rating reads 4.0.
        assertEquals("4.0", Store.text(review, "rating"));
        assertEquals("Fresh milk, came on time", Store.text(review, "comments"));
        assertEquals("freshmart@shops.example", Store.text(review, "sellerEmail"));
        assertEquals(Buyer.MAIL, Store.text(review, "buyerEmail"));
    }

    @Test
    public void orderAgainPlacesThePastOrderWithItsShopAndTheListShowsTheNewOne() {
        // A past order of a shop with a catalogue (the test's own row).
        store.insert("orders", new Gson().fromJson("{orderID: 'ZO-9131', sellerID: 'Green Basket Grocers---greenbasket@shops.example',"
                + " buyerID: '" + Buyer.MAIL + "----Meera Iyer', selectedItems: 'Banana;;2;;A@@', itemsDescription: '', itemsListImage: '',"
                + " orderStatus: 'CANCELLED', orderAmount: '0', amountPaid: '0', returnedItemsAmount: '0',"
                + " createdAt: '2024-02-10 09:00:00', updatedAt: '2024-02-10 09:30:00'}", JsonObject.class));
        // The order is inserted before the list opens, so its row is there; its selectedItems text
        // holds one item.
        OrdersListActivity list = Buyer.openOrders();

        Buyer.tap(Buyer.row(list, "ZO-9131").findViewById(R.id.ol_order_again_btn));

        // Buyer.next waits for the place-order screen to be started for a result and keeps its
        // request code for the later return.
        Intent next = Buyer.next(list, PlaceOrderActivity.class);
        // The past order reaches the next screen through static fields of the list activity, which
        // are checked before that screen is built.
        assertTrue(OrdersListActivity.isRepeatingOrder);
        assertEquals("ZO-9131", OrdersListActivity.selectedOrder.getOrderID());
        // The stored text Banana;;2;;A@@ becomes a one-item list, Banana;;2;;A, without the
        // trailing @@.
        assertEquals("[Banana;;2;;A]", OrdersListActivity.selectedOrder.getSelectedItemsList().toString());
        assertEquals("Green Basket Grocers", OrdersListActivity.selectedOrder.getSellerDetails().getShopName());

        // The repeat order is placed, to the address that a login keeps; the list it returns to shows it.
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson(store.find("buyers", "buyerEmailID", Buyer.MAIL), BuyerDetails.class));
        // This buyer's orders are counted before placing, so that exactly one new record can be
        // checked afterwards.
        int placed = store.where("orders", "buyerID", Buyer.MAIL + "----Meera Iyer").size();
        Activity screen = Buyer.start(next);
        Buyer.tap(screen.findViewById(R.id.place_order_view_cart));
        // The summary screen is started for a result from the place-order screen.
        Activity summary = Buyer.started(screen, OrderSummaryActivity.class);
        Buyer.tap(summary.findViewById(R.id.order_summary_confirm_btn));
        // Confirming must finish the summary, and returnResult below asserts that it is finishing.
        assertTrue(AppHost.waitFor(summary::isFinishing));
        // Results are handed back innermost first: the summary to the place-order screen, then the
        // place-order screen to the list.
        Buyer.returnResult(screen, summary);
        Buyer.returnResult(list, screen);
        assertEquals(placed + 1, store.where("orders", "buyerID", Buyer.MAIL + "----Meera Iyer").size());
        // The new record is read at index placed, the position after those counted before.
        String id = Store.text(store.where("orders", "buyerID", Buyer.MAIL + "----Meera Iyer").get(placed), "orderID");
        // The new id may show only after the list's next load, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(list.getWindow().getDecorView()).contains("ID : " + id)));
    }

    @Test
    public void serviceRequestsListOnlyTheCommunityRequests() {
        // As the community home's "View Requests" opens it, after the app's start.
        AppHost.launch();
        // isCommunity set to true switches the same list activity to service requests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersListActivity.class).putExtra("isCommunity", true);
        // Built directly with setup rather than through a tap, so no caller waits for its result.
        OrdersListActivity list = Robolectric.buildActivity(OrdersListActivity.class, intent).setup().get();
        // This wait is not asserted; Buyer.row below fails if the request never appears.
        AppHost.waitFor(() -> ((View) list.findViewById(R.id.placed_orders_list)).getVisibility() == View.VISIBLE);

        String row = AppHost.visibleTexts(Buyer.row(list, "ZR-9201"));
        assertTrue(row, row.contains("Palm Residency\n"));
        assertTrue(row, row.contains("In Progress\n"));
        // Only one row: the buyer's own orders are left out of the community list.
        assertEquals(1, ((android.widget.ListView) list.findViewById(R.id.placed_orders_list)).getAdapter().getCount());
    }
}
