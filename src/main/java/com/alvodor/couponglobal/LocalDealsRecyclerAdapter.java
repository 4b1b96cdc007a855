/*
 * Holds the given list itself, not a copy, so changes the caller makes to it appear here once the
 * adapter is notified. getItemViewType picks a holder by whether the element is null.
 * onCreateViewHolder inflates the matching layout. onBindViewHolder either spins the progress bar
 * or passes the deal to LocDealsArrayAdapter.bind.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvodor.couponglobal.model.LocalDealsData;

import java.util.List;

/**
 * Rows of Tab4Recycler's nearby deals, drawn by LocDealsArrayAdapter's holderFor and bind
 * (deals_listitem). A null element is the loading row shown while the next page is requested
 * (footer_view). A click on a deal opens its page in SlideWebActivity.
 */
public class LocalDealsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null element maps to VIEW_PROG and any other element to VIEW_ITEM.
     */
    private static final int VIEW_PROG = 0;
    private static final int VIEW_ITEM = 1;

    private List<LocalDealsData> dealsList;
    /**
     * The activity supplies the connectivity service, is passed to bind, and starts
     * SlideWebActivity.
     */
    private FragmentActivity activity;

    public LocalDealsRecyclerAdapter(List<LocalDealsData> objects, FragmentActivity activity) {
        this.dealsList = objects;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return dealsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM) {
            return new DealViewHolder(inflater.inflate(R.layout.deals_listitem, parent, false));
        }
        return new ProgressViewHolder(inflater.inflate(R.layout.footer_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any holder that is not a DealViewHolder is taken to be the loading row.
        if (!(viewHolder instanceof DealViewHolder)) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            return;
        }
        LocDealsArrayAdapter.bind(((DealViewHolder) viewHolder).row, dealsList.get(position), activity);
    }

    @Override
    public int getItemCount() {
        return dealsList.size();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is still connecting
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final LocDealsArrayAdapter.ViewHolder row;

        public DealViewHolder(View v) {
            super(v);
            // The row's views are resolved once per holder and reused at every later bind.
            row = LocDealsArrayAdapter.holderFor(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the holder is being removed or before a layout has
            // caught up with a data change. A null element is the loading row, so the tap is
            // ignored in both cases.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || dealsList.get(position) == null) {
                return;
            }
            LocalDealsData deal = dealsList.get(position);
            if (isOnline()) {
                Intent i = new Intent(activity, SlideWebActivity.class);
                // The deal URL, title and the tag "localDeals" are sent under the keys "link",
                // "heading" and "fromView".
                i.putExtra("link", deal.getDealURL());
                i.putExtra("heading", deal.getOfferTitle());
                i.putExtra("fromView", "localDeals");
                activity.startActivity(i);
            } else {
                Toast.makeText(activity, "You are not connected to Internet. Check your Network Settings!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
