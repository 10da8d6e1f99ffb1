/*
 * Walks the login flows through BackStack. Either the drawer header's login button or the drawer's
 * address item opens CheckForUserActivity. A checked mail leads to LoginActivity, where a signup
 * or login moves on to the home page or to the screen that asked for it. toPasswordStep and
 * loggedIn are shared starting points, also used by ProfileTest, and headerText reads drawer
 * header fields. Outcomes are checked in the drawer, in field errors and toasts, and in the stub
 * server's records, which also supply the OTP that the reset flow needs.
 */
package com.zalvito.buyer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.BalanceAmountsActivity;
import com.zalvito.buyer.activities.CheckForUserActivity;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.activities.LoginActivity;
import com.zalvito.buyer.activities.PrivacyPolicyActivity;
import com.zalvito.buyer.activities.ProfileSetupActivity;
import com.zalvito.buyer.views.FloatLabel;

import com.zalvito.buyer.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Check a mail, then sign up or log in; reset the password by OTP. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    /** From the start: the drawer's login button, the mail check and the password step. */
    static BackStack toPasswordStep(String mail) {
        BackStack app = BackStack.launch();
        app.drawerHeader(R.id.nav_header_login_button).performClick();
        // performClick on a header view does not settle by itself, so settle builds the mail check
        // screen before anything is typed into it.
        app.settle();
        app.type(R.id.check_user_mail_id, mail);
        app.click(R.id.check_user_btn);
        // Fails the test unless the checked mail led to the password step.
        app.top(LoginActivity.class);
        return app;
    }

    /** Logs a known mail in from the start; the home page shows. */
    static BackStack loggedIn(String mail, String password) {
        // Builds on toPasswordStep, so the mail must already be known to the stub server and the
        // login button must be the one shown.
        BackStack app = toPasswordStep(mail);
        app.type(R.id.login_password, password);
        app.click(R.id.login_login_btn);
        app.top(HomePage.class);
        return app;
    }

    /**
     * A hidden field reads as an empty string, so a header showing no user compares as "" and not
     * as leftover text.
     */
    static String headerText(BackStack app, int id) {
        TextView text = (TextView) app.drawerHeader(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void aNewMailSignsUpAndLandsLoggedIn() {
        BackStack app = toPasswordStep("nisha@example.com");
        // A mail unknown to the stub server gets the signup button, and the mail is echoed on the
        // password step.
        assertTrue(app.texts().contains("nisha@example.com"));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.login_signup_btn).getVisibility());
        app.click(R.id.terms_and_conditions);
        // Back finishes the policy screen; settle then lets BackStack pop it and resume the
        // password step before the test types into it.
        app.top(PrivacyPolicyActivity.class).onBackPressed();
        app.settle();

        app.type(R.id.login_password, "9000000021");
        app.click(R.id.login_signup_btn);

        // The signup settles through to the home page, whose drawer header shows the new mail and
        // the number used as the password.
        assertEquals("nisha@example.com", headerText(app, R.id.nav_header_user_email));
        assertEquals("9000000021", headerText(app, R.id.nav_header_user_number));
        JsonObject buyer = StubServer.store().find("buyers", "buyerEmailID", "nisha@example.com");
        assertEquals("9000000021", buyer.get("password").getAsString());
    }

    @Test
    public void aKnownMailLogsInWithItsPasswordOnly() {
        BackStack app = toPasswordStep("meera.nair@example.com");
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.login_login_btn).getVisibility());

        app.type(R.id.login_password, "1234567890");
        app.click(R.id.login_login_btn);
        // A wrong password keeps LoginActivity on top, and the field's error is the message
        // asserted.
        EditText password = app.top(LoginActivity.class).findViewById(R.id.login_password);
        assertEquals("Invalid Mobile Number", password.getError().toString());

        app.type(R.id.login_password, "9000000011");
        app.click(R.id.login_login_btn);
        assertEquals("Meera Nair", headerText(app, R.id.nav_header_user_name));
        NavigationView drawer = app.top().findViewById(R.id.nav_view);
        // The outstanding figure is inside the menu item's action view, not in the drawer header.
        TextView outstanding = drawer.getMenu().findItem(R.id.nav_out_standing).getActionView().findViewById(R.id.out_standing_balance);
        assertEquals("\u20B9 +250.00", outstanding.getText().toString());

        // The balances per shop come to the same figure.
        app.drawer(R.id.nav_out_standing);
        app.top(BalanceAmountsActivity.class);
        // texts gives the shown strings one per line, so the total must be the first line and the
        // shop's name must be followed by its own amount. Passing texts as the message prints the
        // whole screen if the check fails.
        assertTrue(app.texts(), app.texts().startsWith("\u20B9 +250.00\n") && app.texts().contains("Green Basket Grocers\n\u20B9 +250.00\n"));
    }

    @Test
    public void anEmptyOrMalformedMailGetsTheCodesError() {
        BackStack app = BackStack.launch();
        // With no one logged in, the address item here leads to the mail check.
        app.drawer(R.id.nav_Address);
        // An empty mail is submitted first; the second try has no dot after the at sign, gets the
        // other error, and the screen stays on top.
        app.click(R.id.check_user_btn);
        EditText mail = app.top(CheckForUserActivity.class).findViewById(R.id.check_user_mail_id);
        assertEquals("Please Enter Mail Id", mail.getError().toString());

        app.type(R.id.check_user_mail_id, "meera@example");
        app.click(R.id.check_user_btn);
        assertEquals("Enter Valid Mail Id.", mail.getError().toString());
        app.top(CheckForUserActivity.class);
    }

    @Test
    public void theOtpResetChangesThePasswordThatTheNextLoginNeeds() {
        BackStack app = toPasswordStep("ravi.kumar@example.com");
        app.click(R.id.reset_pwd_text);
        app.type(R.id.login_user_otp_mail, "ravi.kumar@example.com");
        app.click(R.id.login_send_OTP_btn);

        // The OTP is read from the stub server's record for the mail, standing in for the code the
        // user would get by mail.
        String otp = StubServer.store().find("otps", "mailID", "ravi.kumar@example.com").get("otp").getAsString();
        app.type(R.id.login_otp_edit_txt, otp);
        app.click(R.id.login_verify_otp_btn);
        app.type(R.id.update_pwd_new_pwd, "ravi-2024");
        app.type(R.id.update_pwd_confirm_pwd, "ravi-2024");
        app.click(R.id.update_pwd_btn);
        assertEquals("Password successfully updated.", ShadowToast.getTextOfLatestToast());

        // The old password now fails and leaves LoginActivity on top; only the new one reaches the
        // home page.
        app.type(R.id.login_password, "9000000012");
        app.click(R.id.login_login_btn);
        app.top(LoginActivity.class);
        app.type(R.id.login_password, "ravi-2024");
        app.click(R.id.login_login_btn);
        assertEquals("Ravi Kumar", headerText(app, R.id.nav_header_user_name));
    }

    /** G2-3: an empty mail used to be sent for an OTP all the same. */
    @Test
    public void anEmptyOtpMailIsNotSent() {
        BackStack app = toPasswordStep("meera.nair@example.com");
        app.click(R.id.reset_pwd_text);
        // Nothing is typed into the OTP mail field before the send.
        app.click(R.id.login_send_OTP_btn);

        EditText mail = app.top(LoginActivity.class).<FloatLabel>findViewById(R.id.login_user_otp_mail).getEditText();
        assertEquals("Enter registered mail ID", mail.getError().toString());
        // With the mail empty, the send must stop at the field's error: the failure toast must not
        // show, and the send button must still be visible.
        assertNotEquals("failed to send OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.login_send_OTP_btn).getVisibility());
    }

    /** G2-6: the push token was erased by the login before the login could register it. */
    @Test
    public void theLoginRegistersThisDeviceForTheUsersPush() {
        BackStack app = BackStack.launch();
        // Sends the local broadcast that a push registration sends, before any login. The test
        // then expects the login to store this token in the stub server's installation record,
        // keyed by an id built from the mail.
        LocalBroadcastManager.getInstance(app.top()).sendBroadcast(
                new Intent("RegistrationSuccess").putExtra("token", "token-of-this-device"));
        // Lets the main looper deliver the broadcast before the login starts.
        app.settle();
        app.drawerHeader(R.id.nav_header_login_button).performClick();
        app.settle();
        app.type(R.id.check_user_mail_id, "tara@example.com");
        app.click(R.id.check_user_btn);
        app.type(R.id.login_password, "9000000014");
        app.click(R.id.login_login_btn);

        JsonObject installation = StubServer.store().find("installations", "installationID", "Buyer----tara@example.com");
        assertNotNull(installation);
        assertEquals("token-of-this-device", installation.get("deviceToken").getAsString());
    }

    /** G2-9: a login after editing the mail never reached the screen that asked for it. */
    @Test
    public void aLoginAfterEditingTheMailStillAnswersItsCaller() {
        BackStack app = BackStack.launch();
        app.drawer(R.id.nav_Address);
        // A misspelled mail reaches the password step, and its edit button must bring back the
        // mail check with the typed mail kept.
        app.type(R.id.check_user_mail_id, "meera@exmple.com");
        app.click(R.id.check_user_btn);
        app.click(R.id.edit_email_btn);

        EditText mail = app.top(CheckForUserActivity.class).findViewById(R.id.check_user_mail_id);
        assertEquals("meera@exmple.com", mail.getText().toString());
        app.type(R.id.check_user_mail_id, "meera.nair@example.com");
        app.click(R.id.check_user_btn);
        app.type(R.id.login_password, "9000000011");
        app.click(R.id.login_login_btn);

        // The test expects the flow from the address item to end on the profile form once the
        // login after the edit completes.
        app.top(ProfileSetupActivity.class);
    }
}
