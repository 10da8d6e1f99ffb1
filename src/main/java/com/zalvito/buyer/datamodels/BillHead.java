/*
 * Holds one bill head: its ID, name, description, type, who it is available for and when it was
 * created. The type decides whether the head is a bill or a receipt, and the creation time is
 * parsed with a shared server format from Constants.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

public class BillHead {

    private String billHeadID;
    private String billHeadName;
    private String billHeadDescription;
    private String billHeadType;
    private String availableFor;
    private String createdAt;

    public String getBillHeadID() {
        return billHeadID;
    }

    public void setBillHeadID(String billHeadID) {
        this.billHeadID = billHeadID;
    }

    public String getBillHeadName() {
        return billHeadName;
    }

    public void setBillHeadName(String billHeadName) {
        this.billHeadName = billHeadName;
    }

    public String getBillHeadDescription() {
        return billHeadDescription;
    }

    public void setBillHeadDescription(String billHeadDescription) {
        this.billHeadDescription = billHeadDescription;
    }

    public String getAvailableFor() {
        return availableFor;
    }

    public void setAvailableFor(String availableFor) {
        this.availableFor = availableFor;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isBill() {
        // The match ignores case, so "BILL" and "bill" both count. A null or other type makes both
        // isBill and isReceipt return false.
        if("Bill".equalsIgnoreCase(billHeadType))
            return true;
        return false;
    }

    public boolean isReceipt() {
        if("Receipt".equalsIgnoreCase(billHeadType))
            return true;
        return false;
    }

    public String getBillHeadType() {
        return billHeadType;
    }

    public void setBillHeadType(String billHeadType) {
        this.billHeadType = billHeadType;
    }

    public Date getCreatedAtFormatted() {
        // Skips parsing for null, empty or the "0000-00" placeholder and returns the current time
        // instead. Text that fails to parse ends the same way.
        if(createdAt != null && !createdAt.isEmpty() && !createdAt.equals("0000-00")) {
            try {
                // Uses the formatter shared through Constants, so the server time format is
                // defined in one place.
                return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }
}
