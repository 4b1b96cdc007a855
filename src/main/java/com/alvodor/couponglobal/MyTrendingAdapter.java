package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvodor.couponglobal.model.Flower;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists trending offers with the offer title, its store name and its cashback. Tapping a row opens
 * OfferDetailActivity with that Flower.
 */
public class MyTrendingAdapter extends RecyclerView.Adapter<MyTrendingAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener  {
        public TextView trendingTitle,title,offer,cashback;
		public CircleImageView icon;
        LinearLayout llayout;

		public ViewHolder(View v) {
			super(v);
			trendingTitle = (TextView) v.findViewById(R.id.title);
			title = (TextView) v.findViewById(R.id.catName);
			offer = (TextView) v.findViewById(R.id.offerCount);
            cashback = (TextView) v.findViewById(R.id.cashbackText);
			icon = (CircleImageView) v.findViewById(R.id.catImage);
            llayout = (LinearLayout) v.findViewById(R.id.llayout);
			v.setOnClickListener(this);
		}

		// Handles the row being being clicked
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
    public MyTrendingAdapter(List<Flower> objects, Context context) {
        flowerList = objects;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.trending_recycler_listitem_new,
                parent, false);
        // set the view's size, margins, paddings and layout parameters
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element

		Flower flower = flowerList.get(position);
		String rs = context.getString(R.string.rs);
        holder.trendingTitle.setText(flower.getTitle());
		// trendingTitle shows the offer title, while title shows the store the offer belongs to.
		holder.title.setText(flower.getCampaign_store());
        // "fixed" puts the currency string before the amount. Any other type puts "%" after it,
        // e.g. "10" becomes "Cashback upto 10%".
        if(flower.getCashback_type_store().equals("fixed")){
            holder.cashback.setText("Cashback upto "+rs+flower.getCampaign_cashback());
        }else{
            holder.cashback.setText("Cashback upto "+flower.getCampaign_cashback()+"%");
        }
        // Fonts come from MyApplication, so this adapter loads no Typeface from assets itself.
        holder.cashback.setTypeface(MyApplication.headingFont());
        holder.trendingTitle.setTypeface(MyApplication.regularFont());
        // The tag keeps the last requested URL, so a recycled row showing the same photo is not
        // reloaded.
        if(holder.icon.getTag() == null || !holder.icon.getTag().equals(flower.getPhoto())){
            ImageLoader.getInstance().displayImage(flower.getPhoto(),holder.icon );
            holder.icon.setTag(flower.getPhoto());
        }

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return flowerList.size();
	}
    private ArrayList<String> mDataset;
    private List<Flower> flowerList;
    private Context context;
}
