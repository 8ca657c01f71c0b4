/*
 * Gson reply envelope whose "info" field carries the user's account details from the server.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class UserDetailsResponse extends BaseResponse {

    @SerializedName("info")
    public UserDetailsInfo Info;

    public UserDetailsInfo getInfo() {
        return Info;
    }
}
