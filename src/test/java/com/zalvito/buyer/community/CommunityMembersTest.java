/*
 * Tests the member-facing community screens of Green Meadows. Before each test, signIn writes the
 * logged-in state straight into ApplicationData from the server store's rows: buyer, community and
 * community member. Each test then starts its screen with the extras the app's tiles use. Forms
 * opened for result are started as activities of their own, and their results are handed back by
 * hand through receiveResult. attachPhoto plays the picture screen and the camera by writing a
 * bitmap file where the camera intent points. Checks read shown texts, started intents, and rows
 * and images saved on the server.
 */
package com.zalvito.buyer.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AddEditBusinessProfile;
import com.zalvito.buyer.activities.AddEditIdentityProof;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.CmEmergencyContactsActivity;
import com.zalvito.buyer.activities.CommunityAlbumView;
import com.zalvito.buyer.activities.CommunityAlbumsActivity;
import com.zalvito.buyer.activities.CommunityBroadcastsActivity;
import com.zalvito.buyer.activities.ResidentDetailsActivity;
import com.zalvito.buyer.activities.ResidentsListActivity;
import com.zalvito.buyer.activities.ShowBusinessProfileActivity;
import com.zalvito.buyer.activities.ShowCommunityDetailsActivity;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Members and a member's business profile, my details with identity proofs, business
 * profile and picture, emergency contacts, albums, the notice board and about us. Each screen is
 * started as the community home's tiles (or the members list's rows) start it, once a member has
 * logged in and the community home has loaded, against the stand-in server's Green Meadows rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityMembersTest {
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * Shop email of the community. Member rows point to it through adminID, and the community row
     * through shopEmail.
     */
    private static final String COMMUNITY = "office@greenmeadows.example";
    private static final String RAVI = "ravi@greenmeadows.example";
    private static final Gson GSON = new Gson();
    /**
     * Set by signIn. lastStarted reads from its shadow, so signIn must run before any test body.
     */
    private Application app;

    @Before
    public void signInAsRavi() {
        // Every test starts signed in as this member. One test signs in again as another member.
        signIn(RAVI);
    }

    @Test
    public void membersListShowsTheMembersAndOpensOnesBusinessProfile() {
        Activity list = AppHost.start(new Intent(app, ResidentsListActivity.class));
        ListView rows = list.findViewById(R.id.community_residents_list);
        // The adapter stays null until the members have loaded.
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // The community has three members.
        assertEquals(3, rows.getAdapter().getCount());
        // Ravi and Sunil share flat A, 101, so either may come first under the block's header
        assertTrue(row(rows, 0).startsWith("Block : A\n"));
        // Both first rows are joined, so each member's text is found whatever their order.
        String blockA = row(rows, 0) + row(rows, 1);
        assertTrue(blockA.contains("Ravi Sharma\nA, 101\nTenant\n"));
        assertTrue(blockA.contains("Sunil Mehta\nA, 101\nOwner, Non-Resident\n"));
        // Rendered fresh (null convertView) so its texts and its business profile button can be
        // read.
        View priya = rows.getAdapter().getView(2, null, rows);
        // The first member of block B carries the "Block : B" header.
        assertEquals("Block : B\nPriya Nair\nB, 204\nOwner, Resident\n", AppHost.visibleTexts(priya));

        priya.findViewById(R.id.resident_business_profile).performClick();
        // lastStarted drains the queue and returns the last intent, here the profile screen
        // started by the tap.
        Activity profile = AppHost.start(lastStarted());
        assertTrue(profile instanceof ShowBusinessProfileActivity);
        View screen = profile.findViewById(android.R.id.content);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Nair Tiffin Services")));
        assertTrue(AppHost.visibleTexts(screen).contains("Priya Nair\n"));
        // The profile's number is masked, showing only its first and last three digits.
        assertTrue(AppHost.visibleTexts(screen).contains("987 * * * * * 210\n"));

        profile.findViewById(R.id.b_profile_call_btn).performClick();
        // Dialing uses the number with a leading 0 added.
        assertEquals("tel:09876543210", lastStarted().getData().toString());
        // The call log row is written to the server later, so the test waits. callLogTo returns
        // the newest row for the number, or null.
        assertTrue(AppHost.waitFor(() -> callLogTo("09876543210") != null));
        // The log names the signed-in member as the caller.
        assertEquals(RAVI, Store.text(callLogTo("09876543210"), "buyerEmail"));
    }

    @Test
    public void myDetailsShowsMySections() {
        View screen = openMyDetails().findViewById(android.R.id.content);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Block : A, Apt No : 101")));
        String texts = AppHost.visibleTexts(screen);
        assertTrue(texts.contains("Ravi Sharma\nBlock : A, Apt No : 101\nTenant\nPeople\nMeera Sharma (Spouse), 9000000211\n"
                + "Vehicles\nCar : MH12AB1234\nPets\nDog, Vaccinated : Yes\nIdentity Proofs\n"
                + "Voter Card : GMV1234567, Ravi Sharma (Verified)\n"));
        // The apartment's other members are listed with their roles.
        assertTrue(texts.contains("Owner / Tenants\nOther members of this apartment\nSunil Mehta : Owner, Non-Resident\n"));
    }

    @Test
    public void aMembersDetailsOpenReadOnlyFromTheMembersRow() {
        // The extras that CustomersListAdapter puts for a tap on a member's picture
        Intent intent = new Intent(app, ResidentDetailsActivity.class)
                .putExtra("buyerEmail", "priya@greenmeadows.example").putExtra("buyerName", "Priya Nair")
                .putExtra("buyerNumber", "9000000203").putExtra("ShopSubcategory", "Community")
                .putExtra("buyerAptDetails", "B, 204").putExtra("isResident", true).putExtra("isOwner", true)
                .putExtra("profilePicUrl", "");
        // The screen is opened with another member's extras.
        Activity details = AppHost.start(intent);
        View screen = details.findViewById(android.R.id.content);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Nair Tiffin Services, Priya Nair")));
        // "None" under People means the member has no household members on record.
        assertTrue(AppHost.visibleTexts(screen).contains("Priya Nair\nBlock : B, Apt No : 204\nOwner, Resident\nPeople\nNone\n"));
        // Add and picture edit are hidden, so another member's details cannot be changed.
        assertEquals(View.GONE, details.findViewById(R.id.resident_details_add_new).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.r_d_profile_pic_edit).getVisibility());
    }

    @Test
    public void addAnIdentityProofWithAPictureThenEditItAndItStaysPending() throws Exception {
        Activity details = openMyDetails();
        View screen = details.findViewById(android.R.id.content);
        // Waiting for an existing verified proof makes sure the proofs have loaded before one is
        // added.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("(Verified)")));
        details.findViewById(R.id.resident_details_add_new).performClick();
        // Item 0 of the add-new chooser opens the identity proof form. Item 1 opens the business
        // profile form, as a later test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Drains the details screen's for-result requests and keeps the last, which is the form
        // just requested.
        ShadowActivity.IntentForResult add = lastStartedForResult(details);
        Activity form = AppHost.start(add.intent);
        assertTrue(form instanceof AddEditIdentityProof);
        form.findViewById(R.id.edit_id_proof_attach).performClick();
        // attachPhoto takes the picture screen that the attach tap requested and returns a 40 by
        // 30 photo to the form.
        attachPhoto(form, 40, 30);
        ((EditText) form.findViewById(R.id.id_proof_name)).setText("Ravi Sharma");
        ((EditText) form.findViewById(R.id.id_proof_number)).setText("ABCDE1234F");
        form.findViewById(R.id.edit_id_proof_save).performClick();
        // returnResult waits for the form to finish with RESULT_OK before handing its result to
        // the details screen.
        returnResult(details, add, form);
        // A newly added proof is shown as Pending.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Pan Card : ABCDE1234F, Ravi Sharma (Pending)")));
        JsonObject proof = StubServer.store().find("residentIdentityProofs", "identityNumber", "ABCDE1234F");
        String document = Store.text(proof, "documentUrl");
        // The uploaded picture's URL holds the table name and an image_ file name.
        assertTrue(document.contains("/admin/images/residentIdentityProofs/image_"));
        // The server keeps images under the path that starts at "residentIdentityProofs/", so the
        // URL is cut there to find the upload.
        assertNotNull(StubServer.running().images.get(document.substring(document.indexOf("residentIdentityProofs/"))));

        TextView row = findText(details.findViewById(R.id.resident_details_proofs_content), "Pan Card : ABCDE1234F");
        // Tapping the proof's row opens the same form for result, filled for editing.
        row.performClick();
        ShadowActivity.IntentForResult edit = lastStartedForResult(details);
        Activity editForm = AppHost.start(edit.intent);
        EditText number = editForm.findViewById(R.id.id_proof_number);
        assertEquals("ABCDE1234F", number.getText().toString());
        number.setText("ABCDE9999Z");
        editForm.findViewById(R.id.edit_id_proof_save).performClick();
        returnResult(details, edit, editForm);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Pan Card : ABCDE9999Z, Ravi Sharma (Pending)")));
        // proof is the same row object found earlier, so this shows that the edit changed that row
        // and did not add a new one.
        assertEquals("ABCDE9999Z", Store.text(proof, "identityNumber"));
        // No new picture was attached, so the document URL stays the same.
        assertEquals(document, Store.text(proof, "documentUrl"));
    }

    @Test
    public void aVerifiedProofOpensLockedWithItsStatus() {
        Activity details = openMyDetails();
        View screen = details.findViewById(android.R.id.content);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("(Verified)")));
        findText(details.findViewById(R.id.resident_details_proofs_content), "Voter Card").performClick();
        Activity form = AppHost.start(lastStartedForResult(details).intent);
        TextView save = form.findViewById(R.id.edit_id_proof_save);
        // For a verified proof, the save button shows the status instead and is disabled.
        assertEquals("Verified", save.getText().toString());
        assertFalse(save.isEnabled());
        assertFalse(form.findViewById(R.id.id_proof_number).isEnabled());
    }

    @Test
    public void addABusinessProfileWithALogoThenReplaceTheLogo() throws Exception {
        // Signs in again as a different member, replacing the sign-in made before the test.
        signIn("sunil@greenmeadows.example");
        Activity details = openMyDetails();
        View screen = details.findViewById(android.R.id.content);
        // The other-members section has loaded once the first member's tenant line shows.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Ravi Sharma : Tenant")));
        details.findViewById(R.id.resident_details_add_new).performClick();
        // Item 1 of the chooser opens the business profile form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult add = lastStartedForResult(details);
        Activity form = AppHost.start(add.intent);
        assertTrue(form instanceof AddEditBusinessProfile);
        form.findViewById(R.id.b_p_profile_pic_edit).performClick();
        attachPhoto(form, 40, 30);
        ((EditText) form.findViewById(R.id.b_p_company_name)).setText("Mehta Rentals");
        form.findViewById(R.id.b_p_save_btn).performClick();
        returnResult(details, add, form);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Business Profile\nMehta Rentals\n")));
        JsonObject profile = StubServer.store().find("businessProfiles", "companyName", "Mehta Rentals");
        // storedLogo decodes the bytes the server kept, so width 40 matches the 40 by 30 photo
        // that was attached.
        assertEquals(40, storedLogo(profile).getWidth());

        // Tapping the business name opens the profile form for editing.
        findText(details.findViewById(R.id.resident_business_profile_layout), "Mehta Rentals").performClick();
        ShadowActivity.IntentForResult edit = lastStartedForResult(details);
        Activity editForm = AppHost.start(edit.intent);
        editForm.findViewById(R.id.b_p_profile_pic_edit).performClick();
        attachPhoto(editForm, 20, 60);
        editForm.findViewById(R.id.b_p_save_btn).performClick();
        returnResult(details, edit, editForm);
        Bitmap logo = storedLogo(profile);
        assertEquals(20, logo.getWidth());
        // The 20 by 60 logo replaced the first one.
        assertEquals(60, logo.getHeight());
        // The member still has one business profile, so editing did not add a second.
        assertEquals(1, StubServer.store().where("businessProfiles", "userID", "sunil@greenmeadows.example").size());
    }

    @Test
    public void aNewProfilePictureIsUploadedAndKept() throws Exception {
        Activity details = openMyDetails();
        // The picture edit button opens the picture screen for result, and attachPhoto answers it.
        details.findViewById(R.id.r_d_profile_pic_edit).performClick();
        attachPhoto(details, 30, 30);
        // The app-wide profile picture URL is set only once the upload has been saved.
        assertTrue(AppHost.waitFor(() -> !ApplicationData.INSTANCE.getProfilePicUrl().isEmpty()));
        // The member's row on the server holds the new picture's URL.
        String url = Store.text(member(RAVI), "profilePicUrl");
        assertTrue(url.contains("/admin/images/profilePics/image_"));
        assertNotNull(StubServer.running().images.get(url.substring(url.indexOf("profilePics/"))));
        assertEquals(url, ApplicationData.INSTANCE.getProfilePicUrl());
        // The upload indicator is hidden once the picture is kept.
        assertEquals(View.GONE, details.findViewById(R.id.r_d_profile_pic_upload).getVisibility());
    }

    @Test
    public void contactsListAndACallIsLogged() {
        // Clearing the cached contacts makes the screen load them from the server.
        ApplicationData.INSTANCE.getEmergencyContacts().clear();
        Activity contacts = AppHost.start(new Intent(app, CmEmergencyContactsActivity.class).putExtra("ShopEmail", COMMUNITY));
        ListView rows = contacts.findViewById(R.id.community_polls_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        View security = rows.getAdapter().getView(0, null, rows);
        assertEquals("Security Desk\nMain gate, round the clock\n", AppHost.visibleTexts(security));
        // The first contact has a second number, so its second call button is shown. The second
        // contact's is hidden.
        assertEquals(View.VISIBLE, security.findViewById(R.id.contact_call2_layout).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.contact_call2_layout).getVisibility());

        security.findViewById(R.id.contact_call_btn2).performClick();
        // The second button dials the second number with a leading 0.
        assertEquals("tel:09000000302", lastStarted().getData().toString());
        assertTrue(AppHost.waitFor(() -> callLogTo("09000000302") != null));
        // The call log names the contact as sellerName.
        assertEquals("Security Desk", Store.text(callLogTo("09000000302"), "sellerName"));

        security.findViewById(R.id.contact_message_btn).performClick();
        // The SMS body is built from the member's name, block, apartment and mobile number.
        assertEquals("Name : Ravi Sharma, Block : A, Apt No : 101, Mobile No : 9000000201 is requesting call back.",
                lastStarted().getStringExtra("sms_body"));
    }

    @Test
    public void messageDoesNothingWhenTheMemberDetailsFailedToLoad() {
        // With no member details, the screen has nothing to build an SMS body from.
        ApplicationData.INSTANCE.setCommunityMember(null);
        ApplicationData.INSTANCE.getEmergencyContacts().clear();
        Activity contacts = AppHost.start(new Intent(app, CmEmergencyContactsActivity.class).putExtra("ShopEmail", COMMUNITY));
        ListView rows = contacts.findViewById(R.id.community_polls_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // Drains anything already started, so the null below shows that the message tap itself
        // started nothing.
        lastStarted();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.contact_message_btn).performClick();
        assertNull(lastStarted());
    }

    @Test
    public void albumsListAndTheViewerPagesThroughImages() {
        // Clears the cached albums so the screen loads them from the server.
        ApplicationData.INSTANCE.getCommunityAlbums().clear();
        Activity albums = AppHost.start(new Intent(app, CommunityAlbumsActivity.class).putExtra("ShopEmail", COMMUNITY));
        ListView rows = albums.findViewById(R.id.community_albums_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // Each row shows title, description, date as "MMMM dd, yyyy" and a count of pictures.
        assertEquals("Diwali 2023\nLights in the courtyard\nNovember 14, 2023\n3 pics\n", row(rows, 0));
        assertEquals("Sports Day\nRaces and games\nJanuary 26, 2024\n2 pics\n", row(rows, 1));
        // An album without a description shows no description line.
        assertEquals("Garden Makeover\nFebruary 01, 2024\n0 pics\n", row(rows, 2));

        rows.getAdapter().getView(0, null, rows).performClick();
        Activity viewer = AppHost.start(lastStarted());
        assertEquals("Diwali 2023", title(viewer));
        ViewPager pager = viewer.findViewById(R.id.album_view_pager);
        // One page per picture: an album of 3 pictures gives 3 pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lights in the courtyard", ((TextView) viewer.findViewById(R.id.album_view_description)).getText().toString());
        // The pager moves to the last page, index 2.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        rows.getAdapter().getView(2, null, rows).performClick();
        Activity empty = AppHost.start(lastStarted());
        // An album with 0 pictures gives an empty pager instead of a failure.
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.album_view_pager)).getAdapter().getCount());
    }

    @Test
    public void noticesShowNewestFirstAndANoticeWithoutImageShowsNone() {
        Activity notices = AppHost.start(new Intent(app, CommunityBroadcastsActivity.class).putExtra("communityEmail", COMMUNITY));
        ListView rows = notices.findViewById(R.id.broadcast_messages_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // The newest notice comes first, dated as dd/MM/yyyy hh:mm a, and collapsed with "Show
        // More".
        assertEquals("10/01/2024 06:00 PM\nThe annual general meeting is on 20 January in the clubhouse.\nShow More\n", row(rows, 0));
        assertTrue(row(rows, 1).contains("Parking stickers"));
        View water = rows.getAdapter().getView(2, null, rows);
        assertTrue(AppHost.visibleTexts(water).contains("Water supply"));

        water.findViewById(R.id.expandable_layout_section).performClick();
        // Expanding swaps the label to "Show Less".
        assertTrue(AppHost.visibleTexts(water).endsWith("Show Less\n"));
        // A notice without an image keeps the image view hidden even when expanded.
        assertEquals(View.GONE, water.findViewById(R.id.broadcast_message_image).getVisibility());
        View meeting = rows.getAdapter().getView(0, null, rows);
        meeting.findViewById(R.id.expandable_layout_section).performClick();
        // A notice with an image shows it once expanded.
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.broadcast_message_image).getVisibility());
    }

    /** Mend: the empty label stayed over the notices that a later refresh brought. */
    @Test
    public void aRefreshThatBringsTheFirstNoticeHidesTheEmptyLabel() {
        // nanoTime makes a community address that no other test has used, so it starts with no
        // notices.
        String community = "first-notice-" + System.nanoTime() + "@example.com";
        ApplicationData.myCommunity.setShopEmail(community);
        // A deep copy of the member's row, moved to the new community, so the member belongs there
        // while the original row stays unchanged.
        JsonObject member = member(RAVI).deepCopy();
        member.addProperty("adminID", community);
        StubServer.store().table("communityMembers").add(member);
        Activity notices = AppHost.start(new Intent(app, CommunityBroadcastsActivity.class).putExtra("communityEmail", community));
        View empty = notices.findViewById(R.id.broadcast_messages_empty);
        // The empty label shows when the community has no notices.
        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE));

        JsonObject notice = new JsonObject();
        notice.addProperty("shopEmail", community);
        notice.addProperty("message", "The lifts are serviced on Monday");
        notice.addProperty("createdAt", "2024-03-01 09:00:00");
        // The notice is added after the first load, so only the refresh can bring it.
        StubServer.store().insert("communityBroadcasts", notice);
        shadowOf(notices).clickMenuItem(R.id.menu_item_refresh);
        ListView rows = notices.findViewById(R.id.broadcast_messages_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // The refresh that brought the notice hid the empty label.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void manyNoticesWithSharedTimesSortWithoutBreakingTheSortContract() {
        // 33 notices at two times, in an order where a comparator that never answers "equal"
        // makes Java's sort throw
        String community = "notices-" + System.nanoTime() + "@example.com";
        JsonObject member = member(RAVI).deepCopy();
        member.addProperty("adminID", community);
        StubServer.store().table("communityMembers").add(member);
        // Each character adds one notice: '1' gives the newer time and '0' the older.
        String order = "001010000100010110001010011111000";
        for (char newer : order.toCharArray()) {
            JsonObject notice = new JsonObject();
            notice.addProperty("shopEmail", community);
            notice.addProperty("message", newer == '1' ? "Newer" : "Older");
            notice.addProperty("createdAt", newer == '1' ? "2024-02-02 10:00:00" : "2024-02-01 10:00:00");
            StubServer.store().insert("communityBroadcasts", notice);
        }
        // myCommunity points at the new community only after all its notices are stored.
        ApplicationData.myCommunity.setShopEmail(community);
        Activity notices = AppHost.start(new Intent(app, CommunityBroadcastsActivity.class).putExtra("communityEmail", community));
        ListView rows = notices.findViewById(R.id.broadcast_messages_list);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        // All 33 notices are listed, so sorting them did not fail.
        assertEquals(33, rows.getAdapter().getCount());
        // Rows 12 and 13 sit where the newer time gives way to the older.
        assertTrue(row(rows, 12).contains("Newer"));
        assertTrue(row(rows, 13).contains("Older"));
    }

    @Test
    public void aboutUsShowsTheCommunitysText() {
        Activity about = AppHost.start(new Intent(app, ShowCommunityDetailsActivity.class));
        // The title is read from the support action bar.
        assertEquals("Green Meadows", title(about));
        assertTrue(AppHost.visibleTexts(about.findViewById(android.R.id.content)).contains(
                "About Us\nGreen Meadows is a gated community of 120 homes in four blocks, run by its residents' association.\n"
                        + "Policies\nQuiet hours are from 10 pm to 6 am. Visitors sign in at the gate.\n"));
    }

    /** What the app holds once a member has logged in and the community home has loaded. */
    private void signIn(String mail) {
        // The app's start reads its servers' addresses; once done they hold for the process.
        if (Constants.API_BASE_URL.startsWith("https")) AppHost.launch();
        // The server and network are ready before any screen asks for data.
        AppHost.server();
        AppHost.connectNetwork();
        app = RuntimeEnvironment.getApplication();
        // Grants storage, camera and call permissions up front, so those taps go ahead without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        ApplicationData.INSTANCE.setApplicationContext(app);
        ZalvitoPermissions.init(app);
        // member throws if the community has no row for this mail.
        JsonObject member = member(mail);
        // Buyer details are built from the member's row, using the JSON field names that
        // BuyerDetails reads.
        JsonObject buyer = new JsonObject();
        buyer.addProperty("buyerEmailID", mail);
        buyer.addProperty("buyerName", Store.text(member, "memberName"));
        buyer.addProperty("buyerMobileNuber", Store.text(member, "mobileNumber"));
        ApplicationData.INSTANCE.setBuyerDetails(GSON.fromJson(buyer, BuyerDetails.class));
        // The community comes from the communities row whose shopEmail is COMMUNITY.
        ApplicationData.myCommunity = GSON.fromJson(StubServer.store().find("communities", "shopEmail", COMMUNITY), SellerDetails.class);
        ApplicationData.INSTANCE.setCommunityMember(GSON.fromJson(member, CommunityMember.class));
        // The community home clears the members cache when it shows.
        ApplicationData.INSTANCE.getCustomersMap().clear();
    }

    /** The "My Details" tile. */
    private Activity openMyDetails() {
        // The same extras the My Details tile gives.
        return AppHost.start(new Intent(app, ResidentDetailsActivity.class).putExtra("ShopEmail", COMMUNITY)
                .putExtra("ShopName", "Green Meadows").putExtra("ShopSubcategory", "Community"));
    }

    /**
     * The user takes a photo with the camera in the picture screen that the screen opened for
     * result, attaches it, and the picture screen's result goes back.
     */
    private static void attachPhoto(Activity screen, int width, int height) throws Exception {
        // As on a device, the public pictures folder is inside the external storage (Robolectric
        // keeps them apart), and FileProvider's roots are this test's (it keeps the first test's).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The screen's last for-result request is the picture screen, which is started here.
        ShadowActivity.IntentForResult pick = lastStartedForResult(screen);
        Activity picker = AppHost.start(pick.intent);
        assertTrue(picker instanceof AttachItemsListImage);
        // A "TYPE" extra starting with http means the screen already shows a picture. The source
        // dialog is then reached only through the attach menu item.
        boolean showsPicture = pick.intent.getStringExtra("TYPE").startsWith("http");
        if (showsPicture) shadowOf(picker).clickMenuItem(R.id.add_item_attach_image);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source dialog is the camera, confirmed by the capture action below.
        shadowOf(source).clickOnItem(1);
        Intent camera = lastStartedForResult(picker).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is the camera's output name inside the "ZalvitoBuyer" folder of the public
        // pictures directory.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ZalvitoBuyer/" + output.getLastPathSegment());
        // The picture shown comes as a copy into the same file; the photo is taken after it.
        if (showsPicture) assertTrue(AppHost.waitFor(photo::exists));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a PNG of the requested size, which the tests later read back as the stored
            // size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reports the camera as done, as if the photo had just been taken into that file.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The result code and intent read on the next line are those the picture screen has once
        // this button is tapped.
        picker.findViewById(R.id.attachRemoveImage).performClick();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for a form to finish and hands its result to the screen that opened it. */
    private static void returnResult(Activity screen, ShadowActivity.IntentForResult request, Activity form) {
        // Forms finish by themselves after saving, so the test waits for that.
        assertTrue(AppHost.waitFor(form::isFinishing));
        // Anything other than RESULT_OK means the save did not go through.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains the queue, so each call sees only what was started since the last one, and
        // returns null when nothing was.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    private static ShadowActivity.IntentForResult lastStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult last = null;
        // Drains the for-result requests the same way, keeping the last.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            last = next;
        return last;
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static String row(ListView list, int position) {
        // Renders the row fresh and returns its visible texts joined with newlines.
        return AppHost.visibleTexts(list.getAdapter().getView(position, null, list));
    }

    private static TextView findText(View section, String start) {
        ViewGroup group = (ViewGroup) section;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the section is expected to be a TextView, and the cast fails
            // otherwise.
            TextView child = (TextView) group.getChildAt(i);
            // Matching by prefix lets a row be found without its trailing name and status.
            if (child.getText().toString().startsWith(start)) return child;
        }
        throw new AssertionError("no row " + start);
    }

    private static JsonObject member(String mail) {
        // Finds the community's member with this mail. get() throws when there is none.
        return StubServer.store().where("communityMembers", "adminID", COMMUNITY).stream()
                .filter(row -> Store.text(row, "memberEmail").equals(mail)).findFirst().get();
    }

    private static JsonObject callLogTo(String number) {
        List<JsonObject> logs = StubServer.store().where("callLogs", "mobileNumber", number);
        // Returns the newest log for the number, or null before any has arrived.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    private static Bitmap storedLogo(JsonObject profile) {
        String url = Store.text(profile, "companyLogoUrl");
        // Logos are kept under the path that starts at "businessLogos/", so the URL is cut there
        // and its bytes are decoded.
        byte[] data = StubServer.running().images.get(url.substring(url.indexOf("businessLogos/"))).data;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
