/*
 * Reads a push message's fields from Intent string extras and shows them in a dialog fragment
 * built by OfferDialogActivity.newInstance. The dialog is shown over this activity.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class GCMPushDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String title= in.getStringExtra("title");
        String msg = in.getStringExtra("msg");
        String hideBtn =in.getStringExtra("hideBtn");
        String btnText= in.getStringExtra("btnText");
        String couponCode = in.getStringExtra("couponCode");
        String type = in.getStringExtra("type");
        String link = in.getStringExtra("link");

        FragmentManager fm = getSupportFragmentManager();
        // The arguments follow newInstance's order: link, type, title, msg.
        OfferDialogActivity.newInstance(link,type,title,msg).show(fm, "Push Fragment");

    }


}
