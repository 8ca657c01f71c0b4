/*
 * Holds one withdrawal record that Gson fills from JSON, each field bound to its key by
 * @SerializedName.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class WithdrawalInfo {

    @SerializedName("UID")
    public String UID;
    @SerializedName("Status")
    public String Status;
    /**
     * Kept as the raw string from the reply and never parsed here, so sorting records by it
     * follows text order unless a caller converts it.
     */
    @SerializedName("Date")
    public String Date;
    @SerializedName("Amount")
    public String Amount;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
