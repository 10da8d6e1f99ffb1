/*
 * Plain holder for one buyer's review of a seller: a reference ID, the buyer and seller emails, a
 * rating kept as text and free comments. Every field starts as null and each getter returns its
 * field unchanged, with no parsing or defaults.
 */
package com.zalvito.buyer.datamodels;

public class SellerReview {
    private String referenceID;
    private String buyerEmail;
    private String sellerEmail;
    /**
     * Kept as text exactly as set; nothing here checks that it is a number.
     */
    private String rating;
    private String comments;

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
