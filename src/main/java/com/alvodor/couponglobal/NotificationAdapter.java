/*
 * Binds a list of NotifcationData to notify_listitem rows. onCreateViewHolder inflates a row, and
 * its ViewHolder finds and styles the three text views once; onBindViewHolder then only copies the
 * item at the given position into them. The list is kept by reference, so getItemCount follows its
 * current size.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvodor.couponglobal.model.NotifcationData;

import java.util.List;

/**
 * Rows of NotificationViewActivity's list: each notification's title, message and date.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<NotifcationData> notifyList;
    private Activity activity;

    public NotificationAdapter(List<NotifcationData> objects, Activity activity) {
        this.notifyList = objects;
        this.activity = activity;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_listitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, so this get stays in range
        // while the list is unchanged.
        NotifcationData nData = notifyList.get(position);
        holder.title.setText(nData.getNotify_title());
        holder.msg.setText(nData.getNotify_msg());
        holder.date.setText(nData.getNotify_date());
    }

    @Override
    public int getItemCount() {
        return notifyList.size();
    }

    /**
     * Typefaces are set when the holder is created, so a recycled row keeps them and binding only
     * has to change the text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, msg, date;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.notifyTitle);
            msg = (TextView) v.findViewById(R.id.notifyMsg);
            date = (TextView) v.findViewById(R.id.notifyDate);
            title.setTypeface(MyApplication.boldFont());
            msg.setTypeface(MyApplication.regularFont());
            date.setTypeface(MyApplication.regularFont());
        }
    }
}
