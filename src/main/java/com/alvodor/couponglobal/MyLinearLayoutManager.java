package com.alvodor.couponglobal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear list for a RecyclerView that sits inside a scroll view (the home tab's horizontal popular
 * store and trending rows): the list is measured to the height of its rows.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
