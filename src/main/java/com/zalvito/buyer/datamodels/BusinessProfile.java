/*
 * Holds a business profile as plain strings: IDs linking it to a user and a partner, company name,
 * logo URL, address, contacts, website and descriptive profiles. No conversion or checks are done,
 * and every getter returns its field unchanged.
 */
package com.zalvito.buyer.datamodels;

/***
 * Data Holder class for Business Profile.
 */
public class BusinessProfile {

    /**
     * All fields start as "", so an object that was never filled in returns "" from every getter
     * rather than null. A setter called with null still stores null.
     */
    private String businessProfileID = "";
    private String userID = "";
    private String zalvitoPartnerID = "";
    private String companyLogoUrl = "";
    private String companyName = "";
    private String companyFullAddress = "";
    private String contactName = "";
    private String primaryContactNumber = "";
    private String secondaryContactNumber = "";
    private String companyWebsite = "";
    private String companyProfile = "";
    private String productsProfile = "";
    private String additionalDetails = "";

    public String getBusinessProfileID() {
        return businessProfileID;
    }

    public void setBusinessProfileID(String businessProfileID) {
        this.businessProfileID = businessProfileID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyFullAddress() {
        return companyFullAddress;
    }

    public void setCompanyFullAddress(String companyFullAddress) {
        this.companyFullAddress = companyFullAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPrimaryContactNumber() {
        return primaryContactNumber;
    }

    public void setPrimaryContactNumber(String primaryContactNumber) {
        this.primaryContactNumber = primaryContactNumber;
    }

    public String getSecondaryContactNumber() {
        return secondaryContactNumber;
    }

    public void setSecondaryContactNumber(String secondaryContactNumber) {
        this.secondaryContactNumber = secondaryContactNumber;
    }

    public String getCompanyWebsite() {
        return companyWebsite;
    }

    public void setCompanyWebsite(String companyWebsite) {
        this.companyWebsite = companyWebsite;
    }

    public String getCompanyProfile() {
        return companyProfile;
    }

    public void setCompanyProfile(String companyProfile) {
        this.companyProfile = companyProfile;
    }

    public String getProductsProfile() {
        return productsProfile;
    }

    public void setProductsProfile(String productsProfile) {
        this.productsProfile = productsProfile;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getZalvitoPartnerID() {
        return zalvitoPartnerID;
    }

    public void setZalvitoPartnerID(String zalvitoPartnerID) {
        this.zalvitoPartnerID = zalvitoPartnerID;
    }
}
