/*
 * Tests the referral tab that Activity_Tasks puts in its container. Each test logs a fresh account
 * in with openTasks, taps the referral button and reads the labels of the EarnActivity fragment.
 * The tab first shows figures cached in the login preferences, then replaces them with the
 * server's once a reply arrives. With no network the test sees only the cached ones, and on an
 * HTTP error a toast appears over them. The copy and share buttons are checked against the
 * referral code that login stored.
 */
package com.talretix.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.APIInterface;
import com.talretix.diamonds.webservice.AppApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EarnTest extends AppTestSupport {

    /**
     * Reads a label from the fragment's view, so the tab must already be attached when this is
     * called.
     */
    private static String text(EarnActivity earn, int id) {
        return ((TextView) earn.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void referralTabShowsCachedFiguresThenTheServers() throws Exception {
        // The server reports 50 as the referral percentage, which shows as "50 %"; the asserts
        // below expect 5 of the friend's 10 to reach this account.
        backend.percentage = 50;
        Activity_Tasks tasks = openTasks();
        String code = loginPrefs().getString(Constants.SHARED_REFERRALCODE, "");
        // A friend applies the code and collects 10; this account collects 10 itself.
        APIInterface api = AppApi.initialize();
        JsonObject friend = new JsonObject();
        friend.addProperty("UID", registeredUid());
        friend.addProperty("Password", "pw");
        friend.addProperty("device_token", "77");
        // The friend's own requests need the user_id that its login returns; device_token is a
        // fixed value here.
        friend.addProperty("user_id", api.getLogin(friend).execute().body().getInfo().getUserId());
        friend.addProperty("Code", code);
        // Each call must return status 1 before the tab opens, so the figures it loads already
        // include both collections.
        assertEquals(1, api.updateReferralCode(friend).execute().body().getStatus());
        assertEquals(1, api.collectAmount(friend).execute().body().getStatus());
        assertEquals(1, api.collectAmount(session()).execute().body().getStatus());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tab shows only what the preferences hold.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The cached code is overwritten with AB12 so the cached display can be told apart from
        // the server's code.
        loginPrefs().edit().putString(Constants.SHARED_REFERRALCODE, "AB12").commit();
        EarnActivity cached = tab(tasks, R.id.btn_bottom_referral);
        // Each character is followed by a space and the result is trimmed: AB12 shows as A B 1 2.
        assertEquals("A B 1 2", text(cached, R.id.lblReferCode));
        assertEquals("0", text(cached, R.id.lblInvitedFriends));

        // With the network back, tapping the same tab loads it again, and this time it asks the
        // server.
        shadowOf(cm).setActiveNetworkInfo(network);
        EarnActivity earn = tab(tasks, R.id.btn_bottom_referral);
        // The invited count turning to 1 marks the server reply as shown.
        await(() -> text(earn, R.id.lblInvitedFriends).equals("1"));
        // The expected form adds a space after each character and trims both ends, and the label
        // is trimmed too, so any padding around the code does not matter.
        assertEquals(code.replaceAll("(.)", "$1 ").trim(), text(earn, R.id.lblReferCode).trim());
        // 15 is this account's own 10 plus 5, half of the friend's 10; the cached balance is
        // updated to the same figure.
        assertEquals("15", text(earn, R.id.lbldiamondBalance));
        assertEquals("5", text(earn, R.id.lblReceived));
        assertEquals("50 %", text(earn, R.id.lblPercentage));
        assertEquals("15", loginPrefs().getString(Constants.SHARED_BALANCE, ""));
        // Every loader dialog shown for the tab's calls must be dismissed once they finish.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a loader was left on screen", dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void anHttpErrorShowsAToastAndKeepsTheCachedFigures() throws Exception {
        Activity_Tasks tasks = openTasks();
        // This is set after openTasks, so login and the account-info load succeed and only the
        // tab's request meets the 404.
        serverAnswersErrors();
        EarnActivity earn = tab(tasks, R.id.btn_bottom_referral);
        assertEquals(SERVER_ERROR, latestToast());
        // The code label still shows the cached code in its spaced form.
        assertEquals(loginPrefs().getString(Constants.SHARED_REFERRALCODE, "").replaceAll("(.)", "$1 ").trim(),
                text(earn, R.id.lblReferCode));
    }

    @Test
    public void copyPutsTheCodeWithoutSpacesOnTheClipboard() throws Exception {
        Activity_Tasks tasks = openTasks();
        EarnActivity earn = tab(tasks, R.id.btn_bottom_referral);
        // The spaces in the label are not copied: the clipboard holds the code exactly as stored.
        click(earn.getView(), R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) tasks.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(loginPrefs().getString(Constants.SHARED_REFERRALCODE, ""),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to Clipboard...!!!", latestToast());
    }

    @Test
    public void shareOpensAChooserWithTheCode() throws Exception {
        Activity_Tasks tasks = openTasks();
        EarnActivity earn = tab(tasks, R.id.btn_bottom_referral);
        click(earn.getView(), R.id.btn_share);
        // The share button starts a chooser that wraps an ACTION_SEND intent whose text names the
        // code.
        Intent chooser = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("Code is " + loginPrefs().getString(Constants.SHARED_REFERRALCODE, "")));
    }
}
