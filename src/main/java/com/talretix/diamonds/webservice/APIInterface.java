package com.talretix.diamonds.webservice;

import com.talretix.diamonds.models.BaseResponse;
import com.talretix.diamonds.models.DailyTaskResponse;
import com.talretix.diamonds.models.LoginResponse;
import com.talretix.diamonds.models.UserDetailsResponse;
import com.talretix.diamonds.models.WithdrawHistoryResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * API Interface
 */
public interface APIInterface {

    //Create Account
    @Headers("Content-Type: application/json")
    @POST("CreateAccount.php")
    Call<BaseResponse> CreateAccount(@Body JsonObject request);

    //Login Account
    @Headers("Content-Type: application/json")
    @POST("AccountLogin.php")
    Call<LoginResponse> getLogin(@Body JsonObject request);
    //Get Daily Tasks
    @Headers("Content-Type: application/json")
    @POST("DailyTaskList.php")
    Call<DailyTaskResponse> getDailyTasks(@Body JsonObject request);

    //Update User Refer Code
    @Headers("Content-Type: application/json")
    @POST("UpdateReferralCode.php")
    Call<BaseResponse> updateReferralCode(@Body JsonObject request);

    //collect Amount
    @Headers("Content-Type: application/json")
    @POST("CollectTask.php")
    Call<BaseResponse> collectAmount(@Body JsonObject request);

    //Get Account Information
    @Headers("Content-Type: application/json")
    @POST("GetAccountInfo.php")
    Call<UserDetailsResponse> getAccountInfo(@Body JsonObject request);

    //Withdraw
    @Headers("Content-Type: application/json")
    @POST("Withdraw.php")
    Call<BaseResponse> applyForWithdrawal(@Body JsonObject request);

    //Withdraw History
    @Headers("Content-Type: application/json")
    @POST("WithdrawHistory.php")
    Call<WithdrawHistoryResponse> getWithdrawalHistory(@Body JsonObject request);

}
