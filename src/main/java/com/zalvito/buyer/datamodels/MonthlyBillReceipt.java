package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

/**
 * One bill or receipt entry of a resident for a month. forMonth is "yyyy-MM" and the amount is
 * numeric text. An entry is a receipt when its bill head type is "Receipt", in any letter case,
 * the same rule as BillHead.
 */
public class MonthlyBillReceipt {

    private String forMonth;

    private String billHeadID;

    private String billHeadName;

    private String billHeadType;

    private String amount;

    private String dueDate;

    private String comments;

    private String userName;

    private String createdAt;

    public String getForMonth() {
        return forMonth == null ? "" : forMonth;
    }

    /**
     * "2019-05" gives "May 2019". A value that does not parse is returned as it is.
     */
    public String getForMonthFormatted() {
        try {
            return Constants.Formats.MONTH_DISPLAY_FORMAT.format(
                    Constants.Formats.DATE_MONTH_SERVER_FORMAT.parse(getForMonth()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getForMonth();
    }

    public String getBillHeadID() {
        return billHeadID == null ? "" : billHeadID;
    }

    public String getBillHeadName() {
        return billHeadName;
    }

    public boolean isReceipt() {
        return "Receipt".equalsIgnoreCase(billHeadType);
    }

    /**
     * An unset amount reads as "0".
     */
    public String getAmount() {
        return (amount == null || amount.isEmpty()) ? "0" : amount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * Null, empty, all-zero or unparseable values return the current time, never null.
     */
    public Date getCreatedAtFormatted() {
        if (createdAt == null || createdAt.isEmpty() || createdAt.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }
}
