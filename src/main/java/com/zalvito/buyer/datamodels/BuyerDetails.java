package com.zalvito.buyer.datamodels;

/**
 * Holds a buyer's contact and address data as a primary set and an _Alt set, plus a map position
 * and profile picture. The pairs match the primary and alternate preference keys used by
 * NewOrderController.
 */
public class BuyerDetails {

    private String buyerName;
    /**
     * The field and its accessors keep the spelling "Nuber"; renaming the field renames nothing
     * else.
     */
    private String buyerMobileNuber;
    private String buyerMobileNumberAlt;
    private String buyerEmailID;
    private String buyerAddress;
    private String buyerAddressAlt;
    private String buyerPinCode;
    private String buyerPincodeAlt;
    private String buyerAptDetails;
    private String buyerAptDetailsAlt;
    private String profilePicUrl;
    private String communityName;

    /**
     * Primitive doubles start at 0.0, so a position that was never set reads as 0,0 rather than as
     * missing.
     */
    private double latitude;
    private double longitude;

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerAddressAlt() {
        return buyerAddressAlt;
    }

    public void setBuyerAddressAlt(String buyerAddressAlt) {
        this.buyerAddressAlt = buyerAddressAlt;
    }

    public String getBuyerAptDetails() {
        return buyerAptDetails;
    }

    public void setBuyerAptDetails(String buyerAptDetails) {
        this.buyerAptDetails = buyerAptDetails;
    }

    public String getBuyerAptDetailsAlt() {
        return buyerAptDetailsAlt;
    }

    public void setBuyerAptDetailsAlt(String buyerAptDetailsAlt) {
        this.buyerAptDetailsAlt = buyerAptDetailsAlt;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBuyerEmailID() {
        return buyerEmailID;
    }

    public void setBuyerEmailID(String buyerEmailID) {
        this.buyerEmailID = buyerEmailID;
    }

    public String getBuyerMobileNuber() {
        return buyerMobileNuber;
    }

    public void setBuyerMobileNuber(String buyerMobileNuber) {
        this.buyerMobileNuber = buyerMobileNuber;
    }

    public String getBuyerMobileNumberAlt() {
        return buyerMobileNumberAlt;
    }

    public void setBuyerMobileNumberAlt(String buyerMobileNumberAlt) {
        this.buyerMobileNumberAlt = buyerMobileNumberAlt;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPinCode() {
        return buyerPinCode;
    }

    public void setBuyerPinCode(String buyerPinCode) {
        this.buyerPinCode = buyerPinCode;
    }

    public String getBuyerPincodeAlt() {
        return buyerPincodeAlt;
    }

    public void setBuyerPincodeAlt(String buyerPincodeAlt) {
        this.buyerPincodeAlt = buyerPincodeAlt;
    }

    public String getCommunityName() {
        // Only the community name is turned from null into ""; the other string getters can return
        // null.
        return communityName == null ? "" : communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
