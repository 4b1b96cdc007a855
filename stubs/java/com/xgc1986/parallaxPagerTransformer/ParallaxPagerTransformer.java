package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the ParallaxPagerTransformer library: no package registry serves it. Written from
 * its one caller (AppFeaturesActivity: new ParallaxPagerTransformer(R.id.imageView) handed to
 * ViewPager.setPageTransformer). While a page is swiped, the view with the given id inside it moves
 * at half the page's speed.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private final int id;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        if (parallaxView == null) {
            return;
        }
        if (position > -1 && position < 1) {
            parallaxView.setTranslationX(-position * page.getWidth() / 2f);
        } else {
            parallaxView.setTranslationX(0);
        }
    }
}
