/*
 * Checks the privacy policy screen and the help for missing notifications through BackStack. The
 * launch-based tests open each screen from the home page's drawer. The auto-start case sets the
 * manufacturer with ShadowBuild and registers another package's activity with the package manager.
 * It then starts the help screen alone as the bottom of a new stack. Intents for other apps'
 * screens are recorded in BackStack.others rather than built, so every settings or auto-start
 * intent is asserted from that list.
 */
package com.zalvito.buyer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.MissingNotificationsActivity;
import com.zalvito.buyer.activities.PrivacyPolicyActivity;

import com.zalvito.buyer.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The privacy policy, and the help for notifications that go missing. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    /**
     * The package URI that each settings intent must carry as its data; it names the app's own
     * package.
     */
    private static final Uri APP = Uri.fromParts("package", "com.zalvito.buyer", null);

    @Test
    public void theDrawerOpensThePrivacyPolicy() {
        BackStack app = BackStack.launch();
        app.drawer(R.id.nav_policy);
        app.top(PrivacyPolicyActivity.class);
        assertTrue(app.texts().contains("Privacy Policy"));
    }

    @Test
    public void missingNotificationsOpensTheAppsSettingsWhereThePhoneHasNoAutoStartScreen() {
        BackStack app = BackStack.launch();
        app.drawer(R.id.nav_missing_notifications);
        app.top(MissingNotificationsActivity.class);

        // Without an auto-start screen, the test expects both buttons to start the app details
        // settings. Each intent names no component of this app, so each goes to others, which then
        // holds two entries.
        app.click(R.id.enable_auto_start_settings);
        app.click(R.id.goto_app_settings);

        assertEquals(2, app.others.size());
        for (Intent settings : app.others) {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals(APP, settings.getData());
        }
    }

    @Test
    public void onAPhoneWithAnAutoStartScreenTheButtonOpensIt() {
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        ShadowBuild.setManufacturer("Xiaomi");
        // Registers the auto-start component so the package manager can resolve it for the
        // manufacturer set above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);
        // Starting the help screen directly skips the splash and home page, so others holds only
        // what this screen starts.
        BackStack app = BackStack.start(new Intent(RuntimeEnvironment.getApplication(), MissingNotificationsActivity.class));

        app.click(R.id.enable_auto_start_settings);

        assertEquals(autoStart, app.others.get(0).getComponent());
    }
}
