package com.zalvito.buyer.datamodels;

/**
 * A device on which the user installed the app. The primary installation is the device locked for
 * elections.
 */
public class Installation {

    private String deviceId;

    private String deviceModel;

    private boolean isPrimary = false;

    /**
     * Null becomes "", since the id is compared with this device's id.
     */
    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean isPrimary() {
        return isPrimary;
    }
}
