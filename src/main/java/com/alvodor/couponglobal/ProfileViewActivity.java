/*
 * Hosts a profile screen: it sets up the toolbar with an up button and two title fonts, and on a
 * fresh start adds a ProfileFragment to the profileContainer view. The home button acts as back,
 * and onDestroy only logs.
 */
package com.alvodor.couponglobal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class ProfileViewActivity extends AppCompatActivity {
    ProfileFragment frag;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.profile_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Both title views get fonts loaded from assets, so both must exist in the toolbar layout
        // whenever the toolbar is present.
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            TextView tv2 = (TextView) toolbar.findViewById(R.id.titleLast);
            // Fonts are read from assets on every create, with the 700 file used for the first
            // title and the 100 file for the second.
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-700.otf");
            Typeface custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-100.otf");

            tv1.setTypeface(custom_font);
            tv2.setTypeface(custom_font2);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (state == null) {
            frag = new ProfileFragment();

            // Adds through the platform fragment manager, so ProfileFragment must be a platform
            // Fragment, not a support one.
            getFragmentManager().beginTransaction().add(R.id.profileContainer, frag).commit();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("Profile Destroyed", "called");

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Empty menu; no items are inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up is treated as back; any other item goes to the default handler.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

}
