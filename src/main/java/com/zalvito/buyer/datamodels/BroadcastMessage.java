package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

/**
 * Broadcast or notice-board message. An empty image URL means the message has no image. The
 * expanded flag is local screen state and never comes from the server.
 */
public class BroadcastMessage {

    private String message;

    private String imageUrl;

    private String shopEmail;

    private String createdAt;

    private transient boolean expanded = false;

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String getShopEmail() {
        return shopEmail == null ? "" : shopEmail;
    }

    /**
     * Null, empty, all-zero or unparseable values return the current time, never null.
     */
    public Date getCreatedDateFormatted() {
        if (createdAt == null || createdAt.isEmpty() || createdAt.equals("0000-00-00 00:00:00")) {
            return new Date();
        }
        try {
            return Constants.Formats.DATE_TIME_SERVER_FORMAT.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
