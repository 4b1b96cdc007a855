/*
 * Adapts a list of LocalDealsData to list rows built from the deals_listitem layout. getView
 * reuses a recycled row when given one and otherwise inflates a new one. holderFor finds a row's
 * views once, sets their fonts and stores them as the row's tag, and bind fills the row from one
 * deal. Both are static and take everything they need as arguments.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.LocalDealsData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LocDealsArrayAdapter extends ArrayAdapter<LocalDealsData> {

    private List<LocalDealsData> dealsList;
    private Context context;
    private int lastPosition = -1;
    /**
     * Caches a row's view lookups so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView title,price,newPrice,distance,discount,kmTitle,timeLeft,timeLeftP,discountP;
        ImageView icon;
    }

    // constructor
    public LocDealsArrayAdapter(Context context, int textViewResourceId,
                             List<LocalDealsData> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.dealsList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie within dealsList, which is the same list handed to the ArrayAdapter
        // superclass.
        LocalDealsData deal = dealsList.get(position);
        ViewHolder holder;
        // Assign the appropriate view from our custom view layout
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no recycled row is available; otherwise the row was built by
        // holderFor and its tag holds the ViewHolder.
        if (convertView == null)
        {
            // Inflating with a null parent leaves the row root without the parent's layout params.
            convertView = mInflater.inflate(R.layout.deals_listitem, null);
            holder = holderFor(convertView);
        }
        else
            holder= (ViewHolder) convertView.getTag();

        bind(holder, deal, context);
        return convertView;
    }

    /**
     * Looks up a deals_listitem row's views, sets their fonts and keeps the holder as the row's tag.
     * LocalDealsRecyclerAdapter draws its rows with it too.
     */
    static ViewHolder holderFor(View convertView) {
        Context context = convertView.getContext();
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.offerTitle);
        holder.distance = (TextView) convertView.findViewById(R.id.distanceTitle);
        holder.discount = (TextView) convertView.findViewById(R.id.discountTitle);
        holder.price = (TextView) convertView.findViewById(R.id.originalPriceTitle);
        holder.newPrice = (TextView) convertView.findViewById(R.id.priceTitle);
        holder.timeLeft= (TextView) convertView.findViewById(R.id.timeLeftTitle);
        holder.discountP = (TextView) convertView.findViewById(R.id.discountText);
        holder.timeLeftP = (TextView) convertView.findViewById(R.id.timeLeftText);
        holder.kmTitle= (TextView) convertView.findViewById(R.id.kmtitle);
        holder.icon = (ImageView) convertView.findViewById(R.id.dealImage);
        // Both fonts are loaded from assets for every new row: the 300 weight for title and
        // distance, the 500 weight for the rest.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),  "fonts/MuseoSans-300.otf");
        Typeface custom_font2 = Typeface.createFromAsset(context.getAssets(),  "fonts/MuseoSans-500.otf");
        holder.title.setTypeface(custom_font);
        holder.distance.setTypeface(custom_font);
        holder.discount.setTypeface(custom_font2);
        holder.price.setTypeface(custom_font2);
        holder.newPrice.setTypeface(custom_font2);
        holder.timeLeft.setTypeface(custom_font2);
        holder.discountP.setTypeface(custom_font2);
        holder.timeLeftP.setTypeface(custom_font2);
        holder.kmTitle.setTypeface(custom_font2);
        // OR keeps the existing paint flags and adds strikethrough, so the original price shows
        // crossed out.
        holder.price.setPaintFlags(holder.price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        convertView.setTag(holder);
        return holder;
    }

    /** Shows a deal in a row looked up by holderFor. */
    static void bind(ViewHolder holder, LocalDealsData deal, Context context) {
        // The icon's tag holds the image URL last requested for it, so a recycled row tagged
        // "a.jpg" showing a deal whose image is "a.jpg" is not loaded again; a different or
        // missing tag starts a new load.
        if (holder.icon.getTag() == null || !holder.icon.getTag().equals(deal.getDealImage())) {
            ImageLoader.getInstance().displayImage(deal.getDealImage(), holder.icon);
            holder.icon.setTag(deal.getDealImage());
        }
        String rs=context.getString(R.string.rs);
        holder.title.setText(deal.getOfferTitle());
        // A null, empty or literal "null" distance shows a fallback text; otherwise "3.2" becomes
        // "3.2 KM".
        if(deal.getKmTitle()==null || deal.getKmTitle().isEmpty() || deal.getKmTitle().equals("null"))
            holder.kmTitle.setText("Distance not available");
        else
            holder.kmTitle.setText(deal.getKmTitle() + " KM");
        holder.distance.setText(deal.getDistanceTitle());
        // The units are appended here, so the deal fields hold bare values; for example a discount
        // of "40" shows as "40%".
        holder.timeLeft.setText(deal.getTimeLeftTitle()+" Days");
        holder.discount.setText(deal.getDiscountTitle()+"%");
        // Swaps the "Rs." prefix for the R.string.rs text, so "Rs.500" shows as that text followed
        // by "500"; the strikethrough set in holderFor stays on.
        holder.price.setText(deal.getOriginalPriceTitle().replace("Rs.",rs));
        holder.newPrice.setText(deal.getPriceTitle().replace("Rs.",rs));
    }

}
