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

import com.alvodor.couponglobal.model.PopularStoreData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists popular stores. Tapping a row opens OfferListActivity with that store as "rowData" and the
 * type "popular".
 */
public class MyPopularStoreAdapter extends RecyclerView.Adapter<MyPopularStoreAdapter.ViewHolder> {
    Typeface custom_font,custom_font2;
    DisplayImageOptions defaultOptions;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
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
			// getLayoutPosition gives the row's position as currently laid out, so the click maps
			// to the row the user sees in storeList.
			int position = getLayoutPosition(); // gets item position
			PopularStoreData dataPass = storeList.get(position);
		    Intent i = new Intent(context, OfferListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("rowData", dataPass);
            // The "type" extra sets this launch apart from the category adapter's, which sends
            // "category" with a CatData as "rowData".
            bundle.putString("type","popular");
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyPopularStoreAdapter(List<PopularStoreData> objects, Context context) {
        storeList = objects;
        this.context = context;
        custom_font = Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-300.otf");
        custom_font2 = Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-500.otf");
        // Images are cached in memory and on disk. The blank shop image shows while loading, on
        // failure and for an empty URI. The new image fades in over 1000 ms, and the old one is
        // kept until then.
        defaultOptions =   new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.blank_shop9_image)
                .showImageOnFail(R.drawable.blank_shop9_image)
                .showImageOnLoading(R.drawable.blank_shop9_image)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();}

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.popular_store_recycler_listitem,
                parent, false);
        // set the view's size, margins, paddings and layout parameters

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		PopularStoreData store = storeList.get(position);
		String rs = context.getString(R.string.rs);
		holder.title.setText(store.getStoreName());
		// A cashback value containing "%" is shown as it is. Any other value is taken as an amount
		// and gets the currency string R.string.rs in front, e.g. "50" becomes "Cashback upto " +
		// rs + "50".
		if(store.getStoreCashback().contains("%")){
            holder.cashback.setText("Cashback upto "+store.getStoreCashback());
        }else{
            holder.cashback.setText("Cashback upto "+rs+store.getStoreCashback());
        }
        holder.title.setTypeface(custom_font2);
        holder.cashback.setTypeface(custom_font2);
        // The tag holds the URL last requested for this recycled view. Rebinding the same store
        // therefore does not restart the load and its fade-in.
        if(holder.icon.getTag() == null || !holder.icon.getTag().equals(store.getStoreImage())){
            ImageLoader.getInstance().displayImage(store.getStoreImage(),holder.icon,defaultOptions );
            holder.icon.setTag(store.getStoreImage());
        }

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// The count must match storeList, since onBindViewHolder and onClick index it directly.
		return storeList.size();
	}
    private ArrayList<String> mDataset;
    private List<PopularStoreData> storeList;
    private Context context;
}
