/*
 * Keeps the given list and activity. ViewHolder resolves its views and fonts once.
 * onBindViewHolder fills the texts and uses Fresco for a GIF or Universal Image Loader for a still
 * image. The holder's click handler checks connectivity before opening SlideWebActivity and
 * logging an analytics event. Binding relies on MyApplication having already initialised the image
 * loader and the fonts.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodor.couponglobal.model.HotDealData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Hot deals of the home tab, two to a row. Each tile shows the deal's image (or its animated GIF when
 * deal_gif_show is "true"), title, short title, prices, cashback and expiry. Tapping a tile opens the
 * deal's link in the in-app browser, as the home tab's banners do.
 */
public class MyHotDealsAdapter extends RecyclerView.Adapter<MyHotDealsAdapter.ViewHolder> {
    private List<HotDealData> dealList;
    /**
     * An Activity rather than a plain Context, because clicks start SlideWebActivity from it; it
     * also supplies strings and the connectivity service.
     */
    private Activity context;
    DisplayImageOptions defaultOptions;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, smallTitle, originalPrice, currentPrice, cashback, expiry;
        public ImageView icon;
        public SimpleDraweeView gifView;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            smallTitle = (TextView) v.findViewById(R.id.desc);
            originalPrice = (TextView) v.findViewById(R.id.originalPriceTitle);
            currentPrice = (TextView) v.findViewById(R.id.priceTitle);
            cashback = (TextView) v.findViewById(R.id.cashbackText);
            expiry = (TextView) v.findViewById(R.id.timeLeftText);
            icon = (ImageView) v.findViewById(R.id.offerImage);
            gifView = (SimpleDraweeView) v.findViewById(R.id.animated_gif);
            // Fonts and the strike-through are set once per holder, since they are the same for
            // every deal.
            title.setTypeface(MyApplication.headingFont());
            smallTitle.setTypeface(MyApplication.regularFont());
            currentPrice.setTypeface(MyApplication.boldFont());
            cashback.setTypeface(MyApplication.headingFont());
            expiry.setTypeface(MyApplication.regularFont());
            // OR-ing in the flag keeps the paint's other flags and crosses out the old price.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the position as currently laid out on screen, which is the tile the user
            // tapped.
            int position = getLayoutPosition();
            HotDealData deal = dealList.get(position);
            if (isOnline()) {
                Intent i = new Intent(context, SlideWebActivity.class);
                i.putExtra("link", deal.getOfferLink());
                i.putExtra("heading", deal.getDealTitle());
                i.putExtra("fromView", "HotDeals");
                context.startActivity(i);
                // The analytics event is sent only when the deal is actually opened, not when the
                // offline toast is shown.
                MyApplication.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("offer Visited")
                        .setAction("open").setLabel("HotDeals")
                        .build());
            } else {
                Toast toast = Toast.makeText(context, "You are not connected to Internet. Check your Network Settings!", Toast.LENGTH_SHORT);
                // The toast is centred instead of appearing at its default place.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    public MyHotDealsAdapter(List<HotDealData> objects, Activity context) {
        dealList = objects;
        this.context = context;
        // Used at every bind: a placeholder while loading, on failure or for an empty URL, disk
        // and memory caching, and a 500 ms fade-in. resetViewBeforeLoading clears a recycled
        // view's previous picture first.
        defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.image_placeholder)
                .showImageOnFail(R.drawable.image_placeholder)
                .showImageOnLoading(R.drawable.image_placeholder)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_deal_recycler_listitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HotDealData deal = dealList.get(position);
        // The currency prefix from R.string.rs is put before both prices, e.g. the prefix followed
        // by "499".
        String rs = context.getString(R.string.rs);
        holder.title.setText(deal.getDealTitle());
        holder.smallTitle.setText(deal.getDealSmallTitle());
        holder.originalPrice.setText(rs + deal.getOriginalPrice());
        holder.currentPrice.setText(rs + deal.getCurrentPrice());
        holder.cashback.setText(deal.getCashbackValue());
        holder.expiry.setText(deal.getExpiryTime());
        // Same rule as the home tab's banners: only the exact string "true" shows the GIF.
        if ("true".equals(deal.getDeal_gif_show())) {
            // Both views are set on every bind because holders are recycled: a holder that last
            // showed a GIF must hide it for a still image, and the reverse.
            holder.icon.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            // Autoplay starts the animation as soon as the GIF has loaded.
            DraweeController animatedGifController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(deal.getDeal_gif()))
                    .build();
            holder.gifView.setController(animatedGifController);
        } else {
            holder.gifView.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            // This adapter's options are used here instead of the application defaults.
            ImageLoader.getInstance().displayImage(deal.getOfferImage(), holder.icon, defaultOptions);
        }
    }

    @Override
    public int getItemCount() {
        // The home tab hands over null when the hot deals could not be parsed.
        return dealList == null ? 0 : dealList.size();
    }

    /**
     * No active network gives null and counts as offline; a network that is still connecting
     * counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
