/*
 * Gson reply envelope whose "info" field carries the list of the account's past withdrawals.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithdrawHistoryResponse extends BaseResponse {

    @SerializedName("info")
    public List<WithdrawalInfo> Info;

    public List<WithdrawalInfo> getInfo() {
        return Info;
    }
}
