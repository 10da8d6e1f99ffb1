/*
 * Tests booking a community facility. The tests open a facility from the list and fill the booking
 * form through real date and time picker dialogs. They then check the stored booking row, its
 * read-only view, the refusal of an overlapping slot and of a start in the past, and a refresh
 * that must empty the list. setUp signs in the same resident before each test. Screens reached by
 * a click are started through next, which takes the Intent the application recorded. fillForm
 * always ends by pressing check availability, so each outcome is read from the dialog or toast
 * that follows.
 */
package com.zalvito.buyer.communityservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityFacilitiesActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacilitiesTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        Resident.signIn("nisha.rao@palm-meadows.example");
    }

    private static Activity next() {
        // getNextStartedActivity removes the Intent it returns, so each call starts a different
        // recorded screen, oldest first.
        return AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The "Facility Management" tile, then a tap on the facility's row. */
    private static Activity openFacility(String name) {
        Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityFacilitiesActivity.class));
        // Waits for the list to load before looking up the facility's row.
        assertTrue(AppHost.waitFor(() -> Resident.row(list.getWindow().getDecorView(), name) != null));
        Resident.row(list.getWindow().getDecorView(), name).performClick();
        Activity details = next();
        // The details screen fills its fields after loading, so the test waits until the name
        // shows.
        assertTrue(AppHost.waitFor(() -> ((TextView) details.findViewById(R.id.community_facility_name)).getText().toString().equals(name)));
        return details;
    }

    private static void fillForm(Activity form, int year, int month, int day, int startHour, int endHour) {
        ((EditText) form.findViewById(R.id.book_facility_purpose)).setText("Doubles practice");
        ((EditText) form.findViewById(R.id.book_facility_description)).setText("Four players");
        // The start and end date dialogs both get the same day.
        for (int button : new int[]{R.id.book_facility_start_date_btn, R.id.book_facility_end_date_btn}) {
            form.findViewById(button).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month is zero-based, as in Calendar, so the Calendar constants pass through
            // unchanged.
            date.updateDate(year, month, day);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the form take the picked value before the next dialog opens and becomes
            // the latest one.
            AppHost.idle();
        }
        // Each pair is a button id and an hour; the minutes are always 0.
        for (int[] time : new int[][]{{R.id.book_facility_start_time_btn, startHour}, {R.id.book_facility_end_time_btn, endHour}}) {
            form.findViewById(time[0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(time[1], 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
        }
        form.findViewById(R.id.book_facility_check_availability).performClick();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty text once the latest dialog is dismissed, so a closed dialog never matches
        // what a test is waiting for.
        return dialog.isShowing() ? AppHost.visibleTexts(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void bookAFreeSlotViewItAndTheSameSlotIsRefused() {
        Activity details = openFacility("Tennis court");
        assertEquals("\u20B9 +200.00", ((TextView) details.findViewById(R.id.facility_rate_hour)).getText().toString());
        details.findViewById(R.id.book_community_facility).performClick();
        // peek leaves the Intent queued so next() still starts it. The copy is kept to deliver the
        // form's result back later.
        Intent bookIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity form = next();

        // The year 2099 keeps the slot in the future whenever the test runs.
        fillForm(form, 2099, Calendar.MAY, 1, 10, 12);

        assertTrue(AppHost.waitFor(() -> latestDialogText().contains("Facility Reserved Successfully.")));
        JsonObject booking = StubServer.store().where("facilityBookings", "communityFacilityID", "CF12-2").get(0);
        assertEquals("2099-05-01 10:00:00", booking.get("bookingStartDate").getAsString());
        // The end is stored at the last second of the picked minute, so 12:00 becomes 12:00:59,
        // while the start keeps :00.
        assertEquals("2099-05-01 12:00:59", booking.get("bookingEndDate").getAsString());
        assertEquals("nisha.rao@palm-meadows.example", booking.get("communityUserID").getAsString());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming the success dialog finishes the form.
        assertTrue(form.isFinishing());
        // The form's result code and Intent are handed to the details screen by hand, under the
        // Intent the form was started with.
        shadowOf(details).receiveResult(bookIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The new booking heads the list, pending; its row opens it read-only.
        assertTrue(AppHost.waitFor(() -> Resident.row(details.getWindow().getDecorView(), "Doubles practice") != null));
        Resident.row(details.getWindow().getDecorView(), "Doubles practice").findViewById(R.id.facility_bookings_item_layout).performClick();
        Activity view = next();
        assertEquals("Pending", ((TextView) view.findViewById(R.id.facility_booking_status)).getText().toString());
        assertEquals("Behind Block C", ((TextView) view.findViewById(R.id.facility_booking_location)).getText().toString());
        assertEquals("Nisha Rao", ((TextView) view.findViewById(R.id.facility_booking_member_name)).getText().toString());

        details.findViewById(R.id.book_community_facility).performClick();
        Activity again = next();
        // The slot 11:00 to 13:00 overlaps the stored booking from 10:00 to 12:00:59.
        fillForm(again, 2099, Calendar.MAY, 1, 11, 13);

        assertTrue(AppHost.waitFor(() -> latestDialogText().contains("Facility Already Reserved !!")));
        // The refusal quotes the existing booking's stored times, not the requested ones.
        assertTrue(latestDialogText().contains("Tennis court is already reserved from 2099-05-01 10:00:00 to 2099-05-01 12:00:59."));
        assertEquals(1, StubServer.store().where("facilityBookings", "communityFacilityID", "CF12-2").size());
    }

    /** Mend: a refresh that found no facilities left the removed ones listed. */
    @Test
    public void aRefreshAfterTheLastFacilityWasRemovedEmptiesTheList() {
        // nanoTime makes the address unique to this run, so no other facility row belongs to it.
        String community = "one-facility-" + System.nanoTime() + "@example.com";
        ApplicationData.myCommunity.setShopEmail(community);
        JsonObject hall = StubServer.store().find("communityFacilities", "communityFacilityID", "CF12-1").deepCopy();
        hall.addProperty("adminID", community);
        // The row is added to the table list directly. The later remove(hall) relies on
        // JsonObject's equals, which compares contents.
        StubServer.store().table("communityFacilities").add(hall);
        Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommunityFacilitiesActivity.class));
        assertTrue(AppHost.waitFor(() -> Resident.row(list.getWindow().getDecorView(), "Club house") != null));

        StubServer.store().table("communityFacilities").remove(hall);
        shadowOf(list).clickMenuItem(R.id.menu_item_refresh);
        // After the refresh finds no facilities, the removed row must disappear.
        assertTrue(AppHost.waitFor(() -> Resident.row(list.getWindow().getDecorView(), "Club house") == null));
    }

    @Test
    public void aStartInThePastIsRefusedByTheForm() {
        Activity details = openFacility("Club house");
        details.findViewById(R.id.book_community_facility).performClick();
        Activity form = next();
        Calendar today = Calendar.getInstance();

        // The booking runs from 00:00 to 23:00 today, so the midnight start has already passed at
        // almost any time the test runs.
        fillForm(form, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 23);

        assertEquals("Election Start must be later than current time", ShadowToast.getTextOfLatestToast());
        // Still one booking for this facility, so the refused form stored nothing new.
        assertEquals(1, StubServer.store().where("facilityBookings", "communityFacilityID", "CF12-1").size());
    }
}
