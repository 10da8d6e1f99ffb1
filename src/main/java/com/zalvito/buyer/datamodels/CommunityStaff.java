package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

/**
 * Community staff member (maid, cook, nanny...). Every String getter returns "" for an unset
 * value, since callers test and compare the values directly. staffLogID is "" when the member has
 * not entered today, and staffAllocationID is set once the member is allocated to a flat.
 */
public class CommunityStaff {

    private String staffID;

    private String firstName;

    private String lastName;

    private String staffType;

    private String mobileNumber;

    private String emailID;

    private String badgeNumber;

    private String vendorName;

    private String profilePicUrl;

    private String additionalDetails;

    private String idProofNumber;

    private String staffLogID;

    private String staffAllocationID;

    private String blackListedDate;

    public String getStaffID() {
        return staffID == null ? "" : staffID;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public String getStaffType() {
        return staffType == null ? "" : staffType;
    }

    public String getMobileNumber() {
        return mobileNumber == null ? "" : mobileNumber;
    }

    public String getEmailID() {
        return emailID == null ? "" : emailID;
    }

    public String getBadgeNumber() {
        return badgeNumber == null ? "" : badgeNumber;
    }

    public String getVendorName() {
        return vendorName == null ? "" : vendorName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl == null ? "" : profilePicUrl;
    }

    public String getAdditionalDetails() {
        return additionalDetails == null ? "" : additionalDetails;
    }

    public String getIdProofNumber() {
        return idProofNumber == null ? "" : idProofNumber;
    }

    public String getStaffLogID() {
        return staffLogID == null ? "" : staffLogID;
    }

    public String getStaffAllocationID() {
        return staffAllocationID == null ? "" : staffAllocationID;
    }

    public void setStaffAllocationID(String staffAllocationID) {
        this.staffAllocationID = staffAllocationID;
    }

    /**
     * Unlike the poll and election models, null, empty, all-zero or unparseable dates return null
     * here: a member who was never black listed has no date.
     */
    public Date getBlackListedDateFormatted() {
        if (blackListedDate == null || blackListedDate.isEmpty() ||
                blackListedDate.equals("0000-00-00 00:00:00")) {
            return null;
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(blackListedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
