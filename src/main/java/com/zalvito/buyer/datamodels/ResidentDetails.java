package com.zalvito.buyer.datamodels;

/**
 * Entry of the "residentDetails" array of a reply: one person of a resident's household, as
 * ResidentDetailsActivity lists them under "People". Unset values read as "".
 */
public class ResidentDetails {

    private String residentName;

    private String relationship;

    private String mobileNumber;

    public String getResidentName() {
        return residentName == null ? "" : residentName;
    }

    public String getRelationship() {
        return relationship == null ? "" : relationship;
    }

    public String getMobileNumber() {
        return mobileNumber == null ? "" : mobileNumber;
    }
}
