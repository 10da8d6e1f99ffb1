package com.zalvito.buyer.datamodels;

/**
 * Vehicle of a resident or guest, as in the "residentVehicles" array of a reply and a guest's
 * "vehicleDetails". Unset values read as "".
 */
public class ResidentVehicle {

    private String vehicleType;

    private String vehicleNumber;

    public String getVehicleType() {
        return vehicleType == null ? "" : vehicleType;
    }

    public String getVehicleNumber() {
        return vehicleNumber == null ? "" : vehicleNumber;
    }
}
