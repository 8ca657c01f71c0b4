/*
 * Gson reply envelope whose "info" field carries the account data returned by login.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {

    @SerializedName("info")
    public LoginResInfo Info;

    public LoginResInfo getInfo() {
        return Info;
    }
}
