/*
 * Carries one election's settings as received: identifiers, title and description, type and
 * audience, option counts, and start, end and current times held as server-format text. Each of
 * the three time fields has a matching method that parses the text into a Date through the shared
 * server format. Those methods share one rule: a value that is null, empty, "0000-00-00 00:00:00"
 * or unparseable yields the current moment instead. As a result, a missing date compares equal to
 * the present when parsed values are set against each other.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

public class CommunityElection {


    // Private Variables

    private String electionID;

    private String adminID;

    private String electionTitle;

    private String electionDescription;

    private String electionType;

    private String electionVisibleFor;

    /**
     * Unlike the string fields, which stay null, this int defaults to 0 until set.
     */
    private int totalOptionsCount;

    private int allowedOptionsCount;

    private int requiredOutcome;

    private String electionStartDate;

    private String electionEndDate;

    /**
     * Held as text like the start and end dates, and parsed the same way by
     * getCurrentTimeFormatted.
     */
    private String currentTime;

    //Getters & Setters

    public String getElectionID() {
        return electionID;
    }

    public void setElectionID(String electionID) {
        this.electionID = electionID;
    }

    public String getAdminID() {
        return adminID;
    }

    public void setAdminID(String adminID) {
        this.adminID = adminID;
    }

    public String getElectionTitle() {
        return electionTitle;
    }

    public void setElectionTitle(String electionTitle) {
        this.electionTitle = electionTitle;
    }

    public String getElectionDescription() {
        return electionDescription;
    }

    public void setElectionDescription(String electionDescription) {
        this.electionDescription = electionDescription;
    }

    public String getElectionType() {
        return electionType;
    }

    public void setElectionType(String electionType) {
        this.electionType = electionType;
    }

    public String getElectionVisibleFor() {
        return electionVisibleFor;
    }

    public void setElectionVisibleFor(String electionVisibleFor) {
        this.electionVisibleFor = electionVisibleFor;
    }

    public int getTotalOptionsCount() {
        return totalOptionsCount;
    }

    public void setTotalOptionsCount(int totalOptionsCount) {
        this.totalOptionsCount = totalOptionsCount;
    }

    public int getAllowedOptionsCount() {
        return allowedOptionsCount;
    }

    public void setAllowedOptionsCount(int allowedOptionsCount) {
        this.allowedOptionsCount = allowedOptionsCount;
    }

    public int getRequiredOutcome() {
        return requiredOutcome;
    }

    public void setRequiredOutcome(int requiredOutcome) {
        this.requiredOutcome = requiredOutcome;
    }

    public String getElectionStartDate() {
        return electionStartDate;
    }

    public void setElectionStartDate(String electionStartDate) {
        this.electionStartDate = electionStartDate;
    }

    public String getElectionEndDate() {
        return electionEndDate;
    }

    public void setElectionEndDate(String electionEndDate) {
        this.electionEndDate = electionEndDate;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Null, empty or "0000-00-00 00:00:00" returns new Date() without parsing. Other text goes
     * through the shared server format. A ParseException is printed and also falls back to the
     * current moment.
     */
    public Date getElectionStartDateFormatted() {
        if (electionStartDate == null || electionStartDate.isEmpty() ||
                electionStartDate.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(electionStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Uses the same fallback as the start date: text that is missing or unparseable becomes the
     * current moment.
     */
    public Date getElectionEndDateFormatted() {
        if (electionEndDate == null || electionEndDate.isEmpty() ||
                electionEndDate.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(electionEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Parses the stored current-time text the same way. If it is missing or malformed, the local
     * clock's present time is used in its place.
     */
    public Date getCurrentTimeFormatted() {
        if (currentTime == null || currentTime.isEmpty() ||
                currentTime.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }
}
