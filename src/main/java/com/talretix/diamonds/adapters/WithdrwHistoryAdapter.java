/*
 * Fills withdrawal history rows with the amount, the UID with a label, the date reformatted from a
 * timestamp, and a status chip coloured for three known status values. Each row is bound
 * independently. Only a date parse failure is caught.
 */
package com.talretix.diamonds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talretix.diamonds.R;
import com.talretix.diamonds.models.WithdrawalInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WithdrwHistoryAdapter extends RecyclerView.Adapter<WithdrwHistoryAdapter.ViewHolder> {

    Context context;
    int res;
    List<WithdrawalInfo> myWithdrawHistoryList;

    public WithdrwHistoryAdapter(Context context, List<WithdrawalInfo> listdata, int res){
        this.context = context;
        this.res = res;
        if (listdata != null) {
            myWithdrawHistoryList=listdata;
        }
    }

    @Override
    public WithdrwHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer,parent,false);
        return new WithdrwHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final WithdrwHistoryAdapter.ViewHolder holder, final int position) {

        try {

            WithdrawalInfo myWithdrawal = myWithdrawHistoryList.get(position);

            holder.lblAmount.setText("" + myWithdrawal.getAmount());
            holder.lblUID.setText("UID : " + myWithdrawal.getUID());

            String time = myWithdrawal.getDate();
            // Expects year-month-day hour:minute:second. A value in any other shape throws
            // ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);

            // MMM gives the abbreviated month name in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            holder.lblDate.setText("" + dateFormat.format(date));
            String status = myWithdrawal.getStatus();

            // Matching is exact and case-sensitive. Any other status leaves lblStatus as it was,
            // so a recycled row keeps the previous row's chip.
            if (status.equals("Pending")) {
                holder.lblStatus.setText("Pending");
                holder.lblStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_yellow));

            } else if (status.equals("Cancelled")) {
                holder.lblStatus.setText("Cancelled");
                holder.lblStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_red));

            } else if (status.equals("Transferred")) {
                holder.lblStatus.setText("Transferred");
                holder.lblStatus.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_green));

            }
        }catch (ParseException e){
            // Amount and UID are already set by this point, but the date and status keep whatever
            // the recycled view held.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return myWithdrawHistoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblAmount,lblUID,lblDate,lblStatus;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblUID = itemView.findViewById(R.id.lblUID);
            lblDate = itemView.findViewById(R.id.lblDate);
            lblStatus = itemView.findViewById(R.id.lblStatus);

        }
    }

}
