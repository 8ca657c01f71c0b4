/*
 * Lists tasks with their amount and collected flag, and runs at most one countdown per adapter.
 * Tapping "GET DIAMONDS" on an uncollected row starts a CountDownTimer for that task's interval,
 * which writes the remaining time into that row's button each second. When it finishes, the button
 * becomes "COLLECT" and the CollectAction callback runs. timer, timerPosition and timerHolder are
 * shared by all rows. onBindViewHolder keeps timerHolder pointing at the holder that currently
 * shows timerPosition, so a recycled row does not show another task's countdown.
 */
package com.talretix.diamonds.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talretix.diamonds.R;
import com.talretix.diamonds.models.TaskListInfo;
import com.talretix.diamonds.utils.FireDiamondsApplication;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {

    /**
     * Resources come from the application context. The constructor's context argument is not
     * stored.
     */
    Context context = FireDiamondsApplication.getAppContext();
    int res;
    List<TaskListInfo> myTaskList;
    CollectAction paCollectAction ;

    /**
     * -1 means no countdown is running. onFinish resets it.
     */
    int timerPosition = -1;
    /**
     * Non-null exactly while a countdown runs, and it blocks starting a second one.
     */
    CountDownTimer timer;
    /** The row that shows the running countdown: the one bound to timerPosition now. */
    ViewHolder timerHolder;

    public TaskListAdapter(Context context, List<TaskListInfo> listdata, int res, CollectAction paCollectAction){
        this.res = res;
        if (listdata != null) {
            myTaskList=listdata;

        }
        this.paCollectAction = paCollectAction;
    }

    @Override
    public TaskListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task,parent,false);
        return new TaskListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskListAdapter.ViewHolder holder, final int position) {

        final TaskListInfo myTask = myTaskList.get(position);

        holder.lblAmount.setText(""+myTask.getAmount());
        holder.lblisCollected.setText(""+myTask.getIsCollected());

        // Only 1 counts as collected. Any other value leaves the button active. Each bind resets
        // the label, and on the countdown row the next tick writes the time back within a second.
        if(myTask.getIsCollected() == 1){
            holder.btnCollectStatus.setText("COLLECTED");
            holder.btnCollectStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_dark_green));
            holder.btnCollectStatus.setEnabled(false);
        } else {
            holder.btnCollectStatus.setText("GET DIAMONDS");
            holder.btnCollectStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_dark_yellow));
            holder.btnCollectStatus.setEnabled(true);
        }
        // A recycled row stops showing the countdown; the row bound to its task takes it over.
        if (position == timerPosition) {
            timerHolder = holder;
        } else if (timerHolder == holder) {
            timerHolder = null;
        }

        holder.btnCollectStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicked", "Button Clicked");
                // Only the "GET DIAMONDS" label starts a countdown. Rows showing a time or
                // "COLLECT" do nothing here.
                if (holder.btnCollectStatus.getText().equals("GET DIAMONDS")) {
                    // interval is given in minutes
                    int millis = (int) (Double.parseDouble(myTask.getInterval()) * 60 * 1000);
                    if (timer != null) {
                        Toasty.error(context, "Timer is running, don't try to get another diamonds before completion of running timer.").show();
                    } else {
                        // position is the value captured when this row was bound.
                        timerPosition = position;
                        timerHolder = holder;
                        // Ticks every 1000 ms until millis runs out.
                        timer = new CountDownTimer(millis, 1000) {
                            public void onTick(long millisUntilFinished) {
                                NumberFormat formatter = new DecimalFormat("00");
                                // For 90000 ms left: hour 0, minute 1, second 30, shown as
                                // "00:01:30". Hours wrap at 24, so 25 hours shows as "01".
                                long hour = (millisUntilFinished / 3600000) % 24;
                                long min = (millisUntilFinished / 60000) % 60;
                                long sec = ((millisUntilFinished / 1000) % 60);
                                String finalHour = formatter.format(hour);
                                String finalMinute = formatter.format(min);
                                String finalSecond = formatter.format(sec);
                                String finalTime = finalHour + ":"
                                        + finalMinute + ":"
                                        + finalSecond;
                                if (timerHolder != null) {
                                    timerHolder.btnCollectStatus.setText("" + finalTime);
                                    timerHolder.btnCollectStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_white));
                                    timerHolder.btnCollectStatus.setEnabled(false);
                                }

                            }

                            public void onFinish() {
                                if (timerHolder != null) {
                                    timerHolder.btnCollectStatus.setText("COLLECT");
                                    timerHolder.btnCollectStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_dark_yellow));
                                    timerHolder.btnCollectStatus.setEnabled(true);
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // The next task may start its countdown now.
                                timer = null;
                                timerPosition = -1;
                                paCollectAction.onClick();
                            }
                        };
                        timer.start();
                    }

                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return myTaskList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblAmount,lblisCollected,btnCollectStatus;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblisCollected = itemView.findViewById(R.id.lblisCollected);
            btnCollectStatus = itemView.findViewById(R.id.btnCollectStatus);

        }
    }

    /**
     * Turns seconds into a zero-padded h:m:s string. For example, 3725 gives 1 hour, 125 left, 2
     * minutes and 5 seconds, so "01:02:05". Unlike onTick, hours do not wrap at 24.
     */
    public String formatSeconds(int timeInSeconds)
    {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        if (hours < 10)
            formattedTime += "0";
        formattedTime += hours + ":";

        if (minutes < 10)
            formattedTime += "0";
        formattedTime += minutes + ":";

        if (seconds < 10)
            formattedTime += "0";
        formattedTime += seconds ;

        return formattedTime;
    }

    /**
     * Called once each time a countdown finishes.
     */
    public interface CollectAction {
        public void onClick();
    }

}
