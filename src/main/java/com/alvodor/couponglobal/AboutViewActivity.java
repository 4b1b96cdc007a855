/*
 * Shows the About screen: a custom toolbar with a back chevron and an "ABOUT US" title, a Google
 * +1 button and a Facebook Like button for the app's page. onCreate must run first because it
 * looks up the two buttons, and onResume then points the +1 button at the Play listing each time
 * the screen comes back. The up arrow acts as the Back key, and the options menu is created with
 * no items.
 */
package com.alvodor.couponglobal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

public class AboutViewActivity extends AppCompatActivity {

    /**
     * Play listing address, built by appending the package name to the details path; onResume uses
     * it as the target of the +1 button.
     */
    public final static String PAGE_URL = "https://market.android.com/details?id="+ "com.alvodor.couponglobal";
    PlusOneButton mPlusOneButton;

    LikeView likeView;

    /**
     * Request code that the +1 button is initialized with.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_detail);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Swaps the default up arrow for a white thin chevron icon, then hides the toolbar
            // logo so only the "ABOUT US" title shows, in the heading font.
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left).colorRes(R.color.whiteColor)
                            .actionBarSize());
            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText("ABOUT US");
            ImageView  im1 =  (ImageView) toolbar.findViewById(R.id.logo);
            im1.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());

        }
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plusOneButton);
        likeView = (LikeView) findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        // The Like view targets a page object rather than a URL object, in standard style with its
        // count shown inline.
        likeView.setObjectIdAndType(
                "http://facebook.com/couponglobal",
                LikeView.ObjectType.PAGE);
        TextView tv =  (TextView)findViewById(R.id.textView);
        tv.setTypeface(MyApplication.boldFont());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated, so returning true gives an action bar with no extra items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the Back key; every other id goes to the default
        // handling.
        if(id == android.R.id.home){
            onBackPressed();
            b= true;
        }
        else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override public void onResume() {
        super.onResume();
        // Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneButton.initialize(PAGE_URL, PLUS_ONE_REQUEST_CODE);
    }
}
