/*
 * Holds one image that belongs to an album: its own ID, the album's ID, the image URL and the
 * creation time. Each is kept as a plain string with no parsing or checks.
 */
package com.zalvito.buyer.datamodels;

/**
 * Data Model for an album image.
 */
public class AlbumImage {

    private String ID;
    private String albumID;
    /**
     * Stored as given; no check is made that it is a valid URL.
     */
    private String albumImageUrl;
    private String createdAt;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
