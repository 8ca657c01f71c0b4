package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of every API call: a status (above zero for success) and the server's message.
 */
public class BaseResponse {

    @SerializedName("status")
    public int Status;
    @SerializedName("msg")
    public String Msg;

    public int getStatus() {
        return Status;
    }

    public String getMsg() {
        return Msg;
    }
}
