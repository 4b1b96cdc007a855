/*
 * Shows a fixed layout whose text view scrolls its own content through ScrollingMovementMethod,
 * with no other logic.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class PrivacyViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_detail);

        TextView textview = (TextView) findViewById(R.id.textView);
        // Lets the text view scroll by touch without an enclosing scroll view.
        textview.setMovementMethod(new ScrollingMovementMethod());
    }


}
