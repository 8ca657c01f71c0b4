/*
 * Holds account details that Gson reads from a JSON reply: identity, referral code and count,
 * percentage, totals, balance and withdrawal limits. Each public field is bound to its key by
 * @SerializedName. The getters and setters only copy values in and out, with no parsing or checks.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class UserDetailsInfo {
    @SerializedName("UID")
    public String UID;
    /**
     * The one int field: Gson parses Invite_Friends as a number, leaves 0 when the key is absent,
     * and fails the whole parse on a non-numeric string.
     */
    @SerializedName("Invite_Friends")
    public int invitedFriends;
    @SerializedName("Referral_Code")
    public String ReferralCode;
    @SerializedName("Percentage")
    public String Percentage;
    @SerializedName("Total_Received")
    public String TotalReceived;
    @SerializedName("Balance")
    public String Balance;
    /**
     * The balance and both limits are strings, so comparing an amount against them needs a numeric
     * parse first; text order would put "100" before "20".
     */
    @SerializedName("MinWithdraw")
    public String MinWithdraw;
    @SerializedName("MaxWithdraw")
    public String MaxWithdraw;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public int getInvitedFriends() {
        return invitedFriends;
    }

    public void setInvitedFriends(int invitedFriends) {
        this.invitedFriends = invitedFriends;
    }

    public String getReferralCode() {
        return ReferralCode;
    }

    public void setReferralCode(String referralCode) {
        ReferralCode = referralCode;
    }

    public String getPercentage() {
        return Percentage;
    }

    public void setPercentage(String percentage) {
        Percentage = percentage;
    }

    public String getTotalReceived() {
        return TotalReceived;
    }

    public void setTotalReceived(String totalReceived) {
        TotalReceived = totalReceived;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getMinWithdraw() {
        return MinWithdraw;
    }

    public void setMinWithdraw(String minWithdraw) {
        MinWithdraw = minWithdraw;
    }

    public String getMaxWithdraw() {
        return MaxWithdraw;
    }

    public void setMaxWithdraw(String maxWithdraw) {
        MaxWithdraw = maxWithdraw;
    }

}
