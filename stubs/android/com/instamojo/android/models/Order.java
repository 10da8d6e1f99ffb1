/*
 * Stand-in for com.instamojo.android.models.Order of the Instamojo Android SDK, which no registry
 * here serves: a payment order with the checks the app runs on it before creating it at the
 * gateway. Parcelable, as the app hands it to PaymentDetailsActivity in an Intent.
 */
package com.instamojo.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

public class Order implements Parcelable {

    /** Where the gateway sends the buyer after paying, unless set otherwise. */
    public static final String DEFAULT_REDIRECT_URL = "https://api.instamojo.com/integrations/android/redirect/";

    private String id;
    private String authToken;
    private String transactionID;
    private String buyerName;
    private String buyerEmail;
    private String buyerPhone;
    private String amount;
    private String description;
    private String currency = "INR";
    private String redirectionUrl = DEFAULT_REDIRECT_URL;
    private String webhook;

    public Order(String authToken, String transactionID, String buyerName, String buyerEmail,
                 String buyerPhone, String amount, String description) {
        this.authToken = authToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
    }

    protected Order(Parcel in) {
        id = in.readString();
        authToken = in.readString();
        transactionID = in.readString();
        buyerName = in.readString();
        buyerEmail = in.readString();
        buyerPhone = in.readString();
        amount = in.readString();
        description = in.readString();
        currency = in.readString();
        redirectionUrl = in.readString();
        webhook = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(authToken);
        dest.writeString(transactionID);
        dest.writeString(buyerName);
        dest.writeString(buyerEmail);
        dest.writeString(buyerPhone);
        dest.writeString(amount);
        dest.writeString(description);
        dest.writeString(currency);
        dest.writeString(redirectionUrl);
        dest.writeString(webhook);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The gateway's id of the order, set once the gateway has created it. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public String getWebhook() {
        return webhook;
    }

    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }

    public boolean isValid() {
        return isValidName() && isValidEmail() && isValidPhone() && isValidAmount()
                && isValidDescription() && isValidTransactionID() && isValidRedirectURL()
                && isValidWebhook();
    }

    /** Not blank, at most 100 characters. */
    public boolean isValidName() {
        return buyerName != null && !buyerName.trim().isEmpty() && buyerName.length() <= 100;
    }

    /** An e-mail address of at most 75 characters. */
    public boolean isValidEmail() {
        return buyerEmail != null && buyerEmail.length() <= 75
                && Patterns.EMAIL_ADDRESS.matcher(buyerEmail).matches();
    }

    /** 10 to 13 digits, with an optional leading +. */
    public boolean isValidPhone() {
        return buyerPhone != null && buyerPhone.matches("\\+?[0-9]{10,13}");
    }

    /** A positive number with at most two decimal places. */
    public boolean isValidAmount() {
        if (amount == null || !amount.matches("[0-9]+(\\.[0-9]{1,2})?")) {
            return false;
        }
        return Double.parseDouble(amount) > 0;
    }

    /** Not blank, at most 255 characters. */
    public boolean isValidDescription() {
        return description != null && !description.trim().isEmpty() && description.length() <= 255;
    }

    /** Not blank, at most 64 characters. */
    public boolean isValidTransactionID() {
        return transactionID != null && !transactionID.trim().isEmpty() && transactionID.length() <= 64;
    }

    public boolean isValidRedirectURL() {
        return isWebUrl(redirectionUrl);
    }

    /** The webhook is optional; when given it must be a web URL. */
    public boolean isValidWebhook() {
        return webhook == null || webhook.isEmpty() || isWebUrl(webhook);
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
