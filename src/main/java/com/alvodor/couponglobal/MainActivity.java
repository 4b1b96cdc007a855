/*
 * onCreate sets up the toolbar, splits the "data" extra into each tab's JSON text and counts,
 * passes them to ViewPagerAdapter, and links the TabLayout to the pager with one icon per tab. The
 * referral values kept from that JSON are later put on the account and refer intents.
 * onOptionsItemSelected maps menu items to intents, sends guests to sign-in for member screens,
 * and shows nearby deals as a fragment.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: five tabs (home, most recent, stores, categories, hotels) built from the getAllData
 * JSON handed over as the "data" extra, and a menu that reaches the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Five titles for five tabs; Numboftabs is passed along with them to ViewPagerAdapter.
     */
    CharSequence Titles[] = {"HOME", "MOST RECENT", "STORES", "CATEGORIES", "HOTELS"};
    int Numboftabs = 5;
    ViewPager pager;
    ViewPagerAdapter adapter;
    TabLayout tabs;
    FrameLayout container;
    /**
     * Filled from the JSON in onCreate and read when the menu builds intents; these stay null if
     * parsing stops before them.
     */
    private String referralCount;
    private String referralAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; the app name goes into the toolbar's own titleFirst view
        // in the heading font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
        tv1.setText(R.string.app_name);
        tv1.setTypeface(MyApplication.headingFont());
        ImageView im = (ImageView) toolbar.findViewById(R.id.logo);
        im.setVisibility(View.GONE);

        // Each tab's part of the response is handed on as its JSON text (getString turns a nested
        // object or array into its text).
        String data = (String) getIntent().getExtras().getSerializable("data");
        // These defaults remain for any value that is not reached in the JSON.
        String appData = null, mostRecentData = null, storesData = null, categoriesData = null, hotelDealsData = null;
        int mostRecentCount = 0, storesCount = 0;
        // Keys are read in order, and the first missing or mistyped key throws. That key and every
        // key after it keep their defaults. For example, a missing storesData leaves storesData,
        // storesCount, categoriesData, hotelDealsData and both referral values at null or 0.
        try {
            JSONObject parentObject = new JSONObject(data);
            appData = parentObject.getString("appData");
            mostRecentData = parentObject.getString("mostRecentData");
            mostRecentCount = parentObject.getInt("mostRecentCount");
            storesData = parentObject.getString("storesData");
            storesCount = parentObject.getInt("storesCount");
            categoriesData = parentObject.getString("categoriesData");
            hotelDealsData = parentObject.getString("hotelDealsData");
            referralCount = parentObject.getString("referralCount");
            referralAmount = parentObject.getString("referralAmount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives whatever was parsed, nulls and zeros included.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, appData, mostRecentData,
                mostRecentCount, categoriesData, storesData, storesCount, hotelDealsData);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        // Icons are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter and would drop icons set earlier.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setIcon(adapter.getDrawableId(i));
        }

        // Nearby deals open in this container over the tabs; it is hidden again when they are
        // closed with back.
        container = (FrameLayout) findViewById(R.id.container);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // IconDrawable relies on the FontAwesome module registered in MyApplication.onCreate.
        menu.findItem(R.id.action_search).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_search)
                .colorRes(R.color.whiteColor).actionBarSize());
        menu.findItem(R.id.action_notification).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_bell)
                .colorRes(R.color.whiteColor).actionBarSize());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i = null;
        // Each branch only builds an intent; the guest check and startActivity below apply to all
        // of them.
        if (id == R.id.action_search) {
            i = new Intent(this, SearchActivity.class);
        } else if (id == R.id.action_notification) {
            i = new Intent(this, NotificationViewActivity.class);
        } else if (id == R.id.action_account) {
            i = new Intent(this, AccountActivity.class);
            i.putExtra("referralCount", referralCount);
            i.putExtra("referralAmount", referralAmount);
        } else if (id == R.id.action_transactions) {
            i = new Intent(this, CashbackViewActivity.class);
        } else if (id == R.id.action_gift_cards) {
            i = new Intent(this, GiftCardActivity.class);
        } else if (id == R.id.action_promo) {
            i = new Intent(this, PromoViewActivity.class);
        } else if (id == R.id.action_refer) {
            i = new Intent(this, ReferViewActivity.class);
            i.putExtra("referralAmount", referralAmount);
        } else if (id == R.id.action_nearby) {
            container.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new Tab4Recycler())
                    .addToBackStack(null)
                    .commit();
            // Returns here, so the guest check never applies to nearby deals.
            return true;
        } else if (id == R.id.action_partner) {
            i = new Intent(this, PartnerActivity.class);
        } else if (id == R.id.action_profile) {
            i = new Intent(this, ProfileViewActivity.class);
        } else if (id == R.id.action_faq) {
            i = new Intent(this, FAQActivity.class);
        } else if (id == R.id.action_about) {
            i = new Intent(this, AboutViewActivity.class);
        } else if (id == R.id.action_privacy) {
            i = new Intent(this, PrivacyViewActivity.class);
        } else if (id == R.id.action_terms) {
            // Terms open in the in-app browser with a fixed page, "Terms" as the heading and
            // "terms" as fromView.
            i = new Intent(this, SlideWebActivity.class);
            i.putExtra("link", "http://offers-site.example/terms-conditions");
            i.putExtra("heading", "Terms");
            i.putExtra("fromView", "terms");
        }
        // The wallet and the user's own screens need a signed-in user: a guest is sent to sign in,
        // as Tab1Home's Personalize does.
        if (i != null && !getSharedPreferences(SplashScreen.PREFERENCES_FILE_NAME, MODE_PRIVATE).getBoolean("registered", false)
                && (id == R.id.action_account || id == R.id.action_transactions || id == R.id.action_gift_cards
                || id == R.id.action_promo || id == R.id.action_refer || id == R.id.action_profile)) {
            // The chosen intent and its extras are discarded; the guest goes to sign-in instead.
            i = new Intent(this, SignInActivity.class);
        }
        if (i != null) {
            startActivity(i);
            return true;
        }
        // Items with no branch fall through to the base class.
        return super.onOptionsItemSelected(item);
    }
}
