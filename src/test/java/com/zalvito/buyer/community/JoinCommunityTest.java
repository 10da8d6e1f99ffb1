/*
 * Robolectric tests take a buyer with no community through joining one. In the first test, the
 * buyer searches for a community and picks the one match. They then fill in block, apartment and
 * ownership, and the result goes back to the join screen. The stub server then holds a pending
 * membership, which the test approves by editing the record before relaunching the app. In the
 * second test, a copied buyer under a new email suggests an unlisted community, and the stub
 * server must keep the name with that email.
 */
package com.zalvito.buyer.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddToCommunityActivity;
import com.zalvito.buyer.activities.CommunityHomeActivity;
import com.zalvito.buyer.activities.GetCommunityDetails;
import com.zalvito.buyer.activities.GetNewCommunityDetails;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A buyer with no community joins one, or suggests one that is not in the list. */
@RunWith(RobolectricTestRunner.class)
public class JoinCommunityTest {
    @After
    public void settle() {
        // JUnit runs this after each test, so the shared host settles before the next test starts.
        AppHost.settle();
    }

    /**
     * The second test copies this buyer's record, so both tests start from the same profile.
     */
    static final String MEERA = "meera.newcomer@example.com";

    @Test
    public void aBuyerJoinsACommunityByNameAndOnceApprovedSeesItsHome() {
        Activity join = CommunityFlow.openCommunityAs(MEERA);
        // A buyer without a community lands on the join screen instead of a community home.
        assertTrue(join instanceof AddToCommunityActivity);

        ZalvitoAutoComplete search = join.findViewById(R.id.select_your_community_group);
        search.requestFocus();
        search.setText("Maple");
        // Suggestions are filtered after typing, so the test waits until the typed text narrows
        // the adapter to exactly one community.
        assertTrue(AppHost.waitFor(() -> search.getAdapter().getCount() == 1));
        // A tap on the one suggestion left; the list stands in for the drop-down's own list.
        ListView dropDown = new ListView(join);
        dropDown.setAdapter(search.getAdapter());
        // Position 0 is the only suggestion left; the id argument is passed as 0.
        search.getOnItemClickListener().onItemClick(dropDown, search.getAdapter().getView(0, null, dropDown), 0, 0);
        Intent detailsRequest = CommunityFlow.started(GetCommunityDetails.class);
        // The picked community reaches the details screen as the "communityName" extra.
        assertEquals("Maple Heights", detailsRequest.getStringExtra("communityName"));

        Activity details = AppHost.start(detailsRequest);
        // The resident name is already filled in from the buyer's profile, so only block and
        // apartment are typed.
        assertEquals("Meera Iyer", ((EditText) details.findViewById(R.id.join_community_resident_name)).getText().toString());
        ((EditText) details.findViewById(R.id.join_community_block_name)).setText("C");
        ((EditText) details.findViewById(R.id.join_community_apt_number)).setText("12");
        // Marking owner is what later shows as "Owner, Resident" on the home card.
        details.findViewById(R.id.join_community_owner).performClick();
        details.findViewById(R.id.get_community_details_submit).performClick();
        // The details result is handed back to the join screen, which must act on it for the
        // membership to be stored.
        CommunityFlow.returnResult(join, detailsRequest, details);

        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(join).contains("Your request has been forwarded")));
        JsonObject member = StubServer.store().find("communityMembers", "memberEmail", MEERA);
        assertEquals("admin@mapleheights.example", member.get("adminID").getAsString());
        // A new membership names the community's admin and starts as Pending, so it needs approval
        // before the home opens.
        assertEquals("Pending", member.get("memberStatus").getAsString());

        // The community's admin approves the request.
        member.addProperty("memberStatus", "Approved");

        // With the stored membership now Approved, relaunching and tapping the community card must
        // reach the community home.
        Activity home = CommunityFlow.tapCommunityCard(AppHost.launch());
        assertTrue(home instanceof CommunityHomeActivity);
        String texts = CommunityFlow.texts(home);
        assertTrue(texts, texts.startsWith("Maple Heights\n"));
        // The member card shows name, then block and apartment, then ownership with residency,
        // each on its own line.
        assertTrue(texts, texts.contains("Name : Meera Iyer\nBlock : C, Apt No : 12\nOwner, Resident\n"));
        assertTrue(texts, texts.contains("Notice Board\n") && texts.contains("View Requests\n"));
    }

    /** Mend: the suggested name was never sent, though the user was told it would be created. */
    @Test
    public void aCommunityNotInTheListIsSuggestedAndTheServerKeepsTheName() {
        // deepCopy keeps the original buyer unchanged when the copy's email is replaced below.
        JsonObject buyer = AppHost.server().store.find("buyers", "buyerEmailID", MEERA).deepCopy();
        buyer.addProperty("buyerEmailID", "tara.suggests@example.com");
        // The copy is stored under a fresh email, so this test's buyer is separate from the one
        // the first test uses.
        StubServer.store().insert("buyers", buyer);
        Activity join = CommunityFlow.openCommunityAs("tara.suggests@example.com");

        join.findViewById(R.id.not_in_the_list).performClick();
        Intent request = CommunityFlow.started(GetNewCommunityDetails.class);
        Activity suggest = AppHost.start(request);
        ((EditText) suggest.findViewById(R.id.add_to_community_name)).setText("Riverside Towers");
        suggest.findViewById(R.id.submit_community_name).performClick();
        // The suggestion screen's result goes back to the join screen, which then confirms on
        // screen.
        CommunityFlow.returnResult(join, request, suggest);

        assertTrue(AppHost.waitFor(() -> CommunityFlow.texts(join).contains("We will create your Community/Group")));
        JsonObject suggestion = StubServer.store().find("suggestedCommunities", "communityName", "Riverside Towers");
        // The suggestion must be stored with the email of the buyer who made it.
        assertEquals("tara.suggests@example.com", suggestion.get("buyerEmailID").getAsString());
    }
}
