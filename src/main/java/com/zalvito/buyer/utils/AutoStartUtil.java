package com.zalvito.buyer.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Some makers' phones keep apps from starting in the background unless the user allows it in a
 * settings screen of their own; without that, push notifications go missing. This opens that
 * screen where the phone has one, else the app's details in the system settings.
 */
public class AutoStartUtil {

    /** Maker (Build.MANUFACTURER, lower case) and its auto-start screens, tried in order. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"redmi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"poco", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"oppo", "com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"realme", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
            {"oneplus", "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"nokia", "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"}
    };

    private static AutoStartUtil instance;

    private AutoStartUtil() {
    }

    public static synchronized AutoStartUtil getInstance() {
        if (instance == null) {
            instance = new AutoStartUtil();
        }
        return instance;
    }

    /**
     * Asks once per install: the first call opens the screen and marks AUTO_START_ENABLED in the
     * preferences; later calls do nothing.
     */
    public void getAutoStartPermission(Activity activity) {
        if (activity == null
                || SharedPrefsUtils.getBooleanPreference(activity, SharedPrefsUtils.AUTO_START_ENABLED, false)) {
            return;
        }
        SharedPrefsUtils.setBooleanPreference(activity, SharedPrefsUtils.AUTO_START_ENABLED, true);
        openAutoStartSettings(activity);
    }

    /**
     * Opens the maker's auto-start screen when this phone has one, else the app's details screen.
     */
    public void openAutoStartSettings(Activity activity) {
        Intent intent = getAutoStartIntent(activity);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return an intent for the first known auto-start screen of this maker that the phone
     * has, or null.
     */
    private Intent getAutoStartIntent(Activity activity) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        PackageManager packageManager = activity.getPackageManager();
        for (String[] screen : AUTO_START_SCREENS) {
            if (manufacturer.equals(screen[0])) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(screen[1], screen[2]));
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    return intent;
                }
            }
        }
        return null;
    }
}
