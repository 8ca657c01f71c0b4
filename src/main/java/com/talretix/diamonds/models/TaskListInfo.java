/*
 * Holds one task entry from a task list reply, with each field bound to its JSON key by
 * @SerializedName.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class TaskListInfo {

    @SerializedName("amount")
    public String Amount;
    /**
     * The only int field: a non-numeric is_collect value makes Gson fail the whole parse, and a
     * missing key leaves 0.
     */
    @SerializedName("is_collect")
    public int isCollected;
    @SerializedName("Interval")
    public String Interval;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getInterval() {
        return Interval;
    }

    public void setInterval(String interval) {
        Interval = interval;
    }
}
