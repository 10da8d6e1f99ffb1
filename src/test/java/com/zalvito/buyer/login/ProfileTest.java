/*
 * Covers profile editing through BackStack. A signup started from the drawer's address item goes
 * on to the profile form. A logged-in buyer opens the profile screen from the drawer header to add
 * an alternate address, change the home one and upload a picture. A delivery-choice case starts
 * the profile screen alone, with ApplicationData filled in beforehand. Changes are checked on
 * screen, in ApplicationData and in the stub server's buyer record. For the upload,
 * AttachItemsListImage is answered with a file path instead of being built, and the served file is
 * fetched back and compared byte for byte.
 */
package com.zalvito.buyer.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.activities.ProfileSetupActivity;
import com.zalvito.buyer.activities.UserProfileActivity;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

import com.zalvito.buyer.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** The profile form, and the profile screen with its addresses and picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void theProfileFormSavesAndTheDrawerThenShowsTheNewName() {
        BackStack app = BackStack.launch();
        // A new mail through the address item signs up and then goes on to the profile form.
        app.drawer(R.id.nav_Address);
        app.type(R.id.check_user_mail_id, "dev@example.com");
        app.click(R.id.check_user_btn);
        app.type(R.id.login_password, "9000000022");
        app.click(R.id.login_signup_btn);

        Button save = app.top(ProfileSetupActivity.class).findViewById(R.id.setProfile);
        // For a first profile the form's button reads Save; opened to change an existing home
        // address, it reads Update.
        assertEquals("Save", save.getText().toString());
        app.type(R.id.userName, "Dev Patel");
        app.type(R.id.userCommApt, "E-5, Orchid Park");
        app.type(R.id.userAddress, "14 Baner Road, Pune");
        app.type(R.id.userPinCode, "411045");
        // Saving settles back to the home page, whose drawer header and the stub server's buyer
        // record must both show the new name and address.
        app.click(R.id.setProfile);

        assertEquals("Dev Patel", LoginTest.headerText(app, R.id.nav_header_user_name));
        JsonObject buyer = StubServer.store().find("buyers", "buyerEmailID", "dev@example.com");
        assertEquals("Dev Patel", buyer.get("buyerName").getAsString());
        assertEquals("14 Baner Road, Pune", buyer.get("buyerAddress").getAsString());
    }

    @Test
    public void theProfileScreenSavesAnAlternateAddressAndChangesTheHomeOne() {
        BackStack app = LoginTest.loggedIn("kiran@example.com", "9000000013");
        app.drawerHeader(R.id.nav_header_profile_layout).performClick();
        app.settle();
        app.top(UserProfileActivity.class);
        assertTrue(app.texts().contains("21 Lake View Road, Pune"));
        // Opened from the header, the profile screen is only for viewing, so the deliver button is
        // hidden.
        assertEquals(View.GONE, app.top().findViewById(R.id.deliver_to_this_address_btn).getVisibility());

        app.click(R.id.add_alternate_address_text);
        app.type(R.id.new_delivery_comm_apt, "Office 3, Tech Park");
        app.type(R.id.new_delivery_address, "5 IT Road, Pune");
        // 41105 has five digits, so the first save stops at the PIN field's error and the
        // alternate address stays hidden; 411057 then passes.
        app.type(R.id.new_delivery_pin_code, "41105");
        app.type(R.id.new_delivery_contact_number, "9000000099");
        app.click(R.id.save_alternate_address_btn);
        FloatLabel pinCode = app.top().findViewById(R.id.new_delivery_pin_code);
        assertEquals("Please Enter 6 digit PIN code.", pinCode.getEditText().getError().toString());
        assertEquals(View.GONE, app.top().findViewById(R.id.alternate_address_display_layout).getVisibility());
        app.type(R.id.new_delivery_pin_code, "411057");
        app.click(R.id.save_alternate_address_btn);
        assertTrue(app.texts().contains("5 IT Road, Pune"));
        // The stub server must store the saved address under buyerAddressAlt.
        assertEquals("5 IT Road, Pune", StubServer.store().find("buyers", "buyerEmailID", "kiran@example.com")
                .get("buyerAddressAlt").getAsString());

        // Opens the profile form over the profile screen; saving finishes it, and BackStack
        // resumes the profile screen beneath with the new home address shown.
        app.click(R.id.change_home_address_text);
        assertEquals("Update", ((Button) app.top(ProfileSetupActivity.class).findViewById(R.id.setProfile)).getText().toString());
        app.type(R.id.userAddress, "22 Lake View Road, Pune");
        app.click(R.id.setProfile);
        app.top(UserProfileActivity.class);
        assertTrue(app.texts().contains("22 Lake View Road, Pune"));
        assertEquals("22 Lake View Road, Pune", StubServer.store().find("buyers", "buyerEmailID", "kiran@example.com")
                .get("buyerAddress").getAsString());
    }

    @Test
    public void theProfileScreenUploadsAPictureThatTheServerThenServes() throws Exception {
        BackStack app = LoginTest.loggedIn("kiran@example.com", "9000000013");
        app.drawerHeader(R.id.nav_header_profile_layout).performClick();
        app.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes an 8 by 8 JPEG into the cache dir to act as the picked picture; its file name is
        // what the expected URL must end with.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_1712345678901.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, Files.newOutputStream(picture.toPath()));
        // The next intent for AttachItemsListImage is not built. The starting screen gets
        // RESULT_OK at once through onActivityResult, with this PATH extra.
        app.answer(AttachItemsListImage.class, new Intent().putExtra("PATH", picture.getAbsolutePath()));

        app.click(R.id.user_profile_pic_edit);

        // The expected URL is the profile pictures folder path followed by the file's name, both
        // for the stored record and for ApplicationData.
        String url = Constants.Urls.PROFILE_PICS_FOLDER_PATH + picture.getName();
        assertEquals(url, StubServer.store().find("buyers", "buyerEmailID", "kiran@example.com")
                .get("profilePicUrl").getAsString());
        assertEquals(url, ApplicationData.INSTANCE.getProfilePicUrl());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Fetches the URL over a real connection and collects every byte served, to compare with
        // the file written above.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(served);
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served.toByteArray());
    }

    /** Opened for a delivery address (isViewProfile false), the switches pick the address to use. */
    @Test
    public void theDeliveryChoicePicksTheAlternateAddress() {
        // Sets up without a login what the screen reads: the context, a buyer with both home and
        // alternate details, and a flag saying delivery is to the home address.
        ApplicationData.INSTANCE.setApplicationContext(RuntimeEnvironment.getApplication());
        ApplicationData.INSTANCE.setBuyerDetails(new Gson().fromJson("{\"buyerName\":\"Kiran Shah\","
                + "\"buyerMobileNuber\":\"9000000013\",\"buyerAddress\":\"21 Lake View Road\",\"buyerAptDetails\":\"A-9\","
                + "\"buyerAddressAlt\":\"5 IT Road\",\"buyerAptDetailsAlt\":\"Office 3\","
                + "\"buyerMobileNumberAlt\":\"9000000099\"}", BuyerDetails.class));
        OrderSummaryActivity.isDeliveryToHome = true;
        // Started alone, the screen has no starter to pass a result to, so the result is read from
        // its shadow.
        BackStack app = BackStack.start(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("isViewProfile", false));
        Activity profile = app.top(UserProfileActivity.class);
        SwitchCompat home = profile.findViewById(R.id.home_address_display_switch);
        assertTrue(home.isChecked());

        // Switching on the alternate address must switch the home one off; the deliver button then
        // finishes the screen with RESULT_OK and clears the home flag.
        app.click(R.id.alternate_address_display_switch);
        assertFalse(home.isChecked());
        app.click(R.id.deliver_to_this_address_btn);

        // Settling after the click removes and destroys the finishing entry, but profile still
        // refers to the same object, so isFinishing and the shadow's result code can still be
        // read.
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertFalse(OrderSummaryActivity.isDeliveryToHome);
    }
}
