/*
 * Shows the login screen, or skips straight to Activity_Tasks when a UID is already saved in the
 * login preferences. A tap on the login button runs validateInputs on the trimmed fields. getLogin
 * then checks connectivity, shows a blocking loader and posts the UID, password and a random
 * device token through the Retrofit APIInterface. On a positive status the returned user info and
 * that token are written to the same preferences that onCreate reads, so the next launch bypasses
 * this screen; otherwise an error toast is shown. The randomNumber and progressDialog fields carry
 * state from the request to its callbacks.
 */
package com.talretix.diamonds;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.facebook.ads.AudienceNetworkAds;
import com.talretix.diamonds.models.LoginResponse;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import java.security.SecureRandom;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Login extends AppCompatActivity {

    EditText txtUID, txtPassword;
    AppCompatImageView ivInfo, btnLogin;
    /**
     * Token for the latest login request; onResponse saves this same field, so it must not change
     * between sending and the reply.
     */
    int randomNumber = 0;

    TextView register;

    APIInterface apiInterface;

    /**
     * Loader for the current request, created in getLogin and dismissed in either callback; each
     * attempt replaces the reference.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //======= Facebook and Google Ads SDK Initialize ======
        AudienceNetworkAds.initialize(this);
        // The completion callback is empty, so nothing here waits for the ad SDK before the screen
        // is built.
        com.google.android.gms.ads.MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The default is an empty string, so a missing key reads as not logged in.
        String login_uid = getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE).getString(Constants.SHARED_UID, "");
        if (login_uid.isEmpty() || login_uid.length() == 0 || login_uid == null) {
            setContentView(R.layout.activity_login);
        } else {
            // A saved UID means an earlier login succeeded, so the user is sent to Activity_Tasks
            // and this activity finishes.
            Intent intent = new Intent(Activity_Login.this, Activity_Tasks.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_login);

        // The API client is ready before any click can reach getLogin.
        apiInterface = AppApi.initialize();

        HeaderBlack();

        // FindByIds must follow setContentView, because findViewById searches the current layout,
        // and precede Clicks, which sets listeners on the views it finds.
        FindByIds();

        Clicks();
    }

    //================ Header Black Code Start ==================
    public void HeaderBlack() {

        // Clearing the translucent flag and adding the bar-background flag lets the window paint
        // the status bar itself; setStatusBarColor exists only from Lollipop on, hence the version
        // check.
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

    //================ Main Clicks Code Start ==================
    private void Clicks() {

        // Register opens on top without finishing this activity, so back from it returns here.
        register.setOnClickListener(v -> {
            Intent intent = new Intent(Activity_Login.this, Activity_Register.class);
            startActivity(intent);
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are trimmed before validation, so a UID of only spaces counts as empty;
                // getLogin reads and trims them again.
                if (validateInputs(txtUID.getText().toString().trim(), txtPassword.getText().toString().trim())){
                    getLogin();
                }
            }
        });

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHelpView();
            }
        });
    }
    //================ Main Clicks Code Ends ==================

    //================ FindByIds Code Start ==================
    private void FindByIds() {
        register = findViewById(R.id.register);
        ivInfo = findViewById(R.id.ivInfo);
        btnLogin = findViewById(R.id.btnLogin);
        txtPassword = findViewById(R.id.txtPassword);
        txtUID = findViewById(R.id.txtUID);
    }
    //================ FindByIds Code Ends ==================

    private boolean validateInputs(String str_uid, String str_pass) {
        // UID is checked before password, and only the first empty field gets an error and focus,
        // so with both blank only the UID shows a message.
        if (str_uid.isEmpty() || str_uid == null || str_uid.length() == 0) {
            txtUID.setError("Please Enter Valid FreeFire ID");
            txtUID.requestFocus();
            return false;
        } else if (str_pass.isEmpty() || str_pass == null || str_pass.length() == 0) {
            txtPassword.setError("Please Enter Valid Password");
            txtPassword.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    //================ LOGIN API Code Start==================
    private void getLogin() {

        try {
            // Without a network no request is made; No_Internet shows a blocking dialog, and the
            // user must tap login again once it closes.
            if (isNetworkConnected()) {

                progressDialog = new ProgressDialog(Activity_Login.this);
                progressDialog.show();  // This is just to show Dialog until we get response
                // The layout is set after show() because ProgressDialog builds its own content
                // when first shown, which would replace a layout set earlier.
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so only the callbacks below close the loader.
                progressDialog.setCancelable(false);

                String uid = txtUID.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();

                Random random = new SecureRandom();
                // nextInt(999999) yields 0 to 999998; a value such as 48213 is sent as a JSON
                // number and later saved as the text "48213".
                randomNumber = random.nextInt(999999); // device token dynamic

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("UID", uid);
                jsonObject.addProperty("Password", password);
                jsonObject.addProperty("device_token", randomNumber);

                // enqueue runs the call in the background, and Retrofit on Android delivers
                // onResponse or onFailure on the main thread, so the callbacks can touch dialogs
                // and views directly.
                apiInterface.getLogin(jsonObject).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // Dismissed first so the loader closes on both success and error statuses.
                        progressDialog.dismiss();
                        LoginResponse loginResponse = response.body();
                        // A status above zero is treated as success. Anything else, or an error
                        // status with no body, shows a message and stays on this screen.
                        if (loginResponse != null && loginResponse.getStatus() > 0) {

                            // SHARED_UID is the key onCreate checks to skip login; the other
                            // values are stored alongside it under the same preference file.
                            SharedPreferences.Editor editor = getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, MODE_PRIVATE).edit();
                            editor.putString(Constants.SHARED_UID, loginResponse.getInfo().getUID()); //key, value
                            editor.putString(Constants.SHARED_ENCRYPTEDUSERID, loginResponse.getInfo().getUserId());//key, value
                            editor.putString(Constants.SHARED_RANDOMKEY, String.valueOf(randomNumber));//key, value
                            editor.putString(Constants.SHARED_EXTRABONUS, loginResponse.getInfo().getExtraBonus());//key, value
                            editor.putString(Constants.SHARED_ISREFFRED_LOGIN, loginResponse.getInfo().getIsRefer());//key, value
                            // commit writes synchronously, so the values are saved before the next
                            // screen starts.
                            editor.commit();

                            Toasty.success(Activity_Login.this, loginResponse.getMsg()).show();
                            Intent intent = new Intent(Activity_Login.this, Activity_Tasks.class);
                            startActivity(intent);
                            // finish removes login from the back stack, so back from
                            // Activity_Tasks does not return here.
                            finish();

                        } else {
                            Toasty.error(Activity_Login.this, "" + (loginResponse != null ? loginResponse.getMsg() : "Something went wrong, please try again!")).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Called when no HTTP response was obtained or it could not be converted;
                        // the exception message is shown as is.
                        t.printStackTrace();
                        progressDialog.dismiss(); // Dismiss ProgressDialog on API Failure
                        Toasty.error(Activity_Login.this, t.getMessage()).show();
                    }
                });
            } else {
                No_Internet();
            }
        } catch (Exception e) {
            // Exceptions while building the loader or request are only logged, and the screen
            // stays as it is.
            e.printStackTrace();
        }
    }
    //================ LOGIN API Code Ends==================

    //=========  Info Dialog code starts=========

    @SuppressLint("InflateParams")
    private void ShowHelpView() {
        // Cancelable, so back or a tap outside closes the info dialog.
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_login_register_info, null);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setView(sheetView);
        dialog.setCancelable(true);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    //========= Info Dialog code Ends=========

    //================ No Internet Code Start ==================
    @SuppressLint("InflateParams")
    private void No_Internet() {
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        // The dialog ignores back and closes only when tryagain finds a connection; it does not
        // resend the login.
        Button tryagain = sheetView.findViewById(R.id.tryagain);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setView(sheetView);
        dialog.setCancelable(false);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tryagain.setOnClickListener(v -> {
            if (isNetworkConnected()) {
                alertDialog.dismiss();
            } else {
                Toasty.error(Activity_Login.this, "Check Your Internet").show();
            }
        });

        alertDialog.show();
    }
    //================ No Internet Code Ends ==================

    //================ Check NetworkConnectivity Code Start ==================
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    //================ Check NetworkConnectivity Code Ends ==================

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes every activity in this task and System.exit ends the process, so
        // back from login quits the app.
        finishAffinity();
        System.exit(0);
    }
}
