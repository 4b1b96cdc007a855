/*
 * Fills each row of a store list from a StoreData item. Recycled row views are reused through a
 * holder stored in the view's tag. The store and category images load asynchronously through the
 * shared ImageLoader. The row shows the name, offer count, category and a cashback line whose
 * format depends on the cashback type. An image load is skipped when the image view's tag already
 * holds the same URL, so rebinding a row to the same store does not restart its download.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.StoreData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class StoreArrayAdapter extends ArrayAdapter<StoreData> {

	private LruCache<String, Bitmap> imageCache;
	private Context context;
	private List<StoreData> storeList;
	/**
	 * Options for the category and cashback icons: a placeholder drawable while loading, on
	 * failure and for an empty URI; bitmaps cached in memory and on disk and downsampled by an
	 * integer factor; a 100 ms fade-in.
	 */
	DisplayImageOptions defaultOptions;
	public StoreArrayAdapter(Context context, int resource,
			List<StoreData> objects) {
		super(context, resource, objects);
		this.context = context;
		this.storeList = objects;
        defaultOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.cacheInMemory(true).showImageForEmptyUri(R.drawable.no_store_icon)
			.showImageOnFail(R.drawable.no_store_icon)
			.showImageOnLoading(R.drawable.no_store_icon)
			.displayer(new FadeInBitmapDisplayer(100)).build();
		
	}
	
	

	
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position indexes the list passed to the constructor, so it must lie within that
		// list.
		StoreData store = storeList.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// Inflating only when no recycled view is given, and keeping the found children in a
		// ViewHolder tag, avoids looking up the children again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_listitem, null);
			
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.storeName);
			holder.offer = (TextView) convertView.findViewById(R.id.offerCount);
			holder.icon = (ImageView) convertView.findViewById(R.id.storeImage);
			holder.cat_icon = (ImageView) convertView.findViewById(R.id.catIcon);
			holder.cashback_icon = (ImageView) convertView.findViewById(R.id.cashbackIcon);
			holder.categoryText = (TextView)convertView.findViewById(R.id.categoryText);
			holder.cashbackText =(TextView) convertView.findViewById(R.id.cashbackText);
			
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// The tag records the URL last requested for this image view, so a recycled row now
		// showing another store triggers a new load. This load passes no options, so the loader's
		// global defaults apply, not defaultOptions.
		if (holder.icon.getTag() == null || !holder.icon.getTag().equals(store.getStoreImage())){
			ImageLoader.getInstance().displayImage( store.getStoreImage(),holder.icon);
			holder.icon.setTag(store.getStoreImage());
		}
		// The cashback button image reloads only with the category icon, keyed by the category URL
		// tag, so both refresh when the row is rebound to a store in another category.
		if (holder.cat_icon.getTag() == null || !holder.cat_icon.getTag().equals(store.getCatImage())){
			ImageLoader.getInstance().displayImage( "http://coupons.example/store_cat_icons/cashback-btn.png",holder.cashback_icon,defaultOptions);
			ImageLoader.getInstance().displayImage( store.getCatImage(),holder.cat_icon,defaultOptions);
			holder.cat_icon.setTag(store.getCatImage());
		}

		holder.title.setText(store.getStoreName());
		// An offer count of 12 gives the text "12 Offers".
		holder.offer.setText(store.getOffersCount() + " Offers");
		holder.categoryText.setText("Category\n"+store.getStoreCategory());
		// The currency symbol comes from string resources and is used only for fixed cashback.
		String rs = context.getString(R.string.rs);
		
		// A "fixed" type puts the symbol before the amount. Any other type is shown as a percent,
		// so an amount of 10 reads "upto 10%". The type must not be null, since equals is called
		// on it.
		if(store.getStoreCashbackType().equals("fixed"))
			holder.cashbackText.setText("Cashback\nupto "+rs + store.getStoreCashback());
		else {
			holder.cashbackText.setText("Cashback\nupto "+store.getStoreCashback()+"%");
		}
			
		
		
		// Both typefaces are created from assets on every bind; only the first is applied to the
		// text views below.
		Typeface custom_font = Typeface.createFromAsset(context.getAssets(),"fonts/MuseoSans-300.otf");
		Typeface custom_font_medium = Typeface.createFromAsset(context.getAssets(),"fonts/MuseoSans-500.otf");

		holder.title.setTypeface(custom_font);
		holder.offer.setTypeface(custom_font);
		
		holder.categoryText.setTypeface(custom_font);
		holder.cashbackText.setTypeface(custom_font);
	    return convertView;
	}

	
	/**
	 * Holds the child views of one row and is stored as that row view's tag.
	 */
	static class ViewHolder {
        TextView title;
        TextView offer;
        ImageView icon;
        ImageView cat_icon;
        ImageView cashback_icon;
        TextView categoryText;
        TextView cashbackText;
        Bitmap b;
    }
}
