/*
 * Records one user's vote in an election: the voter, the submission time as text, an optional
 * comment, the chosen option's ID and a vote count that starts at 0.
 */
package com.zalvito.buyer.datamodels;

public class CommunityElectionVoting {
        // Private Variables

    private String electionVoteID;

    private String electionID;

    private String userID;

    private String submittedDate;

    private String comments;

    /**
     * Holds a single option ID as text, so one record names at most one chosen option.
     */
    private String selectedOptionID;

    /**
     * Stays at 0 until setVoteCount is called.
     */
    private int  voteCount = 0;

        //Getters & Setters


    public String getElectionVoteID() {
        return electionVoteID;
    }

    public void setElectionVoteID(String electionVoteID) {
        this.electionVoteID = electionVoteID;
    }

    public String getElectionID() {
        return electionID;
    }

    public void setElectionID(String electionID) {
        this.electionID = electionID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSelectedOptionID() {
        return selectedOptionID;
    }

    public void setSelectedOptionID(String selectedOptionID) {
        this.selectedOptionID = selectedOptionID;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
