/*
 * Holds one seller shop's profile, contact, delivery, payment and bank values as mutable
 * properties, most defaulting to empty strings so their getters return "" rather than null until
 * set. Several getters substitute display values: "--:--" for missing opening, closing and
 * security-code values, "5" for an empty rating, "" for a null picture URL and a new PgKeys for
 * null keys. isShopOpened combines the status string with the opening and closing times, using
 * getDateFromTime to place each "hh:mm a" time on today's date before comparing it with the
 * current time. getCreatedDate parses createdAt with the shared format field.
 */
package com.zalvito.buyer.datamodels;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SellerDetails {
    private boolean isPreferred=false;
    private String shopName="", shopEmail="", shopDesc="", shopPromoDesc="",
            shopDeliveryNumber="", shopAddress="", shopLocation="", shopPinCode="";
    /**
     * Not initialised, so both coordinates are 0.0 until set.
     */
    private double shopLatitude,shopLongitude;
    private String shopMerchantId="", primaryContactName="", primaryContactNumber="",
            shopLandLineNumber="", shopCategory="";
    private String shopMinOrderValue="", deliveryCost="", shopDeliveryTime="";
    private String shopOpeningTime="", shopClosingTime="", homeDeliveryRadius="";
    private String paymentType="", bankName="", accountNumber="";
    private String bankHolderName="", bankIFSC="";
    private String securityType="", shopSecurityCode="";
    /**
     * Unlike its neighbours it has no initialiser, so getShopSubCategory returns null until set.
     */
    private String shopSubCategory;
    /**
     * rating starts as "0", which is not empty, so getRating returns "0" until it is set to null
     * or ""; only then is "5" substituted. isShopOpened starts as "", which falls through to the
     * hours check in isShopOpened().
     */
    private String managerEmail="", rating="0", sellerTerms="", isShopOpened="";
    /**
     * Starts as null; getProfilePicUrl maps that to "".
     */
    private String profilePicUrl;
    /**
     * Starts as null; getPgKeys never returns null.
     */
    private PgKeys pgKeys;
    private String createdAt = "", ID="";
    private boolean digitalPaymentEnabled = false;

    /**
     * Package-private, per-object pattern that createdAt must follow for getCreatedDate:
     * four-digit year, month and day, then 24-hour time with seconds.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public boolean isPreferred() {
        return isPreferred;
    }

    public void setPreferred(boolean preferred) {
        isPreferred = preferred;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopEmail() {
        return shopEmail;
    }

    public void setShopEmail(String shopEmail) {
        this.shopEmail = shopEmail;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getShopPromoDesc() {
        return shopPromoDesc;
    }

    public void setShopPromoDesc(String shopPromoDesc) {
        this.shopPromoDesc = shopPromoDesc;
    }

    public String getShopDeliveryNumber() {
        return shopDeliveryNumber;
    }

    public void setShopDeliveryNumber(String shopDeliveryNumber) {
        this.shopDeliveryNumber = shopDeliveryNumber;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopLocation() {
        return shopLocation;
    }

    public void setShopLocation(String shopLocation) {
        this.shopLocation = shopLocation;
    }

    public String getShopPinCode() {
        return shopPinCode;
    }

    public void setShopPinCode(String shopPinCode) {
        this.shopPinCode = shopPinCode;
    }

    public double getShopLatitude() {
        return shopLatitude;
    }

    public void setShopLatitude(double shopLatitude) {
        this.shopLatitude = shopLatitude;
    }

    public double getShopLongitude() {
        return shopLongitude;
    }

    public void setShopLongitude(double shopLongitude) {
        this.shopLongitude = shopLongitude;
    }

    public String getShopMerchantId() {
        return shopMerchantId;
    }

    public void setShopMerchantId(String shopMerchantId) {
        this.shopMerchantId = shopMerchantId;
    }

    public String getPrimaryContactName() {
        return primaryContactName;
    }

    public void setPrimaryContactName(String primaryContactName) {
        this.primaryContactName = primaryContactName;
    }

    public String getPrimaryContactNumber() {
        return primaryContactNumber;
    }

    public void setPrimaryContactNumber(String primaryContactNumber) {
        this.primaryContactNumber = primaryContactNumber;
    }

    public String getShopLandLineNumber() {
        return shopLandLineNumber;
    }

    public void setShopLandLineNumber(String shopLandLineNumber) {
        this.shopLandLineNumber = shopLandLineNumber;
    }

    public String getShopCategory() {
        return shopCategory;
    }

    public void setShopCategory(String shopCategory) {
        this.shopCategory = shopCategory;
    }

    public String getShopMinOrderValue() {
        return shopMinOrderValue;
    }

    public void setShopMinOrderValue(String shopMinOrderValue) {
        this.shopMinOrderValue = shopMinOrderValue;
    }

    public String getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(String deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public String getShopDeliveryTime() {
        return shopDeliveryTime;
    }

    public void setShopDeliveryTime(String shopDeliveryTime) {
        this.shopDeliveryTime = shopDeliveryTime;
    }

    public void setShopOpeningTime(String shopOpeningTime) {
        this.shopOpeningTime = shopOpeningTime;
    }

    public void setShopClosingTime(String shopClosingTime) {
        this.shopClosingTime = shopClosingTime;
    }

    public String getHomeDeliveryRadius() {
        return homeDeliveryRadius;
    }

    public void setHomeDeliveryRadius(String homeDeliveryRadius) {
        this.homeDeliveryRadius = homeDeliveryRadius;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankHolderName() {
        return bankHolderName;
    }

    public void setBankHolderName(String bankHolderName) {
        this.bankHolderName = bankHolderName;
    }

    public String getBankIFSC() {
        return bankIFSC;
    }

    public void setBankIFSC(String bankIFSC) {
        this.bankIFSC = bankIFSC;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getShopSecurityCode() {
        // Null and empty both give "--:--", the same placeholder the time getters use.
        return (shopSecurityCode !=null && !shopSecurityCode.isEmpty()) ? shopSecurityCode : "--:--";
    }

    public void setShopSecurityCode(String shopSecurityCode) {
        this.shopSecurityCode = shopSecurityCode;
    }

    public String getShopOpeningTime() {
        // TextUtils.isEmpty is true for both null and "", so either gives "--:--"; isShopOpened
        // reads the field directly and so never sees this placeholder.
        return TextUtils.isEmpty(shopOpeningTime) ? "--:--" : shopOpeningTime;
    }

    public String getShopClosingTime() {
        return TextUtils.isEmpty(shopClosingTime)?"--:--":shopClosingTime;
    }

    public String getIsShopOpened() {
        return isShopOpened;
    }

    public void setIsShopOpened(String isShopOpened) {
        this.isShopOpened = isShopOpened;
    }

    public boolean isShopOpened() {

        // The field defaults to "", so null is reached only after setIsShopOpened(null); a null
        // status counts as open.
        if(this.isShopOpened==null) return true;

        // Any case of "Open" returns true without looking at the hours; every other value,
        // including "", goes on to the hours check.
        if(this.isShopOpened.equalsIgnoreCase("Open")) return true;

        String openingTime = TextUtils.isEmpty(shopOpeningTime)?"":shopOpeningTime;
        String closingTime = TextUtils.isEmpty(shopClosingTime)?"":shopClosingTime;
        // With either time missing the hours cannot be checked, so the shop counts as open.
        if(openingTime.isEmpty() || closingTime.isEmpty()) return true;

        // Times must be 12-hour with an AM/PM marker, for example "09:30 AM"; with no Locale
        // given, the marker text follows the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");

        Date currentDate = new Date();

        Date openingDate = getDateFromTime(simpleDateFormat,openingTime);
        Date closingDate = getDateFromTime(simpleDateFormat,closingTime);

        // Both comparisons are strict, so at exactly the opening or closing instant the shop reads
        // as closed. Hours that cross midnight (closing before opening, e.g. "06:00 PM" to
        // "02:00 AM") are open after the opening or before the closing.
        if (closingDate.before(openingDate))
            return openingDate.before(currentDate) || closingDate.after(currentDate);
        // Example: opening "09:00 AM", closing "09:00 PM" and a current time of 3 PM put opening
        // before now and closing after now, so the shop is open; at 10 PM the closing check fails
        // and it reads as closed.
        return openingDate.before(currentDate) && closingDate.after(currentDate);
    }

    // Applies the parsed hour, minute and AM/PM to today's date; falls back to now on parse failure.
    private Date getDateFromTime(SimpleDateFormat simpleDateFormat,String timeString){
        // Starts as the current time and is returned unchanged if parsing throws.
        Date timeToSave = new Date();
        Date dateObj = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateObj);
        try {
            Date thisTime = simpleDateFormat.parse(timeString);
            Calendar thisCal = Calendar.getInstance();
            thisCal.setTime(thisTime);
            // Calendar.HOUR is the 12-hour field (0 to 11); set together with AM_PM it gives the
            // 24-hour time, so "02:15 PM" becomes 14:15 today. Seconds and milliseconds are not
            // set and keep the current time's values.
            calendar.set(Calendar.HOUR,thisCal.get(Calendar.HOUR));
            calendar.set(Calendar.MINUTE,thisCal.get(Calendar.MINUTE));
            calendar.set(Calendar.AM_PM,thisCal.get(Calendar.AM_PM));
            timeToSave = calendar.getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }

        return timeToSave;
    }

    public String getManagerEmail() {
        return managerEmail;
    }

    public void setManagerEmail(String managerEmail) {
        this.managerEmail = managerEmail;
    }

    public String getRating() {
        // TextUtils.isEmpty covers null and "", so either shows as "5".
        return TextUtils.isEmpty(rating) ? "5" : rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSellerTerms() {
        return sellerTerms;
    }

    public void setSellerTerms(String sellerTerms) {
        this.sellerTerms = sellerTerms;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Date getCreatedDate(){
        // A missing or empty value gives the current time.
        if(createdAt == null || createdAt.isEmpty()) return  new Date();
        Date date;

        try {
            // A parse failure and a missing value both yield the current time, so callers get a
            // Date in every case.
            date = format.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return  date;
    }

    public boolean isDigitalPaymentEnabled() {
        return digitalPaymentEnabled;
    }

    public void setDigitalPaymentEnabled(boolean digitalPaymentEnabled) {
        this.digitalPaymentEnabled = digitalPaymentEnabled;
    }

    public PgKeys getPgKeys() {
        // The new PgKeys is not stored, so while the field is null each call returns a different
        // object and changes to it are not kept.
        return pgKeys == null ? new PgKeys() : pgKeys;
    }

    public void setPgKeys(PgKeys pgKeys) {
        this.pgKeys = pgKeys;
    }

    public String getProfilePicUrl() {
        // Null becomes "", so callers can pass the result on without a null check.
        return profilePicUrl == null ? "" : profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getShopSubCategory() {
        return shopSubCategory;
    }

    public void setShopSubCategory(String shopSubCategory) {
        this.shopSubCategory = shopSubCategory;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
