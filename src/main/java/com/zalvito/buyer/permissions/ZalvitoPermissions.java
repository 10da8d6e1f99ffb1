package com.zalvito.buyer.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Static helper around the runtime permissions. init() keeps the application context used by
 * checkPermission. askForPermission remembers the callback under the request code it uses, and
 * onRequestPermissionsResult (forwarded by the activity) hands the outcome to that callback.
 */
public class ZalvitoPermissions {

    private static Context context;
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    /** FragmentActivity accepts only the lower 16 bits of a request code. */
    private static int nextRequestCode = 1;

    private ZalvitoPermissions() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * A permission that is already granted is reported at once; otherwise the system prompt is
     * shown and the callback waits for onRequestPermissionsResult.
     */
    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.permissionGranted();
            }
            return;
        }
        int requestCode;
        synchronized (pendingCallbacks) {
            requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode >= 0xffff ? 1 : nextRequestCode + 1;
            pendingCallbacks.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pendingCallbacks) {
            callback = pendingCallbacks.get(requestCode);
            pendingCallbacks.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
