package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Community poll. The options arrive as one string holding a JSON array of option titles, and the
 * timestamps as server-format strings that the *Formatted getters parse. selectedOption is the
 * current user's vote, "" when not voted.
 */
public class CommunityPoll {

    private String poll_ID;

    private String adminID;

    private String pollName;

    private String pollDescription;

    private String visibleFor;

    private String pollStartDate;

    private String pollEndDate;

    private String currentTime;

    private String pollOptions;

    private String selectedOption;

    private PollResult[] pollResults;

    public String getPoll_ID() {
        return poll_ID;
    }

    public String getAdminID() {
        return adminID;
    }

    public String getPollName() {
        return pollName;
    }

    public String getPollDescription() {
        return pollDescription;
    }

    public String getVisibleFor() {
        return visibleFor;
    }

    /**
     * A JSON array of titles as text, e.g. "[\"Yes\",\"No\"]". Unset reads as "[]".
     */
    public String getPollOptions() {
        return (pollOptions == null || pollOptions.isEmpty()) ? "[]" : pollOptions;
    }

    public String getSelectedOption() {
        return selectedOption == null ? "" : selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * Always a new mutable list, empty when there are no results.
     */
    public ArrayList<PollResult> getPollResultsAsList() {
        if (pollResults != null && pollResults.length > 0) {
            return new ArrayList<>(Arrays.asList(pollResults));
        }
        return new ArrayList<>();
    }

    /**
     * The three dates below share one rule: null, empty, all-zero or unparseable values return the
     * current time, never null.
     */
    public Date getPollStartDateFormatted() {
        return parseDate(pollStartDate);
    }

    public Date getPollEndDateFormatted() {
        return parseDate(pollEndDate);
    }

    public Date getCurrentTimeFormatted() {
        return parseDate(currentTime);
    }

    private Date parseDate(String value) {
        if (value == null || value.isEmpty() || value.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }
}
