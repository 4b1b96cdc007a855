/*
 * Binds the offer list to a RecyclerView using two row types: a full offer card for each Flower,
 * and a spinner row for each null entry the fragment appends while a page loads. Card binding
 * formats the expiry and cashback text, sets the shared fonts and share icons, and loads the store
 * image only when its URL changes. Tapping a card or its shop button opens OfferDetailActivity
 * with the tapped Flower.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.Flower;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Tab1RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType: offers get VIEW_ITEM and null placeholders get
     * VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final int USER=0;
    private final int IMAGE=1;
    Typeface custom_font;
    Typeface custom_font2;
    Typeface custom_font3;
    private ArrayList<String> mDataset;
    private List<Flower> flowerList;
    private Context context;

    public Tab1RecycleAdapter(List<Flower> flowerList, Context context) {
        this.flowerList = flowerList;
        this.context = context;
        custom_font=Typeface.createFromAsset(context.getAssets(),
                "fonts/MuseoSans-700.otf");
        custom_font2=Typeface.createFromAsset(context.getAssets(),
                "fonts/AvantGardeLT_GothicMedium.ttf");
        custom_font3=Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Light.ttf");

    }

    @Override
    public int getItemCount() {
        return flowerList.size();
    }

    @Override
    public int getItemViewType(int position) {
         // A null item means a page is loading, so it gets the footer spinner layout instead of an
         // offer card.
         return flowerList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public long getItemId(int position) {
        // Converts the campaign id with Long.valueOf. Called on a null placeholder, the
        // get().getCampaignId chain would throw.
        return Long.valueOf(flowerList.get( position ).getCampaignId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;

        LayoutInflater inflater=LayoutInflater.from(viewGroup.getContext());
        // The view type chooses the layout and holder class, and onBindViewHolder later chooses
        // the configure method by checking the holder's class.
        if(viewType==VIEW_ITEM){
            View v1=inflater.inflate(R.layout.flower_listitem_new, viewGroup, false);
            vh=new ViewHolder(v1);
        }else {
            View v2=inflater.inflate(R.layout.footer_view, viewGroup, false);
            vh = new ProgressViewHolder(v2);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if(vh instanceof ViewHolder){
            ViewHolder vh1=(ViewHolder)vh;
            configureDefaultViewHolder(vh1,position);
        }else {
            ProgressViewHolder vh2=(ProgressViewHolder)vh;
            configureFooterView(vh2);
        }
    }

    private void configureDefaultViewHolder(ViewHolder holder, int position) {
        Flower flower=flowerList.get(position);
        final String rs=context.getString(R.string.rs);
        holder.txtName.setText(flower.getTitle());
        // The expiry value "na" shows as "Limited Time"; any other value is shown as is.
        if(flower.getCampaign_expdate().equals("na")){
            holder.txtExpiring.setText("Limited Time");
        }else holder.txtExpiring.setText(flower.getCampaign_expdate());
        // A "fixed" cashback puts the currency string from resources in front of the value; every
        // other type adds "%" after it, e.g. "10" becomes "10%".
        if(flower.getCashback_type_store().equals("fixed")){
            holder.txtCashback.setText(rs+flower.getCampaign_cashback());

        }else holder.txtCashback.setText(flower.getCampaign_cashback()+"%");
        holder.storeName.setText(flower.getCampaign_store());
        holder.offerType.setText(flower.getCampaign_type());
        holder.txtName.setTypeface(MyApplication.boldFont());
        holder.txtCashback.setTypeface(MyApplication.headingFont());
        holder.txtExpiring.setTypeface(MyApplication.headingFont());
        holder.txtCashbackPlaceholder.setTypeface(MyApplication.headingFont());
        holder.txtExpiringPlaceholder.setTypeface(MyApplication.headingFont());
        holder.storeName.setTypeface(MyApplication.headingFont());
        holder.btnShop.setTypeface(MyApplication.headingFont());
        holder.offerType.setTypeface(MyApplication.headingFont());

        holder.fbBtn.setImageDrawable(new IconDrawable(context, EntypoIcons.entypo_facebook_with_circle)
                .colorRes(R.color.fbColor).sizeDp(30));
        holder.twBtn.setImageDrawable(new IconDrawable(context, EntypoIcons.entypo_twitter_with_circle)
                .colorRes(R.color.twColor).sizeDp(30));

        // The tag holds the URL last requested for this recycled ImageView, so rebinding the same
        // offer skips a new image request and avoids flicker.
        if(holder.icon.getTag() == null || !holder.icon.getTag().equals(flower.getPhoto())){
            ImageLoader.getInstance().displayImage(flower.getPhoto(),holder.icon);

            holder.icon.setTag(flower.getPhoto());
        }
}

    private void configureFooterView(ProgressViewHolder holder) {
        holder.progressBar.setIndeterminate(true);

    }





    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
    /**
     * Offer card holder. Both the card and its shop button open the same detail screen for the
     * offer at the holder's position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtName;
        public TextView txtCashback;
        public TextView txtExpiring;
        public TextView storeName;
        public TextView txtCashbackPlaceholder;
        public TextView txtExpiringPlaceholder;
        public ImageView icon;
        public Button btnShop;
        public TextView offerType;
        public ImageButton fbBtn;
        public ImageButton twBtn;




        public ViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.tvFlowerName);
            txtCashback = (TextView) v.findViewById(R.id.CashbackText);
            txtExpiring = (TextView) v.findViewById(R.id.ExpiringText);
            storeName = (TextView) v.findViewById(R.id.storeName);
            txtCashbackPlaceholder = (TextView) v.findViewById(R.id.textView);
            txtExpiringPlaceholder = (TextView) v.findViewById(R.id.textView2);
            icon = (ImageView) v.findViewById(R.id.storeImage);
            btnShop = (Button) v.findViewById(R.id.btnShop);
            offerType = (TextView) v.findViewById(R.id.offerType);
            fbBtn = (ImageButton) v.findViewById(R.id.fbBtn);
            twBtn = (ImageButton) v.findViewById(R.id.tBtn);

            v.setOnClickListener(this);
            btnShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position;

                    // getLayoutPosition gives the row's current position, including rows shifted
                    // by the placeholder inserts and removals, so the lookup in flowerList matches
                    // the row that was tapped.
                    position = getLayoutPosition();
                    Flower flower = flowerList.get(position);
                    Intent i = new Intent(context, OfferDetailActivity.class);
                    //The key argument here must match that used in the other activity
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("rowData", flower);
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            });

        }

        @Override
        public void onClick(View view) {
            int position;

            // Same lookup and launch as the shop button, triggered by a tap anywhere on the card.
            position = getLayoutPosition();
            Flower flower = flowerList.get(position);
            Intent i = new Intent(context, OfferDetailActivity.class);
            //The key argument here must match that used in the other activity
            Bundle bundle = new Bundle();
            bundle.putSerializable("rowData", flower);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }
}
