/*
 * Gson reply envelope whose "info" field carries the task list for the daily tasks call.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class DailyTaskResponse extends BaseResponse {

    @SerializedName("info")
    public TaskListResponseInfo Info;

    public TaskListResponseInfo getInfo() {
        return Info;
    }
}
