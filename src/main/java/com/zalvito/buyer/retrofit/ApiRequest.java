/*
 * Gson model carrying a user ID and an admin ID under the JSON keys userID and adminID; its
 * @Expose marks only matter to a Gson configured to require them.
 */
package com.zalvito.buyer.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiRequest {

    @Expose
    @SerializedName("userID")
    private String userId;

    @Expose
    @SerializedName("adminID")
    private String adminId;

    public String getAdminID() {
        return adminId;
    }

    public void setAdminID(String adminId) {
        this.adminId = adminId;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }
}
