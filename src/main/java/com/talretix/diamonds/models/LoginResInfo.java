/*
 * Holds the fields Gson reads from a login reply, each public field bound to its JSON key by
 * @SerializedName so the Java name can differ from the key. Every value arrives as a string, and
 * the accessors only read and write the fields.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class LoginResInfo {

    @SerializedName("UID")
    public String UID;
    @SerializedName("user_id")
    public String UserId;
    @SerializedName("ExtraBonus")
    public String ExtraBonus;
    /**
     * Kept as text like the rest, so a caller must compare or parse it itself.
     */
    @SerializedName("IsRefer")
    public String IsRefer;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getExtraBonus() {
        return ExtraBonus;
    }

    public void setExtraBonus(String extraBonus) {
        ExtraBonus = extraBonus;
    }

    public String getIsRefer() {
        return IsRefer;
    }

    public void setIsRefer(String isRefer) {
        IsRefer = isRefer;
    }
}
