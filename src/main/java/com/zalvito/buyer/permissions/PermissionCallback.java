package com.zalvito.buyer.permissions;

/**
 * Told the outcome of a runtime permission request made through ZalvitoPermissions.
 */
public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
