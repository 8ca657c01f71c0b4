/*
 * Robolectric tests of the wallet tab. Each starts from a fresh account whose balance comes from
 * collecting one task of a chosen worth through the API, opens Activity_Tasks so that account info
 * is cached, and switches to the wallet fragment. Server-side changes (withdrawOnServer,
 * setWithdrawalStatus) are made directly on the backend. The tests then drive the category
 * spinner, the transfer form and getAccountInfo, and wait on the RecyclerView's child count
 * because history arrives asynchronously.
 */
package com.talretix.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.AppApi;

import backend.BackendStandIn.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestSupport {
    /**
     * Login UID of the account made by wallet(); setWithdrawalStatus finds that account's records
     * by it.
     */
    private String uid;

    /** Logs a new account in, collects one task worth the funds, then opens the wallet tab. */
    private Activity_Wallet wallet(double funds) throws Exception {
        // A one-task catalogue makes the single CollectTask call below add exactly funds to the
        // balance; for example, 300 gives a balance of 300.
        backend.tasks = List.of(new Task(funds, 1));
        uid = loggedInUid();
        assertEquals(1, AppApi.initialize().collectAmount(session()).execute().body().getStatus());
        Activity_Tasks tasks = Robolectric.buildActivity(Activity_Tasks.class).setup().get();
        // The referral code appearing in the cache marks the account-info reply, with its balance,
        // as stored before the tab is opened.
        await(() -> loginPrefs().contains(Constants.SHARED_REFERRALCODE));
        return tab(tasks, R.id.btn_bottom_wallet);
    }

    private static void withdrawOnServer(String amount) throws Exception {
        // Goes through the API, not the form, so the server debits the balance and adds a Pending
        // record while the app's labels stay as they were.
        JsonObject body = session();
        body.addProperty("FireUID", "555");
        body.addProperty("Amount", amount);
        assertEquals(1, AppApi.initialize().applyForWithdrawal(body).execute().body().getStatus());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView history(Activity_Wallet wallet, int rows) {
        RecyclerView list = wallet.getView().findViewById(R.id.rcvWithdrawHistory);
        // Waits for exactly rows children, so a list of another length left from an earlier load
        // is never taken for the new one.
        await(() -> list.getChildCount() == rows);
        return list;
    }

    private static int badge(View row) {
        // Fill colour of a row's status badge, compared against the colour of the drawable
        // resource that colour() reads.
        return ((GradientDrawable) row.findViewById(R.id.lblStatus).getBackground()).getColor().getDefaultColor();
    }

    private static int colour(View view, int drawable) {
        return ((GradientDrawable) view.getContext().getDrawable(drawable)).getColor().getDefaultColor();
    }

    @Test
    public void walletShowsCachedFiguresAndHistoryByType() throws Exception {
        Activity_Wallet wallet = wallet(300);
        View root = wallet.getView();
        // Both labels come from the cached account info: 300 collected and the backend's default
        // minimum of 100.
        assertEquals("300", text(root, R.id.lblDiamondBalance));
        assertEquals("100", text(root, R.id.lblMinimumLimit));
        click(root, R.id.ivInfo);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("minimum (100)"));

        // Records are kept oldest first, so index 0 is the 100 withdrawal, now Transferred, and
        // the 150 one stays Pending.
        withdrawOnServer("100");
        withdrawOnServer("150");
        backend.setWithdrawalStatus(uid, 0, "Transferred");
        Spinner types = root.findViewById(R.id.ddlCategory);
        types.setSelection(1); // Pending
        shadowOf(Looper.getMainLooper()).idle();
        // Only the 150 record is Pending. Its date shows in dd-MMM-yyyy, reformatted from the
        // backend's yyyy-MM-dd HH:mm:ss timestamp, and its badge is yellow.
        View pending = history(wallet, 1).getChildAt(0);
        assertEquals("150", text(pending, R.id.lblAmount));
        assertEquals("UID : 555", text(pending, R.id.lblUID));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(pending, R.id.lblDate));
        assertEquals("Pending", text(pending, R.id.lblStatus));
        assertEquals(colour(root, R.drawable.rounded_bg_yellow), badge(pending));

        types.setSelection(0); // All, newest first
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first puts 150 at position 0, so position 1 is the Transferred 100 record with a
        // green badge.
        View transferred = history(wallet, 2).getChildAt(1);
        assertEquals("Transferred", text(transferred, R.id.lblStatus));
        assertEquals(colour(root, R.drawable.rounded_bg_green), badge(transferred));
        // Index 1 is the 150 record, so the Cancelled filter finds only it, drawn in red.
        backend.setWithdrawalStatus(uid, 1, "Cancelled");
        types.setSelection(2); // Cancelled
        shadowOf(Looper.getMainLooper()).idle();
        View cancelled = history(wallet, 1).getChildAt(0);
        assertEquals("Cancelled", text(cancelled, R.id.lblStatus));
        assertEquals(colour(root, R.drawable.rounded_bg_red), badge(cancelled));
    }

    @Test
    public void withdrawChecksTheFormThenSendsAndReloadsHistory() throws Exception {
        Activity_Wallet wallet = wallet(300);
        View root = wallet.getView();
        EditText fireUid = root.findViewById(R.id.txtFreeFireUID);
        EditText amount = root.findViewById(R.id.txtDiamondAmount);
        click(root, R.id.btnTransfer);
        // The UID is checked first; while it fails, the amount field gets no error.
        assertEquals("Please Enter Your Correct Free Fire Id!", fireUid.getError().toString());
        assertNull(amount.getError());
        fireUid.setText("555");
        click(root, R.id.btnTransfer);
        // An empty amount gets the minimum-limit error, and so does 99, which is below the cached
        // 100.
        assertEquals("Minimum Limit is 100!", amount.getError().toString());
        amount.setText("99");
        click(root, R.id.btnTransfer);
        assertEquals("Minimum Limit is 100!", amount.getError().toString());
        amount.setText("301");
        click(root, R.id.btnTransfer);
        // 301 passes the minimum but exceeds the cached balance of 300. No toast after idling
        // shows that none of the refused forms sent a request.
        assertEquals("Insufficient Balance..!!", amount.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // 260 passes the local checks (at least 100, at most 300), so the server's lowered maximum
        // of 250 refuses it, and its message appears as a toast.
        backend.maxWithdraw = 250;
        amount.setText("260");
        click(root, R.id.btnTransfer);
        assertEquals("Maximum withdrawal is 250", latestToast());

        amount.setText("100");
        click(root, R.id.btnTransfer);
        // Once the success toast shows, the history reloads to the one new record: 100, Pending.
        await(() -> "Withdrawal request submitted".equals(ShadowToast.getTextOfLatestToast()));
        View row = history(wallet, 1).getChildAt(0);
        assertEquals("100", text(row, R.id.lblAmount));
        assertEquals("Pending", text(row, R.id.lblStatus));
    }

    @Test
    public void httpErrorsShowAToastAndEmptyTheHistory() throws Exception {
        Activity_Wallet wallet = wallet(300);
        View root = wallet.getView();
        // One Pending row is loaded first, so the empty list later shows the history was cleared
        // by the failure and not just never filled.
        withdrawOnServer("100");
        Spinner types = root.findViewById(R.id.ddlCategory);
        types.setSelection(1); // Pending
        shadowOf(Looper.getMainLooper()).idle();
        history(wallet, 1);

        serverAnswersErrors();
        // The wallet gets a new client from AppApi.initialize() after errors are switched on,
        // before the spinner change triggers a reload.
        wallet.apiInterface = AppApi.initialize();
        types.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SERVER_ERROR, latestToast());
        history(wallet, 0);

        ShadowToast.reset();
        // The failed account-info call shows a toast and leaves the balance label at its earlier
        // 300.
        wallet.getAccountInfo();
        assertEquals(SERVER_ERROR, latestToast());
        assertEquals("300", text(root, R.id.lblDiamondBalance));

        ShadowToast.reset();
        // This form passes validation (UID 555, amount 100 of a 300 balance), so it reaches the
        // server, and that failure also ends in the toast.
        type(root, R.id.txtFreeFireUID, "555");
        type(root, R.id.txtDiamondAmount, "100");
        click(root, R.id.btnTransfer);
        assertEquals(SERVER_ERROR, latestToast());
    }

    @Test
    public void amountBoundsAreInclusive() throws Exception {
        Activity_Wallet wallet = wallet(300);
        ((EditText) wallet.getView().findViewById(R.id.txtFreeFireUID)).setText("555");
        EditText amount = wallet.getView().findViewById(R.id.txtDiamondAmount);
        // The bounds are the cached minimum 100 and balance 300, and both ends are accepted.
        // Refusing 300.01 shows the fraction is counted.
        for (String ok : new String[] {"100", "300"}) {
            amount.setText(ok);
            assertTrue(ok, wallet.ValidateInputs());
        }
        for (String refused : new String[] {"99.99", "300.01"}) {
            amount.setText(refused);
            assertFalse(refused, wallet.ValidateInputs());
        }
    }

    @Test
    public void getAccountInfoRefreshesLabelsAndCache() throws Exception {
        Activity_Wallet wallet = wallet(300);
        // The server debits 120 from 300, so the refreshed label and the cached balance both read
        // 180, while the minimum stays 100.
        withdrawOnServer("120");
        wallet.getAccountInfo();
        await(() -> text(wallet.getView(), R.id.lblDiamondBalance).equals("180"));
        assertEquals("100", text(wallet.getView(), R.id.lblMinimumLimit));
        assertEquals("180", loginPrefs().getString(Constants.SHARED_BALANCE, ""));
    }
}
