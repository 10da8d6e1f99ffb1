/*
 * Checks three rules of the login controller against Robolectric's application context: how the
 * mail field is validated and which error text each failure leaves, that a saved location with a
 * zero on either axis does not count, and how saving credentials and then full details moves a
 * user from logged out to new to known. Each test makes fresh controllers on the same context, so
 * what one controller saves the other reads back within the test.
 */
package com.zalvito.buyer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.zalvito.buyer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void validateInputAcceptsOnlyAWellFormedMailOnTheMailField() {
        LoginController controller = new LoginController(context);
        EditText mail = new EditText(context);
        // Validation goes by this id: the second field below has text but no id and is still
        // rejected.
        mail.setId(R.id.check_user_mail_id);

        assertFalse(controller.validateInput(mail));
        assertEquals("Please Enter Mail Id", mail.getError().toString());
        // A mail with no domain suffix fails with a different error than the empty field; the same
        // mail ending in .com passes.
        mail.setText("asha@example");
        assertFalse(controller.validateInput(mail));
        assertEquals("Enter Valid Mail Id.", mail.getError().toString());
        mail.setText("asha@example.com");
        assertTrue(controller.validateInput(mail));
        // A valid entry clears the error the earlier failed check left on the field.
        assertNull(mail.getError());

        EditText other = new EditText(context);
        other.setText("anything");
        assertFalse(controller.validateInput(other));
    }

    @Test
    public void aLocationWithZeroOnEitherAxisCountsAsUnset() {
        LoginController controller = new LoginController(context);
        assertFalse(controller.isLastKnownLocationAvailable());

        // Latitude set but longitude zero still reads as unavailable, so both axes must be
        // nonzero.
        controller.saveLastKnownLocation(18.52, 0, "Pune");
        assertFalse(controller.isLastKnownLocationAvailable());

        controller.saveLastKnownLocation(18.52, 73.85, "Pune");
        assertTrue(controller.isLastKnownLocationAvailable());
        assertEquals("Pune", controller.getLastKnownLocationValue());
    }

    @Test
    public void saveCredentialsLogsTheUserInAndAUserWithoutANameIsNew() {
        BuyerDetailsController details = new BuyerDetailsController(context);
        LoginController login = new LoginController(context);
        assertFalse(login.isUserLoggedIn());

        // Saving only mail and mobile marks the user logged in but leaves no name, so the user
        // counts as new until validateDetails stores the full details.
        details.saveCredentials("asha@example.com", "9000000001");

        assertTrue(login.isUserLoggedIn());
        assertEquals("asha@example.com", login.getBuyerMailID());
        assertTrue(login.isNewUser());
        details.validateDetails("Asha", "9000000001", "asha@example.com", "Flat 4", "12 MG Road", "411001");
        assertFalse(login.isNewUser());
    }
}
