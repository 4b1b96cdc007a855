package com.alvodor.couponglobal;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a RecyclerView that sits inside a scroll view (the home tab's hot deals): the list is
 * measured to its full height and leaves vertical scrolling to the enclosing scroll view.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
