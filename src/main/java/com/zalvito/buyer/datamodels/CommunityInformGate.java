/*
 * Holds one record that links a staff log ID to a resident's ID and email, with optional gift
 * amount, gift items and extra details, plus creation and update times, all stored as text.
 */
package com.zalvito.buyer.datamodels;

public class CommunityInformGate {
    /**
     * The record's own ID has no default and stays null until set, unlike the three optional text
     * fields below.
     */
    private String communityInformGateID;

    private String communityStaffLogID;

    private String communityResidentID;

    private String communityResidentEmail;

    /**
     * Starts as "" rather than null and is kept as text, so an untouched record returns "" from
     * getGiftAmount. Any numeric use needs the caller to parse it.
     */
    private String giftAmount = "";

    /**
     * Like the gift amount, this starts as "", so its getter returns "" until a setter stores
     * something else, which may be null.
     */
    private String giftItems = "";

    /**
     * Also starts as "". setAdditionalDetails can still replace it with null.
     */
    private String additionalDetails = "";

    private String createdAt;

    private String updatedAt;

    public String getCommunityInformGateID() {
        return communityInformGateID;
    }

    public void setCommunityInformGateID(String communityInformGateID) {
        this.communityInformGateID = communityInformGateID;
    }

    public String getCommunityStaffLogID() {
        return communityStaffLogID;
    }

    public void setCommunityStaffLogID(String communityStaffLogID) {
        this.communityStaffLogID = communityStaffLogID;
    }

    public String getCommunityResidentID() {
        return communityResidentID;
    }

    public void setCommunityResidentID(String communityResidentID) {
        this.communityResidentID = communityResidentID;
    }

    public String getCommunityResidentEmail() {
        return communityResidentEmail;
    }

    public void setCommunityResidentEmail(String communityResidentEmail) {
        this.communityResidentEmail = communityResidentEmail;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getGiftItems() {
        return giftItems;
    }

    public void setGiftItems(String giftItems) {
        this.giftItems = giftItems;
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
}
