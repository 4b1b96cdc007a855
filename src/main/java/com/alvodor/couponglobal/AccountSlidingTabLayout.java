package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above the account pager: one tab per page, titled by the adapter's getPageTitle.
 * Tapping a tab selects its page, and a line under the tabs follows the pager as it is swiped, in
 * the colour the TabColorizer gives for the page.
 */
public class AccountSlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the selected-tab indicator for a page position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_H_DP = 8;
    private static final int TAB_PADDING_V_DP = 14;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int TAB_TEXT_COLOR = 0xFF424242;

    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public AccountSlidingTabLayout(Context context) {
        this(context, null);
    }

    public AccountSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip take the full width, so evenly distributed tabs fill it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * When true, the tabs share the available width equally instead of taking their text's width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setColorizer(tabColorizer);
    }

    /**
     * Builds one tab per page of the pager's adapter and keeps the indicator in step with it.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                tab.setLayoutParams(lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextColor(TAB_TEXT_COLOR);
        tab.setAllCaps(true);
        tab.setSingleLine(true);
        float density = getResources().getDisplayMetrics().density;
        int horizontal = (int) (TAB_PADDING_H_DP * density);
        int vertical = (int) (TAB_PADDING_V_DP * density);
        tab.setPadding(horizontal, vertical, horizontal, vertical);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0f);
        }
    }

    /**
     * Scrolls the strip so that the tab at position, moved on by offset of the next tab's width,
     * is at the left edge when the tabs are wider than the view.
     */
    private void scrollToTab(int position, float offset) {
        int count = mTabStrip.getChildCount();
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        View tab = mTabStrip.getChildAt(position);
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(target, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs. It draws the indicator line under the selected tab, sliding and blending
     * towards the next tab while the pager moves between them.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void setColorizer(TabColorizer colorizer) {
            mColorizer = colorizer;
            invalidate();
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        private int colorFor(int position) {
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : TAB_TEXT_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            if (count == 0 || mSelectedPosition < 0 || mSelectedPosition >= count) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorFor(mSelectedPosition);

            if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                int nextColor = colorFor(mSelectedPosition + 1);
                if (nextColor != color) {
                    color = blend(nextColor, color, mSelectionOffset);
                }
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }

            mIndicatorPaint.setColor(color);
            int height = getHeight();
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }

        /** Mixes two colours, giving the first the weight ratio and the second the rest. */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
