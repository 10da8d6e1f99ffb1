/*
 * Covers the community's "Groups" tile. It checks creating a group with and without an icon, and
 * the info screen's participant list, adding participants through the member picker, searching and
 * removing them. It also covers join requests, an admin approving a request and limiting who may
 * send, exiting a group, and a member's tap opening the group chat. Screens started for a result
 * never answer on their own, so each test starts them with AppHost.start and passes their result
 * code and intent back to the caller with receiveResult. Participant state is checked on the
 * chatParticipants rows through participant().
 */
package com.zalvito.buyer.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddEditChatThreadActivity;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.Store;
import stubserver.StubServer;

/** The community's chat groups, from its "Groups" tile. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    @Test
    public void aGroupMadeWithAnIconGetsTwoMembersAndItsInfoListsThem() throws Exception {
        Activity groups = openGroups();
        File icon = new File(groups.getCacheDir(), "cyclists.png");
        // An 8×8 PNG written to the cache serves as the picked icon. Its bytes are read before
        // saving, to compare with the served copy.
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] picked = Files.readAllBytes(icon.toPath());
        saveGroup(groups, "Cedar Cyclists", icon);

        JsonObject group = StubServer.store().find("chatThreads", "threadName", "Cedar Cyclists");
        // A group made from this tile has SubGroups visibility, with the community's address as
        // its admin.
        assertEquals("SubGroups " + ChatFlow.CEDAR, Store.text(group, "visibility") + " " + Store.text(group, "adminID"));
        // threadIcon holds a URL. Reading it back shows the uploaded icon is byte for byte the
        // picked file.
        try (InputStream served = new URL(Store.text(group, "threadIcon")).openStream()) {
            assertArrayEquals(picked, served.readAllBytes());
        }
        // After the form's result reaches the grid, the app starts the new group's info screen,
        // carrying its threadID.
        Intent infoIntent = ChatFlow.nextStarted();
        assertEquals(Store.text(group, "threadID"), infoIntent.getStringExtra("threadID"));
        // The grid reloads and shows the new group's tile.
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(groups.findViewById(R.id.chat_sub_groups_grid), "Cedar Cyclists") != null));

        Activity info = AppHost.start(infoIntent);
        // The info screen shows the description typed into the form and a line naming the
        // community as creator.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Rides on Sundays\nCreated by Cedar Court\n")));
        info.findViewById(R.id.chat_group_add_participants).performClick();
        ShadowActivity.IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
        // The member picker is started for a result by the info screen, and the test starts it
        // itself.
        Activity picker = AppHost.start(add.intent);
        pick(picker, "Rahul");
        pick(picker, "Sunita");
        picker.findViewById(R.id.add_members_to_group).performClick();
        assertTrue(AppHost.waitFor(picker::isFinishing));
        // The picker's result is handed back to the info screen, which then reloads its
        // participants.
        shadowOf(info).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Sunita Pillai")));
        String texts = ChatFlow.texts(info);
        // The count includes Anita. Her row is marked "(You)" and "Admin" because she made the
        // group.
        assertTrue(texts, texts.contains("3 Participants\nAnita Desai (You)\nOwner, Resident\nA-101, A\nAdmin\n"));
        assertTrue(texts, texts.contains("Rahul Verma\nOwner, Resident\nA-102, A\n"));
        assertTrue(texts, texts.contains("Sunita Pillai\nTenant\nB-201, B\n"));

        // A search finds Rahul, who is removed: the count is of all the participants.
        info.findViewById(R.id.chat_group_participant_search).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText("Rahul");
        // The dialog's view is the text field, and its positive button applies the filter.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView participants = info.findViewById(R.id.chat_group_participants_list);
        // Only Rahul matches, so the list holds one row.
        assertTrue(AppHost.waitFor(() -> participants.getAdapter().getCount() == 1));
        ChatFlow.rowOf(participants, "Rahul Verma").findViewById(R.id.chat_participant_remove).performClick();
        assertTrue(AppHost.waitFor(() -> "Participant Removed".equals(ShadowToast.getTextOfLatestToast())));
        // Removal keeps the participant's row and sets its status to Exit.
        assertEquals("Exit", Store.text(participant(Store.text(group, "threadID"), "rahul.cedar@example.com"), "participantStatus"));
        // The header still counts every remaining participant, not just the filtered rows: 3 − 1 =
        // 2.
        assertTrue(ChatFlow.texts(info), ChatFlow.texts(info).contains("2 Participants"));
    }

    @Test
    public void aGroupWithoutAnIconIsMadeToo() {
        saveGroup(openGroups(), "Cedar Quiz Night", null);
        // The thread is still stored when no icon is picked; its icon field is stored as an empty
        // string.
        assertEquals("", Store.text(StubServer.store().find("chatThreads", "threadName", "Cedar Quiz Night"), "threadIcon"));
    }

    @Test
    public void askingToJoinAGroupLeavesItPending() {
        Activity groups = openGroups();
        GridView grid = groups.findViewById(R.id.chat_sub_groups_grid);
        View walkers = ChatFlow.rowOf(grid, "Cedar Walkers");
        // Anita is not in Cedar Walkers, so its tile offers to join.
        assertTrue(AppHost.visibleTexts(walkers).contains("Join Group"));
        // On a group she has not joined, the tile's info strip sends a join request instead of
        // opening the info screen.
        walkers.findViewById(R.id.sub_group_info).performClick();
        assertTrue(AppHost.waitFor(() -> "Request Sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.visibleTexts(ChatFlow.rowOf(grid, "Cedar Walkers")).contains("Req. Pending"));
        // The request is stored as a Pending participant row for the group's thread, 4102.
        assertEquals("Pending", Store.text(participant("4102", ChatFlow.ANITA), "participantStatus"));

        ChatFlow.clearStarted();
        ChatFlow.tapRow(grid, "Cedar Walkers");
        Activity info = AppHost.start(ChatFlow.nextStarted());
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Request Pending")));
        // Tapping a group with a pending request opens its info screen, where the join button
        // stays disabled.
        assertFalse(info.findViewById(R.id.join_chat_group).isEnabled());
    }

    @Test
    public void anAdminApprovesARequestAndLetsOnlyAdminsSend() {
        // In Cedar Gardeners, thread 4104, Sunita has a request that Anita can approve.
        Activity info = openInfo("Cedar Gardeners");
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Sunita Pillai")));
        ListView participants = info.findViewById(R.id.chat_group_participants_list);
        ChatFlow.rowOf(participants, "Sunita Pillai").findViewById(R.id.approve_chat_participant_request).performClick();
        assertTrue(AppHost.waitFor(() -> "Request Approved".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Approved", Store.text(participant("4104", "sunita.cedar@example.com"), "participantStatus"));
        // After approval the header counts 2 participants.
        assertTrue(ChatFlow.texts(info).contains("2 Participants"));

        // Changing who may send takes effect at once: the thread's sendMessages field in the store
        // becomes Admins.
        info.findViewById(R.id.send_messages_radio_admins).performClick();
        assertTrue(AppHost.waitFor(() -> "Group settings updated".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Admins", Store.text(StubServer.store().find("chatThreads", "threadID", "4104"), "sendMessages"));
    }

    @Test
    public void aRemovedParticipantStaysOutOfLaterSearches() {
        // The server is started before rows are added to its store. The rows survive the launch
        // inside openInfo, as the rest of the test relies on.
        AppHost.server();
        // Anita is made an admin here, so she is allowed to remove participants.
        ChatFlow.group(4161, "Cedar Runners", ChatFlow.ANITA, "true");
        StubServer.store().table("chatParticipants").add(new Gson().fromJson("{participantID: '4161-2', threadID: '4161',"
                + " userID: 'sunita.cedar@example.com', isAdmin: 'false', participantStatus: Approved}", JsonObject.class));

        Activity info = openInfo("Cedar Runners");
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Sunita Pillai")));
        ListView participants = info.findViewById(R.id.chat_group_participants_list);
        ChatFlow.rowOf(participants, "Sunita Pillai").findViewById(R.id.chat_participant_remove).performClick();
        assertTrue(AppHost.waitFor(() -> "Participant Removed".equals(ShadowToast.getTextOfLatestToast())));
        // After the removal, a search for her name finds no one. Clearing the search lists only
        // Anita, so the removed participant stays out.
        search(info, "Pillai");
        assertTrue(AppHost.waitFor(() -> participants.getAdapter().getCount() == 0));
        search(info, "");
        assertTrue(AppHost.waitFor(() -> participants.getAdapter().getCount() == 1));
        assertFalse(ChatFlow.texts(info).contains("Sunita Pillai"));
    }

    @Test
    public void aParticipantExitsAGroup() {
        AppHost.server();
        // Anita joins as a non-admin member, and the info screen offers her "Exit Group".
        ChatFlow.group(4160, "Cedar Chess", ChatFlow.ANITA, "false");

        Activity info = openInfo("Cedar Chess");
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Exit Group")));
        info.findViewById(R.id.exit_from_chat_group).performClick();
        // Exiting asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After exiting, the screen offers to join again, and her participant row is set to Exit.
        assertTrue(AppHost.waitFor(() -> ChatFlow.texts(info).contains("Join Group")));
        assertEquals("Exit", Store.text(participant("4160", ChatFlow.ANITA), "participantStatus"));
    }

    @Test
    public void aMembersTapOpensTheGroupsChatWhereOnlyAdminsSend() {
        Activity groups = openGroups();
        ChatFlow.clearStarted();
        // Anita is a member of the book club, so tapping its tile opens the group's chat instead
        // of its info screen.
        ChatFlow.tapRow(groups.findViewById(R.id.chat_sub_groups_grid), "Cedar Book Club");
        Activity window = AppHost.start(ChatFlow.nextStarted());
        assertTrue(window instanceof ChatWindowActivity);
        TextView notAllowed = window.findViewById(R.id.send_message_not_allowed);
        assertTrue(AppHost.waitFor(() -> notAllowed.getVisibility() == View.VISIBLE));
        // Runs of spaces in the notice are collapsed before comparing, so only the words are
        // checked.
        assertEquals("Only admins can send messages", notAllowed.getText().toString().replaceAll(" +", " ").trim());
        // With sending limited to admins, the input row is hidden.
        assertEquals(View.GONE, window.findViewById(R.id.send_chat_message_layout).getVisibility());
    }

    private static Activity openGroups() {
        Activity groups = ChatFlow.tapTile(ChatFlow.openCommunity(ChatFlow.launch()), "Groups");
        GridView grid = groups.findViewById(R.id.chat_sub_groups_grid);
        // The "Create Group" tile appears once the grid has loaded.
        assertTrue(AppHost.waitFor(() -> ChatFlow.rowOf(grid, "Create Group") != null));
        return groups;
    }

    /** The "Create Group" tile's form, filled in and saved; its result goes back to the grid. */
    private static void saveGroup(Activity groups, String name, File icon) {
        ChatFlow.tapRow(groups.findViewById(R.id.chat_sub_groups_grid), "Create Group");
        // The form is started for a result, which the test hands back to the grid at the end of
        // saveGroup.
        ShadowActivity.IntentForResult create = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(AddEditChatThreadActivity.class.getName(), create.intent.getComponent().getClassName());
        Activity form = AppHost.start(create.intent);
        ((EditText) form.findViewById(R.id.chat_thread_name)).setText(name);
        ((EditText) form.findViewById(R.id.chat_thread_description)).setText("Rides on Sundays");
        if (icon != null) {
            form.findViewById(R.id.edit_chat_thread_icon).performClick();
            // The icon picker is answered with the image's file path in a "PATH" extra.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("PATH", icon.getPath()));
        }
        form.findViewById(R.id.save_chat_thread).performClick();
        // Saving finishes the form and shows a toast saying the group was created.
        assertTrue(AppHost.waitFor(form::isFinishing));
        assertEquals("New Chat Group Created", ShadowToast.getTextOfLatestToast());
        // Emptying the started queue here means the next started screen is the one the grid starts
        // after this result.
        ChatFlow.clearStarted();
        shadowOf(groups).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** A group's info screen, from the info strip of its tile. */
    private static Activity openInfo(String name) {
        GridView grid = openGroups().findViewById(R.id.chat_sub_groups_grid);
        ChatFlow.clearStarted();
        // The info strip is clicked instead of the tile, because tapping a member's tile opens the
        // chat.
        ChatFlow.rowOf(grid, name).findViewById(R.id.sub_group_info).performClick();
        return AppHost.start(ChatFlow.nextStarted());
    }

    /** Searches the participants from the info screen's search dialog. */
    private static void search(Activity info, String text) {
        info.findViewById(R.id.chat_group_participant_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types in the members search and taps the one suggestion. */
    private static void pick(Activity picker, String name) {
        ZalvitoAutoComplete search = picker.findViewById(R.id.community_member_search_view);
        // The suggestion adapter is set only once the members have loaded.
        assertTrue(AppHost.waitFor(() -> search.getAdapter() != null));
        search.requestFocus();
        search.setText(name);
        assertTrue(AppHost.waitFor(() -> search.getAdapter().getCount() == 1));
        ListView dropDown = new ListView(picker);
        dropDown.setAdapter(search.getAdapter());
        // The suggestion is picked by calling the field's item listener directly with position 0
        // and id 0. A throwaway ListView holding the same adapter stands in as the list that was
        // clicked.
        search.getOnItemClickListener().onItemClick(dropDown, search.getAdapter().getView(0, null, dropDown), 0, 0);
    }

    private static JsonObject participant(String threadId, String mail) {
        // Scans the thread's participant rows for the one with this user ID; null if there is
        // none.
        for (JsonObject row : StubServer.store().where("chatParticipants", "threadID", threadId))
            if (Store.text(row, "userID").equals(mail)) return row;
        return null;
    }
}
