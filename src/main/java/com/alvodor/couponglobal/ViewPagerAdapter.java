/*
 * Supplies the fragments of a five-page pager, each built by its own factory from data the caller
 * loaded beforehand. The state-saving base class builds and rebuilds pages through getItem, which
 * maps each position to one factory and passes it the matching data strings and counts. The page
 * count comes from the icon array, not from the tab count passed in.
 */
package com.alvodor.couponglobal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;

    /**
     * Icons for pages 0 to 4 in order; its length, 5, is what getCount returns.
     */
    private static int[] ICONS = new int[]{
            R.drawable.home_icons,
            R.drawable.most_recent_icons,
            R.drawable.store_icons,
            R.drawable.categories_icons,
            R.drawable.hotel_icons
    };

    private String appData;
    private String mostRecentData;
    private int mostRecentCount;
    private String categoriesData;
    private String storesData;
    private int storesCount;
    private String hotelDealsData;

    /**
     * Keeps each page's preloaded payload and count until getItem passes them into the fragment
     * factories.
     */
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, String appData, String mostRecentData, int mostRecentCount, String categoriesData, String storesData, int storesCount, String hotelDealsData) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.appData = appData;
        this.mostRecentData = mostRecentData;
        this.mostRecentCount = mostRecentCount;
        this.categoriesData = categoriesData;
        this.storesData = storesData;
        this.storesCount = storesCount;
        this.hotelDealsData = hotelDealsData;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 each have their own branch; any position of 4 or more falls through to
        // the hotel tab.
        Fragment fragment = null;

        if (position == 0) // if the position is 0 we are returning the First tab
        {
            fragment = Tab1Home.newInstance(appData);
        } else if (position == 1)                   // if the position is 1 we return the second tab
        {
            Log.v("2", "Loaded New 2");
            fragment = Tab1Recommend.newInstance(mostRecentData, mostRecentCount);
        } else if (position == 2) {
            Log.v("3", "Loaded New 3");

            fragment = Tab2Recycler.newInstance(storesData, storesCount);

        } else if (position == 3) {
            Log.v("4", "Loaded New 4");

            fragment = Tab4Categorty.newInstance(categoriesData);
        } else {
            Log.v("5", "Loaded New 5");

            fragment = Tab5.newInstance(hotelDealsData);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least as many entries as ICONS, or indexing throws for the later
        // pages.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    /**
     * Icon for a page position; valid only for 0 to 4.
     */
    public int getDrawableId(int position) {
        return ICONS[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

}
