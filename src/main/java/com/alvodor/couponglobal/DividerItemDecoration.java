/*
 * Reads the theme divider once in the constructor, then serves two RecyclerView callbacks.
 * getItemOffsets reserves a gap after every row, and onDraw paints the divider into that gap on
 * each frame. Both use the same mOrientation and the same intrinsic size, so the reserved space
 * and the drawn line always match.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView, below each row for a
 * vertical list and to the right of each row for a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, so the TypedArray below holds it at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read from it, and must not
        // be touched after that.
        a.recycle();
        // The theme divider is kept if either of its intrinsic dimensions is positive. A null
        // drawable, or one with no size in both directions, is replaced.
        if (mDivider == null || (mDivider.getIntrinsicHeight() <= 0 && mDivider.getIntrinsicWidth() <= 0)) {
            // a plain one-pixel line when the theme has none
            mDivider = new ColorDrawable(ContextCompat.getColor(context, R.color.lightGrey)) {
                // A ColorDrawable reports -1 as its intrinsic size. Without these overrides the
                // offsets and the drawn line would have no thickness.
                @Override
                public int getIntrinsicHeight() {
                    return 1;
                }

                @Override
                public int getIntrinsicWidth() {
                    return 1;
                }
            };
        }
        // This is compared only against LinearLayoutManager.VERTICAL, so any other value is
        // treated as horizontal.
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a row ending at y=200 with a bottom margin of 8 and a one-pixel divider
                // gets the band from 208 to 209, across the parent's padded width.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // This is the same rule on the other axis: the band starts after the row's right
                // margin and spans the parent's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Every row, the last one included, gets space below it equal to the divider height,
            // and onDraw paints into exactly that space.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
