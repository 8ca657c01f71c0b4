package com.talretix.diamonds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.AppApi;

import backend.BackendStandIn;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: one backend stand-in on 127.0.0.1 that the app is pointed at, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    static BackendStandIn backend;
    /** What a screen shows when the server answers with an HTTP error and no body. */
    static final String SERVER_ERROR = "Something went wrong, please try again!";
    private static final AtomicInteger ids = new AtomicInteger();

    @Before
    public void startBackend() {
        backend = BackendStandIn.start();
        System.setProperty(AppApi.BASE_URL_PROPERTY, backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the activity that the package's launcher intent resolves to, as a launcher does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Points clients made from now on at a path where the backend answers every call with 404, no body. */
    static void serverAnswersErrors() {
        System.setProperty(AppApi.BASE_URL_PROPERTY, backend.baseUrl() + "missing/");
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String newUid() {
        return "9" + System.nanoTime() % 1_000_000 + ids.incrementAndGet();
    }

    static SharedPreferences loginPrefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.SHAREDPREFERENCE_LOGIN, Context.MODE_PRIVATE);
    }

    static String latestToast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under a view, in layout order. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            out.append(text.length() > 0 ? text.getText() : text.getHint()).append('\n');
        } else if (view.getContentDescription() != null && view.isShown()) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The newest dialog on screen that holds the view, once one shows. */
    static Dialog awaitDialog(int id) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /** Creates an account on the backend and returns its UID (password "pw"). */
    static String registeredUid() throws Exception {
        String uid = newUid();
        JsonObject body = new JsonObject();
        body.addProperty("UID", uid);
        body.addProperty("Password", "pw");
        assertTrue(AppApi.initialize().CreateAccount(body).execute().body().getStatus() > 0);
        return uid;
    }

    /** Logs a new account in through the login screen, as a user does; returns its UID. */
    static String loggedInUid() throws Exception {
        String uid = registeredUid();
        loginPrefs().edit().clear().commit(); // the stored session of an earlier login
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.txtUID, uid);
        type(root, R.id.txtPassword, "pw");
        click(root, R.id.btnLogin);
        await(login::isFinishing);
        ShadowToast.reset();
        return uid;
    }

    /** The user_id and device_token that the app stored at login, as its requests carry them. */
    static JsonObject session() {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", loginPrefs().getString(Constants.SHARED_ENCRYPTEDUSERID, ""));
        body.addProperty("device_token", loginPrefs().getString(Constants.SHARED_RANDOMKEY, ""));
        return body;
    }

    /** Logs a new account in and opens the tasks screen once its account info is cached. */
    static Activity_Tasks openTasks() throws Exception {
        loggedInUid();
        Activity_Tasks tasks = Robolectric.buildActivity(Activity_Tasks.class).setup().get();
        await(() -> loginPrefs().contains(Constants.SHARED_REFERRALCODE));
        return tasks;
    }

    /** Taps a bottom tab and returns the fragment it puts in flContainer. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Activity_Tasks tasks, int button) {
        click(tasks.getWindow().getDecorView(), button);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) tasks.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }
}
