/*
 * Holds one promo code's terms as strings, among them a discount, a cash-back cap, a minimum order
 * amount and two time values. Nothing here parses, compares or validates them, so callers convert
 * numbers and dates themselves. A field never set reads as null.
 */
package com.zalvito.buyer.datamodels;

public class PromoCode {
    private String promoCode;

    private String discount;

    private String maxCashBack;

    private String minOrderAmount;

    /**
     * Kept as received; no format is enforced here.
     */
    private String validThrough;

    private String createdAt;


    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(String minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getMaxCashBack() {
        return maxCashBack;
    }

    public void setMaxCashBack(String maxCashBack) {
        this.maxCashBack = maxCashBack;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
