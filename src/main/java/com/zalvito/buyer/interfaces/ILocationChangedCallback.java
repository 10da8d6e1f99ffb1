package com.zalvito.buyer.interfaces;

/**
 * Told when the saved home location has changed.
 */
public interface ILocationChangedCallback {

    void onLocationChanged();
}
