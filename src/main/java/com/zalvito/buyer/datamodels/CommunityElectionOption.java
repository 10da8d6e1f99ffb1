/*
 * Holds one option of an election, linked to it by election ID, along with a selection flag and a
 * vote count that start as false and 0.
 */
package com.zalvito.buyer.datamodels;

public class CommunityElectionOption {
        // Private Variables

    private String electionOptionID;

    private String electionID;

    private String optionName;

    private String optionDescription;

    /**
     * Starts false, and only setSelected changes it.
     */
    private boolean isSelected = false;

    /**
     * Starts at 0, so an option whose count was never set reads as having no votes.
     */
    private int voteCount = 0;

        //Getters & Setters

    public String getElectionOptionID() {
        return electionOptionID;
    }

    public void setElectionOptionID(String electionOptionID) {
        this.electionOptionID = electionOptionID;
    }

    public String getElectionID() {
        return electionID;
    }

    public void setElectionID(String electionID) {
        this.electionID = electionID;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionDescription() {
        return optionDescription;
    }

    public void setOptionDescription(String optionDescription) {
        this.optionDescription = optionDescription;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
