/*
 * Shows the sign-up form and creates an account through the Retrofit APIInterface. A tap on the
 * register button runs validateInputs on the trimmed UID, password and confirmation. getRegister
 * then checks connectivity, shows a blocking loader and posts only the UID and password. A
 * positive status shows the server message and moves to Activity_Login, finishing this screen; any
 * other outcome shows an error toast and keeps the form. Nothing is stored locally, so the user
 * still signs in afterwards.
 */
package com.talretix.diamonds;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.talretix.diamonds.models.BaseResponse;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Register extends AppCompatActivity {

    TextView txt_login;
    EditText txtFreeFireUID, txtPassword, txtConfirmPassword;
    AppCompatImageView ivInfo, btnRegister;
    APIInterface apiInterface;

    /**
     * Loader for the current request, created in getRegister and dismissed by whichever callback
     * runs.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        HeaderBlack(); // Selected Color : black-

        // FindByIds follows setContentView so the lookups search this layout, and precedes Clicks,
        // which sets listeners on the views it finds.
        FindByIds();

        // The client is ready before any click can reach getRegister.
        apiInterface = AppApi.initialize();

        Clicks();
    }

    //================ Header Black Code Start ==================
    public void HeaderBlack() {

        // The two flag changes let the window paint the status bar itself; setStatusBarColor
        // exists only from Lollipop on, hence the version check.
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }
    }
    //================ Header Black Code Ends ==================

    private boolean validateInputs(String str_uid, String str_pass, String str_conf_pass) {
        // Checks run UID, then password, then confirmation; only the first failure gets an error
        // and focus.
        if (str_uid.isEmpty() || str_uid == null || str_uid.length() == 0) {
            txtFreeFireUID.setError("Please Enter Valid FreeFire ID!");
            txtFreeFireUID.requestFocus();
            return false;
        } else if (str_pass.isEmpty() || str_pass == null || str_pass.length() == 0) {
            txtPassword.setError("Please Enter Valid Password!");
            txtPassword.requestFocus();
            return false;
        } else if (!str_pass.equals(str_conf_pass) || str_pass.length() != str_conf_pass.length()) {
            txtConfirmPassword.setError("Please Enter Same Password!");
            txtConfirmPassword.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    //================ Main Clicks Code Start ==================

    private void Clicks() {

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens without finishing this activity, so the form stays in the back
                // stack.
                Intent intent = new Intent(Activity_Register.this, Activity_Login.class);
                startActivity(intent);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is trimmed like the password, so surrounding spaces in either
                // never cause a mismatch.
                if (validateInputs(txtFreeFireUID.getText().toString().trim(),
                        txtPassword.getText().toString().trim(),
                        txtConfirmPassword.getText().toString().trim())) {
                    getRegister();
                }
            }
        });

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelpView();
            }
        });
    }

    //================ Main Clicks Code Ends ==================

    //================ FindByIds Code Start ==================
    private void FindByIds() {
        txt_login = findViewById(R.id.txt_login);
        txtFreeFireUID = findViewById(R.id.txtFreeFireUID);
        txtPassword = findViewById(R.id.txtPassword);
        txtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        ivInfo = findViewById(R.id.ivInfo);
        btnRegister = findViewById(R.id.btnRegister);
    }
    //================ FindByIds Code Ends ==================

    //================  REGISTER API Code Starts ==================
    private void getRegister() {

        try {
            // Without a network no request is made; No_Internet blocks until a connection exists,
            // and the user must tap register again.
            if (isNetworkConnected()) {

                progressDialog = new ProgressDialog(Activity_Register.this);
                progressDialog.show();  // This is just to show Dialog until we get response
                // The layout is set after show() because ProgressDialog builds its own content
                // when first shown, which would replace a layout set earlier.
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so only the callbacks below close the loader.
                progressDialog.setCancelable(false);

                String uid = txtFreeFireUID.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();

                // The confirmation is checked only on the device and is not part of the request.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("UID", uid);
                jsonObject.addProperty("Password", password);

                // Retrofit on Android delivers these callbacks on the main thread, so they can
                // touch dialogs and start activities directly.
                apiInterface.CreateAccount(jsonObject).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        progressDialog.dismiss();
                        BaseResponse baseResponse = response.body();
                        // A status above zero means the account was created; a null body, as with
                        // an HTTP error status, falls to the error branch with a generic text.
                        if (baseResponse != null && baseResponse.getStatus() > 0) {
                            Toasty.success(Activity_Register.this, baseResponse.getMsg()).show();
                            Intent intent = new Intent(Activity_Register.this, Activity_Login.class);
                            startActivity(intent);
                            // finish removes the form from the back stack once the account exists.
                            finish();
                        } else {
                            Toasty.error(Activity_Register.this, "" + (baseResponse != null ? baseResponse.getMsg() : "Something went wrong, please try again!")).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // Called when no HTTP response was obtained or it could not be converted;
                        // the loader closes and the exception message is shown.
                        t.printStackTrace();
                        progressDialog.dismiss(); // Dismiss ProgressDialog on API Failure
                        Toasty.error(Activity_Register.this, t.getMessage()).show();
                    }
                });
            } else {
                No_Internet();
            }
        } catch (Exception e) {
            // Exceptions while building the loader or request are only logged, and the form stays
            // as it is.
            e.printStackTrace();
        }
    }

    //================ REGISTER API Code Ends ==================

    //================ No Internet Code Starts ==================
    @SuppressLint("InflateParams")
    private void No_Internet() {
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        // The dialog ignores back and closes only when tryagain finds a connection; it does not
        // resend the request.
        Button tryagain = sheetView.findViewById(R.id.tryagain);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setView(sheetView);
        dialog.setCancelable(false);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tryagain.setOnClickListener(v -> {
            if (isNetworkConnected()) {
                alertDialog.dismiss();
            } else {
                Toasty.error(Activity_Register.this, "Check Your Internet").show();
            }
        });

        alertDialog.show();
    }
    //================ No Internet Code Ends ==================

    //========= Info Dialog code starts=========

    @SuppressLint("InflateParams")
    private void ShowHelpView() {
        // Uses the same info layout as the login screen; the dialog is cancelable, so back or a
        // tap outside closes it.
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_login_register_info, null);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setView(sheetView);
        dialog.setCancelable(true);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    //========= Info Dialog code Ends=========

    //================ Check NetworkConnectivity Code Start ==================
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    //================ Check NetworkConnectivity Code Ends ==================
}
