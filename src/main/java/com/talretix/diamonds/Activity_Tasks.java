/*
 * Hosts the main tabbed screen: a bottom bar swaps three fragments in one container, a banner ad
 * sits below, and startup fetches the user's account info. onCreate finds the views, requests
 * account info and starts the ad SDKs. When the account call succeeds, its fields go into the
 * login preferences and AskForReferCode may show a refer-code dialog. The dialog's buttons call
 * UpdateReferCode, which posts the code (or "Skip") and then marks the prompt as answered in
 * preferences, so it is not shown again. Both network methods check connectivity first and show
 * the no-internet dialog instead of calling the server.
 */
package com.talretix.diamonds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.talretix.diamonds.models.BaseResponse;
import com.talretix.diamonds.models.UserDetailsResponse;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.talretix.diamonds.utils.Constants.SHAREDPREFERENCE_LOGIN;
import static com.talretix.diamonds.utils.Constants.SHAREDPREFERENCE_REFERCODE;
import static com.talretix.diamonds.utils.Constants.SHARED_BALANCE;
import static com.talretix.diamonds.utils.Constants.SHARED_ENCRYPTEDUSERID;
import static com.talretix.diamonds.utils.Constants.SHARED_EXTRABONUS;
import static com.talretix.diamonds.utils.Constants.SHARED_INVITEFRIENDS;
import static com.talretix.diamonds.utils.Constants.SHARED_ISREFFERED;
import static com.talretix.diamonds.utils.Constants.SHARED_ISREFFRED_LOGIN;
import static com.talretix.diamonds.utils.Constants.SHARED_MAXLIMIT;
import static com.talretix.diamonds.utils.Constants.SHARED_MINLIMIT;
import static com.talretix.diamonds.utils.Constants.SHARED_PERCENTAGE;
import static com.talretix.diamonds.utils.Constants.SHARED_RANDOMKEY;
import static com.talretix.diamonds.utils.Constants.SHARED_REFERCODE;
import static com.talretix.diamonds.utils.Constants.SHARED_REFERRALCODE;
import static com.talretix.diamonds.utils.Constants.SHARED_TOTALRECEIVED;
import static com.talretix.diamonds.utils.Constants.SHARED_UID;

public class Activity_Tasks extends AppCompatActivity {
    /**
     * Last fragment created for the container; it starts as the home tab and each bottom-bar tap
     * replaces it with a new instance.
     */
    Fragment fragment = null;
    /**
     * Reassigned for every transaction, since a FragmentTransaction can only be committed once.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * Created in onCreate before getAccountInfo, which needs it to enqueue its call;
     * UpdateReferCode uses the same client.
     */
    APIInterface apiInterface;
    ImageView btn_bottom_diamond, btn_bottom_referral, btn_bottom_wallet;
    /**
     * Each UpdateReferCode call creates a new loader here, and that call's callbacks dismiss it
     * through this field.
     */
    ProgressDialog progressDialog;
    FrameLayout flContainer;
    /**
     * Built in facbookbanner and released in onDestroy.
     */
    AdView adView;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // Home is the fragment added to the container on a fresh start.
        fragment = new Activity_Home();
        adContainer = findViewById(R.id.banner_container);
        // Views must be found before Click() attaches listeners to them.
        FindByIds();
        HeaderBlack();


        apiInterface = AppApi.initialize();
        // The call is asynchronous, so the refer-code dialog can appear from its callback after
        // onCreate has returned.
        getAccountInfo();


        // The mediation provider is set before initializeSdk so that initialization uses it; the
        // listener only logs completion.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.e("TAG", "AppLovin SDK Initialized Successfully..!!!");
            }
        });

        // adContainer was found above; facbookbanner makes it visible and adds the ad view into
        // it.
        facbookbanner();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is added on a fresh start (a recreated activity gets its fragment back
        // from the saved state); later tab taps go through switchFragment(), which replaces it.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.flContainer, fragment).commit();
        }
        // Listeners are attached after the initial fragment is committed, so a tap always replaces
        // an existing fragment.
        Click();
    }

    /**
     * Clears the translucent status flag and lets the window draw the bar background, so the
     * status bar can take a solid black color.
     */
    public void HeaderBlack() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Creates a 50dp-high banner from the unit id in resources, adds it to the container and
     * starts loading; the ad fills in asynchronously.
     */
    public void facbookbanner() {
        adContainer.setVisibility(View.VISIBLE);
        adView = new AdView(this, Activity_Tasks.this.getResources().getString(R.string.fb_banner_ads), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in onCreate before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Shows a full-screen, non-cancelable dialog asking for a refer code unless the login
     * preferences record that it was already answered.
     */
    public void AskForReferCode() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            String IsReffered = preferences.getString(SHARED_ISREFFRED_LOGIN, "");
            // An empty flag means the prompt was never answered, and any number other than 1 also
            // shows it; UpdateReferCode stores "1" once its server call returns or fails.
            if (IsReffered.isEmpty() || Integer.parseInt(IsReffered) != 1) {
                final Dialog dialog = new Dialog(this, R.style.mydialog);
                View view = LayoutInflater.from(this).inflate(R.layout.refer_dailog, null);
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                dialog.setContentView(view);
                // Back and outside taps can't close the dialog; only its two buttons do.
                dialog.setCancelable(false);

                LinearLayout llreferValue = view.findViewById(R.id.llreferValue);

                TextView lblBonus = view.findViewById(R.id.lblBonus);
                final EditText txtReferCode = view.findViewById(R.id.txtReferCode);
                //Button
                TextView btn_skip = view.findViewById(R.id.btn_skip);
                TextView btn_ok = view.findViewById(R.id.btn_ok);

                String ExtraBonus = preferences.getString(SHARED_EXTRABONUS, "");

                // The stored bonus is parsed to decide whether the bonus row appears.
                double referValue=Double.parseDouble(ExtraBonus);

                // Only a positive bonus shows the row: a stored "5" is displayed as "5.0" through
                // the double-to-string concatenation, while 0 or a negative value hides it.
                if(referValue > 0){
                    lblBonus.setText(""+referValue);
                    llreferValue.setVisibility(View.VISIBLE);
                }else{
                    llreferValue.setVisibility(View.GONE);
                }

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String txtRefer = txtReferCode.getText().toString().trim();
                        // The text is trimmed first, so a code made only of spaces counts as empty
                        // and the dialog stays open with an error.
                        if (txtRefer.isEmpty() || txtRefer.length() == 0) {
                            txtReferCode.setError("Please provide valid refer code.");
                            txtReferCode.requestFocus();
                        } else {
                            // The dialog closes right away; progress shows in UpdateReferCode's
                            // loader, and the result arrives as a toast.
                            UpdateReferCode(txtReferCode.getText().toString().trim());
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The word "Skip" is sent as the code itself, and the refer-code
                        // preferences are written here at once, whatever the server answers.
                        UpdateReferCode("Skip");

                        SharedPreferences preferences = getSharedPreferences(Constants.SHAREDPREFERENCE_REFERCODE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(Constants.SHARED_ISREFFERED, true);
                        editor.putString(Constants.SHARED_REFERCODE, "TEST");
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }else{
            // Same dialog as above, without the bonus row; the buttons behave identically.
            final Dialog dialog = new Dialog(this, R.style.mydialog);
            View view = LayoutInflater.from(this).inflate(R.layout.refer_dailog, null);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            dialog.setContentView(view);
            dialog.setCancelable(false);

            //EditText
            final EditText txtReferCode = view.findViewById(R.id.txtReferCode);
            //Button
            TextView btn_skip = view.findViewById(R.id.btn_skip);
            TextView btn_ok = view.findViewById(R.id.btn_ok);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txtRefer = txtReferCode.getText().toString().trim();
                    if (txtRefer.isEmpty() || txtRefer.length() == 0) {
                        txtReferCode.setError("Please provide valid refer code.");
                        txtReferCode.requestFocus();
                    } else {
                        UpdateReferCode(txtReferCode.getText().toString().trim());
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateReferCode("Skip");

                    SharedPreferences preferences = getSharedPreferences(Constants.SHAREDPREFERENCE_REFERCODE, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(Constants.SHARED_ISREFFERED, true);
                    editor.putString(Constants.SHARED_REFERCODE, "TEST");
                    editor.commit();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Wires the three bottom-bar buttons, each building its tab's fragment and passing it to
     * switchFragment.
     */
    private void Click() {
        btn_bottom_referral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // A fresh instance on every tap means a tab's fragment state is not kept between
                // switches.
                fragment = new EarnActivity();
                switchFragment(fragment);

            }
        });


        btn_bottom_diamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                fragment = new Activity_Home();
                switchFragment(fragment);

            }
        });


        btn_bottom_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                fragment = new Activity_Wallet();
                switchFragment(fragment);

            }
        });






    }

    /**
     * Looks up the bottom-bar buttons; only the diamond button, which opens Activity_Home, runs
     * the zoom animation.
     */
    private void FindByIds() {


        btn_bottom_diamond = findViewById(R.id.btn_bottom_diamond);
        btn_bottom_wallet = findViewById(R.id.btn_bottom_wallet);
        btn_bottom_referral = findViewById(R.id.btn_bottom_referral);


        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        btn_bottom_diamond.startAnimation(anim);

    }

    /**
     * Replace removes whatever is in flContainer and adds the given fragment. The transaction is
     * not added to the back stack, so back leaves the activity instead of returning to the
     * previous tab.
     */
    private void switchFragment(Fragment fragment) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Posts the entered refer code (or "Skip") with the stored user id and device token, showing a
     * loader until the callback runs.
     */
    public void UpdateReferCode(String ReferCode) {
        try {
            if (isNetworkConnected()) {
                // The loader is shown before the credential check, so the empty-credentials branch
                // must dismiss it itself.
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                progressDialog.setContentView(R.layout.loader_layout);
                progressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
                progressDialog.setCancelable(false);

                SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String userId = preferences.getString(SHARED_ENCRYPTEDUSERID, "");
                String deviceToken = preferences.getString(SHARED_RANDOMKEY, "");
                // The request is skipped only when both the user id and the device token are
                // empty; with one of them set, for example an id but no token, it is still sent.
                if (userId.isEmpty() && userId.length() == 0 && deviceToken.isEmpty() && deviceToken.length() == 0) {
                    progressDialog.dismiss();
                    Toasty.error(this, "Something went wrong, please try again!").show();
                } else {
                    // Body fields are user_id, device_token and Code, the last being the entered
                    // code or "Skip".
                    JsonObject object = new JsonObject();
                    object.addProperty("user_id", userId);
                    object.addProperty("device_token", deviceToken);
                    object.addProperty("Code", ReferCode);

                    apiInterface.updateReferralCode(object).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            progressDialog.dismiss();
                            BaseResponse res = response.body();

                            // The prompt is marked answered for any HTTP response, success or
                            // error, so AskForReferCode won't show the dialog again.
                            SharedPreferences INFO_Pref1 = Activity_Tasks.this.getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorInfo1 = INFO_Pref1.edit();
                            editorInfo1.putString(SHARED_ISREFFRED_LOGIN, "1");
                            editorInfo1.commit();


                            // Only a positive status stores the code in the refer-code
                            // preferences. For a skip, this runs after the skip button's own write
                            // and replaces its stored code with "Skip".
                            if (res != null && res.getStatus() > 0) {

                                SharedPreferences INFO_Pref = Activity_Tasks.this.getSharedPreferences(SHAREDPREFERENCE_REFERCODE, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorInfo = INFO_Pref.edit();
                                editorInfo.putBoolean(SHARED_ISREFFERED, true);
                                editorInfo.putString(SHARED_REFERCODE, ReferCode);
                                editorInfo.commit();

                                Toasty.success(Activity_Tasks.this, res.getMsg()).show();

                            } else {
                                // res is null when Retrofit has no parsed body, as with a non-2xx
                                // status; then a generic message is shown.
                                Toasty.error(Activity_Tasks.this, "" + (res != null ? res.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            t.printStackTrace();
                            // A network failure also marks the prompt answered, so the user isn't
                            // asked again after a failed send.
                            SharedPreferences INFO_Pref1 = Activity_Tasks.this.getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorInfo1 = INFO_Pref1.edit();
                            editorInfo1.putString(SHARED_ISREFFRED_LOGIN, "1");
                            editorInfo1.commit();
                            progressDialog.dismiss();
                            Toasty.error(Activity_Tasks.this, t.getMessage()).show();
                        }
                    });
                }
            } else {
                No_Internet();
            }
        } catch (Exception ex) {
            // Exceptions thrown while building or enqueuing the request are logged and otherwise
            // ignored.
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the account details, caches them in the login preferences, then checks whether to
     * ask for a refer code.
     */
    public void getAccountInfo() {
        try {
            if (isNetworkConnected()) {
                SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String userId = preferences.getString(SHARED_ENCRYPTEDUSERID, "");
                String deviceToken = preferences.getString(SHARED_RANDOMKEY, "");
                // Uses the same both-empty check as UpdateReferCode; here it sends the user back
                // to login and closes this screen.
                if (userId.isEmpty() && userId.length() == 0 && deviceToken.isEmpty() && deviceToken.length() == 0) {
                    Toasty.error(this, "Something went wrong, please try again!").show();
                    Intent i = new Intent(this, Activity_Login.class);
                    startActivity(i);
                    finish();
                } else {
                    JsonObject object = new JsonObject();
                    object.addProperty("user_id", userId);
                    object.addProperty("device_token", deviceToken);
                    // The body carries only the id and device token that identify the account.
                    apiInterface.getAccountInfo(object).enqueue(new Callback<UserDetailsResponse>() {
                        @Override
                        public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                            UserDetailsResponse res = response.body();


                            // The refer-code prompt is reached only on a positive status. An error
                            // status, an HTTP error or a failure shows a toast and no prompt.
                            if (res != null && res.getStatus() > 0) {

                                SharedPreferences INFO_Pref = Activity_Tasks.this.getSharedPreferences(SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorInfo = INFO_Pref.edit();
                                // Values are stored as returned, with only the invited-friends
                                // count kept as an int; commit writes them before the prompt
                                // check.
                                editorInfo.putString(SHARED_REFERRALCODE, res.getInfo().getReferralCode());
                                editorInfo.putString(SHARED_UID, res.getInfo().getUID());
                                editorInfo.putInt(SHARED_INVITEFRIENDS, res.getInfo().getInvitedFriends());
                                editorInfo.putString(SHARED_PERCENTAGE, res.getInfo().getPercentage());
                                editorInfo.putString(SHARED_TOTALRECEIVED, res.getInfo().getTotalReceived());
                                editorInfo.putString(SHARED_BALANCE, res.getInfo().getBalance());
                                editorInfo.putString(SHARED_MINLIMIT, res.getInfo().getMinWithdraw());
                                editorInfo.putString(SHARED_MAXLIMIT, res.getInfo().getMaxWithdraw());
                                editorInfo.commit();

                                // Runs on every successful fetch, so on every creation of this
                                // activity; the stored flag decides whether the dialog actually
                                // appears.
                                AskForReferCode();
                            } else {
                                Toasty.error(Activity_Tasks.this, "" + (res != null ? res.getMsg() : "Something went wrong, please try again!")).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                            t.printStackTrace();
                            // On failure the message of the throwable is shown, and the stored
                            // account values stay as they were.
                            Toasty.error(Activity_Tasks.this, t.getMessage()).show();

                        }
                    });
                }
            } else {
                No_Internet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable no-internet dialog whose only exit is the try-again button.
     */
    private void No_Internet() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        Button tryAgain = dialogView.findViewById(R.id.tryagain);


        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();
        // The window background is made transparent so only the custom layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog dismisses once a network is active; otherwise it shows a toast and
                // stays open, and dismissing does not re-run the call that led here.
                if (isNetworkConnected()) {

                    dialog.dismiss();
                } else {
                    Toasty.error(Activity_Tasks.this, "Check Your Internet").show();
                }

            }
        });

        dialog.show();
    }

    /**
     * Checks only the active network: a null result means there is none, so the check
     * short-circuits before isConnected is called.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
