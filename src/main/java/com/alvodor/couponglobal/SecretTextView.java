package com.alvodor.couponglobal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Named only as the type of FragmentFeature's unused field sdescText; nothing calls it, so it is a
 * plain TextView.
 */
public class SecretTextView extends TextView {

    public SecretTextView(Context context) {
        super(context);
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
