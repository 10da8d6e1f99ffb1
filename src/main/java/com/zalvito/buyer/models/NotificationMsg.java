/*
 * Carries the fields of one outgoing push as a mutable bean whose setters store values unchanged
 * and whose getters return them, so any formatting of the receiver ID or the text has to happen
 * before the setters are called.
 */
package com.zalvito.buyer.models;

/**
 * Push notification to send to another user (receiver ID such as "Seller----<mail>"). Every value
 * stays null until set.
 */
public class NotificationMsg {

    private String recieverID;

    private String orderId;

    private String name;

    private String mobile;

    /**
     * alert, title and message are three independent text fields, and nothing here fills one from
     * another.
     */
    private String alert;

    private String title;

    private String message;

    public String getRecieverID() {
        return recieverID;
    }

    public void setRecieverID(String recieverID) {
        this.recieverID = recieverID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Stored as given, with no check of digits or length.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
