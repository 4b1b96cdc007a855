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

import com.alvodor.couponglobal.model.CatData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists categories. Tapping one opens OfferListActivity with its CatData and the type "category".
 */
public class NewCaategoryAdapter extends RecyclerView.Adapter<NewCaategoryAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    Typeface custom_font,custom_font2;
    DisplayImageOptions defaultOptions;
    public class ViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        public TextView title,offer,cashback;
		public ImageView icon;

		public ViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.catName);
			offer = (TextView) v.findViewById(R.id.offerCount);
            cashback = (TextView) v.findViewById(R.id.cashbackText);
			icon = (ImageView) v.findViewById(R.id.catImage);
			v.setOnClickListener(this);
		}

		// Handles the row being being clicked
		@Override
		public void onClick(View view) {
			// The position as currently laid out selects the tapped category from catList.
			int position = getLayoutPosition(); // gets item position
			CatData dataPass = catList.get(position);
            Intent i = new Intent(context, OfferListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("rowData", dataPass);
            // "category" marks that "rowData" holds a CatData. The popular store adapter sends
            // "popular" with a PopularStoreData.
            bundle.putString("type","category");
            i.putExtras(bundle);
            context.startActivity(i);
		}
	}
    public boolean isOdd(int position) {
        boolean isodd = false;

        switch (position) {
            case 0:
                isodd = true;

                break;
            }

        return isodd;
    }
	// Provide a suitable constructor (depends on the kind of dataset)
	public NewCaategoryAdapter(List<CatData> objects, Context context) {
		catList = objects;
		this.context = context;
		custom_font = Typeface.createFromAsset(context.getAssets(),
				"fonts/MuseoSans-300.otf");	
        custom_font2 = Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-500.otf");
        // resetViewBeforeLoading(true) clears a recycled view's old image before the load starts.
        // The popular store adapter keeps it instead. The blank image covers loading, failure and
        // empty URIs, and the fade lasts 500 ms.
        defaultOptions =   new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.blank_shop9_image)
                .showImageOnFail(R.drawable.blank_shop9_image)
                .showImageOnLoading(R.drawable.blank_shop9_image)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
	}

	// Create new views (invoked by the layout manager)
	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R
                .layout.new_cat_recycler_listitem,
                parent, false);
        // set the view's size, margins, paddings and layout parameters


		ViewHolder vh = new ViewHolder(v);
        return vh;
    }

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
        
		CatData cat = catList.get(position);
		String rs = context.getString(R.string.rs);
		holder.title.setText(cat.getCategoryName());
        // "fixed" shows the currency string before the amount. Other types append "%", e.g. "15"
        // becomes "Cashback upto 15%".
        if(cat.getCatCashbackType().equals("fixed")){
            holder.cashback.setText("Cashback upto "+rs+cat.getCatCashback());
        }else{
            holder.cashback.setText("Cashback upto "+cat.getCatCashback()+"%");
        }
        holder.offer.setText(cat.getOffersCount());
        holder.title.setTypeface(MyApplication.headingFont());
        holder.cashback.setTypeface(MyApplication.headingFont());
        // The offer count uses the 300 font loaded in the constructor, while title and cashback
        // use the heading font.
        holder.offer.setTypeface(custom_font);
        // Skips reloading when this recycled view already requested the same category image URL.
        if(holder.icon.getTag() == null || !holder.icon.getTag().equals(cat.getCatImage())){
            ImageLoader.getInstance().displayImage(cat.getCatImage(),holder.icon,defaultOptions );
            holder.icon.setTag(cat.getCatImage());
        }

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// The count must match catList, since binding and clicks index it directly.
		return catList.size();
	}
    private ArrayList<String> mDataset;
    private List<CatData> catList;
    private Context context;
}
