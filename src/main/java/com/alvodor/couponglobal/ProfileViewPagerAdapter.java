package com.alvodor.couponglobal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class ProfileViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs;
    String cashbackDetails;
    String rewardDetails;

    public ProfileViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs,String walletDetails) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

        String[] temp = walletDetails.split(",");

        cashbackDetails = temp[0]+","+temp[1]+","+temp[2]+","+temp[6];
        rewardDetails = temp[3]+","+temp[4]+","+temp[5];
    }

    @Override
    public Fragment getItem(int position) {

        if(position==0) {
            return CashbackFragment.newInstance(cashbackDetails);
        }
        else if (position==1) {
            return RewardFragment.newInstance(rewardDetails);
        }
        else {
            return new BankFragment();
        }
    }

    @Override
    // This method return the titles for the Tabs in the Tab Strip
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
