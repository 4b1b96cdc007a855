/*
 * Supplies five intro pages for a ViewPager, each a horizontally centred red TextView with fixed
 * text, all sharing one font loaded in the constructor. instantiateItem builds a page and adds it
 * to the container. isViewFromObject compares identity because the view itself is the page key,
 * and destroyItem removes that view again.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SamplePageAdapter extends PagerAdapter{
    Typeface custom_font;
    /**
     * instantiateItem sets text only for positions 0 to 4, so raising this count without adding
     * text produces blank pages.
     */
    private static final int NUM_OF_VIEWS = 5;
    private Context mContext;

    public SamplePageAdapter(Context context) {
        mContext = context;
        custom_font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/MuseoSans-500.otf");
    }

    @Override
    public int getCount() {
        return NUM_OF_VIEWS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView view = new TextView(mContext);
        if (position == 0){
            view.setText("Welcome to CouponGlobal, A boot sale app & local classified. Half the money, Double the fun");
        }
        if (position == 1){
            view.setText("With Stalkroad , People buy from the people they know and trust. Shop your neighborhood");
        }
        if (position == 2){
            view.setText("It's not just about being better, Its about being different. We give you reason to choose StalkRoad");
        }if (position == 3){
            view.setText("Explore What's selling around you. With StalkRoad, There is no traffic jam along the Extra Miles");
        }
        if (position == 4){
            view.setText("Instantly get notified about new products added to the market, Join the fun with StalkRoad");
        }

        // Styling is applied after the text branches, so every position gets the same font,
        // padding, colour and 18dp size.
        view.setTypeface(custom_font);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(50,50,50,0);
        view.setTextColor(Color.RED);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The page has to be added to the container here, and the returned object is that same
        // view, which isViewFromObject relies on.
        container.addView(view, lp);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the object is the TextView returned by instantiateItem.
        container.removeView((TextView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
