/*
 * Robolectric tests of the resident's visitors features: the guest log, the invitation form with
 * its OTP, share and SMS, and requests from the gate answered on screen or from a notification.
 * Each test signs in through Resident.signIn and drives activities directly, reading their results
 * from the stub store, toasts, dialogs, notifications and the intents the app starts. atTheGate
 * stands in for the gate: it posts a pending guest to the stub server, takes the push the server
 * recorded for that guest, and hands it to the app's messaging service, so the app reacts as it
 * would to a real push. Resident.lastStarted drains the started intents, so each read returns only
 * what a tap just started.
 */
package com.zalvito.buyer.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddGuestDetailsActivity;
import com.zalvito.buyer.activities.CommunityGuestsLogActivity;
import com.zalvito.buyer.activities.GuestEntryRequestActivity;
import com.zalvito.buyer.gcm.FCMPushReceiver;
import com.zalvito.buyer.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** The visitors log and inviting a guest; a guest at the gate. */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest {
    /**
     * The application returned by sign-in, used to build intents and read what the app started.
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
    public void invitedGuestGetsACardWithTheOtpSharedAndSentAndTheLogListsThem() throws Exception {
        // As on a device, the public pictures folder lies in the external storage, where the file
        // provider's root is (and FileProvider keeps the first roots it saw).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The provider's static root cache is reached by reflection; clearing it makes the next
        // lookup build its roots again under the storage directory set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // The "Visitors" tile.
        ActivityController<CommunityGuestsLogActivity> log = Robolectric.buildActivity(CommunityGuestsLogActivity.class,
                new Intent(app, CommunityGuestsLogActivity.class).putExtra("ShopEmail", Resident.COMMUNITY)).setup();
        ListView guests = log.get().findViewById(R.id.community_guests_list);
        // Each row reads as the guest's name, then the date and status on one line; the guest list
        // loads in the background, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> rows(guests).contains("Prakash Nair\nSun Mar 10, 06:30 PM   PreApproved\n")));

        // A guest of the log shows its invitation.
        int prakash = position(guests, "Prakash Nair");
        // The tap needs no row view: the log's item listener works from the position.
        guests.performItemClick(null, prakash, prakash);
        Intent shown = Resident.lastStarted(app);
        assertEquals("G801", shown.getStringExtra("ID"));
        // The started intent carries the guest's ID, and starting it shows that guest's saved
        // invitation with its stored OTP.
        Activity invitation = AppHost.start(shown);
        assertTrue(AppHost.visibleTexts(invitation.findViewById(R.id.guest_invitation_card)).startsWith("Invitation\nHi, Prakash Nair\n"));
        assertEquals("40213", ((TextView) invitation.findViewById(R.id.invitation_otp)).getText().toString());

        log.get().findViewById(R.id.invite_guest_button).performClick();
        Intent invite = Resident.lastStarted(app);
        // The invite button starts the same form with an empty ID, and the form then saves a new
        // guest.
        assertEquals("", invite.getStringExtra("ID"));
        AddGuestDetailsActivity form = (AddGuestDetailsActivity) AppHost.start(invite);
        ((EditText) form.findViewById(R.id.guest_name_val)).setText("Anita Kapoor");
        ((EditText) form.findViewById(R.id.guest_number_val)).setText("9000000811");
        // Tomorrow at 18:05 is the entry time entered through the two pickers below, and the
        // stored and shown dates are checked against it.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        tomorrow.set(Calendar.MINUTE, 5);
        form.findViewById(R.id.guest_entry_date_btn).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each dialog button lets the picker's callback finish before the next button
        // is tapped.
        AppHost.idle();
        form.findViewById(R.id.guest_entry_time_btn).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        form.findViewById(R.id.guest_details_save).performClick();

        View card = form.findViewById(R.id.guest_invitation_card);
        // The card is shown only once the save has gone through the stub server, so the test waits
        // for it before reading the toast.
        assertTrue(AppHost.waitFor(() -> card.isShown()));
        assertEquals("Invitation Saved", ShadowToast.getTextOfLatestToast());
        JsonObject stored = StubServer.store().find("communityGuests", "guestName", "Anita Kapoor");
        // %tF gives the date as year-month-day, so a saved entry time reads like "2024-01-02
        // 18:05:00".
        String day = String.format("%tF", tomorrow);
        assertEquals(day + " 18:05:00", Store.text(stored, "entryDateTime"));
        assertEquals(Resident.PRIYA, Store.text(stored, "residentID"));
        String otp = Store.text(stored, "OTP");
        // The server stored a five-digit OTP, and the card and the OTP field must both show that
        // exact code.
        assertTrue(otp.matches("\\d{5}"));
        assertEquals("Invitation\nHi, Anita Kapoor\nPriya Nair has invited you to \nFlat No:204, Block B, Green Meadows\non "
                + Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(tomorrow.getTime()) + "\nEntry Code\n" + otp + "\n", AppHost.visibleTexts(card));
        assertEquals(otp, ((TextView) form.findViewById(R.id.invitation_otp)).getText().toString());

        // Share: the card's picture goes out through the file provider.
        form.findViewById(R.id.share_invitation_card).performClick();
        // Share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent share = Resident.lastStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalvito.buyer.utils.zalvitoFileProvider", picture.getAuthority());
        // The picture is looked up by the URI's last segment inside the InvitelyBuyer folder of
        // the public pictures directory, and a non-empty file shows the card was drawn to disk.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InvitelyBuyer/" + picture.getLastPathSegment());
        assertTrue(file.length() > 0);

        form.findViewById(R.id.send_invitation_message).performClick();
        Intent sms = Resident.lastStarted(app);
        // The SMS goes to the entered number with +91 in front, and its body carries the same OTP
        // as the card.
        assertEquals("smsto:+919000000811", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Share this OTP : " + otp + " at gate for entry."));

        // Back in the log, the guest is listed.
        form.finish();
        // Pausing and resuming the log makes it fetch the guests again, so the new guest shows up
        // with the full date format.
        log.pause().resume();
        assertTrue(AppHost.waitFor(() -> rows(guests).contains("Anita Kapoor\n"
                + Constants.Formats.DATE_TIME_DISPLAY_FULL_FORMAT.format(tomorrow.getTime()) + "   PreApproved\n")));
    }

    @Test
    public void saveWithoutANameAsksForAllDetails() {
        AddGuestDetailsActivity form = (AddGuestDetailsActivity) AppHost.start(
                new Intent(app, AddGuestDetailsActivity.class).putExtra("ID", ""));
        ((EditText) form.findViewById(R.id.guest_number_val)).setText("9000000812");
        form.findViewById(R.id.guest_details_save).performClick();
        AppHost.idle();

        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().find("communityGuests", "guestMobileNumber", "9000000812"));
    }

    @Test
    public void otpsUseEveryDigit() {
        // A resident of its own, whose log these invitations don't fill.
        app.getSharedPreferences(Constants.PREF_NAME, 0).edit().putString(Constants.DetailsKeys.BUYER_MAIL_ID, "otp.check@greenmeadows.example").commit();
        AddGuestDetailsActivity form = (AddGuestDetailsActivity) AppHost.start(
                new Intent(app, AddGuestDetailsActivity.class).putExtra("ID", ""));
        ((EditText) form.findViewById(R.id.guest_name_val)).setText("Otp Check");
        ((EditText) form.findViewById(R.id.guest_number_val)).setText("9000000813");
        StringBuilder digits = new StringBuilder();
        // 40 invitations: 200 digits, where a missing digit is as likely as 1 in 10^8.
        for (int i = 0; i < 40; i++) {
            form.findViewById(R.id.guest_details_save).performClick();
            // The lambda needs an effectively final copy of the count; waiting for each save
            // before the next tap keeps the saves from overlapping.
            int saved = i + 1;
            assertTrue(AppHost.waitFor(() -> StubServer.store().where("communityGuests", "guestMobileNumber", "9000000813").size() == saved));
        }
        for (JsonObject guest : StubServer.store().where("communityGuests", "guestMobileNumber", "9000000813"))
            digits.append(Store.text(guest, "OTP"));
        // Every digit from 0 to 9 must appear somewhere in the OTPs, and a failure prints the
        // digits that were collected.
        for (char digit = '0'; digit <= '9'; digit++)
            assertTrue("no " + digit + " in " + digits, digits.indexOf(String.valueOf(digit)) >= 0);
    }

    @Test
    public void guestAtTheGateIsApprovedOnItsScreenAndAnotherDeclinedFromItsNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first request arrives with the app running, so its screen is started and a
        // notification is also posted.
        String first = atTheGate("Vikram Rao", "Delivery");
        // The request opens its screen.
        Activity request = AppHost.start(Resident.lastStarted(app));
        assertTrue(request instanceof GuestEntryRequestActivity);
        assertEquals("Guest Entry Request\nGuest at the gate\nVikram Rao is at the gate for Delivery\n9000000821\nDecline\nApprove\n",
                AppHost.visibleTexts(request.findViewById(android.R.id.content)));
        // Exactly one notification is showing at this point, and approving below must clear it.
        assertEquals(1, shadowOf(notifications).size());
        request.findViewById(R.id.guest_request_approve).performClick();
        assertTrue(AppHost.waitFor(request::isFinishing));
        // The store records both the new status and the signed-in resident as the approver.
        assertEquals("Approved", Store.text(guest(first), "requestStatus"));
        assertEquals(Resident.PRIYA, Store.text(guest(first), "approvedBy"));
        assertEquals(0, shadowOf(notifications).size());

        String second = atTheGate("Sameer Khan", "");
        // The second request's notification is the only one posted, so it is read from index 0.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sameer Khan is at the gate", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Decline", shown.actions[1].title.toString());
        // Sending the action's PendingIntent declines the guest without opening any screen.
        shown.actions[1].actionIntent.send();
        assertTrue(AppHost.waitFor(() -> Store.text(guest(second), "requestStatus").equals("Declined")));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void eachGuestsNotificationAnswersForThatGuest() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String earlier = atTheGate("Rohan Gupta", "");
        String later = atTheGate("Neha Iyer", "");
        // Draining the started intents here means the next lastStarted returns only what the
        // notification's tap starts.
        Resident.lastStarted(app);

        Notification earlierOne = null;
        // The notification for the earlier guest is found by the start of its text, not by its
        // position.
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (n.extras.getString(Notification.EXTRA_TEXT).startsWith("Rohan Gupta")) earlierOne = n;
        // Tapping the earlier notification must open the screen for the earlier guest, not for the
        // latest one.
        earlierOne.contentIntent.send();
        assertEquals(earlier, Resident.lastStarted(app).getBundleExtra("data").getString("ID"));
        // Declining from the earlier notification must change only the earlier guest; the later
        // one stays pending with its notification still shown.
        earlierOne.actions[1].actionIntent.send();

        assertTrue(AppHost.waitFor(() -> Store.text(guest(earlier), "requestStatus").equals("Declined")));
        assertEquals("Pending", Store.text(guest(later), "requestStatus"));
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * The gate announces a guest for Priya (as the security desk's app does); the server pushes
     * the request to her phone, where it reaches the app's messaging service. Returns the guest's ID.
     */
    private String atTheGate(String name, String purpose) throws Exception {
        JsonObject guest = new JsonObject();
        guest.addProperty("adminID", Resident.COMMUNITY);
        guest.addProperty("residentID", Resident.PRIYA);
        guest.addProperty("guestName", name);
        guest.addProperty("guestMobileNumber", "9000000821");
        guest.addProperty("purpose", purpose);
        guest.addProperty("guestType", "Visitor");
        guest.addProperty("requestStatus", "Pending");
        // %tF %<tT formats the same calendar twice, giving the current date and time as
        // year-month-day hour:minute:second.
        guest.addProperty("entryDateTime", String.format("%tF %<tT", Calendar.getInstance()));
        guest.addProperty("ID", "");
        // sendPush set to Yes makes the stub server record a push for the resident, which is read
        // back below.
        guest.addProperty("sendPush", "Yes");
        HttpURLConnection post = (HttpURLConnection) new URL("http://marketplace.example/admin/api/android/addUpdateCommunityGuest").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(guest.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The regex keeps only the value of the response's ID field, which becomes the new guest's
        // ID.
        String id = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"ID\":\"([^\"]*)\".*", "$1");

        // The server records its push as a row keyed by the guest's ID, and the first such row
        // becomes the message's data.
        List<JsonObject> pushes = StubServer.store().where("pushes", "ID", id);
        Map<String, String> data = new HashMap<>();
        // Every value is turned into a string because RemoteMessage data is a map of strings.
        pushes.get(0).entrySet().forEach(e -> data.put(e.getKey(), e.getValue().getAsString()));
        // The push is delivered by calling onMessageReceived on a service Robolectric creates, as
        // the messaging service would call it on a device.
        Robolectric.setupService(FCMPushReceiver.class).onMessageReceived(new RemoteMessage.Builder(Resident.PRIYA).setData(data).build());
        // Idling lets the notification and any activity the service started be posted before the
        // test looks at them.
        AppHost.idle();
        return id;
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

    private static JsonObject guest(String id) {
        // Returns the guest's row in the stub store, re-read on every call so it shows the latest
        // status.
        return StubServer.store().find("communityGuests", "ID", id);
    }
}
