package com.zalvito.buyer.datamodels;

/**
 * Participant of a chat thread. Extends CommunityMember, so a participant also carries the
 * member's name, block, apartment, ownership and picture. The admin flag is held as the string
 * "true" or "false".
 */
public class ChatParticipant extends CommunityMember {

    private String participantID = "";

    private String threadID = "";

    private String userID = "";

    private String isAdmin = "false";

    private String participantStatus = "";

    public String getParticipantID() {
        return participantID == null ? "" : participantID;
    }

    public void setParticipantID(String participantID) {
        this.participantID = participantID;
    }

    public String getThreadID() {
        return threadID == null ? "" : threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getUserID() {
        return userID == null ? "" : userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIsAdmin() {
        return isAdmin == null ? "false" : isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * True only for the text "true", in any letter case.
     */
    public boolean isAdmin() {
        return "true".equalsIgnoreCase(isAdmin);
    }

    public String getParticipantStatus() {
        return participantStatus == null ? "" : participantStatus;
    }

    public void setParticipantStatus(String participantStatus) {
        this.participantStatus = participantStatus;
    }

    /**
     * Two participants are the same when their user IDs match, so a participant sent back by the
     * server can be found and removed in a list built earlier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatParticipant)) return false;
        return getUserID().equals(((ChatParticipant) o).getUserID());
    }

    @Override
    public int hashCode() {
        return getUserID().hashCode();
    }
}
