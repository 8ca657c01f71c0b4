/*
 * A screen that shows the user's diamond balance and minimum withdrawal, sends withdrawal requests
 * for a game UID, and lists past withdrawals filtered by status. The balance and limit first come
 * from the login SharedPreferences, and getAccountInfo refreshes both that cache and the labels
 * from the server. Each server call follows the same path: check connectivity, show a loader that
 * cannot be cancelled, read the stored encrypted user id and random key, post a JsonObject through
 * Retrofit, and dismiss the loader in both callbacks. The spinner selection drives
 * getWithdrawList, and a successful withdrawal reloads the list with the filter still held in
 * selectedWithdrawalType.
 */
package com.talretix.diamonds;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AudienceNetworkAds;
import com.talretix.diamonds.adapters.WithdrwHistoryAdapter;
import com.talretix.diamonds.models.BaseResponse;
import com.talretix.diamonds.models.UserDetailsResponse;
import com.talretix.diamonds.models.WithdrawHistoryResponse;
import com.talretix.diamonds.models.WithdrawalInfo;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.utils.FireDiamondsApplication;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Wallet extends Fragment {

    /**
     * lblDiamondBalance and lblMinimumLimit also supply the numbers that ValidateInputs compares
     * against, so any text set on them must parse as a double.
     */
    TextView lblDiamondBalance, lblMinimumLimit, btnTransfer;
    EditText txtFreeFireUID, txtDiamondAmount;
    /**
     * Holds the application context, set in onCreateView. onCreateView and getAccountInfo use it
     * for preferences, while the other methods call getContext() on the fragment.
     */
    Context mContext;
    Spinner ddlCategory;
    AppCompatImageView ivInfo;

    /**
     * The current history filter, always one of the withdrawalTypes entries. It is reused after a
     * successful withdrawal so the reloaded list keeps the user's filter.
     */
    String selectedWithdrawalType = "All";
    RecyclerView rcvWithdrawHistory;
    WithdrwHistoryAdapter mWithdrawHistoryAdapter;

    /**
     * The single list the adapter is built over. getWithdrawList clears and refills it in place,
     * and never replaces it.
     */
    ArrayList<WithdrawalInfo> paWithdrawalHistoryList = new ArrayList<>();
    /**
     * Spinner positions index straight into this array because the same array backs the spinner's
     * adapter, so order and position stay in step. The chosen entry is sent to the server as
     * "type".
     */
    String[] withdrawalTypes = {"All", "Pending", "Cancelled", "Transferred"};

    /**
     * Holds only the most recent loader. Each request method replaces it before showing a new one,
     * and a callback dismisses whatever dialog the field points to when the callback runs.
     */
    ProgressDialog progressDialog;
    APIInterface apiInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_wallet, container, false);
        // Facebook SDK Init
        AudienceNetworkAds.initialize(mContext = FireDiamondsApplication.getAppContext());

        // Google Admob SDK Init
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("TAG", "AdMob SDK Initialized Successfully..!!!");
            }
        });

        lblDiamondBalance = view.findViewById(R.id.lblDiamondBalance);
        lblMinimumLimit = view.findViewById(R.id.lblMinimumLimit);
        btnTransfer = view.findViewById(R.id.btnTransfer);
        txtFreeFireUID = view.findViewById(R.id.txtFreeFireUID);
        txtDiamondAmount = view.findViewById(R.id.txtDiamondAmount);
        ivInfo = view.findViewById(R.id.ivInfo);
        ddlCategory = view.findViewById(R.id.ddlCategory);
        rcvWithdrawHistory = view.findViewById(R.id.rcvWithdrawHistory);

        // The Retrofit interface must be set before the spinner listener can fire, since all three
        // request methods send their calls through it.
        apiInterface = AppApi.initialize();

        SharedPreferences sharedPreferenceLogin = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
        // Both values default to an empty string when nothing has been cached yet.
        String strBalance = sharedPreferenceLogin.getString(Constants.SHARED_BALANCE, "");
        String strMinLimit = sharedPreferenceLogin.getString(Constants.SHARED_MINLIMIT, "");

        lblDiamondBalance.setText("" + strBalance);
        // An empty minimum shows as "0", so ValidateInputs then only needs an amount of at least
        // 0. The balance has no such default, and an empty balance label makes the balance
        // comparison in ValidateInputs throw NumberFormatException.
        if (strMinLimit.length() == 0) {
            lblMinimumLimit.setText("0");
        } else {
            lblMinimumLimit.setText("" + strMinLimit);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        rcvWithdrawHistory.setLayoutManager(gridLayoutManager);
        // The adapter starts bound to the still-empty list, so the history area is blank until the
        // first response arrives.
        mWithdrawHistoryAdapter = new WithdrwHistoryAdapter(getContext(), paWithdrawalHistoryList, R.layout.item_transfer);
        rcvWithdrawHistory.setAdapter(mWithdrawHistoryAdapter);
        mWithdrawHistoryAdapter.notifyDataSetChanged();

        // The listener is attached before the adapter is set. A Spinner reports its first
        // selection after layout, so this listener triggers the first history load with "All".
        ddlCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("papapa", "onItemSelected: " + withdrawalTypes[position]);
                // Example: picking position 2 stores "Cancelled" and requests that type at once.
                selectedWithdrawalType = withdrawalTypes[position];
                getWithdrawList(selectedWithdrawalType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only resets the filter. No request is made, so the list keeps its last contents.
                selectedWithdrawalType = "All";
            }
        });

        ArrayAdapter<String> adapterPrimary = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, withdrawalTypes);
        adapterPrimary.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddlCategory.setAdapter(adapterPrimary);

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelpView();
            }
        });

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only after every check in ValidateInputs passes, and both
                // fields are trimmed first.
                if (ValidateInputs()) {
                    applyForWithdrawal(txtFreeFireUID.getText().toString().trim(), txtDiamondAmount.getText().toString().trim());
                }
            }
        });

        return view;
    }

    /**
     * Rules, read from the on-screen labels: the UID must not be blank, and the amount must be
     * non-empty, at least the minimum limit and at most the balance. Both bounds are inclusive and
     * compared as doubles. Example: with minimum 100 and balance 250, 50 and 300 are rejected,
     * while 100, 175.5 and 250 pass.
     */
    public boolean ValidateInputs() {
        // The UID is trimmed before its length is tested, so input made only of spaces is
        // rejected.
        if (!txtFreeFireUID.getText().equals(null) && txtFreeFireUID.getText().toString().trim().length() >= 1) {

        } else {
            txtFreeFireUID.setError("Please Enter Your Correct Free Fire Id!");
            txtFreeFireUID.requestFocus();
            return false;
        }

        // The amount is not trimmed here. Double.parseDouble below ignores surrounding whitespace,
        // but a value made only of spaces passes this test and then fails to parse.
        if (!txtDiamondAmount.getText().equals(null) && txtDiamondAmount.getText().length() >= 1) {

        } else {
            txtDiamondAmount.setError("Minimum Limit is 100!");
            txtDiamondAmount.requestFocus();
            return false;
        }

        // Both sides are parsed from the text on screen each time. Text that is not a number
        // throws NumberFormatException out of this method, and the click listener does not catch
        // it.
        if (Double.parseDouble(txtDiamondAmount.getText().toString()) < Double.parseDouble(lblMinimumLimit.getText().toString())) {
            txtDiamondAmount.setError("Minimum Limit is 100!");
            txtDiamondAmount.requestFocus();
            return false;
        } else if (Double.parseDouble(txtDiamondAmount.getText().toString()) > Double.parseDouble(lblDiamondBalance.getText().toString())) {
            txtDiamondAmount.setError("Insufficient Balance..!!");
            txtDiamondAmount.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fetches the account details, then writes the referral, UID, friends, percentage, received
     * total, balance and withdrawal limits into the login preferences. It also updates the two
     * labels shown here.
     */
    public void getAccountInfo() {
        try {
            if (isNetworkConnected()) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                // setContentView is called after show() so the custom loader layout replaces the
                // default content created when the dialog first shows.
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The loader cannot be cancelled, so it stays on screen until one of the callbacks
                // dismisses it.
                progressDialog.setCancelable(false);

                SharedPreferences sharedPreferenceLogin = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String strEncryptedUserId = sharedPreferenceLogin.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String strRandomKey = sharedPreferenceLogin.getString(Constants.SHARED_RANDOMKEY, "");

                // The user is sent to login only when both the id and the key are empty. If just
                // one is empty, the request is still sent with that empty value.
                if (strEncryptedUserId.isEmpty() && strEncryptedUserId.length() == 0 && strRandomKey.isEmpty() && strRandomKey.length() == 0) {
                    progressDialog.dismiss();
                    Toasty.error(getContext(), "Something went wrong, please try again!").show();
                    startActivity(new Intent(getContext(), Activity_Login.class));
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("user_id", strEncryptedUserId);
                    jsonObject.addProperty("device_token", strRandomKey);

                    // enqueue runs the call in the background. Retrofit on Android delivers the
                    // callbacks on the main thread, which is why the views can be updated directly
                    // inside them.
                    apiInterface.getAccountInfo(jsonObject).enqueue(new Callback<UserDetailsResponse>() {
                        @Override
                        public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                            progressDialog.dismiss();
                            UserDetailsResponse userDetailsResponse = response.body();
                            // A positive status means success. Anything else shows the server's
                            // message, or a general one for an HTTP error, and leaves the cache and
                            // labels unchanged.
                            if (userDetailsResponse != null && userDetailsResponse.getStatus() > 0) {
                                SharedPreferences sharedPreferenceLogin = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferenceLogin.edit();
                                editor.putString(Constants.SHARED_REFERRALCODE, userDetailsResponse.getInfo().getReferralCode());
                                editor.putString(Constants.SHARED_UID, userDetailsResponse.getInfo().getUID());
                                editor.putInt(Constants.SHARED_INVITEFRIENDS, userDetailsResponse.getInfo().getInvitedFriends());
                                editor.putString(Constants.SHARED_PERCENTAGE, userDetailsResponse.getInfo().getPercentage());
                                editor.putString(Constants.SHARED_TOTALRECEIVED, userDetailsResponse.getInfo().getTotalReceived());
                                editor.putString(Constants.SHARED_BALANCE, userDetailsResponse.getInfo().getBalance());

                                editor.putString(Constants.SHARED_MINLIMIT, userDetailsResponse.getInfo().getMinWithdraw());
                                editor.putString(Constants.SHARED_MAXLIMIT, userDetailsResponse.getInfo().getMaxWithdraw());
                                // apply() saves the preferences in the background. The labels
                                // below are set straight from the response rather than read back
                                // from the cache.
                                editor.apply();

                                // The next onCreateView shows these same values, because they were
                                // just cached under the keys it reads.
                                lblMinimumLimit.setText("" + userDetailsResponse.getInfo().getMinWithdraw());
                                lblDiamondBalance.setText("" + userDetailsResponse.getInfo().getBalance());
                            } else {
                                Toasty.error(getContext(), "" + (userDetailsResponse != null ? userDetailsResponse.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                            // A network or parsing failure shows the throwable's message as the
                            // toast text.
                            t.printStackTrace();
                            progressDialog.dismiss();
                            Toasty.error(getContext(), t.getMessage()).show();
                        }
                    });
                }
            } else {
                No_Internet();
            }
        } catch (Exception e) {
            // This catch covers only the setup before enqueue. Exceptions thrown inside the
            // callbacks happen later and are not caught here.
            e.printStackTrace();
        }
    }

    /**
     * Posts the UID and amount, exactly as already validated and trimmed, together with the stored
     * credentials. On success it reloads the history with the current filter.
     */
    public void applyForWithdrawal(String strFireUID, String strAmount) {
        try {
            if (isNetworkConnected()) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);

                SharedPreferences sharedPreferenceLogin = getContext().getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String strEncryptedUserId = sharedPreferenceLogin.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String strRandomKey = sharedPreferenceLogin.getString(Constants.SHARED_RANDOMKEY, "");

                if (strEncryptedUserId.isEmpty() && strEncryptedUserId.length() == 0 && strRandomKey.isEmpty() && strRandomKey.length() == 0) {
                    progressDialog.dismiss();
                    Toasty.error(getContext(), "Something went wrong, please try again!").show();
                    startActivity(new Intent(getContext(), Activity_Login.class));
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("user_id", strEncryptedUserId);
                    jsonObject.addProperty("device_token", strRandomKey);
                    jsonObject.addProperty("FireUID", strFireUID);
                    // The amount is sent as the typed string, not as a number, so "175.5" goes out
                    // unchanged.
                    jsonObject.addProperty("Amount", strAmount);

                    apiInterface.applyForWithdrawal(jsonObject).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            progressDialog.dismiss();
                            BaseResponse applyForWithdrawal = response.body();
                            if (applyForWithdrawal != null && applyForWithdrawal.getStatus() > 0) {
                                Toasty.success(getContext(), applyForWithdrawal.getMsg()).show();
                                // Only the history is refreshed here. The balance label and the
                                // cached balance stay as they were until getAccountInfo runs.
                                getWithdrawList(selectedWithdrawalType);
                            } else {
                                Toasty.error(getContext(), "" + (applyForWithdrawal != null ? applyForWithdrawal.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            t.printStackTrace();
                            progressDialog.dismiss();
                            Toasty.error(getContext(), t.getMessage()).show();
                        }
                    });
                }
            } else {
                No_Internet();
            }
        } catch (Exception e) {
            // As in the other request methods, only exceptions raised before enqueue reach this
            // handler.
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of withdrawals of the given type and replaces the list's contents with the
     * result. The page sent is always "1".
     */
    public void getWithdrawList(String strType) {
        try {
            if (isNetworkConnected()) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);

                SharedPreferences sharedPreferenceLogin = getContext().getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String strEncryptedUserId = sharedPreferenceLogin.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String strRandomKey = sharedPreferenceLogin.getString(Constants.SHARED_RANDOMKEY, "");

                if (strEncryptedUserId.isEmpty() && strEncryptedUserId.length() == 0 && strRandomKey.isEmpty() && strRandomKey.length() == 0) {
                    progressDialog.dismiss();
                    Toasty.error(getContext(), "Something went wrong, please try again!").show();
                    startActivity(new Intent(getContext(), Activity_Login.class));
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("user_id", strEncryptedUserId);
                    jsonObject.addProperty("device_token", strRandomKey);
                    jsonObject.addProperty("type", strType);
                    jsonObject.addProperty("page", "1");

                    apiInterface.getWithdrawalHistory(jsonObject).enqueue(new Callback<WithdrawHistoryResponse>() {
                        @Override
                        public void onResponse(Call<WithdrawHistoryResponse> call, Response<WithdrawHistoryResponse> response) {
                            progressDialog.dismiss();
                            // The list is cleared before the status check, so it ends up empty
                            // when the status is not positive, the body is missing or info is null.
                            paWithdrawalHistoryList.clear();
                            // Notifying right after the clear keeps the RecyclerView from binding
                            // to rows that have just been removed.
                            mWithdrawHistoryAdapter.notifyDataSetChanged();
                            WithdrawHistoryResponse withdrawalHistory = response.body();
                            if (withdrawalHistory != null && withdrawalHistory.getStatus() > 0) {
                                if (withdrawalHistory.getInfo() == null) {
                                    // A successful status with no info leaves the list empty and
                                    // shows no message.
                                    return;
                                }
                                paWithdrawalHistoryList.addAll(withdrawalHistory.getInfo());
                                // A new adapter is built over the same list object and set on the
                                // RecyclerView, so the mWithdrawHistoryAdapter field always points
                                // to the adapter currently in use.
                                mWithdrawHistoryAdapter = new WithdrwHistoryAdapter(getContext(), paWithdrawalHistoryList, R.layout.item_transfer);
                                rcvWithdrawHistory.setAdapter(mWithdrawHistoryAdapter);
                                mWithdrawHistoryAdapter.notifyDataSetChanged();
                            } else {
                                // A body that fails to parse or an HTTP error gives a null body.
                                // That case shows the general message, while a non-positive status
                                // shows the server's msg.
                                Toasty.error(getContext(), "" + (withdrawalHistory != null ? withdrawalHistory.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<WithdrawHistoryResponse> call, Throwable t) {
                            t.printStackTrace();
                            progressDialog.dismiss();
                            Toasty.error(getContext(), t.getMessage()).show();
                        }
                    });
                }
            } else {
                // Without a connection, no loader is shown and nothing is requested.
                No_Internet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking dialog that cannot be cancelled by back or an outside tap. The only way to
     * close it is Try again while a connection exists.
     */
    private void No_Internet() {
        View v = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        Button btnTryAgain = v.findViewById(R.id.tryagain);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own
        // background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again only checks the connection again. Closing the dialog does not repeat
                // the request that found no network, so the user has to trigger it again.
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
     * Returns true only when there is an active network and it reports as connected. If there is
     * no active network, getActiveNetworkInfo returns null and the method returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the wallet help layout in a dialog that can be cancelled. It loads nothing from the
     * server and reads no state.
     */
    private void ShowHelpView() {
        View v = getLayoutInflater().inflate(R.layout.dialog_wallet, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }
}
