/*
 * Shows each GiftData's product image in a RecyclerView row, and a tap on a row opens
 * RequestGiftCard with that item. onCreateViewHolder inflates the row, and ViewHolder finds the
 * image and registers itself as the row's click listener. onBindViewHolder loads the image through
 * Universal Image Loader, using a random translucent color as its placeholder. giftList is shared
 * by binding, counting and click handling, so changes to it need an adapter notification.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.GiftData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {
    @SuppressWarnings("unused")
    private ArrayList<String> mDataset;
    private List<GiftData> giftList;
    private Context context;
    Typeface custom_font;
    Typeface custom_font2;
    DisplayImageOptions defaultOptions;
    public GiftAdapter(List<GiftData> objects, Context context) {
        this.giftList = objects;
        this.context = context;

        // Options with disk and memory caching, a placeholder drawable for empty, failed and
        // in-progress loads, and a 1000 ms fade-in.
        defaultOptions  = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.image_placeholder)
                .showImageOnFail(R.drawable.image_placeholder)
                .showImageOnLoading(R.drawable.image_placeholder)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
    }

    @Override
    public GiftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_recycler_listitem, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftData gift = giftList.get(position);

        String rs = context.getString(R.string.rs);

        // Each channel falls in 0 to 254, since nextInt(255) excludes 255. Alpha 100 out of 255
        // makes the color translucent, e.g. r=200, g=30, b=90 gives argb(100, 200, 30, 90).
        Random rand = new Random();
        int r = rand.nextInt(255);
        int g = rand.nextInt(255);
        int b = rand.nextInt(255);
        int randomColor = Color.argb(100, r, g, b);
        ColorDrawable d = new ColorDrawable(randomColor);
        // These per-bind options use that color for empty, failed and loading states.
        // resetViewBeforeLoading clears the previous bitmap first.
        DisplayImageOptions defaultOptions  = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(d)
                .showImageOnFail(d)
                .showImageOnLoading(d)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        // A recycled holder already showing this URL is not reloaded, so the random placeholder
        // appears only when the URL changes.
        if (holder.icon.getTag() == null || !holder.icon.getTag().equals(gift.getProduct_image())) {
            ImageLoader.getInstance().displayImage(gift.getProduct_image(), holder.icon, defaultOptions);

            holder.icon.setTag(gift.getProduct_image());
        }



    }

    @Override
    public int getItemCount() {
        return giftList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.storeImage);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position as of the latest layout, used to index giftList directly.
            int position = getLayoutPosition();
            GiftData gData = giftList.get(position);

            Intent i = new Intent(context,  RequestGiftCard.class);
            Bundle bundle = new Bundle();
            // The gift is passed whole under "rowData" as a Serializable, so GiftData has to stay
            // Serializable.
            bundle.putSerializable("rowData", gData);
            i.putExtras(bundle);
            context.startActivity(i);

        }

    }
}
