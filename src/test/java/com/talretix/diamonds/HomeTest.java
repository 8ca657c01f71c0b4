/*
 * Tests the Home tab of Activity_Tasks: the account header, the task list with its countdown
 * buttons, pull-to-refresh, and behaviour on HTTP errors or with no network. Each test sets the
 * tasks the backend returns, logs a new account in with openTasks and drives the main looper. A
 * click starts a countdown on a row's button, looper time runs it down, and its end leads to a
 * collect call whose toast and header figures are then checked. Rows are found by position in the
 * RecyclerView, so the helpers first wait for the expected row count.
 */
package com.talretix.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talretix.diamonds.adapters.TaskListAdapter;
import com.talretix.diamonds.utils.Constants;
import com.talretix.diamonds.webservice.AppApi;

import backend.BackendStandIn.Task;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestSupport {

    /**
     * Reads a header label; the Home fragment's views sit in the activity's window.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The collect button of a task row, once the list shows that many rows. */
    private static TextView button(Activity activity, int row, int rows) {
        RecyclerView list = activity.findViewById(R.id.rl_tasks);
        // The children are only the rows already laid out, so waiting on the count also waits for
        // the list reply to be bound.
        await(() -> list.getChildCount() == rows);
        return list.getChildAt(row).findViewById(R.id.btnCollectStatus);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity_Home home(Activity_Tasks tasks) {
        // The Home fragment is whatever flContainer holds; the cast fails if another tab is
        // showing.
        return (Activity_Home) tasks.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Starts a refresh as a pull does, and returns the indicator. */
    private static SwipeRefreshLayout pull(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // This shows the indicator but, unlike a real pull, does not call the listener.
        swipe.setRefreshing(true);
        // The listener field is private, so reflection reaches it; the helper depends on that
        // field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void homeShowsAccountAndOneRowPerTask() throws Exception {
        Activity_Tasks tasks = openTasks();
        // The default backend has three tasks, and a new account starts with a zero balance and
        // zero tasks done.
        TextView first = button(tasks, 0, 3);
        assertEquals(loginPrefs().getString(Constants.SHARED_UID, ""), text(tasks, R.id.lblUID));
        assertEquals("0", text(tasks, R.id.lblDiamondBalance));
        assertEquals("0", text(tasks, R.id.lblTaskDone));
        assertEquals("3", text(tasks, R.id.lblTotalTask));
        RecyclerView list = tasks.findViewById(R.id.rl_tasks);
        // The second row shows its task's amount, 20.
        assertEquals("20", ((TextView) list.getChildAt(1).findViewById(R.id.lblAmount)).getText().toString());
        assertEquals("GET DIAMONDS", first.getText().toString());
        assertTrue(first.isEnabled());
    }

    @Test
    public void countdownThenAdThenCollectThroughBothAdBranches() throws Exception {
        // Two tasks: by the labels and toasts below, 10 diamonds with a one-minute countdown and
        // 20 diamonds with a two-minute one.
        backend.tasks = List.of(new Task(10, 1), new Task(20, 2));
        Activity_Tasks tasks = openTasks();
        home(tasks).failedToReceiveAd(204); // a failed ad preload collects nothing
        TextView first = button(tasks, 0, 2);
        assertTrue(first.performClick());
        // Idling runs the first tick, which writes the remaining time onto the button and disables
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01:00", first.getText().toString());
        assertFalse(first.isEnabled());

        // A second countdown while one runs is refused.
        assertTrue(button(tasks, 1, 2).performClick());
        assertEquals("Timer is running, don't try to get another diamonds before completion of running timer.",
                ShadowToast.getTextOfLatestToast());
        // The refused row keeps its label, so no second timer started.
        assertEquals("GET DIAMONDS", button(tasks, 1, 2).getText().toString());

        // First collect: an odd count, through the Facebook interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("COLLECT", first.getText().toString());
        awaitToast("Collected 10 diamonds");
        // The header is reloaded from the server: one task done and a balance of 10.
        await(() -> text(tasks, R.id.lblTaskDone).equals("1") && text(tasks, R.id.lblDiamondBalance).equals("10"));

        // Second collect: an even count, through the AppLovin interstitial.
        await(() -> button(tasks, 0, 2).getText().toString().equals("COLLECTED"));
        // With the first task collected, the second row can now start its own countdown.
        assertTrue(button(tasks, 1, 2).performClick());
        // Two minutes of looper time let the longer countdown end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        awaitToast("Collected 20 diamonds");
        // The balance is 10 + 20 = 30 after both collects.
        await(() -> text(tasks, R.id.lblTaskDone).equals("2") && text(tasks, R.id.lblDiamondBalance).equals("30"));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        Activity_Tasks tasks = openTasks();
        button(tasks, 0, 3);
        // Collects the first task directly through the API, so only a refresh can show it as
        // collected.
        assertEquals(1, AppApi.initialize().collectAmount(session()).execute().body().getStatus());
        SwipeRefreshLayout swipe = pull(tasks);
        // The indicator stops and the done count reaches 1 once the reload lands.
        await(() -> !swipe.isRefreshing() && text(tasks, R.id.lblTaskDone).equals("1"));
        TextView first = button(tasks, 0, 3);
        assertEquals("COLLECTED", first.getText().toString());
        assertFalse(first.isEnabled());

        // With the server gone, the indicator stops too.
        backend.stop();
        pull(tasks);
        // The failure path must also clear the indicator, or the spinner would keep running.
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void httpErrorsShowAToastAndEmptyTheList() throws Exception {
        Activity_Tasks tasks = openTasks();
        // The countdown starts before the errors begin, so its end meets the 404 path.
        assertTrue(button(tasks, 0, 3).performClick());
        serverAnswersErrors();
        // The fragment's client was built with the working URL; replacing it sends the next calls
        // to the 404 path.
        home(tasks).apiInterface = AppApi.initialize();
        home(tasks).getAccountInfo();
        assertEquals(SERVER_ERROR, latestToast());

        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends: collect
        assertEquals(SERVER_ERROR, latestToast());
        RecyclerView list = tasks.findViewById(R.id.rl_tasks);
        // After the failed collect the list ends with no rows.
        await(() -> list.getChildCount() == 0);

        ShadowToast.reset();
        SwipeRefreshLayout swipe = pull(tasks);
        assertEquals(SERVER_ERROR, latestToast());
        // The indicator is already off by the time the toast is seen.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aCountdownThatEndsOfflineLeavesTheOtherTasksFree() throws Exception {
        backend.tasks = List.of(new Task(10, 1), new Task(20, 2));
        Activity_Tasks tasks = openTasks();
        assertTrue(button(tasks, 0, 2).performClick());
        ConnectivityManager cm = (ConnectivityManager) tasks.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Going offline before the countdown ends sends its end to the no-connection dialog
        // instead of a collect.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog offline = awaitDialog(R.id.tryagain);
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, try again dismisses the dialog.
        assertTrue(offline.findViewById(R.id.tryagain).performClick());

        TextView second = button(tasks, 1, 2);
        assertTrue(second.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern accepts 00:02:00 or 00:01:xx because the two-minute task has just started;
        // if the abandoned countdown still counted as running, the button would keep GET DIAMONDS.
        assertTrue(second.getText().toString().matches("00:0[12]:\\d\\d")); // its countdown runs
    }

    @Test
    public void theCountdownStaysWithItsTaskWhenRowsAreReused() throws Exception {
        List<Task> many = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Thirty one-diamond, one-minute tasks give far more rows than fit on screen, so
            // scrolling recycles row views.
            many.add(new Task(1, 1));
        }
        backend.tasks = many;
        Activity_Tasks tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.rl_tasks);
        await(() -> list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.btnCollectStatus).performClick());
        // Scrolling by one row height moves one row off the top on each step.
        int row = list.getChildAt(0).getHeight();
        for (int step = 0; step < 20; step++) { // down a row at a time: the rows that scroll off are reused below
            list.scrollBy(0, row);
            // Twenty one-second steps keep the one-minute countdown in its last minute, from
            // 00:00:59 down to about 00:00:40, so it matches the pattern.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView button = child.findViewById(R.id.btnCollectStatus);
                // Only the view bound to position 0 may show a countdown; a recycled view that
                // kept the timer at another position fails here.
                assertEquals(list.getChildAdapterPosition(child) == 0, button.getText().toString().matches("00:00:\\d\\d"));
            }
        }
        // A large negative scroll returns to the top, where the first row must still be counting
        // down.
        list.scrollBy(0, -100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.btnCollectStatus)).getText().toString().matches("00:00:\\d\\d"));
    }

    @Test
    public void formatSecondsPadsHoursMinutesAndSeconds() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds (3600 + 120 + 5), each padded to two
        // digits; the adapter is built with null arguments and an empty list.
        assertEquals("01:02:05", new TaskListAdapter(null, new ArrayList<>(), R.layout.item_task, null).formatSeconds(3725));
    }
}
