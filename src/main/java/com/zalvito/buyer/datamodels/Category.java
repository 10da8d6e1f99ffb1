package com.zalvito.buyer.datamodels;

/**
 * Shop category. categoryValue matches SellerDetails.shopCategory, categoryDisplayValue is the
 * tile label and categoryImages the tile image URL.
 */
public class Category {

    private String categoryValue;

    private String categoryDisplayValue;

    private String categoryImages;

    public String getCategoryValue() {
        return categoryValue == null ? "" : categoryValue;
    }

    public void setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    public String getCategoryDisplayValue() {
        return categoryDisplayValue == null ? "" : categoryDisplayValue;
    }

    public void setCategoryDisplayValue(String categoryDisplayValue) {
        this.categoryDisplayValue = categoryDisplayValue;
    }

    public String getCategoryImages() {
        return categoryImages;
    }
}
