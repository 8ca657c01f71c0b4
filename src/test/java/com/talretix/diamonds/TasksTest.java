/*
 * Robolectric tests of the tasks screen: each builds Activity_Tasks after loggedInUid() or
 * openTasks(), waits for the account-info reply to be cached in the login preferences, then checks
 * the cached figures, the banner ad, the bottom-tab fragments and the referral prompt. Replies
 * arrive asynchronously, so the tests poll with await or awaitDialog. Before asserting that
 * something did not happen, they idle the main looper.
 */
package com.talretix.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.AppApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TasksTest extends AppTestSupport {

    /**
     * Referral outcomes go to their own preference file, apart from the login cache that
     * loginPrefs() reads; the tests check both.
     */
    private static SharedPreferences referPrefs(Context context) {
        return context.getSharedPreferences(Constants.SHAREDPREFERENCE_REFERCODE, Context.MODE_PRIVATE);
    }

    @Test
    public void startCachesAccountInfoShowsBannerAndHome() throws Exception {
        String uid = loggedInUid();
        ActivityController<Activity_Tasks> screen = Robolectric.buildActivity(Activity_Tasks.class).setup();
        Activity_Tasks tasks = screen.get();
        // The cached referral code is taken as the sign that the account-info reply has been
        // stored, so the other values are read only after it appears.
        await(() -> loginPrefs().contains(Constants.SHARED_REFERRALCODE));
        assertEquals(uid, loginPrefs().getString(Constants.SHARED_UID, ""));
        // A new account has balance 0. MinWithdraw and Percentage are the backend defaults 100 and
        // 10, printed by plain() without a decimal part. The referral code is the six characters
        // drawn when the account was created.
        assertEquals("0", loginPrefs().getString(Constants.SHARED_BALANCE, ""));
        assertEquals("100", loginPrefs().getString(Constants.SHARED_MINLIMIT, ""));
        assertEquals("10", loginPrefs().getString(Constants.SHARED_PERCENTAGE, ""));
        assertEquals(6, loginPrefs().getString(Constants.SHARED_REFERRALCODE, "").length());
        LinearLayout banner = tasks.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(tasks.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof Activity_Home);

        // Recreated (a rotation, say), it keeps the one Home tab that it restores.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anHttpErrorShowsAToastAndNoPrompt() throws Exception {
        Activity_Tasks tasks = openTasks();
        Dialog prompt = awaitDialog(R.id.txtReferCode);
        // With errors switched on, the activity is given a new client from AppApi.initialize().
        // The Skip click must then end in the SERVER_ERROR toast rather than the skip message.
        serverAnswersErrors();
        tasks.apiInterface = AppApi.initialize();
        assertTrue(prompt.findViewById(R.id.btn_skip).performClick());
        assertEquals(SERVER_ERROR, latestToast());

        // Toasts and dialogs are reset so that the second screen's toast count and dialog list
        // start from zero.
        ShadowToast.reset();
        ShadowDialog.reset();
        Robolectric.buildActivity(Activity_Tasks.class).setup();
        await(() -> ShadowToast.shownToastCount() == 3); // its account info and the Home tab's two calls
        assertEquals(SERVER_ERROR, ShadowToast.getTextOfLatestToast());
        // With every request failing, no shown dialog may hold the code field, so the prompt never
        // appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.txtReferCode));
        }
    }

    @Test
    public void referPromptAppliesAnotherAccountsCode() throws Exception {
        // The first account only supplies a code. The second openTasks() must log in a different
        // account, because the backend refuses an account's own code and this apply is expected to
        // succeed.
        openTasks();
        String code = loginPrefs().getString(Constants.SHARED_REFERRALCODE, "");
        Activity_Tasks tasks = openTasks();
        Dialog prompt = awaitDialog(R.id.txtReferCode);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.llreferValue).getVisibility());
        // Login sends ExtraBonus as plain(5), that is "5", and the prompt shows it as "5.0"; the
        // success toast uses plain(5) again.
        assertEquals("5.0", ((TextView) prompt.findViewById(R.id.lblBonus)).getText().toString());
        ((EditText) prompt.findViewById(R.id.txtReferCode)).setText(code);
        assertTrue(prompt.findViewById(R.id.btn_ok).performClick());
        assertEquals("Referral code applied, 5 bonus diamonds added", latestToast());
        assertEquals(code, referPrefs(tasks).getString(Constants.SHARED_REFERCODE, ""));
        assertEquals("1", loginPrefs().getString(Constants.SHARED_ISREFFRED_LOGIN, ""));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void referPromptSendsNothingWithoutCodeAndSkipIsSent() throws Exception {
        openTasks();
        Dialog prompt = awaitDialog(R.id.txtReferCode);
        EditText code = prompt.findViewById(R.id.txtReferCode);
        // With an empty field, OK only sets an error. The 200 ms sleep and the looper idle give
        // any request time to answer. The missing toast and the unchanged "0" flag show that
        // nothing was sent.
        assertTrue(prompt.findViewById(R.id.btn_ok).performClick());
        assertNotNull(code.getError());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("0", loginPrefs().getString(Constants.SHARED_ISREFFRED_LOGIN, ""));

        // The server still has isRefer false, so a fresh screen shows a new prompt. Skip is
        // accepted with "Referral code skipped", and both the login flag and the refer flag are
        // stored.
        Activity_Tasks tasks = Robolectric.buildActivity(Activity_Tasks.class).setup().get();
        Dialog again = awaitDialog(R.id.txtReferCode);
        assertTrue(again != prompt);
        assertTrue(again.findViewById(R.id.btn_skip).performClick());
        assertEquals("Referral code skipped", latestToast());
        assertEquals("1", loginPrefs().getString(Constants.SHARED_ISREFFRED_LOGIN, ""));
        assertTrue(referPrefs(tasks).getBoolean(Constants.SHARED_ISREFFERED, false));
    }

    @Test
    public void referPromptOnlyUnlessReferredAndBonusRowOnlyWhenPositive() throws Exception {
        loggedInUid();
        // Only the cached flag is "1" while the server still has isRefer false, so the absent
        // prompt shows the screen decides from the preference. The wait and idle let any dialog
        // appear first.
        loginPrefs().edit().putString(Constants.SHARED_ISREFFRED_LOGIN, "1").commit();
        Robolectric.buildActivity(Activity_Tasks.class).setup();
        await(() -> loginPrefs().contains(Constants.SHARED_REFERRALCODE));
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.txtReferCode));
        }

        // The backend bonus stays 5, so the hidden bonus row follows the cached SHARED_EXTRABONUS
        // of "0".
        loginPrefs().edit().putString(Constants.SHARED_ISREFFRED_LOGIN, "0")
                .putString(Constants.SHARED_EXTRABONUS, "0").commit();
        Robolectric.buildActivity(Activity_Tasks.class).setup();
        Dialog prompt = awaitDialog(R.id.txtReferCode);
        assertEquals(View.GONE, prompt.findViewById(R.id.llreferValue).getVisibility());
    }

    @Test
    public void bottomTabsReplaceTheFragment() throws Exception {
        Activity_Tasks tasks = openTasks();
        // After three switches the manager holds exactly one fragment, so each tab replaces the
        // previous one instead of adding to it.
        assertTrue(tab(tasks, R.id.btn_bottom_referral) instanceof EarnActivity);
        assertTrue(tab(tasks, R.id.btn_bottom_wallet) instanceof Activity_Wallet);
        assertTrue(tab(tasks, R.id.btn_bottom_diamond) instanceof Activity_Home);
        assertEquals(1, tasks.getSupportFragmentManager().getFragments().size());
    }
}
