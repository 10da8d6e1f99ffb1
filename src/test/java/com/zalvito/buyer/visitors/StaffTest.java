/*
 * Robolectric tests of the resident's household-staff screens: the house keepers directory with
 * search, call, SMS and email, and the My Maids list, where staff are allocated from a search,
 * removed, and reported at the gate on exit. Each test signs in through Resident.signIn, starts
 * the screen, waits for its background load, and reads rows through the list adapter. Results are
 * checked against the intents the app started, toasts, dialogs and the rows the stub server wrote.
 * search() reaches the SearchView in the activity's options menu; allocationOf and callLogTo read
 * back what the server stored for the signed-in resident.
 */
package com.zalvito.buyer.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityHouseKeepersActivity;
import com.zalvito.buyer.activities.CommunityInformGateActivity;
import com.zalvito.buyer.activities.CommunityMyMaidsActivity;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** The house keepers directory; my maids. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    /**
     * The application returned by sign-in, used for intents and to drain the activities the app
     * started.
     */
    private Application app;

    @Before
    public void signIn() {
        app = Resident.signIn();
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    @Test
    public void houseKeepersListTheMaidsLookingForWorkAndSearchNarrowsThem() {
        // The "House Keepers" tile.
        Activity keepers = AppHost.start(new Intent(app, CommunityHouseKeepersActivity.class));
        ListView list = keepers.findViewById(R.id.community_guests_list);
        // The list is filled in the background, so the test waits for an adapter that holds the
        // two staff members looking for work.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Lakshmi Pawar\nMaid\nGM-M-11\nCleaning and utensils, mornings\n"
                + "Sunita Jadhav\nMaid\nGM-M-12\nCooking and cleaning, evenings\n", rows(list));

        // The query is typed without submitting it, so the list narrows as text changes, and the
        // single match is awaited.
        search(keepers).setQuery("sunita", false);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(rows(list).startsWith("Sunita Jadhav\n"));

        View sunita = list.getAdapter().getView(0, null, list);
        sunita.findViewById(R.id.staff_list_item_call).performClick();
        // The dialled number gets a leading 0 in front of the staff member's mobile number.
        assertEquals("tel:09000000502", Resident.lastStarted(app).getDataString());
        // The call log is posted in the background after the dialer starts, so the test waits
        // until one is stored for that number.
        assertTrue(AppHost.waitFor(() -> callLogTo("09000000502") != null));
        assertEquals(Resident.PRIYA, Store.text(callLogTo("09000000502"), "buyerEmail"));
        sunita.findViewById(R.id.staff_list_item_message).performClick();
        assertEquals("smsto:09000000502", Resident.lastStarted(app).getDataString());
        sunita.findViewById(R.id.staff_list_item_email).performClick();
        // Email goes out through a chooser, so the mail intent is its EXTRA_INTENT and the address
        // is the data URI's scheme-specific part.
        Intent mail = Resident.lastStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sunita.jadhav@staff.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void myMaidsAllocatesFromTheSearchRemovesAndInformsTheGate() {
        // The "My Maids" tile.
        Activity maids = Robolectric.buildActivity(CommunityMyMaidsActivity.class).setup().windowFocusChanged(true).get();
        ListView list = maids.findViewById(R.id.community_guests_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list).contains("Rekha Shinde\n")));

        // Lakshmi is picked from the search of the community's staff.
        ZalvitoAutoComplete search = maids.findViewById(R.id.search_staff_details_to_add);
        search.requestFocus();
        search.setText("Laks");
        // Typing starts a background search of the community's staff, and the drop-down appears
        // once results arrive.
        assertTrue(AppHost.waitFor(search::isPopupShowing));
        // The user taps the first suggestion of the drop-down.
        ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).performItemClick(0);
        assertTrue(AppHost.waitFor(() -> rows(list).contains("Lakshmi Pawar\n")));
        assertEquals("Staff allocated", ShadowToast.getTextOfLatestToast());
        // The new allocation is stored under the signed-in resident's user ID, with the resident
        // ID that resident holds.
        JsonObject allocation = allocationOf("ST501");
        assertEquals("9103", Store.text(allocation, "residentID"));

        // Lakshmi didn't come in today, so the gate can't be told of her exit.
        int lakshmi = position(list, "Lakshmi Pawar");
        // Rows are rebuilt from the adapter for each tap, so the position is found once and
        // reused.
        list.getAdapter().getView(lakshmi, null, list).findViewById(R.id.staff_list_inform_gate).performClick();
        assertEquals("Staff didn't enter inside community today.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        list.getAdapter().getView(lakshmi, null, list).findViewById(R.id.staff_list_item_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete?", ((TextView) confirm.findViewById(R.id.app_update_dialog_msg)).getText().toString());
        // Confirming the dialog deletes the allocation on the server and drops the row from the
        // list.
        confirm.findViewById(R.id.update_dialog_update_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !rows(list).contains("Lakshmi Pawar\n")));
        assertNull(allocationOf("ST501"));

        View rekha = list.getAdapter().getView(position(list, "Rekha Shinde"), null, list);
        rekha.findViewById(R.id.staff_list_item_call).performClick();
        assertEquals("tel:09000000503", Resident.lastStarted(app).getDataString());
        assertTrue(AppHost.waitFor(() -> callLogTo("09000000503") != null));
        assertEquals(Resident.PRIYA, Store.text(callLogTo("09000000503"), "buyerEmail"));

        // Rekha came in today: the gate is told of her exit, with a gift.
        rekha.findViewById(R.id.staff_list_inform_gate).performClick();
        // A staff member with an entry today has a staff log ID, and the inform-gate screen is
        // started with it.
        Intent inform = Resident.lastStarted(app);
        assertEquals("SL701", inform.getStringExtra("staffLogID"));
        Activity gate = AppHost.start(inform);
        assertTrue(gate instanceof CommunityInformGateActivity);
        assertTrue(AppHost.visibleTexts(gate.findViewById(android.R.id.content)).contains(
                "Maid\nFirst Name\nRekha\nLast Name\nShinde\nMobile Number\n9000000503\nBadge Number\nGM-M-07\n"));
        ((EditText) gate.findViewById(R.id.inform_gate_gift_amount)).setText("500");
        ((EditText) gate.findViewById(R.id.inform_gate_gift_items)).setText("Sweets");
        gate.findViewById(R.id.staff_details_save).performClick();
        assertTrue(AppHost.waitFor(gate::isFinishing));
        assertEquals("Details Saved", ShadowToast.getTextOfLatestToast());
        // Saving posts one exit record for that staff log, holding the gift amount and the
        // resident's email.
        List<JsonObject> told = StubServer.store().where("staffExitInfo", "communityStaffLogID", "SL701");
        assertEquals(1, told.size());
        assertEquals("500", Store.text(told.get(0), "giftAmount"));
        assertEquals(Resident.PRIYA, Store.text(told.get(0), "communityResidentEmail"));
    }

    @Test
    public void aRemovedMaidIsNotFoundBySearch() {
        // The allocation is put straight into the store, so this maid shows in the list without
        // going through the search; Gson reads the unquoted values leniently.
        StubServer.store().table("staffAllocations").add(new Gson().fromJson("{staffAllocationID: SA699, staffID: ST505,"
                + " adminID: 'office@greenmeadows.example', userID: '" + Resident.PRIYA + "', residentID: '9103'}", JsonObject.class));
        Activity maids = Robolectric.buildActivity(CommunityMyMaidsActivity.class).setup().windowFocusChanged(true).get();
        ListView list = maids.findViewById(R.id.community_guests_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list).contains("Mary DSouza\n")));
        list.getAdapter().getView(position(list, "Mary DSouza"), null, list).findViewById(R.id.staff_list_item_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_update_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !rows(list).contains("Mary DSouza\n")));

        // Searching after removal must match nothing, so the search cannot be working from a copy
        // of the list taken before the removal.
        search(maids).setQuery("mary", false);
        AppHost.idle();
        assertEquals("", rows(list));
    }

    @Test
    public void searchingMyMaidsBeforeTheyLoadIsNoCrash() {
        Activity maids;
        // The server is slow to answer; the user closes the loading dialogs with back and searches.
        synchronized (StubServer.store()) {
            maids = Robolectric.buildActivity(CommunityMyMaidsActivity.class).setup().get();
            // Back on every shown dialog closes the loading dialogs the way the user's back
            // presses would.
            for (Dialog loading : ShadowDialog.getShownDialogs()) loading.onBackPressed();
            search(maids).setQuery("rekha", false);
            AppHost.idle();
            // Searching with nothing loaded must leave the adapter empty and throw nothing.
            assertEquals(0, ((ListView) maids.findViewById(R.id.community_guests_list)).getAdapter().getCount());
        }
    }

    private static SearchView search(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The search view is the action view of the last item in the options menu.
        return (SearchView) menu.getItem(menu.size() - 1).getActionView();
    }

    private static String rows(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.append(AppHost.visibleTexts(list.getAdapter().getView(i, null, list)));
        return texts.toString();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (AppHost.visibleTexts(list.getAdapter().getView(i, null, list)).startsWith(name + "\n")) return i;
        throw new AssertionError("no row of " + name);
    }

    private static JsonObject allocationOf(String staffID) {
        // Only the allocation made for the signed-in resident counts; null means that staff member
        // is not allocated to the resident.
        for (JsonObject row : StubServer.store().where("staffAllocations", "staffID", staffID))
            if (Store.text(row, "userID").equals(Resident.PRIYA)) return row;
        return null;
    }

    private static JsonObject callLogTo(String number) {
        List<JsonObject> logs = StubServer.store().where("callLogs", "mobileNumber", number);
        // The last log for the number is returned, so with several calls the newest is read; null
        // means none has been stored yet.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }
}
