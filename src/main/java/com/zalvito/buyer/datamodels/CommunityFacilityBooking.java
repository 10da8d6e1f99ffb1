/*
 * Represents one booking of a community facility by a user, adding booking fields to those
 * inherited from CommunityMember. The booking and facility IDs start as "", while the other fields
 * start as null. Start and end times are kept as server-format text and parsed into Dates on
 * request. Unlike the election, chat and guest date helpers in these models, these parsers return
 * null rather than the current time when the text is missing, equals "0000-00-00 00:00:00" or
 * fails to parse, so callers must check for null.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

public class CommunityFacilityBooking extends CommunityMember {
    /**
     * Defaults to "", so a booking whose ID was never set reports an empty ID instead of null.
     */
    private String communityFacilityBookingID = "";

    /**
     * Also defaults to "". It links the booking to a facility by that facility's ID text.
     */
    private String communityFacilityID = "";

    private String communityUserID;

    private String bookingPurpose;

    private String bookingDescription;

    private String bookingStartDate;

    private String bookingEndDate;

    private String bookingStatus;

    public String getCommunityFacilityBookingID() {
        return communityFacilityBookingID;
    }

    public void setCommunityFacilityBookingID(String communityFacilityBookingID) {
        this.communityFacilityBookingID = communityFacilityBookingID;
    }

    public String getCommunityFacilityID() {
        return communityFacilityID;
    }

    public void setCommunityFacilityID(String communityFacilityID) {
        this.communityFacilityID = communityFacilityID;
    }

    public String getCommunityUserID() {
        return communityUserID;
    }

    public void setCommunityUserID(String communityUserID) {
        this.communityUserID = communityUserID;
    }

    public String getBookingPurpose() {
        return bookingPurpose;
    }

    public void setBookingPurpose(String bookingPurpose) {
        this.bookingPurpose = bookingPurpose;
    }

    public String getBookingDescription() {
        return bookingDescription;
    }

    public void setBookingDescription(String bookingDescription) {
        this.bookingDescription = bookingDescription;
    }

    public String getBookingStartDate() {
        return bookingStartDate;
    }

    public void setBookingStartDate(String bookingStartDate) {
        this.bookingStartDate = bookingStartDate;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public void setBookingEndDate(String bookingEndDate) {
        this.bookingEndDate = bookingEndDate;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * Returns null for null, empty or "0000-00-00 00:00:00" text, and parses anything else with
     * the shared server format. If parsing fails, it prints the stack trace and returns null.
     */
    public Date getBookingStartDateFormatted() {
        if (bookingStartDate == null || bookingStartDate.isEmpty() ||
                bookingStartDate.equals("0000-00-00 00:00:00")) {
            return null;
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(bookingStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors the start-date parser, so a booking whose end text is missing yields null here even
     * when its start parses.
     */
    public Date getBookingEndDateFormatted() {
        if (bookingEndDate == null || bookingEndDate.isEmpty() ||
                bookingEndDate.equals("0000-00-00 00:00:00")) {
            return null;
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(bookingEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
