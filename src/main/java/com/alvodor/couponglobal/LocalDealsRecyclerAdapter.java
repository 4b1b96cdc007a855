package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodor.couponglobal.model.LocalDealsData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of Tab4Recycler's nearby deals, drawn like LocDealsArrayAdapter's (deals_listitem). A null
 * element is the loading row shown while the next page is requested (footer_view). A click on a
 * deal opens its page in SlideWebActivity.
 */
public class LocalDealsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 0;
    private static final int VIEW_ITEM = 1;

    private List<LocalDealsData> dealsList;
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
        if (!(viewHolder instanceof DealViewHolder)) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            return;
        }
        DealViewHolder holder = (DealViewHolder) viewHolder;
        LocalDealsData deal = dealsList.get(position);

        if (holder.icon.getTag() == null || !holder.icon.getTag().equals(deal.getDealImage())) {
            ImageLoader.getInstance().displayImage(deal.getDealImage(), holder.icon);
            holder.icon.setTag(deal.getDealImage());
        }
        String rs = activity.getString(R.string.rs);
        holder.title.setText(deal.getOfferTitle());
        if (deal.getKmTitle() == null || deal.getKmTitle().isEmpty() || deal.getKmTitle().equals("null"))
            holder.kmTitle.setText("Distance not available");
        else
            holder.kmTitle.setText(deal.getKmTitle() + " KM");
        holder.distance.setText(deal.getDistanceTitle());
        holder.timeLeft.setText(deal.getTimeLeftTitle() + " Days");
        holder.discount.setText(deal.getDiscountTitle() + "%");
        holder.price.setText(deal.getOriginalPriceTitle().replace("Rs.", rs));
        holder.newPrice.setText(deal.getPriceTitle().replace("Rs.", rs));
    }

    @Override
    public int getItemCount() {
        return dealsList.size();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, price, newPrice, distance, discount, kmTitle, timeLeft, timeLeftP, discountP;
        ImageView icon;

        public DealViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.offerTitle);
            distance = (TextView) v.findViewById(R.id.distanceTitle);
            discount = (TextView) v.findViewById(R.id.discountTitle);
            price = (TextView) v.findViewById(R.id.originalPriceTitle);
            newPrice = (TextView) v.findViewById(R.id.priceTitle);
            timeLeft = (TextView) v.findViewById(R.id.timeLeftTitle);
            discountP = (TextView) v.findViewById(R.id.discountText);
            timeLeftP = (TextView) v.findViewById(R.id.timeLeftText);
            kmTitle = (TextView) v.findViewById(R.id.kmtitle);
            icon = (ImageView) v.findViewById(R.id.dealImage);
            title.setTypeface(MyApplication.headingLight());
            distance.setTypeface(MyApplication.headingLight());
            discount.setTypeface(MyApplication.headingRegularFont());
            price.setTypeface(MyApplication.headingRegularFont());
            newPrice.setTypeface(MyApplication.headingRegularFont());
            timeLeft.setTypeface(MyApplication.headingRegularFont());
            discountP.setTypeface(MyApplication.headingRegularFont());
            timeLeftP.setTypeface(MyApplication.headingRegularFont());
            kmTitle.setTypeface(MyApplication.headingRegularFont());
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || dealsList.get(position) == null) {
                return;
            }
            LocalDealsData deal = dealsList.get(position);
            if (isOnline()) {
                Intent i = new Intent(activity, SlideWebActivity.class);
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
