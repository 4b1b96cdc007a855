/*
 * Binds a list of Flower offers to list rows and supports text search over them. The constructor
 * keeps the caller's list as the live source for getView and copies it into originalList, which
 * every search scans, so narrowing a query never loses items. getView inflates a row once, caches
 * its child views in a ViewHolder stored as the row's tag, and then rebinds the texts, the store
 * image and the shop button's position on every call. FlowerFilter builds the matching subset on a
 * worker thread, and publishResults swaps it into flowerList and into the adapter's own contents
 * on the UI thread.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.Flower;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlowerArrayAdapter extends ArrayAdapter<Flower> implements Filterable {

    private Context context;
    /**
     * Read by getView and by the shop button's click handler. It starts as the constructor's list
     * and is replaced by each filter result, so positions always refer to the latest result.
     */
    private List<Flower> flowerList;
    private LruCache<Integer, Bitmap> imageCache;
    private Filter filter;
    /**
     * Snapshot of the items as first given. The filter always searches this list, and an empty
     * query hands it back whole.
     */
    ArrayList<Flower> originalList = new ArrayList<>();
    /**
     * Child views of one row, looked up once when the row is inflated and reused each time the row
     * is recycled.
     */
    static class ViewHolder {
        TextView title, cashbackText, expiringText, storeName, offerType;
        TextView txtCashbackPlaceholder, txtExpiringPlaceholder;
        ImageView icon;
        Button btnShop;
        public ImageButton fbBtn, twBtn;
    }

    public FlowerArrayAdapter(Context context, int resource,
                              List<Flower> objects) {
        super(context, resource, objects);
        this.context = context;
        this.flowerList = objects;
        // A separate copy is needed because publishResults calls clear() and add(), which change
        // the list handed to super; without the copy the unfiltered items would be gone after the
        // first search.
        originalList = new ArrayList<Flower>();
        originalList.addAll(objects);
    }


    private int lastPosition = -1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The row's data comes from flowerList rather than the superclass, so position must be
        // inside the latest filter result.
        Flower flower = flowerList.get(position);

        ViewHolder viewHolder = null;
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a newly inflated row pays for the view lookups, font setup and listener creation; a
        // recycled row skips all of it.
        if (convertView == null) {

            convertView = inflator.inflate(R.layout.flower_listitem_new, null);
            // Setup the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvFlowerName);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.storeImage);
            viewHolder.cashbackText = (TextView) convertView.findViewById(R.id.CashbackText);
            viewHolder.expiringText = (TextView) convertView.findViewById(R.id.ExpiringText);
            viewHolder.storeName = (TextView) convertView.findViewById(R.id.storeName);
            viewHolder.txtCashbackPlaceholder = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.txtExpiringPlaceholder = (TextView) convertView.findViewById(R.id.textView2);
            viewHolder.btnShop = (Button) convertView.findViewById(R.id.btnShop);
            viewHolder.offerType = (TextView) convertView.findViewById(R.id.offerType);
            viewHolder.fbBtn = (ImageButton)convertView.findViewById(R.id.fbBtn);
            viewHolder.twBtn = (ImageButton)convertView.findViewById(R.id.tBtn);

           // When the same view gets setTypeface more than once, the last call wins, so the title
           // ends up with the bold font set further down.
           viewHolder.title.setTypeface(MyApplication.regularFont());

            viewHolder.cashbackText.setTypeface(MyApplication.headingFont());
            viewHolder.expiringText.setTypeface(MyApplication.headingFont());
            viewHolder.txtCashbackPlaceholder.setTypeface(MyApplication.headingFont());
            viewHolder.txtExpiringPlaceholder.setTypeface(MyApplication.headingFont());
            viewHolder.storeName.setTypeface(MyApplication.headingFont());
            viewHolder.btnShop.setTypeface(MyApplication.headingFont());
            viewHolder.offerType.setTypeface(MyApplication.headingFont());
            viewHolder.title.setTypeface(MyApplication.boldFont());
            viewHolder.cashbackText.setTypeface(MyApplication.headingFont());
            viewHolder.expiringText.setTypeface(MyApplication.headingFont());
            viewHolder.txtCashbackPlaceholder.setTypeface(MyApplication.headingFont());
            viewHolder.txtExpiringPlaceholder.setTypeface(MyApplication.headingFont());
            viewHolder.storeName.setTypeface(MyApplication.headingFont());
            viewHolder.btnShop.setTypeface(MyApplication.headingFont());
            viewHolder.offerType.setTypeface(MyApplication.headingFont());
            // Both social buttons get icon-font drawables at 30dp, tinted from color resources.
            viewHolder.fbBtn.setImageDrawable(new IconDrawable(context, EntypoIcons.entypo_facebook_with_circle)
                    .colorRes(R.color.fbColor).sizeDp(30));
            viewHolder.twBtn.setImageDrawable(new IconDrawable(context, EntypoIcons.entypo_twitter_with_circle)
                    .colorRes(R.color.twColor).sizeDp(30));
            viewHolder.btnShop = (Button) convertView.findViewById(R.id.btnShop);
            viewHolder.btnShop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row position is stored on the button at bind time, since rows are recycled
                    Flower flower = flowerList.get((Integer) view.getTag());
                    // The tapped offer is passed whole under "rowData" as a Serializable, so
                    // Flower has to stay Serializable for this to work.
                    Intent i = new Intent(context,  OfferDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("rowData", flower);
                    i.putExtras(bundle);
                    context.startActivity(i);

                }
            });

            viewHolder.fbBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                }
            });
            convertView.setTag(viewHolder);
        } else {
            // A recycled row brings its holder and listeners with it; only the data binding below
            // runs again.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This is set on every bind, for new and recycled rows alike, so the click handler reads
        // the row's current position.
        viewHolder.btnShop.setTag(position);


        String rs= context.getString(R.string.rs);
        viewHolder.title.setText(flower.getTitle());
        // The literal "na" stands for no expiry date and is shown as "Limited Time"; any other
        // value is shown as it is.
        if(flower.getCampaign_expdate().equals("na")){
            viewHolder.expiringText.setText("Limited Time");

        }else{
            viewHolder.expiringText.setText(flower.getCampaign_expdate());
        }
        // Fixed cashback is prefixed with the currency string from R.string.rs; any other type is
        // shown as a percentage, e.g. "10" becomes "10%".
        if(flower.getCashback_type_store().equals("fixed")) {
            viewHolder.cashbackText.setText(rs+flower.getCampaign_cashback());
        }else{
           viewHolder.cashbackText.setText(flower.getCampaign_cashback()+"%");
        }
        viewHolder.storeName.setText(flower.getCampaign_store());

        // The icon's tag holds the URL last requested for it. A fresh row has a null tag and
        // always loads. A recycled row that already shows the same photo is not reloaded.
        if (viewHolder.icon.getTag() == null || !viewHolder.icon.getTag().equals(flower.getPhoto())) {
            ImageLoader.getInstance().displayImage(flower.getPhoto(),viewHolder.icon);
            viewHolder.icon.setTag(flower.getPhoto());
        }
        return convertView;
    }


    @Override
    public Filter getFilter() {
        // Created on first use and reused after that, so every search goes through the same
        // FlowerFilter.
        if (filter == null)
            filter = new FlowerFilter();

        return filter;
    }

    private class FlowerFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each searched field are lowercased, so matching ignores case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                List<Flower> filteredItems = new ArrayList<Flower>();

                for (int i = 0, l = originalList.size(); i < l; i++) {
                    Flower flower = originalList.get(i);
                    // An item is kept when its title, store or category contains the query, e.g.
                    // "food" matches a store named "Foodmart". Items keep their order from
                    // originalList.
                    if (flower.getTitle().toLowerCase().contains(constraint)|| flower.getCampaign_store().toLowerCase().contains(constraint)|| flower.getCampaign_cat().toLowerCase().contains(constraint))
                        filteredItems.add(flower);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query yields originalList itself, not a copy, so every item comes
                    // back.
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // After this assignment flowerList is the result list and never the superclass's
            // storage, so the clear() below does not empty the list being copied from.
            flowerList = (List<Flower>) results.values;
            notifyDataSetChanged();
            // Rebuilding the superclass's contents item by item keeps getCount() equal to
            // flowerList's size.
            clear();
            for (int i = 0, l = flowerList.size(); i < l; i++)
                add(flowerList.get(i));
            notifyDataSetInvalidated();
        }
    }


}
