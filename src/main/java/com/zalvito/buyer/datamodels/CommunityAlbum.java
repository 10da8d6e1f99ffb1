package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Community photo album with its images. The images arrive as an array and are handed out as a
 * new list on each call.
 */
public class CommunityAlbum {

    private String ID;

    private String albumName;

    private String description;

    private String updatedAt;

    private AlbumImage[] albumImages;

    public String getID() {
        return ID;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Null becomes "", because the album viewer calls isEmpty on the description it is given.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * Null, empty, all-zero or unparseable values return the current time, never null.
     */
    public Date getUpdatedDateFormatted() {
        if (updatedAt == null || updatedAt.isEmpty() || updatedAt.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(updatedAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Always a new mutable list, empty when the album has no images.
     */
    public ArrayList<AlbumImage> getAlbumImagesAsList() {
        if (albumImages != null && albumImages.length > 0) {
            return new ArrayList<>(Arrays.asList(albumImages));
        }
        return new ArrayList<>();
    }
}
