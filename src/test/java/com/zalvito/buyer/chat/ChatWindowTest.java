/*
 * Exercises ChatWindowActivity, reached from the thread list, from a shop's chat button and from a
 * members row. Each send goes through send(), which waits for the adapter to grow by exactly one
 * item, so messages go out one at a time and their order can be checked by position. Messages are
 * read back as the adapter's ChatMessage items and checked against the rows in StubServer.store().
 * Documents are attached by answering the window's chooser with a file Uri through receiveResult.
 */
package com.zalvito.buyer.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatMessage;
import com.zalvito.buyer.datamodels.Customer;
import com.zalvito.buyer.viewhelpers.CustomersListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** The chat window of a thread: read in pages, send text and documents, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    @Test
    public void theCommunityChatSendsTwoMessagesAndADocumentInOrderAndDeletesOne() throws Exception {
        Activity window = openThread(ChatFlow.openThreads(ChatFlow.launch()), "Cedar Court Residents");
        ListView list = window.findViewById(R.id.chat_messages_list);
        // The thread's existing messages load asynchronously. Waiting for a known one means later
        // counts include them.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(window).contains("The tank cleaning is done")));

        send(window, "Parking lot B is being painted");
        send(window, "Please move your cars by 9");
        window.findViewById(R.id.chat_messages_attach_image).performClick();
        // The attach button shows the choices, and the document choice starts a chooser for a
        // result, which the test answers itself.
        window.findViewById(R.id.chat_attach_doc).performClick();
        Intent chooser = shadowOf(window).getNextStartedActivityForResult().intent;
        File pdf = new File(window.getFilesDir(), "painting-plan.pdf");
        // A small file whose bytes are compared later with what the server hands back.
        Files.write(pdf.toPath(), "%PDF-1.4 plan".getBytes());
        shadowOf(window).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertTrue(ChatFlow.texts(window).contains("painting-plan.pdf"));
        // Sending with empty text sends the attached document, which adds one message of its own.
        send(window, "");

        // New messages are appended, so the last three positions hold the two texts and the
        // document, in the order they were sent.
        int n = list.getAdapter().getCount();
        assertEquals("Parking lot B is being painted", message(list, n - 3).getMessage());
        assertEquals("Please move your cars by 9", message(list, n - 2).getMessage());
        assertEquals("painting-plan.pdf", message(list, n - 1).getAttachmentName());
        assertTrue(AppHost.visibleTexts(list.getAdapter().getView(n - 1, null, list)).contains("painting-plan.pdf"));
        // The document message's image URL points at the uploaded copy. Reading it back byte for
        // byte shows the upload kept the content.
        try (InputStream served = new URL(message(list, n - 1).getImageUrl()).openStream()) {
            assertArrayEquals("%PDF-1.4 plan".getBytes(), served.readAllBytes());
        }

        ChatFlow.rowOf(list, "Parking lot B is being painted").findViewById(R.id.chat_message_container).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete message
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(window).contains("This message was deleted")));
        // The deleted message stays at its position with its ID, and its row in the store keeps
        // the thread but has its text replaced. The screen shows the phrase without the asterisks.
        JsonObject stored = StubServer.store().find("chatMessages", "ID", message(list, n - 3).getID());
        assertEquals("***This message was deleted***", Store.text(stored, "message"));
    }

    /** Mend: a document without an extension crashed the window, and clearing the text disabled its send. */
    @Test
    public void aDocumentWithoutExtensionStaysSendableAfterTheTextIsCleared() throws Exception {
        // Opens the residents thread straight away; the document below is attached before anything
        // is sent.
        Activity window = openThread(ChatFlow.openThreads(ChatFlow.launch()), "Cedar Court Residents");
        // picked from a folder such as Download: no dot anywhere in its path
        File minutes = new File(Files.createTempDirectory("Download").toFile(), "meeting-minutes");
        // The file name has no dot, so the window has to handle a document with no extension.
        Files.write(minutes.toPath(), "Minutes of the May meeting".getBytes());
        window.findViewById(R.id.chat_messages_attach_image).performClick();
        window.findViewById(R.id.chat_attach_doc).performClick();
        // The chooser is answered with the extensionless file's Uri.
        shadowOf(window).receiveResult(shadowOf(window).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(minutes)));
        ((EditText) window.findViewById(R.id.chat_messages_input)).setText("Minutes");
        ((EditText) window.findViewById(R.id.chat_messages_input)).setText("");
        // Clearing the typed text must leave send enabled while a document is still attached.
        assertTrue(window.findViewById(R.id.chat_messages_send_btn).isEnabled());

        send(window, "");
        ListView list = window.findViewById(R.id.chat_messages_list);
        // With no extension, the attachment name is the whole file name.
        assertEquals("meeting-minutes", message(list, list.getAdapter().getCount() - 1).getAttachmentName());
    }

    @Test
    public void olderMessagesComeInPagesOfThirtyOnPullingDown() {
        Activity home = ChatFlow.launch();
        // A new group where Anita is an ordinary member. Its 35 messages have times 10:01 through
        // 10:35, so time order matches the over number.
        ChatFlow.group(4150, "Cedar Cricket", ChatFlow.ANITA, "false");
        for (int over = 1; over <= 35; over++)
            StubServer.store().insert("chatMessages", new Gson().fromJson(String.format("{threadID: '4150', userID: '%s',"
                    + " message: 'Over %d', createdAt: '2024-05-01 10:%02d:00'}", "rahul.cedar@example.com", over, over), JsonObject.class));

        Activity window = openThread(ChatFlow.openThreads(home), "Cedar Cricket");
        ListView list = window.findViewById(R.id.chat_messages_list);
        // The first page holds the newest 30, oldest first: 35 − 30 + 1 gives "Over 6" at position
        // 0 and "Over 35" at position 29.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 30));
        assertEquals("Over 6", message(list, 0).getMessage());
        assertEquals("Over 35", message(list, 29).getMessage());

        ((SwipeRefreshLayout.OnRefreshListener) window).onRefresh();
        // Pulling down loads the remaining 5 older messages in front of the rest. "Over 1" goes to
        // position 0, and "Over 6" moves from 0 to 5.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 35));
        assertEquals("Over 1", message(list, 0).getMessage());
        assertEquals("Over 6", message(list, 5).getMessage());
    }

    @Test
    public void aChatWithAShopOpensFromTheShopList() {
        // launchAt saves this place as the last known location before launch, so the shopping
        // screens have a place to look for shops near.
        Activity home = ChatFlow.launchAt(new double[]{18.5362, 73.8940});
        home.findViewById(R.id.home_card_shopping).performClick();
        Activity shopping = AppHost.start(ChatFlow.nextStarted());
        GridView categories = shopping.findViewById(R.id.shopping_categories_grid);
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(categories, "Grocery") != null));
        ChatFlow.tapRow(categories, "Grocery");
        Activity shops = AppHost.start(ChatFlow.nextStarted());
        ListView list = shops.findViewById(R.id.ms_sellers_list);
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(list, "Lane 7 Supermarket") != null));
        // The row's own chat button is clicked directly, not the row, so the shop's page is not
        // opened.
        ChatFlow.rowOf(list, "Lane 7 Supermarket").findViewById(R.id.ms_shop_chat).performClick();

        Activity window = AppHost.start(ChatFlow.nextStarted());
        // The window is titled with the shop's name.
        assertEquals("Lane 7 Supermarket", ((AppCompatActivity) window).getSupportActionBar().getTitle().toString());
        send(window, "Do you have paneer today?");
        // The message sent from the shop chat created a thread; that thread is found through the
        // message's threadID.
        JsonObject sent = StubServer.store().find("chatMessages", "message", "Do you have paneer today?");
        JsonObject thread = StubServer.store().find("chatThreads", "threadID", Store.text(sent, "threadID"));
        // A chat with a shop is a Private thread whose admin is the shop's address.
        assertEquals("Private lane7@shops.example", Store.text(thread, "visibility") + " " + Store.text(thread, "adminID"));
    }

    /**
     * Mend: the one-to-one chat of a members row put the member under BuyerEmail and BuyerName,
     * where the window reads ShopEmail and ShopName, and the window crashed on open.
     */
    @Test
    public void aMembersRowOpensAOneToOneChatWithThatMember() {
        // The community screen supplies the context for the adapter below.
        Activity community = ChatFlow.openCommunity(ChatFlow.launch());
        Customer rahul = new Customer();
        rahul.setBuyerEmail("rahul.cedar@example.com");
        rahul.setBuyerName("Rahul Verma");
        // The ListView is never attached to a screen; it only serves as the parent for getView.
        ListView list = new ListView(community);
        CustomersListAdapter adapter = new CustomersListAdapter(community, new ArrayList<>(List.of(rahul)));
        list.setAdapter(adapter);
        ChatFlow.clearStarted();
        // The row's chat button starts the window for that customer.
        adapter.getView(0, null, list).findViewById(R.id.cust_list_item_chat).performClick();

        Activity window = AppHost.start(ChatFlow.nextStarted());
        send(window, "Can I borrow your ladder?");
        JsonObject sent = StubServer.store().find("chatMessages", "message", "Can I borrow your ladder?");
        JsonObject thread = StubServer.store().find("chatThreads", "threadID", Store.text(sent, "threadID"));
        // A one-to-one chat with a member is also a Private thread, with the member's address as
        // its admin.
        assertEquals("Private rahul.cedar@example.com", Store.text(thread, "visibility") + " " + Store.text(thread, "adminID"));
    }

    static Activity openThread(Activity threads, String name) {
        // The queue of started screens is emptied first, so nextStarted returns the window this
        // tap opens and not an earlier screen.
        ChatFlow.clearStarted();
        ChatFlow.tapRow(threads.findViewById(R.id.chat_threads_list), name);
        return AppHost.start(ChatFlow.nextStarted());
    }

    /** Types the text (if any) and taps send; waits for the sent message to show. */
    static void send(Activity window, String text) {
        ListView list = window.findViewById(R.id.chat_messages_list);
        // The count is taken before typing. The wait needs exactly one new item, so a send that
        // adds none or two makes the assertion fail.
        int before = list.getAdapter().getCount();
        ((EditText) window.findViewById(R.id.chat_messages_input)).setText(text);
        window.findViewById(R.id.chat_messages_send_btn).performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == before + 1));
    }

    static ChatMessage message(ListView list, int position) {
        // The window's adapter holds ChatMessage items.
        return (ChatMessage) list.getAdapter().getItem(position);
    }
}
