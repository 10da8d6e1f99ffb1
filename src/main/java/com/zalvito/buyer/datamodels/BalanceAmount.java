/*
 * Holds a shop's outstanding balance, when it was last updated and the orders behind it. Amount
 * and time arrive as strings, and helper getters convert them to an int, a Date and a list,
 * falling back to a default on bad input.
 */
package com.zalvito.buyer.datamodels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Data Holder class for a shop's balance amount.
 */
public class BalanceAmount {

    private String shopEmail;
    private String shopName;
    private String primaryContactName;
    private String balanceAmount;
    private String updatedAt;
    /**
     * Each instance has its own formatter, which expects text such as "yyyy-MM-dd HH:mm:ss" with
     * the time in 24-hour form.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private PlacedOrder[] transactions;

    public String getShopEmail() {
        return shopEmail;
    }

    public void setShopEmail(String shopEmail) {
        this.shopEmail = shopEmail;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPrimaryContactName() {
        return primaryContactName;
    }

    public void setPrimaryContactName(String primaryContactName) {
        this.primaryContactName = primaryContactName;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public int getBalanceAmountAsInt() {
        try {
            // Anything that is not a whole number, such as "12.50", "abc" or null, ends in the
            // catch block and yields 0.
            return Integer.parseInt(balanceAmount);
        } catch (Exception ex) {
            return 0;
        }
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getUpdateDateFormatted() {
        // A missing or unparsable time falls back to the current moment, so callers cannot tell it
        // apart from a real update made just now.
        if (updatedAt == null) {
            return new Date();
        }
        try {
            return format.parse(updatedAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public PlacedOrder[] getTransactions() {
        return transactions;
    }

    public void setTransactions(PlacedOrder[] transactions) {
        this.transactions = transactions;
    }

    public ArrayList<PlacedOrder> getTransactionsAsList() {
        if(transactions != null && transactions.length > 0) {
            // Copies the array into a new ArrayList, so adding to or removing from the list leaves
            // the array unchanged. A null or empty array gives a fresh empty list.
            return new ArrayList<>(Arrays.asList(transactions));
        }
        return new ArrayList<>();
    }
}
