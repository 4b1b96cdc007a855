package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.Flower;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recommended offers as Flower items. Tapping a row opens OfferDetailActivity with that item
 * as "rowData".
 */
public class MyRecommendAdapter extends RecyclerView.Adapter<MyRecommendAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    Typeface custom_font;
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtName,txtCashback,txtExpiring;
        public ImageView icon;

        public ViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.tvFlowerName);
            txtCashback = (TextView) v.findViewById(R.id.CashbackText);
            txtExpiring = (TextView) v.findViewById(R.id.ExpiringText);
            icon = (ImageView) v.findViewById(R.id.storeImage);
            v.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The position as currently laid out selects the tapped item from flowerList.
            int position = getLayoutPosition(); // gets item position
            Flower dataPass = flowerList.get(position);
            Intent i = new Intent(context, OfferDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("rowData", dataPass);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyRecommendAdapter(List<Flower> objects, Context context) {
        flowerList = objects;
        this.context = context;
        custom_font = Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-300.otf");
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.flower_listitem,
                parent, false);
        // set the view's size, margins, paddings and layout parameters
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Flower flower = flowerList.get(position);
        String rs = context.getString(R.string.rs);
        holder.txtName.setText(flower.getTitle());
        // An expiry date of "na" means no fixed end date and is shown as "Limited Time". equals is
        // called on the getter's result, so the date must not be null.
        if(flower.getCampaign_expdate().equals("na")){
            holder.txtExpiring.setText("Limited Time");
        }else {
            holder.txtExpiring.setText(flower.getCampaign_expdate());
        }
        // A store cashback type of "fixed" shows an amount with the currency prefix. Any other
        // type shows a percentage, e.g. cashback "10" becomes "10%". The type must not be null.
        if(flower.getCashback_type_store().equals("fixed")){
            holder.txtCashback.setText(rs+flower.getCampaign_cashback());
        }else{
            holder.txtCashback.setText(flower.getCampaign_cashback() + "%");
        }
        // All three texts use the single font loaded from assets in the constructor.
        holder.txtName.setTypeface(custom_font);
        holder.txtCashback.setTypeface(custom_font);
        holder.txtExpiring.setTypeface(custom_font);
        if(holder.icon.getTag() == null || !holder.icon.getTag().equals(flower.getPhoto())){
            ImageLoader.getInstance().displayImage(flower.getPhoto(),holder.icon );
            holder.icon.setTag(flower.getPhoto());
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count must match flowerList, since binding and clicks index it directly.
        return flowerList.size();
    }
    private ArrayList<String> mDataset;
    private List<Flower> flowerList;
    private Context context;
}
