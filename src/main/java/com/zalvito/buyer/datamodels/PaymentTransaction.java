/*
 * Holds one payment's details as text in a mutable bean: each setter stores its argument as given
 * and the matching getter returns it, with no checks, conversion or defaults in between. Callers
 * may set fields in any order and any number of times, and the last value set wins.
 */
package com.zalvito.buyer.datamodels;

/**
 * One gateway payment as saved to the server. A plain holder: every field stays null until set, and
 * a null value is left out of the saved JSON.
 */
public class PaymentTransaction {

    /**
     * Kept separate from transactionId and paymentId; this class never links or compares the
     * three.
     */
    private String id;

    private String transactionId;

    /**
     * Status values are free text, and transactionStatus and paymentStatus are separate fields
     * with no allowed values enforced for either.
     */
    private String transactionStatus;

    private String currency;

    /**
     * Amounts are strings, so nothing here parses them, checks their format or ties them to
     * currency; amount and orderAmount are stored independently and may differ.
     */
    private String amount;

    private String orderAmount;

    private String paymentId;

    private String paymentStatus;

    private String paymentMode;

    private String buyerEmail;

    private String buyerName;

    private String buyerPhone;

    private String sellerEmail;

    private String orderId;

    private String origin;

    private String description;

    public String getId() {
        return id;
    }

    /**
     * An empty string is stored and returned as is; only a field that was never set stays null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDescription() {
        return description;
    }

    /**
     * As with every setter here, passing null puts the field back in its unset state.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
