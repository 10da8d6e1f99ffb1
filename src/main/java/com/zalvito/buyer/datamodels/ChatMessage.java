package com.zalvito.buyer.datamodels;

import com.zalvito.buyer.utils.Constants;

import java.text.ParseException;
import java.util.Date;

/**
 * One chat message. Messages built from a live broadcast carry only sender, thread, image URL and
 * text, so the getters swap in defaults: "" for missing text and ids, the image URL's extension
 * for a missing attachment type, and the current time for a missing date.
 */
public class ChatMessage {

    private String ID;

    private String threadID;

    private String userID;

    private String userName;

    private String message;

    private String imageUrl;

    private String attachmentType;

    private String attachmentName;

    private String createdAt;

    public String getID() {
        return ID == null ? "" : ID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getUserID() {
        return userID == null ? "" : userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * An unset type is taken from the image URL, e.g. ".../report.pdf" gives ".pdf". Without a
     * URL, or without a dot in it, the type is "".
     */
    public String getAttachmentType() {
        if (attachmentType != null && !attachmentType.isEmpty()) {
            return attachmentType;
        }
        String url = getImageUrl();
        if (url.lastIndexOf(".") > url.lastIndexOf("/")) {
            return url.substring(url.lastIndexOf("."));
        }
        return "";
    }

    public String getAttachmentName() {
        return attachmentName == null ? "" : attachmentName;
    }

    /**
     * Null, empty, all-zero or unparseable values return the current time, never null, so a live
     * message reads as sent now.
     */
    public Date getCreateDateFormatted() {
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
}
