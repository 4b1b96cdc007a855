/*
 * Every constructor runs init, which builds a vertical header and adds it as the list's header
 * view. The header is an image of fixed height, set by the parallax_image_height dimension, over a
 * centred white caption on a red background. setHeaderText and setHeaderImage then fill those two
 * views, so they work on any constructed instance.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a cover header above its rows: an image and a line of text under it.
 */
public class PullCoverListView extends ListView {

    /**
     * Created in init and kept so that the setters can update the header after it is attached.
     */
    private ImageView headerImage;
    private TextView headerText;

    public PullCoverListView(Context context) {
        super(context);
        init(context);
    }

    public PullCoverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullCoverListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // As a header view, the cover takes list position 0, so row positions in click callbacks
        // are one more than their adapter index.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);

        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The dark grey shows in the image area until setHeaderImage supplies a bitmap.
        headerImage.setBackgroundColor(getResources().getColor(R.color.textColorDarkGrey));
        header.addView(headerImage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.parallax_image_height)));

        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerText.setBackgroundColor(getResources().getColor(R.color.redColor));
        // Converts 10 dp to pixels for the current screen; at a density of 2.0 this gives 20 px on
        // every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        headerText.setPadding(pad, pad, pad, pad);
        header.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Not selectable, so a tap on the cover fires no item click (its item would be null).
        addHeaderView(header, null, false);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setHeaderImage(Bitmap bitmap) {
        headerImage.setImageBitmap(bitmap);
    }
}
