/*
 * Covers community polls. The tests vote in an open poll from the list, read a closed poll's
 * result counts with the winner marked, and create a poll with its options and dates. They also
 * check the countdown that opens a poll at its start, and the status text on list rows. Screens
 * are opened directly by poll ID or from the Intent a click recorded. Results are checked both on
 * screen and in the stub server's communityPolls and communityPollVotes tables. Countdown tests
 * advance the main looper's clock, while the list test also sleeps briefly in real time.
 */
package com.zalvito.buyer.communityservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddEditShowPollDetailsActivity;
import com.zalvito.buyer.activities.CommunityPollsTabActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Resident.signIn("nisha.rao@palm-meadows.example");
    }

    /** The "Polls" tile opens the tabs with this extra. */
    private Activity openPollsTab() {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityPollsTabActivity.class)
                .putExtra("ShopEmail", Resident.COMMUNITY));
    }

    private Activity openPoll(String pollId) {
        // Opens one poll directly, passing the community as adminID.
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AddEditShowPollDetailsActivity.class)
                .putExtra("poll_ID", pollId).putExtra("adminID", Resident.COMMUNITY));
    }

    private static Activity next() {
        // Consumes the oldest recorded Intent and starts it.
        return AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void voteInAnOpenPollFromThePollsTab() {
        Activity tabs = openPollsTab();
        assertTrue(AppHost.waitFor(() -> Resident.row(tabs.getWindow().getDecorView(), "Diwali celebration venue") != null));
        Resident.row(tabs.getWindow().getDecorView(), "Diwali celebration venue").performClick();
        Activity poll = next();
        assertTrue(AppHost.waitFor(() -> Resident.text(poll.getWindow().getDecorView(), "Terrace") != null));
        // The poll screen's Submit button uses the edit_bill_head_save id.
        Button submit = poll.findViewById(R.id.edit_bill_head_save);
        assertEquals("Submit", submit.getText().toString());

        Resident.text(poll.getWindow().getDecorView(), "Terrace").performClick();
        submit.performClick();

        assertTrue(AppHost.waitFor(() -> submit.getText().toString().equals("Submitted")));
        assertFalse(submit.isEnabled());
        JsonObject vote = null;
        // Scans this poll's votes for this resident. If none is found, vote stays null and the
        // next line throws NullPointerException.
        for (JsonObject row : StubServer.store().where("communityPollVotes", "poll_ID", "PL12-2"))
            if (row.get("userID").getAsString().equals("nisha.rao@palm-meadows.example")) vote = row;
        assertEquals("Terrace", vote.get("selectedOption").getAsString());
    }

    @Test
    public void aClosedPollShowsItsResultsWithTheWinnerMarked() {
        Activity poll = openPoll("PL12-3");
        assertTrue(AppHost.waitFor(() -> Resident.text(poll.getWindow().getDecorView(), "Renew") != null));
        // A closed poll replaces the options heading with Poll Results.
        assertEquals("Poll Results", ((TextView) poll.findViewById(R.id.show_poll_options_label)).getText().toString());
        TextView renew = Resident.text(poll.getWindow().getDecorView(), "Renew");
        TextView change = Resident.text(poll.getWindow().getDecorView(), "Change agency");
        // Each count sits beside its option label under the same parent view.
        assertEquals("2", ((TextView) ((View) renew.getParent()).findViewById(R.id.poll_option_result_count)).getText().toString());
        assertEquals("1", ((TextView) ((View) change.getParent()).findViewById(R.id.poll_option_result_count)).getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable. The option with more votes,
        // 2 against 1, carries it.
        assertNotNull(renew.getCompoundDrawables()[2]);
        assertNull(change.getCompoundDrawables()[2]);
    }

    @Test
    public void addAPollWithTwoOptions() {
        // Built through a controller so the tabs can be stopped while the form is open and brought
        // back afterwards.
        ActivityController<CommunityPollsTabActivity> tabs = Robolectric.buildActivity(CommunityPollsTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityPollsTabActivity.class)
                        .putExtra("ShopEmail", Resident.COMMUNITY)).setup();
        AppHost.idle();
        tabs.get().findViewById(R.id.fragment_list_add_new).performClick();
        // Pausing and stopping moves the tabs to the background while the form is in front.
        tabs.pause().stop();
        Activity form = next();
        ((EditText) form.findViewById(R.id.add_edit_poll_name)).setText("Gym equipment");
        ((EditText) form.findViewById(R.id.add_edit_poll_description)).setText("Which machine first?");
        pickDate(form, R.id.add_edit_poll_start_date_btn, 2098, Calendar.MARCH, 1);
        pickDate(form, R.id.add_edit_poll_end_date_btn, 2098, Calendar.MARCH, 7);
        addOption(form, "Treadmill");
        // With only one option added, the save is refused with a toast.
        form.findViewById(R.id.edit_bill_head_save).performClick();
        assertEquals("Please add at least two options", ShadowToast.getTextOfLatestToast());
        addOption(form, "Rowing machine");

        form.findViewById(R.id.edit_bill_head_save).performClick();

        // The form finishes once the poll is saved.
        assertTrue(AppHost.waitFor(form::isFinishing));
        JsonObject poll = StubServer.store().find("communityPolls", "pollName", "Gym equipment");
        // The options are stored as a JSON array inside a string, in the order they were added.
        assertEquals("[\"Treadmill\",\"Rowing machine\"]", poll.get("pollOptions").getAsString());
        assertEquals("2098-03-01 00:00:00", poll.get("pollStartDate").getAsString());
        // The start date is saved at 00:00:00 and the end at 23:59:59, so the whole last day falls
        // inside the poll.
        assertEquals("2098-03-07 23:59:59", poll.get("pollEndDate").getAsString());
        assertEquals(Resident.COMMUNITY, poll.get("adminID").getAsString());

        // Back on the tabs, the list shows the new poll.
        tabs.restart().resume();
        assertTrue(AppHost.waitFor(() -> Resident.row(tabs.get().getWindow().getDecorView(), "Gym equipment") != null));
    }

    @Test
    public void aPollOpensWhenItsStartCountdownEnds() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject row = new JsonObject();
        row.addProperty("poll_ID", "PL12-soon");
        row.addProperty("adminID", Resident.COMMUNITY);
        row.addProperty("pollName", "Starts soon");
        // The poll starts 30 seconds from now and ends an hour from now, so it is scheduled but
        // not started.
        row.addProperty("pollStartDate", server.format(new Date(System.currentTimeMillis() + 30000)));
        row.addProperty("pollEndDate", server.format(new Date(System.currentTimeMillis() + 3600000)));
        row.addProperty("pollOptions", "[\"A\",\"B\"]");
        StubServer.store().insert("communityPolls", row);
        Activity poll = openPoll("PL12-soon");
        Button save = poll.findViewById(R.id.edit_bill_head_save);
        assertTrue(AppHost.waitFor(() -> save.getText().toString().equals("Not Started")));

        // Advances the looper's clock 35 seconds, past the start, and runs the countdown's delayed
        // tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));

        // Checked straight after idling, with no further wait.
        assertEquals("Submit", save.getText().toString());
        assertTrue(save.isEnabled());
    }

    @Test
    public void aVoteCastMinutesAfterOpeningKeepsTheCountdownWhereItWas() {
        JsonObject row = StubServer.store().find("communityPolls", "poll_ID", "PL12-2").deepCopy();
        // Drops the copied ID so the new row does not carry the original row's ID.
        row.remove("ID");
        row.addProperty("poll_ID", "PL12-later");
        row.addProperty("pollName", "Diwali venue, second round");
        StubServer.store().insert("communityPolls", row);
        Activity poll = openPoll("PL12-later");
        assertTrue(AppHost.waitFor(() -> Resident.text(poll.getWindow().getDecorView(), "Terrace") != null));
        TextView status = poll.findViewById(R.id.show_poll_status);
        Button submit = poll.findViewById(R.id.edit_bill_head_save);
        // Ten minutes pass on the looper clock before voting, so the status countdown has moved
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        String beforeVote = status.getText().toString();

        Resident.text(poll.getWindow().getDecorView(), "Terrace").performClick();
        submit.performClick();

        assertTrue(AppHost.waitFor(() -> submit.getText().toString().equals("Submitted")));
        // Voting must leave the status text as it stood just before the vote.
        assertEquals(beforeVote, status.getText().toString());
    }

    @Test
    public void listRowsKeepNotStartedAndCountDays() throws Exception {
        Activity tabs = openPollsTab();
        assertTrue(AppHost.waitFor(() -> Resident.row(tabs.getWindow().getDecorView(), "Managing committee") != null
                && Resident.row(tabs.getWindow().getDecorView(), "Swimming pool timings") != null));
        // Lets real time pass and then idles the looper, so row updates waiting on time have run
        // before the checks.
        Thread.sleep(1500);
        AppHost.idle();

        // Polls and elections that have not started yet keep the Not Started text.
        for (String title : new String[]{"Swimming pool timings", "Sports committee 2099"})
            assertEquals("Not Started", ((TextView) Resident.row(tabs.getWindow().getDecorView(), title)
                    .findViewById(R.id.community_poll_status)).getText().toString());
        // Running ones show a countdown in days, hours, minutes and seconds, for example 3 d 4 h 5
        // m 6 s.
        for (String title : new String[]{"Diwali celebration venue", "Managing committee"})
            assertTrue(((TextView) Resident.row(tabs.getWindow().getDecorView(), title)
                    .findViewById(R.id.community_poll_status)).getText().toString().matches("\\d+ d \\d+ h \\d+ m \\d+ s"));
    }

    /**
     * Opens the date dialog behind the button, sets a date with a zero-based month, confirms it,
     * then idles so the form takes the date.
     */
    private static void pickDate(Activity form, int button, int year, int month, int day) {
        form.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Types into the option field and presses add. Each call adds one option, as the two-option
     * rule above shows.
     */
    private static void addOption(Activity form, String option) {
        ((EditText) form.findViewById(R.id.add_edit_poll_add_option)).setText(option);
        form.findViewById(R.id.add_edit_poll_add_option_btn).performClick();
    }
}
