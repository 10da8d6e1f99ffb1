package com.zalvito.buyer.datamodels;

/**
 * Vote count of one poll option. The count is held as text; an unset count reads as "0".
 */
public class PollResult {

    private String selectedOption;

    private String pollCount;

    public String getSelectedOption() {
        return selectedOption == null ? "" : selectedOption;
    }

    public String getPollCount() {
        return (pollCount == null || pollCount.isEmpty()) ? "0" : pollCount;
    }
}
