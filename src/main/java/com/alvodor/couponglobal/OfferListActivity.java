/*
 * Shows the offer list by hosting an OfferListFragment in offerListContainer, under a transparent
 * toolbar with a white back chevron and four share icons. onCreate has to run before the menu is
 * used, because onOptionsItemSelected forwards the Facebook, Twitter, WhatsApp and generic share
 * items to frag. The about, terms and privacy items open other activities, and home acts as back.
 * isResumed follows the lifecycle callbacks, and shareApp sends a plain-text invite through the
 * system chooser.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class OfferListActivity extends AppCompatActivity{

    OfferListFragment frag;
    boolean isResumed = false;
    private ColorDrawable mToolbarColorDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_list);

        // Created before the toolbar check, but it is only made transparent and attached to the
        // bar when a toolbar is found.
        mToolbarColorDrawable = new ColorDrawable(getResources().getColor(R.color.lightRedColor));

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_action_back);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor)
                            .actionBarSize());

            ImageView logo = (ImageView)toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            // Alpha 0 keeps the red color drawable on the toolbar while showing none of it.
            mToolbarColorDrawable.setAlpha(0);
            toolbar.setBackground(mToolbarColorDrawable);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // frag is set here in onCreate, before the options menu exists, so the menu handlers can
        // call into it. On recreation it is the list fragment the manager has restored.
        frag = (OfferListFragment) fragmentManager.findFragmentById(R.id.offerListContainer);
        // Adding only when no fragment is found avoids stacking a second list over one restored
        // after recreation.
        if (frag == null) {
            frag = new OfferListFragment();
            fragmentTransaction.add(R.id.offerListContainer, frag);
        }
        // Commit runs even when nothing was added, in which case the transaction is empty.
        fragmentTransaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation must come before the findItem calls; each of the four items looked up below
        // has to exist in main_share_option for setIcon to have an item to act on.
        getMenuInflater().inflate(R.menu.main_share_option, menu);
        MenuItem fb_icon = menu.findItem(R.id.action_offer_fb);
        fb_icon.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_facebook)
                .colorRes(R.color.whiteColor)
                .actionBarSize());

        MenuItem wa_icon = menu.findItem(R.id.action_offer_wa);
        wa_icon.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_whatsapp)
                .colorRes(R.color.whiteColor)
                .actionBarSize());

        MenuItem tw_icon = menu.findItem(R.id.action_offer_tw);
        tw_icon.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_twitter)
                .colorRes(R.color.whiteColor)
                .actionBarSize());

        MenuItem share_icon = menu.findItem(R.id.action_offer_share);
        share_icon.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_share)
                .colorRes(R.color.whiteColor)
                .actionBarSize());
        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.v("List Destroyed", "called");
        // Together with onStart, onResume and onStop this keeps isResumed true from start until
        // stop; onPause leaves it unchanged, so it stays true while the activity is paused but
        // still started.
        isResumed = false;

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();
        isResumed = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }
    @Override
    protected void onStart() {
        super.onStart();
        isResumed = true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Every handled item returns true; unknown ids return whatever the superclass decides.
        boolean result = true;

        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.action_offer_fb) {
            frag.shareFB();
        }else if (id == R.id.action_offer_tw) {
            frag.shareTW();
        }else if (id == R.id.action_offer_wa) {
            frag.shareWA();
        }else if (id == R.id.action_offer_share) {
            frag.shareOffer();
        }else if (id == R.id.action_about){
            Intent act = new Intent(this, AboutViewActivity.class);
            startActivity(act);
        }else if (id == R.id.action_terms){
            Intent act = new Intent(this, SlideWebActivity.class);
            // SlideWebActivity receives the page address in the "link" extra; the privacy item
            // below uses the same key.
            act.putExtra("link","http://offers-site.example/terms-conditions");
            startActivity(act);
        }else if (id == R.id.action_privacy){
            Intent act = new Intent(this, SlideWebActivity.class);
            act.putExtra("link","http://offers-site.example/privacy-policy");
            startActivity(act);
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void shareApp() {
        // ACTION_SEND with type text/plain lets any app that accepts plain text receive the
        // subject and body, and createChooser makes the system show the app picker on each share.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "Try this Great App for Exclusive Offers & Deals + Extra Cashback upto 40%";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        String shareBody = "Hey, I found this great app for latest offers & deals which gives Cashback on every purchase.You should definitely try it out." +
                "\n"+"https://play.google.com/store/apps/details?id=com.alvodor.couponglobal";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share CouponGlobal with people you love"));
    }
}
