package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.CatData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Category tiles for the home tab's grid (used by Tab1Home.updateDisplay). Tapping a tile opens
 * OfferListActivity with its CatData as "rowData" and the type "category".
 */
public class MyCaategoryAdapter extends RecyclerView.Adapter<MyCaategoryAdapter.ViewHolder> {
    private List<CatData> catList;
    private Activity context;
    DisplayImageOptions defaultOptions;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, offer, cashback;
        public ImageView icon;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.catName);
            offer = (TextView) v.findViewById(R.id.offerCount);
            cashback = (TextView) v.findViewById(R.id.cashbackText);
            icon = (ImageView) v.findViewById(R.id.catImage);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CatData dataPass = catList.get(getLayoutPosition());
            Intent i = new Intent(context, OfferListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("rowData", dataPass);
            bundle.putString("type", "category");
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    public MyCaategoryAdapter(List<CatData> objects, Activity context) {
        catList = objects;
        this.context = context;
        defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.blank_shop9_image)
                .showImageOnFail(R.drawable.blank_shop9_image)
                .showImageOnLoading(R.drawable.blank_shop9_image)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_cat_recycler_listitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CatData cat = catList.get(position);
        String rs = context.getString(R.string.rs);
        holder.title.setText(cat.getCategoryName());
        if (cat.getCarCashbackType().equals("fixed")) {
            holder.cashback.setText("Cashback upto " + rs + cat.getCatCashback());
        } else {
            holder.cashback.setText("Cashback upto " + cat.getCatCashback() + "%");
        }
        holder.offer.setText(cat.getOffersCount());
        holder.title.setTypeface(MyApplication.headingFont());
        holder.cashback.setTypeface(MyApplication.headingFont());
        holder.offer.setTypeface(MyApplication.lightFont());
        ImageLoader.getInstance().displayImage(cat.getCatImage(), holder.icon, defaultOptions);
    }

    @Override
    public int getItemCount() {
        return catList.size();
    }
}
