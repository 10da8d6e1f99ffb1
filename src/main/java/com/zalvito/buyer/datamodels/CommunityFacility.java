/*
 * Describes a bookable community facility, with its name, location, capacity, rates, status and
 * timestamps all stored as text. The two rate fields also have numeric readers. These parse the
 * text into a double and fall back to 0.0 when the text is missing or is not a number, so price
 * arithmetic needs no exception handling.
 */
package com.zalvito.buyer.datamodels;

public class CommunityFacility {
    /**
     * Starts as "" rather than null, so getCommunityFacilityID returns "" for a facility whose ID
     * was never set.
     */
    private String communityFacilityID = "" ;

    private String facilityName;

    private String facilityLocation;

    private String facilityCapacity;

    /**
     * Kept as text; getRatePerHourAsDouble gives the numeric value.
     */
    private String ratePerHour;

    private String ratePerDay;

    private String additionalDetails;

    private String createdAt;

    private String updatedAt;

    private String facilityStatus;

    public String getCommunityFacilityID() {
        return communityFacilityID;
    }

    public void setCommunityFacilityID(String communityFacilityID) {
        this.communityFacilityID = communityFacilityID;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getFacilityLocation() {
        return facilityLocation;
    }

    public void setFacilityLocation(String facilityLocation) {
        this.facilityLocation = facilityLocation;
    }

    public String getFacilityCapacity() {
        return facilityCapacity;
    }

    public void setFacilityCapacity(String facilityCapacity) {
        this.facilityCapacity = facilityCapacity;
    }

    public String getRatePerHour() {
        return ratePerHour;
    }

    public void setRatePerHour(String ratePerHour) {
        this.ratePerHour = ratePerHour;
    }

    public String getRatePerDay() {
        return ratePerDay;
    }

    public void setRatePerDay(String ratePerDay) {
        this.ratePerDay = ratePerDay;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFacilityStatus() {
        return facilityStatus;
    }

    public void setFacilityStatus(String facilityStatus) {
        this.facilityStatus = facilityStatus;
    }

    /**
     * Double.parseDouble throws NullPointerException for null and NumberFormatException for bad
     * text. Both are caught, printed and turned into 0.0. For example, "150.50" gives 150.5, while
     * "", "free" or null give 0.0, so a result of 0.0 can come from a zero rate or from unusable
     * text.
     */
    public double getRatePerHourAsDouble() {
        try {
            return Double.parseDouble(ratePerHour);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Applies the same parsing and 0.0 fallback as the hourly rate to the daily rate.
     */
    public double getRatePerDayAsDouble() {
        try {
            return Double.parseDouble(ratePerDay);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return 0.0;
    }
}
