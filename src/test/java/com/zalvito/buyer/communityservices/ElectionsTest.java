/*
 * Exercises community elections under Robolectric. The tests cover locking the current device
 * before voting, the limit on how many options one vote may pick, and a submit pressed while the
 * election is reloading. They also cover the countdown that turns a not-yet-started election into
 * one that takes votes. Rows are seeded directly into the stub server's installations,
 * communityElections and electionOptions tables, the election screen is driven by taps, and votes
 * are read back from electionVotes. The first test gives the device an Android ID that matches one
 * of the two installation rows it stores.
 */
package com.zalvito.buyer.communityservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityPollsTabActivity;
import com.zalvito.buyer.activities.ShowCommunityElectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ElectionsTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    /** What addInstallation keeps for a device of this user. */
    private static void installation(String mail, String deviceId, String model) {
        // Builds an installations row whose installationID is Buyer, four dashes, then the mail.
        // Each call adds a row, so two calls give the user two devices.
        JsonObject row = new JsonObject();
        row.addProperty("installationID", "Buyer----" + mail);
        row.addProperty("appIdentifier", "com.zalvito.buyer");
        row.addProperty("deviceId", deviceId);
        row.addProperty("deviceModel", model);
        StubServer.store().insert("installations", row);
    }

    private static void tapOption(Activity screen, String name) {
        // Finds the option's label, then climbs parents until it reaches the option row. A missing
        // label gives a null view and a NullPointerException. Reaching the top without finding the
        // row gives a ClassCastException, because the decor view's parent is not a View.
        View view = Resident.text(screen.getWindow().getDecorView(), name);
        while (view.getId() != R.id.election_options_layout) view = (View) view.getParent();
        view.performClick();
    }

    private static Activity openElection(String electionId) {
        // Opens one election directly by its ID, skipping the list.
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShowCommunityElectionActivity.class)
                .putExtra("electionID", electionId));
    }

    @Test
    public void voteInAnElectionAfterLockingThisDevice() {
        Resident.signIn("nisha.rao@palm-meadows.example");
        // This Android ID matches the second installation row below, whose model is Build.MODEL.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "nisha-phone-12");
        installation("nisha.rao@palm-meadows.example", "nisha-tablet-12", "Galaxy Tab");
        installation("nisha.rao@palm-meadows.example", "nisha-phone-12", Build.MODEL);
        Activity tabs = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityPollsTabActivity.class)
                .putExtra("ShopEmail", Resident.COMMUNITY));
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(AppHost.waitFor(() -> Resident.row(tabs.getWindow().getDecorView(), "Managing committee") != null));
        Resident.row(tabs.getWindow().getDecorView(), "Managing committee").performClick();
        // The row click only recorded the Intent; the election screen is started here.
        Activity election = AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // No device is locked yet: the picker lists the user's devices and Cancel.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> devices = Arrays.asList(shadowOf(picker).getItems());
        // The picker lists the models in the order the installation rows were stored, with Cancel
        // added last.
        assertEquals(Arrays.asList("Galaxy Tab", Build.MODEL, "Cancel"), devices);
        // Index 1 is this device's model, so the lock status must name Build.MODEL.
        shadowOf(picker).clickOnItem(1);
        TextView lock = election.findViewById(R.id.show_device_lock_status);
        assertTrue(AppHost.waitFor(() -> lock.getText().toString().equals(Build.MODEL + " is locked for Elections")));

        // Three picks are tapped but only two are allowed. The third is refused with a toast, and
        // Options Left stays at 0.
        tapOption(election, "Anil Mehta");
        tapOption(election, "Priya Nair");
        tapOption(election, "Suresh Iyer");
        assertEquals("You have exceeded allowed options.", ShadowToast.getTextOfLatestToast());
        assertEquals("Options Left : 0", ((TextView) election.findViewById(R.id.show_election_options_left)).getText().toString());
        Button submit = election.findViewById(R.id.community_election_save);
        submit.performClick();

        assertTrue(AppHost.waitFor(() -> submit.getText().toString().equals("Submitted")));
        // The thanks dialog is now the latest alert; the device picker was an earlier one.
        assertEquals("Thank you for submitting your vote", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        List<String> chosen = new ArrayList<>();
        for (JsonObject vote : StubServer.store().where("electionVotes", "userID", "nisha.rao@palm-meadows.example"))
            chosen.add(vote.get("electionOptionID").getAsString());
        // Two votes are stored, one for each accepted pick; the refused third pick adds nothing.
        assertEquals(Arrays.asList("EO12-21", "EO12-22"), chosen);

        // A second visit finds the vote: Submit stays refused.
        Activity again = openElection("EL12-2");
        Button save = again.findViewById(R.id.community_election_save);
        assertTrue(AppHost.waitFor(() -> save.getText().toString().equals("Submitted")));
        assertFalse(save.isEnabled());
        // Once a vote exists, the label counts the selected options instead of the options left.
        assertEquals("Selected : 2", ((TextView) again.findViewById(R.id.show_election_options_left)).getText().toString());
    }

    @Test
    public void submitDuringARefreshWaitsForTheElectionToReload() {
        // A resident who has not voted in this election yet.
        Resident.signIn("ravi12@example.com");
        Activity election = openElection("EL12-2");
        assertTrue(AppHost.waitFor(() -> Resident.text(election.getWindow().getDecorView(), "Anil Mehta") != null));
        tapOption(election, "Anil Mehta");

        // Refresh reloads the election, and Submit is pressed straight after, before that reload
        // has finished.
        shadowOf(election).clickMenuItem(R.id.menu_item_refresh);
        election.findViewById(R.id.community_election_save).performClick();

        TextView left = election.findViewById(R.id.show_election_options_left);
        // After the reload the earlier pick is gone, so Options Left returns to the full 2, and no
        // vote was stored.
        assertTrue(AppHost.waitFor(() -> left.getText().toString().equals("Options Left : 2")));
        assertTrue(StubServer.store().where("electionVotes", "userID", "ravi12@example.com").isEmpty());
    }

    @Test
    public void anElectionOpensWhenItsStartCountdownEnds() {
        Resident.signIn("ravi12@example.com");
        // Dates are written in the server's yyyy-MM-dd HH:mm:ss form, using the JVM's default time
        // zone.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject row = new JsonObject();
        row.addProperty("electionID", "EL12-soon");
        row.addProperty("adminID", Resident.COMMUNITY);
        row.addProperty("electionTitle", "Starts soon");
        row.addProperty("allowedOptionsCount", 1);
        row.addProperty("requiredOutcome", 1);
        // The election starts 30 seconds from now and ends an hour from now, so it is scheduled
        // but not started when the screen loads.
        row.addProperty("electionStartDate", server.format(new Date(System.currentTimeMillis() + 30000)));
        row.addProperty("electionEndDate", server.format(new Date(System.currentTimeMillis() + 3600000)));
        StubServer.store().insert("communityElections", row);
        for (String name : new String[]{"Yes", "No"}) {
            JsonObject option = new JsonObject();
            option.addProperty("electionOptionID", "EO12-soon-" + name);
            option.addProperty("electionID", "EL12-soon");
            option.addProperty("optionName", name);
            StubServer.store().insert("electionOptions", option);
        }
        Activity election = openElection("EL12-soon");
        Button save = election.findViewById(R.id.community_election_save);
        assertTrue(AppHost.waitFor(() -> save.getText().toString().equals("Not Started")));

        // Advances the main looper's clock by 35 seconds, past the 30-second start, and runs the
        // delayed tasks the countdown posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // Waits without asserting; the two checks below decide the outcome.
        AppHost.waitFor(() -> save.getText().toString().equals("Submit"));

        assertEquals("Submit", save.getText().toString());
        assertTrue(save.isEnabled());
    }
}
