/*
 * Binds category rows for a list view: each row shows the category name, a cashback line, an offer
 * count and an image loaded through Universal Image Loader. Row views are reused through a
 * ViewHolder kept in the view's tag. The ImageView's tag records the last image URL it was given,
 * so rebinding to the same category starts no new image load.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.CatData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter<CatData> {

    /**
     * The same list passed to the superclass; getView reads it by position, so both stay in step.
     */
    private List<CatData> catList;
    private Context context;

    public CategoryArrayAdapter(Context context, int resource,
                                List<CatData> objects) {
        super(context, resource, objects);
        this.context = context;
        catList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CatData cat = catList.get(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and cached in the holder.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.cat_listitem,null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.catName);
            holder.offer = (TextView) convertView
                    .findViewById(R.id.offerCount);
            holder.cashback = (TextView) convertView
                    .findViewById(R.id.cashbackText);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.catImage);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        String rs = context.getString(R.string.rs);

        holder.title.setText(cat.getCategoryName());
        // The "fixed" type shows an amount in currency, so 200 becomes "Cashback upto " + rs +
        // "200". Any other type is treated as a percentage, giving "Cashback upto 10%".
        if(cat.getCatCashbackType().equals("fixed"))
            holder.cashback.setText("Cashback upto "+rs+cat.getCatCashback());
        else
            holder.cashback.setText("Cashback upto "+cat.getCatCashback()+"%");
        holder.offer.setText(cat.getOffersCount()+" Offers");

        // Typefaces are created from assets on every row bind, not cached.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-300.otf");
        Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-500.otf");

        holder.title.setTypeface(custom_font);
        holder.cashback.setTypeface(custom_font);
        holder.offer.setTypeface(custom_font);

        // The tag holds the URL last requested for this ImageView. A recycled row already showing
        // the same URL skips displayImage; a null tag or a different URL starts a new load.
        if (holder.icon.getTag() == null
                || !holder.icon.getTag().equals(cat.getCatImage())) {
            ImageLoader.getInstance().displayImage(
                        cat.getCatImage(), holder.icon);
            holder.icon.setTag(cat.getCatImage());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView offer;
        TextView cashback;
        ImageView icon;
    }
}
