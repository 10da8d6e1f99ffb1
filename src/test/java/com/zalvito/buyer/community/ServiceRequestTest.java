/*
 * Drives the community home screen under Robolectric to check that a resident's service request
 * becomes a row in the stub server's orders table and opens the orders list in community mode. The
 * request can be sent through the message form or by the one-tap button on a service row. Each
 * test signs in with CommunityFlow.openCommunityAs, finds the service row by its title and clicks
 * a button inside it. It then starts the Intent that click launched with AppHost.start. Stored
 * orders are read back from the store, and the newest matching row is taken with last.
 */
package com.zalvito.buyer.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CreateNewServiceRequest;
import com.zalvito.buyer.activities.OrdersListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Service requests to the community, with a message or with one tap. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
    @After
    public void settle() {
        // Runs after each test through JUnit's @After, whether the test passed or failed.
        AppHost.settle();
    }

    /**
     * The account used by the first three tests. The buyerID check below shows the stored order
     * joins this address and the member's name with four dashes.
     */
    static final String RAVI = "ravi.lotus@example.com";

    @Test
    public void aRequestWithAMessageIsStoredAndViewRequestsListsIt() {
        Activity home = CommunityFlow.openCommunityAs(RAVI);
        // Clicks the row's message button, not the row itself, so the click opens the request form
        // instead of sending anything.
        CommunityFlow.row(home.getWindow().getDecorView(), "Plumber Visit")
                .findViewById(R.id.community_request_message).performClick();
        // CommunityFlow.started yields the Intent launched for that class, and AppHost.start
        // brings that activity up.
        Activity form = AppHost.start(CommunityFlow.started(CreateNewServiceRequest.class));
        // The form's joined visible text holds the service title and its description, each
        // followed by a newline.
        assertTrue(CommunityFlow.texts(form).contains("Plumber Visit\nPlumber at your flat within a day\n"));

        EditText message = form.findViewById(R.id.create_request_message_input);
        // The first submit is made with the field empty, so the form puts an error on the message
        // field instead of sending.
        form.findViewById(R.id.create_request_submit).performClick();
        assertEquals("Please Enter Message", message.getError().toString());
        message.setText("Kitchen sink is leaking");
        // The second submit, now with text, sends the request and launches the orders list.
        form.findViewById(R.id.create_request_submit).performClick();

        Intent list = CommunityFlow.started(OrdersListActivity.class);
        // getBooleanExtra defaults to false here, so a list launched without the isCommunity extra
        // fails this check.
        assertTrue(list.getBooleanExtra("isCommunity", false));
        // The typed message is stored as the order's itemsDescription, which is how the new row is
        // found.
        JsonObject request = last(StubServer.store().where("orders", "itemsDescription", "Kitchen sink is leaking"));
        assertEquals("ravi.lotus@example.com----Ravi Menon", Store.text(request, "buyerID"));
        // sellerID joins the community name and admin email with three dashes, while buyerID uses
        // four.
        assertEquals("Lotus Residency---admin@lotusresidency.example", Store.text(request, "sellerID"));
        // selectedItems holds the service title followed by ;;1;;A@@.
        assertEquals("Plumber Visit;;1;;A@@", Store.text(request, "selectedItems"));
        assertEquals("OPEN", Store.text(request, "orderStatus"));

        // The list loads asynchronously, so the test waits until it shows the new order's ID after
        // the "ID : " prefix.
        Activity requests = AppHost.start(list);
        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(requests).contains("ID : " + Store.text(request, "orderID"))));
    }

    @Test
    public void aOneTapRequestIsStoredAtOnce() {
        Activity home = CommunityFlow.openCommunityAs(RAVI);
        // Counting the rows first proves the tap stored something; if nothing were stored, last()
        // alone would quietly return an older row.
        int before = StubServer.store().table("orders").size();

        // The one-tap button sends at once, with no form in between.
        CommunityFlow.row(home.getWindow().getDecorView(), "Garbage Pickup")
                .findViewById(R.id.community_request_single_tap).performClick();

        assertTrue(CommunityFlow.started(OrdersListActivity.class).getBooleanExtra("isCommunity", false));
        JsonObject request = last(StubServer.store().table("orders"));
        assertTrue(StubServer.store().table("orders").size() > before);
        // With no message typed, the description is built from the member's name, block and flat,
        // then the service title.
        assertEquals("Ravi Menon, From : B,204 has requested for Garbage Pickup", Store.text(request, "itemsDescription"));
        assertEquals("Garbage Pickup;;1;;A@@", Store.text(request, "selectedItems"));
        // The ID prefix is COM_ plus the community name cut to four letters and upper-cased: Lotus
        // Residency gives COM_LOTU_, and the three-letter Oak in the last test gives COM_OAK_.
        assertTrue(Store.text(request, "orderID").startsWith("COM_LOTU_"));
    }

    /** Mend: after the requests had been listed once, the list opened by a one-tap request lacked it. */
    @Test
    public void theListOpenedAfterAOneTapRequestShowsItThoughRequestsWereListedBefore() {
        Activity home = CommunityFlow.openCommunityAs(RAVI);
        // The requests are listed once before the one-tap request; that order of steps is what
        // this case depends on.
        CommunityFlow.tapRow(home.getWindow().getDecorView(), "View Requests");
        Activity listed = AppHost.start(CommunityFlow.started(OrdersListActivity.class));
        // Waiting for any COM_LOTU_ ID shows that the stub data already holds community requests,
        // so the list has loaded.
        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(listed).contains("ID : COM_LOTU_")));

        CommunityFlow.row(home.getWindow().getDecorView(), "Garbage Pickup")
                .findViewById(R.id.community_request_single_tap).performClick();
        Activity requests = AppHost.start(CommunityFlow.started(OrdersListActivity.class));

        // The ID is read after the tap, so it belongs to the order the tap just stored.
        String orderID = Store.text(last(StubServer.store().table("orders")), "orderID");
        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(requests).contains("ID : " + orderID)));
    }

    /** Mend: a one-tap request to a community whose name is under 4 characters threw. */
    @Test
    public void aOneTapRequestToACommunityWithAShortNameIsStored() {
        // Builds a second community by copying existing rows and changing only the keys that link
        // them together.
        Store store = AppHost.server().store;
        Gson gson = new Gson();
        // deepCopy keeps the edits off the original row, which stays in the store for other tests.
        JsonObject oak = store.find("communities", "shopEmail", "admin@lotusresidency.example").deepCopy();
        oak.addProperty("ID", "C901");
        oak.addProperty("shopName", "Oak");
        oak.addProperty("shopEmail", "admin@oak.example");
        oak.addProperty("shopMerchantId", "OAK901");
        store.insert("communities", oak);
        // Gives the Oak community its own copy of an existing item, under an itemId that begins
        // with Oak's shopMerchantId.
        JsonObject item = store.find("sellerItems", "itemId", "LOTUS101--3").deepCopy();
        item.addProperty("itemId", "OAK901--1");
        store.insert("sellerItems", item);
        // A copy of the first resident's buyer row, with a new address and name, placed in the Oak
        // community.
        JsonObject buyer = store.find("buyers", "buyerEmailID", RAVI).deepCopy();
        buyer.addProperty("buyerEmailID", "kiran.oak@example.com");
        buyer.addProperty("buyerName", "Kiran Das");
        buyer.addProperty("communityName", "Oak");
        store.insert("buyers", buyer);
        // Gson's fromJson parses leniently, which is why the single quotes and unquoted names here
        // are accepted. The row records the new member as approved under Oak's admin.
        JsonObject member = gson.fromJson("{adminID:'admin@oak.example',memberEmail:'kiran.oak@example.com',"
                + "memberName:'Kiran Das',blockName:'A',apartmentNumber:'1',memberStatus:'Approved'}", JsonObject.class);
        store.insert("communityMembers", member);

        Activity home = CommunityFlow.openCommunityAs("kiran.oak@example.com");
        CommunityFlow.row(home.getWindow().getDecorView(), "Garbage Pickup")
                .findViewById(R.id.community_request_single_tap).performClick();

        CommunityFlow.started(OrdersListActivity.class);
        // The Oak order is found by its sellerID, which is the community name and admin email
        // joined by three dashes.
        JsonObject request = last(store.where("orders", "sellerID", "Oak---admin@oak.example"));
        assertTrue(Store.text(request, "orderID").startsWith("COM_OAK_"));
    }

    /**
     * Returns the final row. An empty list makes get(-1) throw IndexOutOfBoundsException, which
     * fails the test.
     */
    static JsonObject last(List<JsonObject> rows) {
        return rows.get(rows.size() - 1);
    }
}
