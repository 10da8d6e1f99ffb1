package com.zalvito.buyer.models;

/**
 * One tile of the community home grid: its label and its drawable resource. The label also decides
 * what a tap opens.
 */
public class HomeFragmentGridModel {

    private String label;

    private int image;

    public HomeFragmentGridModel(String label, int image) {
        this.label = label;
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public int getImage() {
        return image;
    }
}
