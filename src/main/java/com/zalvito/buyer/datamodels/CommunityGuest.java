/*
 * Holds a visitor record: identity and contact details, visit purpose and type, entry and exit
 * times, request and approval status, an OTP value, and links to a resident, a vehicle and staff.
 * Several getters replace null with defaults: "" for the ID, image URL and approver, "Pending" for
 * the request status, "No" for the welcome-email flag, and "0000-00-00 00:00:00" for entry and
 * exit times. The date helpers treat that same zero time text as missing. So an unset entry time
 * reads back as the zero text from its getter, as "" from getEntryDateTimeFormatted, and as the
 * current moment from getEntryDateAsDate.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

public class CommunityGuest {

    // Private Variables
    private String ID;

    private String guestName;

    private String guestMobileNumber;

    private String guestEmailID;

    private String guestType;

    private String entryDateTime;

    private String exitDateTime;

    private String purpose;

    private String guestImageUrl;

    private String isWelcomeEmailSent;

    private String organization;

    private String role;

    private String membershipNumber;

    private String residentID;

    /**
     * Vehicle details are held as a ResidentVehicle object, separately from the vehicleID text.
     */
    private ResidentVehicle vehicleDetails;

    private String vehicleID;

    private String OTP;

    private String createdAt;

    private String updatedAt;

    private String requestStatus;

    private String approvedBy;

    private String pushStatus;

    private String staffID;

    private String currentTime;

    //Getters & Setters

    public String getID() {
        // Null reads as "", so the ID can be tested with isEmpty() without a null check.
        return ID == null ? "" : ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestMobileNumber() {
        return guestMobileNumber;
    }

    public void setGuestMobileNumber(String guestMobileNumber) {
        this.guestMobileNumber = guestMobileNumber;
    }

    public String getGuestEmailID() {
        return guestEmailID;
    }

    public void setGuestEmailID(String guestEmailID) {
        this.guestEmailID = guestEmailID;
    }

    public ResidentVehicle getVehicleDetails() {
        return vehicleDetails;
    }

    public void setVehicleDetails(ResidentVehicle vehicleDetails) {
        this.vehicleDetails = vehicleDetails;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getEntryDateTime() {
        // Null reads as the "0000-00-00 00:00:00" text, which the parsing helpers below treat like
        // a missing value. An empty string is returned as is.
        return entryDateTime == null ? "0000-00-00 00:00:00" : entryDateTime;
    }

    public void setEntryDateTime(String entryDateTime) {
        this.entryDateTime = entryDateTime;
    }

    public String getExitDateTime() {
        // Uses the same null fallback as the entry time.
        return exitDateTime == null ? "0000-00-00 00:00:00" : exitDateTime;
    }

    public void setExitDateTime(String exitDateTime) {
        this.exitDateTime = exitDateTime;
    }

    public String getGuestImageUrl() {
        return guestImageUrl == null ? "" : guestImageUrl;
    }

    public void setGuestImageUrl(String guestImageUrl) {
        this.guestImageUrl = guestImageUrl;
    }

    public String getGuestType() {
        return guestType;
    }

    public void setGuestType(String guestType) {
        this.guestType = guestType;
    }

    public String getIsWelcomeEmailSent() {
        // Both null and empty read as "No"; any other stored text passes through unchanged.
        return isWelcomeEmailSent == null || isWelcomeEmailSent.isEmpty() ? "No" : isWelcomeEmailSent;
    }

    public void setIsWelcomeEmailSent(String isWelcomeEmailSent) {
        this.isWelcomeEmailSent = isWelcomeEmailSent;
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

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMembershipNumber() {
        return membershipNumber;
    }

    public void setMembershipNumber(String membershipNumber) {
        this.membershipNumber = membershipNumber;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getResidentID() {
        return residentID;
    }

    public void setResidentID(String residentID) {
        this.residentID = residentID;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getRequestStatus() {
        // An unset status reads as "Pending". An empty string is not replaced.
        return requestStatus == null ? "Pending" : requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getApprovedBy() {
        return approvedBy == null ? "" : approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getStaffID() {
        return staffID;
    }

    public void setStaffID(String staffID) {
        this.staffID = staffID;
    }

    /**
     * Reads the field directly rather than through getEntryDateTime, and returns "" for null,
     * empty or "0000-00-00 00:00:00". Other text is parsed with the server format and reformatted
     * with the full display format. If parsing fails, the stack trace is printed and "" is
     * returned, so a blank result covers both missing and malformed times.
     */
    public String getEntryDateTimeFormatted() {
        if (entryDateTime == null || entryDateTime.isEmpty() ||
                entryDateTime.equals("0000-00-00 00:00:00")) {
            return "";
        }
        try {
            java.util.Date date = Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(entryDateTime);
            return Constants.Formats.DATE_TIME_DISPLAY_FULL_FORMAT.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the same field into a Date, but falls back to the current moment rather than "" for
     * missing, zero or unparseable text.
     */
    public Date getEntryDateAsDate() {
        if (entryDateTime == null || entryDateTime.isEmpty() ||
                entryDateTime.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(entryDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Held and returned as text, with no default.
     */
    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }
}
