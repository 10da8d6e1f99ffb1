/*
 * Holds one item of a seller's catalogue: text values for name, price, MRP, discount, unit and
 * descriptions, up to five image fields, a base image URL and the quantity the buyer has chosen.
 * The image getters build display URLs: with an empty itemImageUrl the image fields are used as
 * full URLs, otherwise the base URL is prefixed to the part of itemImage1 before
 * Constants.IMAGE_NAME_SEP. Spaces become "%20", and both getItemImage and getImageUrlsList can
 * write encoded values back into the image fields. getDiscountAsInt and getSubCategory normalise
 * their raw strings for arithmetic and grouping.
 */
package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;

public class SellerItem {
    /**
     * additionalDetails has no initialiser and is null until set; the other strings start as "".
     */
    private String itemDesc="",itemId="",itemImage1="",itemImage2="",itemImage3="",itemImage4="",
            itemImage5="",itemImageUrl="", additionalDetails;
    private String itemName="", itemPrice="", itemPromoDesc="",itemUOM="";
    private String discount="", itemManufacturer="", itemMRP="";
    /**
     * No initialiser, so both are null until set.
     */
    private String createdAt, updatedAt;
    private String subCategory="";
    /**
     * A new item starts with a quantity of 1.
     */
    private int selectedItemQuantity = 1;

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemImage1() {
        return itemImage1;
    }

    public void setItemImage1(String itemImage1) {
        this.itemImage1 = itemImage1;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getItemImage() {
        // The encoded value is stored back into itemImage1; "%20" contains no space, so repeated
        // calls leave it unchanged.
        itemImage1 = itemImage1.replaceAll(" ", "%20");
        // With no base URL, itemImage1 itself is taken as the complete URL.
        if (itemImageUrl.isEmpty()) return itemImage1;

        String imgUrl;
        try {
            // split treats the separator as a regular expression and only the first part is kept;
            // an empty itemImage1 splits to a single "", so the result is then just the base URL.
            String img = (itemImage1.split(Constants.IMAGE_NAME_SEP))[0];
            // Only itemImage1 was encoded above; the base URL is joined as it stands.
            imgUrl = itemImageUrl + img;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the URL yields "" rather than a partial URL.
            return "";
        }

        return imgUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemPromoDesc() {
        return itemPromoDesc;
    }

    public void setItemPromoDesc(String itemPromoDesc) {
        this.itemPromoDesc = itemPromoDesc;
    }

    public String getItemUOM() {
        return itemUOM;
    }

    public void setItemUOM(String itemUOM) {
        this.itemUOM = itemUOM;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getSubCategory() {
        // An empty sub-category is grouped under "Others". Values are trimmed, so one made only of
        // spaces is grouped under "Others" as well.
        return subCategory.trim().isEmpty() ? "Others" : subCategory.trim();
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getSelectedItemQuantity() {
        return selectedItemQuantity;
    }

    public void setSelectedItemQuantity(int selectedItemQuantity) {
        this.selectedItemQuantity = selectedItemQuantity;
    }

    public String getItemImage2() {
        return itemImage2;
    }

    public void setItemImage2(String itemImage2) {
        this.itemImage2 = itemImage2;
    }

    public String getItemImage3() {
        return itemImage3;
    }

    public void setItemImage3(String itemImage3) {
        this.itemImage3 = itemImage3;
    }

    public String getItemImage4() {
        return itemImage4;
    }

    public void setItemImage4(String itemImage4) {
        this.itemImage4 = itemImage4;
    }

    public String getItemImage5() {
        return itemImage5;
    }

    public void setItemImage5(String itemImage5) {
        this.itemImage5 = itemImage5;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * The number in the discount text: "10P" and "10R" give 10, "" gives 0.
     */
    public int getDiscountAsInt() {
        // Removes everything except digits and dots, so "12.5P" becomes "12.5", which the cast
        // then truncates to 12. A text with two dots, such as "1.2.3", leaves a value that
        // Double.parseDouble rejects with a NumberFormatException.
        String value = this.discount.replaceAll("[^0-9.]", "");
        return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getItemManufacturer() {
        return itemManufacturer;
    }

    public void setItemManufacturer(String itemManufacturer) {
        this.itemManufacturer = itemManufacturer;
    }

    public String getItemMRP() {
        return itemMRP;
    }

    public void setItemMRP(String itemMRP) {
        this.itemMRP = itemMRP;
    }

    public ArrayList<String> getImageUrlsList(){
        ArrayList<String> urls = new ArrayList<>();
        // With no base URL each non-empty image field, in order 1 to 5, is encoded, stored back
        // and added, so the list holds 0 to 5 entries.
        if(this.itemImageUrl.isEmpty()){

            if(!this.itemImage1.isEmpty()) {
                this.itemImage1 = this.itemImage1.replaceAll(" ","%20");
                urls.add(this.itemImage1);
            }
            if(!this.itemImage2.isEmpty()) {
                this.itemImage2 = this.itemImage2.replaceAll(" ","%20");
                urls.add(this.itemImage2);
            }
            if(!this.itemImage3.isEmpty()) {
                this.itemImage3 = this.itemImage3.replaceAll(" ","%20");
                urls.add(this.itemImage3);
            }
            if(!this.itemImage4.isEmpty()) {
                this.itemImage4 = this.itemImage4.replaceAll(" ","%20");
                urls.add(this.itemImage4);
            }
            if(!this.itemImage5.isEmpty()) {
                this.itemImage5 = this.itemImage5.replaceAll(" ","%20");
                urls.add(this.itemImage5);
            }
        }else{
            // With a base URL only itemImage1's first part is used, giving exactly one entry; here
            // the whole joined path is encoded and the image field itself is left unchanged.
            String img = itemImage1.split(Constants.IMAGE_NAME_SEP)[0];
            String path = this.itemImageUrl+img;
            path = path.replaceAll(" ","%20");
            urls.add(path);
        }

        return urls;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }
}
