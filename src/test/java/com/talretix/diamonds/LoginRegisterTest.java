/*
 * Tests the login and register screens against the local backend: launcher routing, field checks,
 * the requests each button sends and where the screen goes after the reply. Robolectric gives each
 * test fresh preferences, so login shows its form unless a test stores a UID first. Replies are
 * awaited on the main looper. A successful login stores the session values that the other test
 * classes read through session() and loginPrefs().
 */
package com.talretix.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.diamonds.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginRegisterTest extends AppTestSupport {

    /**
     * The whole window of an activity, where the type and click helpers look up ids.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The class of the activity that the screen started last. */
    private static String started(Activity activity) {
        // Pops the next started intent, so a second call sees the one after it, or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Both password fields get the same value, so only the UID and the server decide the outcome.
     */
    private static void fillRegister(View root, String uid, String password) {
        type(root, R.id.txtFreeFireUID, uid);
        type(root, R.id.txtPassword, password);
        type(root, R.id.txtConfirmPassword, password);
    }

    private static CharSequence error(View root, int id) {
        // The error that the screen's checks set on the field, or null when the field passed.
        return ((EditText) root.findViewById(id)).getError();
    }

    @Test
    public void launcherIntentOpensTheLoginScreen() throws Exception {
        // No UID is stored yet, so the launcher activity stays on login and starts nothing.
        Activity activity = launch();
        assertTrue(activity instanceof Activity_Login);
        assertNotNull(activity.findViewById(R.id.btnLogin));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedUidGoesStraightToTasks() {
        // The UID 123 was never registered, yet storing it is enough for login to forward to tasks
        // and finish.
        loginPrefs().edit().putString(Constants.SHARED_UID, "123").commit();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        assertEquals(Activity_Tasks.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerCreatesTheAccountAndOpensLogin() {
        String uid = newUid();
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        View root = screen(register);
        fillRegister(root, uid, "secret");
        click(root, R.id.btnRegister);
        // Register finishes only after the server reply, so this wait also covers the request.
        await(register::isFinishing);
        assertEquals("Account created successfully", latestToast());
        assertEquals(Activity_Login.class.getName(), started(register));

        // The same UID again: the server refuses it and the screen stays.
        Activity_Register again = Robolectric.buildActivity(Activity_Register.class).setup().get();
        root = screen(again);
        fillRegister(root, uid, "other");
        // The toast is reset so that the next one read comes from the second attempt.
        ShadowToast.reset();
        click(root, R.id.btnRegister);
        assertEquals("UID already registered", latestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void registerChecksFieldsInOrderAndSendsNothing() {
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        View root = screen(register);
        // With the UID empty and the passwords different, only the UID error appears, so the UID
        // check runs first and stops there.
        type(root, R.id.txtPassword, "a");
        type(root, R.id.txtConfirmPassword, "b");
        click(root, R.id.btnRegister);
        assertNotNull(error(root, R.id.txtFreeFireUID));
        assertNull(error(root, R.id.txtPassword));

        type(root, R.id.txtFreeFireUID, "42");
        // Three spaces count as empty, and the confirm field stays unchecked while the password
        // check fails.
        type(root, R.id.txtPassword, "   ");
        click(root, R.id.btnRegister);
        assertNotNull(error(root, R.id.txtPassword));
        assertNull(error(root, R.id.txtConfirmPassword));

        type(root, R.id.txtPassword, "a");
        click(root, R.id.btnRegister);
        // With UID and password set, a different confirmation gets this message.
        assertEquals("Please Enter Same Password!", error(root, R.id.txtConfirmPassword).toString());
        // None of the three clicks showed any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginStoresTheSessionAndOpensTasks() throws Exception {
        String uid = registeredUid();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        View root = screen(login);
        type(root, R.id.txtUID, uid);
        // A wrong password keeps the screen and shows the server's error toast.
        type(root, R.id.txtPassword, "wrong");
        click(root, R.id.btnLogin);
        assertEquals("Invalid UID or password", latestToast());
        assertFalse(login.isFinishing());

        type(root, R.id.txtPassword, "pw");
        click(root, R.id.btnLogin);
        await(login::isFinishing);
        assertEquals("Login successful", latestToast());
        assertEquals(Activity_Tasks.class.getName(), started(login));
        assertEquals(uid, loginPrefs().getString(Constants.SHARED_UID, ""));
        // These are the values that requests carry: a non-empty encrypted user id and an all-digit
        // device key.
        assertFalse(loginPrefs().getString(Constants.SHARED_ENCRYPTEDUSERID, "").isEmpty());
        assertTrue(loginPrefs().getString(Constants.SHARED_RANDOMKEY, "").matches("\\d+"));
        // An extra bonus of 5 and a referred flag of 0 are what the backend's login reply gives a
        // new account; they are cached for later screens.
        assertEquals("5", loginPrefs().getString(Constants.SHARED_EXTRABONUS, ""));
        assertEquals("0", loginPrefs().getString(Constants.SHARED_ISREFFRED_LOGIN, ""));
    }

    @Test
    public void anHttpErrorShowsAToastAndTheScreenStays() {
        // This is set before the screens are built, so their clients use the 404 path from the
        // start.
        serverAnswersErrors();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(screen(login), R.id.txtUID, "42");
        type(screen(login), R.id.txtPassword, "pw");
        click(screen(login), R.id.btnLogin);
        assertEquals(SERVER_ERROR, latestToast());
        assertFalse(login.isFinishing());

        ShadowToast.reset();
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        fillRegister(screen(register), "42", "pw");
        click(screen(register), R.id.btnRegister);
        assertEquals(SERVER_ERROR, latestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginChecksUidFirstThenPassword() {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        View root = screen(login);
        // With both fields empty, only the UID gets an error.
        click(root, R.id.btnLogin);
        assertNotNull(error(root, R.id.txtUID));
        assertNull(error(root, R.id.txtPassword));
        type(root, R.id.txtUID, "42");
        click(root, R.id.btnLogin);
        assertNotNull(error(root, R.id.txtPassword));
        // Failing validation opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginAndRegisterLinkToEachOther() {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        click(screen(login), R.id.register);
        assertEquals(Activity_Register.class.getName(), started(login));
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        click(screen(register), R.id.txt_login);
        assertEquals(Activity_Login.class.getName(), started(register));
    }

    @Test
    public void infoButtonsShowTheHelpDialog() {
        // Both screens show the same help dialog text.
        for (Class<? extends Activity> type : java.util.List.of(Activity_Login.class, Activity_Register.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            click(screen(activity), R.id.ivInfo);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // texts walks every view in the dialog, so the phrase may sit in any label.
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("FreeFire game UID"));
        }
    }

    /** With no active network, try again leaves the dialog up with a toast; once connected it closes it. */
    private static void assertClosesOnlyOnceConnected(Dialog dialog, ConnectivityManager cm, NetworkInfo network) {
        assertTrue(dialog.isShowing());
        // Offline, try again keeps the dialog open and shows a toast.
        assertTrue(dialog.findViewById(R.id.tryagain).performClick());
        assertEquals("Check Your Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Restoring the network here also leaves the connection on for the caller's next steps.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(dialog.findViewById(R.id.tryagain).performClick());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noConnectionDialogClosesOnlyOnceConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is off before the click, so login opens the no-connection dialog instead of
        // calling the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        View root = screen(login);
        type(root, R.id.txtUID, "42");
        type(root, R.id.txtPassword, "pw");
        click(root, R.id.btnLogin);
        assertClosesOnlyOnceConnected(ShadowDialog.getLatestDialog(), cm, network);

        // The Home tab's calls (a fragment's) show the same dialog.
        Activity_Tasks tasks = openTasks();
        // openTasks ran online because the helper had restored the network; turning it off now
        // makes the Home tab's calls hit the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(tasks, R.id.btn_bottom_diamond);
        // awaitDialog picks the showing dialog that holds the try-again button, once it appears.
        assertClosesOnlyOnceConnected(awaitDialog(R.id.tryagain), cm, network);
    }
}
