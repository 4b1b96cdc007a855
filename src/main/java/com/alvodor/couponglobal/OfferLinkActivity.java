/*
 * Activity whose only override passes both creation bundles to the superclass, setting no layout
 * or behaviour.
 */
package com.alvodor.couponglobal;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

public class OfferLinkActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
