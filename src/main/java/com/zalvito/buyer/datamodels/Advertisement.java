package com.zalvito.buyer.datamodels;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Advertisement record as received. The getters replace null with empty values, so callers can
 * compare and count without null checks.
 */
public class Advertisement {

    private String shopMail;

    private String category;

    private String[] imageUrls;

    public String getShopMail() {
        return shopMail == null ? "" : shopMail;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }

    /**
     * Builds a new list on every call, empty when there are no image URLs, never null.
     */
    public ArrayList<String> getImageUrlsList() {
        if (imageUrls == null || imageUrls.length == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(imageUrls));
    }
}
