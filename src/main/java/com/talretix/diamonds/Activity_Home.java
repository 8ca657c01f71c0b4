/*
 * Shows the user's UID and diamond balance from the login preferences, then refreshes them and the
 * daily task list from the server through Retrofit. Tapping a task's collect action shows an
 * interstitial ad, AppLovin or Facebook Audience Network depending on the parity of the completed
 * count plus one, and the ad callbacks then call collectAmount. On success, collectAmount reloads
 * both the tasks and the account info. All three requests send the same user_id and device_token
 * pair read from the login preferences, and they share one lazily built progress dialog. An
 * AppLovin ad is preloaded into currentAd and loaded again each time one is hidden.
 */
package com.talretix.diamonds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talretix.diamonds.adapters.TaskListAdapter;
import com.talretix.diamonds.models.BaseResponse;
import com.talretix.diamonds.models.DailyTaskResponse;
import com.talretix.diamonds.models.TaskListInfo;
import com.talretix.diamonds.models.UserDetailsResponse;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.utils.FireDiamondsApplication;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that registers itself for the AppLovin load, display, click and video callbacks, so the
 * ad lifecycle drives the collect request from the methods at the bottom of the class.
 */
public class Activity_Home extends Fragment implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {

    /**
     * Application context set in onCreateView; every request, toast and preference read below
     * depends on it being assigned first.
     */
    Context mContext;

    TextView lblUID, lblDiamondBalance, lblTaskCompleted, lblTotalTasks;

    RecyclerView rlTasks;
    SwipeRefreshLayout swipeToRefresh;
    TaskListAdapter mTaskListAdapter;

    /**
     * The same list instance is handed to every adapter built here, so clearing and refilling it
     * in place plus a notify call updates whichever adapter is attached.
     */
    private List<TaskListInfo> finalTaskList = new ArrayList<>();

    /**
     * Created on the first showProgressDialog call and reused afterwards, so overlapping requests
     * share one dialog.
     */
    ProgressDialog progressDialog;
    APIInterface apiInterface;

    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Last AppLovin ad received and not yet hidden; null means no ad is ready, and
     * createInterstitialAd then collects without showing one.
     */
    private AppLovinAd currentAd;

    /**
     * Replaced with a new instance each time loadfacbook runs.
     */
    private InterstitialAd fbinterstitialAd;

    /**
     * Used both for the first preload in onCreateView and for the reload in adHidden.
     */
    private static final String APPLOVIN_ZONE_ID = "9b5085a6eb547c24";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_home, container, false);
        lblUID = root.findViewById(R.id.lblUID);
        lblDiamondBalance = root.findViewById(R.id.lblDiamondBalance);
        lblTaskCompleted = root.findViewById(R.id.lblTaskDone);
        lblTotalTasks = root.findViewById(R.id.lblTotalTask);
        rlTasks = root.findViewById(R.id.rl_tasks);
        swipeToRefresh = root.findViewById(R.id.swipeToRefresh);
        // Pull to refresh reruns only the task request; account info is refreshed only at creation
        // and after a successful collect.
        swipeToRefresh.setOnRefreshListener(() -> getDailyTask());
        apiInterface = AppApi.initialize();
        mContext = FireDiamondsApplication.getAppContext();

        // Audience Network is initialised here so it is ready before loadfacbook builds its first
        // interstitial.
        AudienceNetworkAds.initialize(mContext);

        //Add Applovin Integration
        AppLovinSdk.getInstance(mContext).setMediationProvider("max");
        // The listener only logs, and the ad load further down does not wait for this callback.
        AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.e("TAG", "AppLovin SDK Initialized Successfully..!!!");
            }
        });

        // Cached values from the last successful getAccountInfo are shown right away; on a first
        // run both fall back to empty strings until the request below returns.
        SharedPreferences mPrefs = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
        String balance = mPrefs.getString(Constants.SHARED_BALANCE, "");
        String uid = mPrefs.getString(Constants.SHARED_UID, "");

        lblUID.setText(uid + "");
        lblDiamondBalance.setText(balance + "");


        // A span count of 1 lays the tasks out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        rlTasks.setLayoutManager(gridLayoutManager);

        // Both calls only enqueue requests, so their callbacks, which use mTaskListAdapter, run
        // after this method returns and the adapter below has been assigned. Each call shows the
        // shared progress dialog, and whichever response arrives first hides it.
        getDailyTask();
        getAccountInfo();

        // The dialog gets this fragment as its listener for display, click and video events, while
        // the ad service call passes it as the load listener, so adReceived fills currentAd.
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mContext), mContext);
        interstitialAd.setAdLoadListener(this);
        interstitialAd.setAdDisplayListener(this);
        interstitialAd.setAdClickListener(this);
        interstitialAd.setAdVideoPlaybackListener(this);
        AppLovinSdk.getInstance(mContext).getAdService().loadNextAdForZoneId(APPLOVIN_ZONE_ID, this);

        // Placeholder adapter with a no-op collect action that shows the empty list until
        // getDailyTask's response swaps in the working adapter.
        mTaskListAdapter = new TaskListAdapter(mContext, finalTaskList, R.layout.item_task, new TaskListAdapter.CollectAction() {
            @Override
            public void onClick() {


            }
        });
        rlTasks.setAdapter(mTaskListAdapter);
        mTaskListAdapter.notifyDataSetChanged();



        return root;
    }



    /**
     * Shows the preloaded AppLovin ad, and adDisplayed then starts the collect request. With no ad
     * loaded yet, it collects straight away without an ad.
     */
    public void createInterstitialAd()
    {
        if ( currentAd != null )
        {
            interstitialAd.showAndRender(currentAd);
        }
        else
        {
            collectAmount();
        }


    }


    /**
     * Builds a new Audience Network interstitial with the placement id from string resources and
     * shows it as soon as it loads. Collection starts only when the ad is dismissed or fails, so a
     * failed load still credits the task.
     */
    public void loadfacbook()
    {
        fbinterstitialAd = new InterstitialAd(mContext, getResources().getString(R.string.fb_interstital_ads));
        InterstitialAdListener  interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                collectAmount();

            }

            @Override
            public void onError(Ad ad, AdError adError) {



                collectAmount();

            }

            @Override
            public void onAdLoaded(Ad ad) {


                fbinterstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        fbinterstitialAd.loadAd(
                fbinterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Posts the user id and device token. On success it fills the two counters, refills the shared
     * list and attaches a new adapter whose collect action chooses the ad network. Offline, it
     * stops the refresh spinner and opens the no-internet dialog instead.
     */
    private void getDailyTask() {
        try {
            if (isNetworkConnected()) {

                showProgressDialog();

                SharedPreferences mPrefs = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String user_id = mPrefs.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String device_token = mPrefs.getString(Constants.SHARED_RANDOMKEY, "");

                JsonObject object = new JsonObject();
                object.addProperty("user_id", user_id);
                object.addProperty("device_token", device_token);


                apiInterface.getDailyTasks(object).enqueue(new Callback<DailyTaskResponse>() {
                    @Override
                    public void onResponse(Call<DailyTaskResponse> call, final Response<DailyTaskResponse> response) {

                        hideDialog();
                        swipeToRefresh.setRefreshing(false);
                        // The list is cleared before the body is checked, so an error status or a
                        // null body leaves the screen with no tasks.
                        finalTaskList.clear();
                        mTaskListAdapter.notifyDataSetChanged();

                        DailyTaskResponse dailyTaskResponse = response.body();

                        // A status above zero marks success. Retrofit gives a null body for a
                        // non-2xx HTTP reply, and that case takes the error branch.
                        if (dailyTaskResponse != null && dailyTaskResponse.getStatus() > 0) {

                            // This label's text is parsed back to an int in the collect action
                            // below, so it must hold the plain number.
                            lblTaskCompleted.setText(dailyTaskResponse.getInfo().getTotalCollected() + "");
                            lblTotalTasks.setText(dailyTaskResponse.getInfo().getTotalTask() + "");

                            finalTaskList.addAll(dailyTaskResponse.getInfo().getTaskList());

                            // Each successful load builds a fresh adapter over the same list,
                            // which replaces the placeholder from onCreateView.
                            mTaskListAdapter = new TaskListAdapter(mContext, finalTaskList, R.layout.item_task, new TaskListAdapter.CollectAction() {
                                @Override
                                public void onClick()
                                {

                                    // The next task number is the completed count plus one. For a
                                    // label of "3", total_click is 4, which is even, so AppLovin
                                    // is used; for "4" it is 5 and Facebook is used. Text that is
                                    // not an integer makes parseInt throw NumberFormatException.
                                    int total_click = Integer.parseInt(lblTaskCompleted.getText().toString().trim()) + 1;

                                    // Alternate between AppLovin and Facebook interstitials
                                    if ( total_click % 2 == 0 )
                                    {
                                        createInterstitialAd();
                                    }
                                    else
                                    {
                                        loadfacbook();
                                    }


                                }
                            });
                            mTaskListAdapter.notifyDataSetChanged();
                            rlTasks.setAdapter(mTaskListAdapter);

                        } else {
                            // Shows the server's message when there is a body, otherwise a fixed
                            // fallback; the trailing "" turns a null message into the text "null".
                            Toasty.error(mContext, (dailyTaskResponse != null ? dailyTaskResponse.getMsg() : "Something went wrong, please try again!") + "").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DailyTaskResponse> call, Throwable t) {
                        // Reached on network or response-conversion errors; the refresh spinner is
                        // stopped here as well as on success.
                        t.printStackTrace();
                        hideDialog();
                        swipeToRefresh.setRefreshing(false);
                        Toasty.error(mContext, t.getMessage()).show();
                    }
                });
            } else {
                swipeToRefresh.setRefreshing(false);
                No_Internet();
            }
        } catch (Exception e) {

            // Exceptions from the setup above are only printed, so the screen keeps whatever it
            // last showed.
            e.printStackTrace();
        }
    }


    // Popup No Internet and try again Option
    private void No_Internet() {
        // Non-cancellable dialog. Try again only dismisses it once a connection exists and does
        // not resend the request that failed.
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_no_internet, null);
        Button tryagain = alertLayout.findViewById(R.id.tryagain);

        // this is set the view from XML inside AlertDialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setView(alertLayout);
        // disallow cancel of AlertDialog on click of back button and outside touch

        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    dialog.dismiss();
                } else {

                    Toasty.error(mContext, "Check Your Internet").show();
                }
            }
        });
        dialog.show();
    }


    // Checks for an active network connection
    private boolean isNetworkConnected() {
        // Returns false when there is no active network, and also when getActivity() is null,
        // because the resulting exception is caught and ni stays null.
        ConnectivityManager cm = null;
        NetworkInfo ni = null;

        try {
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ni != null && ni.isConnected();
    }


    /**
     * No work beyond the superclass; data is loaded only from onCreateView, refresh and collect.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Asks for the account details and caches eight of them in the login preferences, then updates
     * the UID and balance labels. When there are no stored credentials, it sends the user to the
     * login screen instead.
     */
    public void getAccountInfo() {

        try {

            if (isNetworkConnected()) {

                showProgressDialog();

                SharedPreferences mPrefs = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);

                String user_id = mPrefs.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String device_token = mPrefs.getString(Constants.SHARED_RANDOMKEY, "");

                // Only the case where both values are empty counts as missing; if just one is
                // empty the request is still sent. The isEmpty and length checks test the same
                // thing.
                if (user_id.isEmpty() && user_id.length() == 0 && device_token.isEmpty() && device_token.length() == 0) {
                    hideDialog();
                    Toasty.error(mContext, "Something went wrong, please try again!").show();
                    // Starts the login screen on top without finishing the current one.
                    startActivity(new Intent(mContext, Activity_Login.class));
                } else {
                    JsonObject object = new JsonObject();
                    object.addProperty("user_id", user_id);
                    object.addProperty("device_token", device_token);

                    apiInterface.getAccountInfo(object).enqueue(new Callback<UserDetailsResponse>() {
                        @Override
                        public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {

                            hideDialog();

                            UserDetailsResponse userDetailsResponse = response.body();
                            if (userDetailsResponse != null && userDetailsResponse.getStatus() > 0) {

                                // These keys are what onCreateView reads on its next run, and
                                // commit writes them synchronously before returning.
                                SharedPreferences mPrefs = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString(Constants.SHARED_REFERRALCODE, userDetailsResponse.getInfo().getReferralCode());
                                editor.putString(Constants.SHARED_UID, userDetailsResponse.getInfo().getUID());
                                editor.putInt(Constants.SHARED_INVITEFRIENDS, userDetailsResponse.getInfo().getInvitedFriends());
                                editor.putString(Constants.SHARED_PERCENTAGE, userDetailsResponse.getInfo().getPercentage());
                                editor.putString(Constants.SHARED_TOTALRECEIVED, userDetailsResponse.getInfo().getTotalReceived());
                                editor.putString(Constants.SHARED_BALANCE, userDetailsResponse.getInfo().getBalance());
                                editor.putString(Constants.SHARED_MINLIMIT, userDetailsResponse.getInfo().getMinWithdraw());
                                editor.putString(Constants.SHARED_MAXLIMIT, userDetailsResponse.getInfo().getMaxWithdraw());
                                editor.commit();

                                lblUID.setText(userDetailsResponse.getInfo().getUID() + "");
                                lblDiamondBalance.setText(userDetailsResponse.getInfo().getBalance() + "");

                            } else {
                                Toasty.error(mContext, (userDetailsResponse != null ? userDetailsResponse.getMsg() : "Something went wrong, please try again!") + "").show();
                            }

                        }

                        @Override
                        public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                            t.printStackTrace();
                            hideDialog();
                            Toasty.error(mContext, t.getMessage()).show();

                        }
                    });
                }

            } else {
                // Hides any dialog left showing by another request before the no-internet popup
                // appears.
                hideDialog();
                No_Internet();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the collect request. On success it reloads tasks and account info, and each reload
     * shows the progress dialog again until its own response arrives.
     */
    private void collectAmount() {
        try {
            if (isNetworkConnected()) {

                showProgressDialog();

                SharedPreferences mPrefs = mContext.getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
                String user_id = mPrefs.getString(Constants.SHARED_ENCRYPTEDUSERID, "");
                String device_token = mPrefs.getString(Constants.SHARED_RANDOMKEY, "");

                JsonObject object = new JsonObject();
                object.addProperty("user_id", user_id);
                object.addProperty("device_token", device_token);

                apiInterface.collectAmount(object).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        hideDialog();
                        // Cleared on every response, including errors, so a failed collect also
                        // leaves the task list empty until the next refresh.
                        finalTaskList.clear();
                        mTaskListAdapter.notifyDataSetChanged();

                        BaseResponse baseResponse = response.body();
                        if (baseResponse != null && baseResponse.getStatus() > 0) {
                            // getDailyTask replaces the adapter only when its response arrives, so
                            // the setAdapter below re-attaches the adapter that is current at this
                            // moment.
                            getDailyTask();
                            getAccountInfo();

                            Toasty.success(mContext, baseResponse.getMsg() + "").show();

                            mTaskListAdapter.notifyDataSetChanged();
                            rlTasks.setAdapter(mTaskListAdapter);

                        } else {
                            Toasty.error(mContext, (baseResponse != null ? baseResponse.getMsg() : "Something went wrong, please try again!") + "").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        t.printStackTrace();
                        hideDialog();
                        Toasty.error(mContext, t.getMessage()).show();
                    }
                });
            } else {
                // Offline, no request is made and the progress dialog is not shown.
                No_Internet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first use the dialog is shown, then its content is replaced by the loader layout with a
     * transparent, non-cancellable window. A BadTokenException, thrown when the window cannot be
     * attached, is caught so a request still proceeds without a loader.
     */
    protected void showProgressDialog() {
        try {
            if (progressDialog == null) {
                View loaderView = LayoutInflater.from(mContext).inflate(R.layout.loader_layout, new LinearLayout(mContext), true);
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                progressDialog.setContentView(loaderView);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);
            }
            // Later calls reuse the built dialog and only re-show it when hidden.
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so every response path
     * can call it unconditionally.
     */
    protected void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }




    /**
     * Stores the preloaded ad for the next even-numbered collect tap.
     */
    @Override
    public void adReceived(final AppLovinAd ad)
    {
        currentAd = ad;

    }

    /**
     * A failed load leaves currentAd as it was; after a hide it stays null, so the next AppLovin
     * turn collects without an ad.
     */
    @Override
    public void failedToReceiveAd(final int errorCode)
    {

    }

    /**
     * Collection starts when the ad appears rather than when it closes, unlike the Facebook path,
     * which waits for dismissal.
     */
    @Override
    public void adDisplayed(final AppLovinAd ad)
    {
        collectAmount();
    }

    /**
     * Clears the shown ad and preloads the next one so a later AppLovin turn has an ad ready.
     */
    @Override
    public void adHidden(final AppLovinAd ad)
    {
        currentAd = null;
        AppLovinSdk.getInstance(mContext).getAdService().loadNextAdForZoneId(APPLOVIN_ZONE_ID, this);
    }

    /**
     * Video progress is not used; the empty bodies here and below only satisfy the listener
     * interfaces.
     */
    @Override
    public void videoPlaybackBegan(final AppLovinAd ad)
    {

    }

    @Override
    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched)
    {

    }


    /**
     * Ad clicks have no effect on collecting.
     */
    @Override
    public void adClicked(final AppLovinAd ad) {

    }

}
