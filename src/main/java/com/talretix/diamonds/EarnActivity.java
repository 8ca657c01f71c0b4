/*
 * Shows the user's referral and earning figures, first from values cached in the login
 * SharedPreferences and then from the account-info API when a network is up, and lets the user
 * copy or share their referral code. onCreateView starts two ad SDKs, binds the labels, paints the
 * cached values and calls getAccountInfo. getAccountInfo posts the stored user id and device
 * token, writes the returned fields back into the same preferences, and repaints the labels, so
 * the next onCreateView starts from the latest values. mContext holds the application context and
 * is shared by isNetworkConnected and the API callbacks. ReferralCode holds the code for the copy
 * button.
 */
package com.talretix.diamonds;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AudienceNetworkAds;
import com.talretix.diamonds.models.UserDetailsResponse;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.utils.FireDiamondsApplication;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EarnActivity extends Fragment {

    /**
     * Application context. It is assigned inside the AudienceNetworkAds.initialize argument in
     * onCreateView, and isNetworkConnected fills it from the activity if it is still null.
     */
    Context mContext;
    TextView btnCopy,btnShare;
    TextView lblInvitedFriends,lblReceived,lblReferCode,lblDiamondBalance,lblPercentage;
    APIInterface apiInterface;
    ProgressDialog progressDialog;
    /**
     * Referral code for the copy button. It is set from preferences in onCreateView and replaced
     * by the code from each successful account-info response.
     */
    String ReferralCode = "";
    private ClipboardManager myClipboard;
    private ClipData myClip;

    public EarnActivity() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_earn, container, false);

        // Facebook SDk initialization
        AudienceNetworkAds.initialize(mContext = FireDiamondsApplication.getAppContext());

        //Admob SDK Initialization
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("TAG","AdMob SDK Initialized Successfully..!!!");
            }
        });

        myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        lblDiamondBalance = v.findViewById(R.id.lbldiamondBalance);
        lblInvitedFriends = v.findViewById(R.id.lblInvitedFriends);
        lblReceived = v.findViewById(R.id.lblReceived);
        lblReferCode = v.findViewById(R.id.lblReferCode);
        lblPercentage = v.findViewById(R.id.lblPercentage);
        btnCopy = v.findViewById(R.id.btnCopy);
        btnShare = v.findViewById(R.id.btn_share);

        apiInterface = AppApi.initialize();

        // Missing keys fall back to "" or 0, so before the first account-info response is stored
        // the labels show blanks and "0".
        SharedPreferences sp = getContext().getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
        String TotalReceived = sp.getString(Constants.SHARED_TOTALRECEIVED,"");
        int InvitedFriends = sp.getInt(Constants.SHARED_INVITEFRIENDS,0);
        String DiamondBalance = sp.getString(Constants.SHARED_BALANCE,"");
        String ReferalCode = sp.getString(Constants.SHARED_REFERRALCODE,"");
        String Percentage = sp.getString(Constants.SHARED_PERCENTAGE,"");
        // Copying the cached code into the field lets the copy button work even when no refresh
        // happens, for example when opened offline.
        ReferralCode = ReferalCode;
        // When offline, getAccountInfo is not called at all, so the No_Internet dialog does not
        // appear from here and only the cached values are shown.
        if (isNetworkConnected())
        {
            // The request is asynchronous, so the cached values set below are shown first and are
            // overwritten when the response arrives.
            getAccountInfo();
        }

        // Spaces the code out for display, for example "AB12" becomes "A B 1 2 ", and trim drops
        // the last space to give "A B 1 2". An empty code gives an empty label.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ReferalCode.length(); i++) {
            builder.append(ReferalCode.charAt(i)+" ");
        }
        lblReferCode.setText("" + builder.toString().trim());
        lblInvitedFriends.setText("" + InvitedFriends);
        lblDiamondBalance.setText("" + DiamondBalance);
        lblReceived.setText("" + TotalReceived);
        // With no cached percentage the label reads " %".
        lblPercentage.setText("" + Percentage + " %");

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inviteFriend();
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are stripped, so the clipboard gets the plain code even if the stored
                // value carries spaces.
                myClip = ClipData.newPlainText("text", ReferralCode.replace(" ",""));
                myClipboard.setPrimaryClip(myClip);
                Toasty.success(getContext(), "Copied to Clipboard...!!!").show();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the invite text and opens the system share chooser. The code is read back from
     * lblReferCode with the display spaces removed, so the text uses whatever the label shows,
     * cached or refreshed. Any exception is only logged.
     */
    private void inviteFriend() {

        try {

            // The loader is shown and then dismissed before the chooser starts. It is never left
            // on screen past this method.
            ProgressDialog progress_dialog = new ProgressDialog(getContext());
            progress_dialog.show();
            progress_dialog.setContentView(R.layout.loader_layout);
            progress_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progress_dialog.setCancelable(false);

            String shareApp = "*Free...Fire...Free...Diamonds* \nUse given Invite/Referral Code and get 1.0 Diamond, The Invite/Referral Code is " + lblReferCode.getText().toString().replace(" ","") + "\n Download Fire Diamonds App : https://play.google.com/store/apps/details?id=com.talretix.diamonds";

            if(progress_dialog.isShowing()){
                progress_dialog.dismiss();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareApp);
            shareIntent.setType("text/plain");
            // A null title makes the chooser use its default heading.
            startActivity(Intent.createChooser(shareIntent, null));

        } catch (Exception e) {
            Log.e("Error in Share",""+e.getMessage());
        }
    }

    //Get Account Info API
    public void getAccountInfo() {
        // Shows a non-cancelable loader and sends the stored credentials, or shows the No_Internet
        // dialog when offline. Exceptions thrown while building the request are only printed.
        try {
            if (isNetworkConnected()) {
                // The field is overwritten on each call, and the callbacks dismiss whichever
                // dialog the field holds when they run.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);
                SharedPreferences sp = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String userId = sp.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String random_Token = sp.getString(Constants.SHARED_RANDOMKEY, "");
                // The user is sent to the login screen only when both stored values are empty. If
                // just one is empty, the request is still sent.
                if (userId.isEmpty() && userId.length() == 0 && random_Token.isEmpty() && random_Token.length() == 0) {
                    progressDialog.dismiss();
                    Toasty.error(mContext, "Something went wrong, please try again!").show();
                    Intent i = new Intent(getContext(), Activity_Login.class);
                    startActivity(i);
                } else {
                    JsonObject params = new JsonObject();
                    params.addProperty("user_id", userId);
                    params.addProperty("device_token", random_Token);
                    // Retrofit on Android runs these callbacks on the main thread, so the labels
                    // can be updated directly.
                    apiInterface.getAccountInfo(params).enqueue(new Callback<UserDetailsResponse>() {
                        @Override
                        public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                            progressDialog.dismiss();
                            UserDetailsResponse resp = response.body();
                            // A status above zero counts as success. A null body, as with a
                            // non-2xx reply, goes to the error branch with the generic message.
                            if (resp != null && resp.getStatus() > 0) {
                                SharedPreferences sp = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(Constants.SHARED_REFERRALCODE, resp.getInfo().getReferralCode());
                                editor.putString(Constants.SHARED_UID, resp.getInfo().getUID());
                                editor.putInt(Constants.SHARED_INVITEFRIENDS, resp.getInfo().getInvitedFriends());
                                editor.putString(Constants.SHARED_PERCENTAGE, resp.getInfo().getPercentage());
                                editor.putString(Constants.SHARED_TOTALRECEIVED, resp.getInfo().getTotalReceived());
                                editor.putString(Constants.SHARED_BALANCE, resp.getInfo().getBalance());
                                editor.putString(Constants.SHARED_MINLIMIT, resp.getInfo().getMinWithdraw());
                                editor.putString(Constants.SHARED_MAXLIMIT, resp.getInfo().getMaxWithdraw());
                                // commit writes synchronously, so the stored values are in place
                                // before the labels change. UID and the withdraw limits are stored
                                // but not shown here.
                                editor.commit();
                                ReferralCode = resp.getInfo().getReferralCode();
                                // Unlike onCreateView, this result is not trimmed, so "AB" is
                                // shown as "A B " with a trailing space. The share text strips all
                                // spaces, so it is unaffected.
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < resp.getInfo().getReferralCode().length(); i++) {
                                    builder.append(resp.getInfo().getReferralCode().charAt(i) + " ");
                                }
                                lblReferCode.setText("" + builder);
                                lblInvitedFriends.setText("" + resp.getInfo().getInvitedFriends());
                                lblDiamondBalance.setText("" + resp.getInfo().getBalance());
                                lblReceived.setText("" + resp.getInfo().getTotalReceived());
                                lblPercentage.setText(""+resp.getInfo().getPercentage()+ " %");
                            }else {
                                // Shows the server's message when there is a body, otherwise a
                                // generic one.
                                Toasty.error(mContext, ""+(resp != null ? resp.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                            t.printStackTrace();
                            progressDialog.dismiss();
                            // Reached on network errors and on response conversion errors, with
                            // the throwable's message shown as the toast.
                            Toasty.error(getContext(),t.getMessage()).show();
                        }
                    });
                }
            } else {
                No_Internet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog that closes only when Try again is pressed while a network is up.
     * Closing it does not resend the account-info request.
     */
    private void No_Internet() {
        View view = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        Button tryagain = view.findViewById(R.id.tryagain);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // A transparent window background, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {

                    dialog.dismiss();
                } else {
                    Toasty.error(getContext(), "Check Your Internet").show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when there is an active network and it reports connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    private boolean isNetworkConnected() {
        // fall back to the application context when mContext is not set yet
        if (mContext == null) {

            // getActivity is null when the fragment is detached, so this fallback needs an
            // attached fragment.
            mContext = getActivity().getApplicationContext();

            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected();
        } else {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected();
        }
    }

}
