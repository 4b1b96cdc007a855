package com.alvodor.couponglobal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.RelativeLayout;

public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

    RelativeLayout mainBgLayout;

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public FeaturePagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs,
                               RelativeLayout relativeLayout) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.mainBgLayout = relativeLayout;
    }

    @Override
    public Fragment getItem(int position) {

        FragmentFeature fr = new FragmentFeature();

        if (position == 0) {
            fr.setPosition(0);
        } else if (position == 1) {
            fr.setPosition(1);
        }
        else if (position == 2) {
            fr.setPosition(2);
        }else if (position == 3) {
            fr.setPosition(3);
        }
        return fr;
    }

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when FeaturePagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the FeaturePagerAdapter is created


    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
