/*
 * Binds a list of stores to a RecyclerView in which a null entry stands for a loading footer.
 * getItemViewType maps non-null entries to a store card and null ones to a progress row, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder dispatches on the holder's
 * class. A store card shows only the store image, loaded through the shared ImageLoader with
 * placeholder options built once in the constructor. Tapping a card opens the offer list for that
 * store.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.StoreData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class StoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	private List<StoreData> storeList;
	private Context context;
	/**
	 * Typefaces loaded once from assets in the constructor rather than on each bind.
	 */
	Typeface custom_font,custom_font2;
	DisplayImageOptions defaultOptions;
	/**
	 * View type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
	 * only need to differ.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
	
	public StoreRecyclerAdapter(List<StoreData> storeList,Context context) {
		this.storeList = storeList;
		this.context = context;
		
		custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans-300.otf");
		custom_font2 = Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans-500.otf");
		// A placeholder appears while loading, on failure or for an empty URI; images are cached
		// in memory and on disk and fade in over 500 ms. resetViewBeforeLoading clears a recycled
		// view before its new image arrives.
		defaultOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.cacheInMemory(true).showImageForEmptyUri(R.drawable.blank_shop9_image)
		.showImageOnFail(R.drawable.blank_shop9_image)
		.showImageOnLoading(R.drawable.blank_shop9_image)
		.displayer(new FadeInBitmapDisplayer(500)).build();
	}
	
	/**
	 * Holder for a store card. Only the icon is looked up, so the other view fields stay null. As
	 * an inner class, its click handler can read the adapter's storeList and context.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
	
			public TextView title;
			public TextView offer;
			public ImageView icon;
			public ImageView cat_icon;
			public ImageView cashback_icon;
			public TextView categoryText;
			public TextView cashbackText;
			public Bitmap b;
			
			public ViewHolder(View v) {
				super(v);
				icon = (ImageView) v.findViewById(R.id.storeImage);
				
				// The whole card is clickable, and the holder itself handles the click.
				v.setOnClickListener(this);
				
			}
		
			@Override
			public void onClick(View view) {
			      // getLayoutPosition gives the position from the latest layout pass, so the store
			      // read from storeList is the one drawn under the tap.
			      int position =  getLayoutPosition(); // gets item position
			      StoreData store = storeList.get(position);
			      Intent i = new Intent(context, OfferListActivity.class);
					
					Bundle bundle = new Bundle();
					// The store travels as a Serializable extra under "rowData", alongside a
					// "type" extra set to "store".
					bundle.putSerializable("rowData",store);
					bundle.putString("type","store");
					i.putExtras(bundle);
					context.startActivity(i);
			    }
	}
	public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
	

	@Override
	public int getItemCount() {
		return storeList.size();
	}

	@Override
    public int getItemViewType(final int position) {
        // A null entry marks the footer slot, so appending null to storeList makes the last row a
        // progress row.
        return (storeList.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }
	
	/**
	 * True for store rows and false for the footer slot; this is the same null test as
	 * getItemViewType.
	 */
	public boolean isItem(int position) {
        return storeList.get(position) != null;
    }
	
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        
        if (viewType == VIEW_ITEM) {
            // Inflated with the parent for correct layout params but not attached, because the
            // RecyclerView adds the view itself.
            View v1 = inflater.inflate(R.layout.store_listitem_new, viewGroup, false);
            vh = new ViewHolder(v1);
        } else {
            View v2 = inflater.inflate(R.layout.footer_view, viewGroup, false);
            vh = new ProgressViewHolder(v2);
        }
        return vh;
    }
    
    

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    	// The holder's class, not the position, decides the binding, matching what
    	// onCreateViewHolder built for that view type.
    	if(viewHolder instanceof ViewHolder){
    		ViewHolder vh1 = (ViewHolder) viewHolder;
   		 configureDefaultViewHolder(vh1, position);
    	}
    	else{
    		ProgressViewHolder vh2 = (ProgressViewHolder) viewHolder;
   		 configureFooterView(vh2);
    	}
    	
    	
    }
    
    private void configureDefaultViewHolder(ViewHolder holder, int position) {
        
		StoreData store = storeList.get(position);
			// The icon tag holds the URL last requested. Rebinding the same store skips the
			// reload, while a recycled holder bound to another store fetches the new image.
			if (holder.icon.getTag() == null || !holder.icon.getTag().equals(store.getStoreImage())){
				ImageLoader.getInstance().displayImage( store.getStoreImage(),holder.icon,defaultOptions);
				holder.icon.setTag(store.getStoreImage());
			}
    }
    
    
    /** Shows the footer's loading indicator as indeterminate.
     */
    private void configureFooterView(ProgressViewHolder holder) {
        holder.progressBar.setIndeterminate(true);
    }
    
}
