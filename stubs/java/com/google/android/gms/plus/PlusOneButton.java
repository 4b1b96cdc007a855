package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' +1 button (play-services-plus is not served by any registry
 * here). Written from its one caller, AboutViewActivity: a view declared in a layout, on which
 * initialize(url, requestCode) is called in onResume. It shows a "+1" label for the given URL.
 */
public class PlusOneButton extends TextView {

    private String url;
    private int activityRequestCode;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFDD4B39);
        setGravity(Gravity.CENTER);
        setPadding(24, 8, 24, 8);
        setEnabled(false);
    }

    /** Binds the button to the page URL; the request code is kept for the caller's result. */
    public void initialize(String url, int activityRequestCode) {
        this.url = url;
        this.activityRequestCode = activityRequestCode;
        setContentDescription("+1 " + url);
        setEnabled(url != null);
    }
}
