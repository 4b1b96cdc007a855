package com.alvodor.couponglobal;

import android.support.v7.app.AppCompatActivity;

/**
 * Only constructed by Tab4 (the object is never used or started); it adds nothing to its base.
 */
public class DealViewActivity extends AppCompatActivity {
}
