package com.zalvito.buyer.datamodels;

/**
 * Vehicle of a resident or guest, as in the "residentVehicles" array of a reply and a guest's
 * "vehicleDetails". No code reads any of its values yet, so it holds none.
 */
public class ResidentVehicle {
}
