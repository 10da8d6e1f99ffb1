/*
 * Drives the community's thread list from its "Chat" tile. A chat push arrives before the list is
 * open and another while it shows, and each is checked for the unread badge it leaves on its row
 * and for where that row sits. Tapping a row must start ChatWindowActivity with the thread's
 * extras, and opening that window must reset the thread's counter in preferences. The ChatFlow
 * helpers do the launching, tapping and waiting.
 */
package com.zalvito.buyer.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat threads of the community, from its "Chat" tile. */
@RunWith(RobolectricTestRunner.class)
public class ChatThreadsTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    @Test
    public void theChatTileListsMyThreadsWithTheirUnreadCountsAndOpensOne() {
        // A message of the book club came while Anita was elsewhere in the app.
        Activity home = ChatFlow.launch();
        // The trailing "origin", "Community" pair becomes one more payload key. The push arrives
        // while Anita is on the home page, so its count has to be kept until the list is built.
        ChatFlow.chatPush("4103", "Cedar Book Club", "vikram.cedar@example.com", "Vikram Joshi", "Next book: Malgudi Days", "origin", "Community");

        Activity threads = ChatFlow.openThreads(home);
        ListView list = threads.findViewById(R.id.chat_threads_list);
        // Threads load asynchronously, hence the wait. rowOf also scrolls to a row that is off the
        // screen.
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(list, "Cedar Book Club") != null));
        assertEquals("1", unread(list, "Cedar Book Club"));
        assertNull(unread(list, "Cedar Court Residents"));
        assertTrue(ChatFlow.rowOf(list, "Cedar Gardeners") != null);
        // Cedar Walkers exists in the community, but Anita is not a member of it, so it must not
        // be listed.
        assertNull("not a member of it", ChatFlow.rowOf(list, "Cedar Walkers"));

        // A message while the list shows: its thread counts it and comes first.
        ChatFlow.chatPush("4101", "Cedar Court Residents", "rahul.cedar@example.com", "Rahul Verma", "Lift is working again", "origin", "Community");
        assertTrue(AppHost.waitFor(() -> "1".equals(unread(list, "Cedar Court Residents"))));
        // The thread that got the newest message moves to position 0. Its row's first visible text
        // is the thread name, followed by a newline.
        assertTrue(AppHost.visibleTexts(list.getChildAt(0)).startsWith("Cedar Court Residents\n"));

        ChatFlow.clearStarted();
        ChatFlow.tapRow(list, "Cedar Court Residents");
        Intent open = ChatFlow.nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), open.getComponent().getClassName());
        // The four extras are joined into one string so a single assertion shows them all if any
        // one differs.
        assertEquals("4101 Community " + ChatFlow.CEDAR + " Residents", open.getStringExtra("threadID") + " "
                + open.getStringExtra("origin") + " " + open.getStringExtra("ShopEmail") + " " + open.getStringExtra("visibility"));
        AppHost.start(open);
        // The counter is kept under "THREAD_ID_" plus the thread ID. The -1 default tells a
        // missing key apart from a counter reset to 0.
        assertEquals(0, threads.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getInt("THREAD_ID_4101", -1));
    }

    /**
     * Returns null when the badge is hidden, so null means no unread messages. It assumes the row
     * exists; callers wait for it first.
     */
    private static String unread(ListView list, String name) {
        TextView count = ChatFlow.rowOf(list, name).findViewById(R.id.chat_thread_item_unread);
        return count.getVisibility() == android.view.View.VISIBLE ? count.getText().toString() : null;
    }
}
