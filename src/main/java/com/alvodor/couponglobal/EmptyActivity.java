/*
 * Activity that finishes itself in onCreate, so launching it shows no screen.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
