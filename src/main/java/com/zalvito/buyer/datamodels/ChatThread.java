/*
 * Holds one chat thread's details as plain fields, mostly text, and gives several getters fallback
 * values so callers get a usable value when a field was never set. Participant and pending-request
 * counts come back as text and fall back to "0" when missing. Visibility falls back to
 * "Residents". Participants are stored as an array and can be read either raw or as a separate
 * ArrayList copy. The update time is stored as server-format text and turned into a Date on
 * demand, with the current moment used when it is absent or cannot be parsed.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ChatThread {

    // Private Variables
    private int threadID; // ThreadID
    private String threadName; // Thread Name
    private String threadIcon; // Thread Icon
    private String visibility;//Visibility
    private String threadDescription;//Description
    private String participantsCount;//ParticipantsCount
    private String createdBy;//CreatedBy
    private String admins;//Admins
    private String createdAt;//CreatedAt
    private String updatedAt;//updatedAt
    private ChatParticipant[] chatParticipants;
    private String sendMessages;
    private String pendingRequests;//pendingRequests
    private String participantStatus;//participantStatus
    private String isAdmin;//isAdmin
    /**
     * Starts at 0, so a thread whose unread value was never set reports no unread messages.
     */
    private int unreadCount = 0;// unreadCount

    //Getters & Setters


    public int getThreadID() {
        return threadID;
    }

    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    /**
     * A thread without an icon reads as "".
     */
    public String getThreadIcon() {
        return threadIcon == null ? "" : threadIcon;
    }

    public void setThreadIcon(String threadIcon) {
        this.threadIcon = threadIcon;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getAdmins() {
        return admins;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Null and empty both read as "0", while a stored "12" passes through unchanged. Other text is
     * returned as is, with no check that it is numeric.
     */
    public String getParticipantsCount() {
        if (participantsCount == null || participantsCount.isEmpty()) {
            return "0";
        }
        return participantsCount;
    }

    public void setParticipantsCount(String participantsCount) {
        this.participantsCount = participantsCount;
    }

    /**
     * An unset or empty visibility reads as "Residents". Any other stored value, including
     * whitespace, is returned unchanged.
     */
    public String getVisibility() {
        if (visibility == null || visibility.isEmpty()) {
            return "Residents";
        }
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getThreadDescription() {
        return threadDescription;
    }

    public void setThreadDescription(String threadDescription) {
        this.threadDescription = threadDescription;
    }

    public ChatParticipant[] getChatParticipants() {
        return chatParticipants;
    }

    public void setChatParticipants(ChatParticipant[] chatParticipants) {
        this.chatParticipants = chatParticipants;
    }

    /**
     * Uses the same fallback as the participant count: null or empty becomes "0".
     */
    public String getPendingRequests() {
        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return "0";
        }
        return pendingRequests;
    }

    public void setPendingRequests(String pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    /**
     * Only null is replaced with "". An empty string is already returned as is, so callers see the
     * same result for both.
     */
    public String getParticipantStatus() {
        if (participantStatus == null) {
            return "";
        }
        return participantStatus;
    }

    public void setParticipantStatus(String participantStatus) {
        this.participantStatus = participantStatus;
    }

    /**
     * Returns the stored flag as text rather than a boolean, and reads null as "".
     */
    public String isAdmin() {
        if (isAdmin == null) {
            return "";
        }
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Builds a new ArrayList on every call, so adding or removing items changes neither the stored
     * array nor later results, though the participant objects themselves are shared. A null or
     * zero-length array gives an empty list instead of null.
     */
    public ArrayList<ChatParticipant> getChatParticipantArrayList() {
        if (chatParticipants == null || chatParticipants.length == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(chatParticipants));
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Parses updatedAt with the shared server date-time format. Null, empty or "0000-00-00
     * 00:00:00" text skips parsing. A ParseException prints its stack trace. In both cases the
     * current time is returned, so a missing update time looks like the present moment rather than
     * null.
     */
    public Date getUpdatedDateFormatted() {
        if (updatedAt == null || updatedAt.isEmpty() || updatedAt.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(updatedAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public String getSendMessages() {
        return sendMessages;
    }

    public void setSendMessages(String sendMessages) {
        this.sendMessages = sendMessages;
    }
}
