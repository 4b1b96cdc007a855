/*
 * Shows a three-column grid of gift cards fetched from a web service, with a progress bar, a
 * status text and a retry button for the states in between. onCreate sets up the toolbar and
 * views, then calls loadPage, which checks connectivity and either starts a GiftTask GET request
 * or shows the offline message with the retry button. GiftTask downloads and parses the feed off
 * the main thread. Back on the main thread it stores the list in giftsList and either shows the
 * empty message or hands the list to updateDisplay, which builds a GiftAdapter. Each retry tap
 * runs loadPage again and so starts a new request.
 */
package com.alvodor.couponglobal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.GiftData;
import com.alvodor.couponglobal.parsers.GiftJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.util.ArrayList;
import java.util.List;

public class GiftCardActivity extends AppCompatActivity{
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    GiftAdapter adapter;
    /**
     * Only GiftTask.onPostExecute fills this, and updateDisplay reads it, so it stays null until a
     * download finishes.
     */
    List<GiftData> giftsList;
    TextView fetchInternetText;
    ProgressBar pb1;
    Button retryBtn;
    GiftTask gTask;
    ImageView imView;
    MaterialDialog dialog;
    public static final String PREFERENCES_FILE_NAME="ProfilePreferences";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar is set up only when the layout has a tool_bar view; the title text replaces
        // the logo, and the home arrow is handled in onOptionsItemSelected.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor).actionBarSize());
            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText("GIFT CARDS");

            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // adapter is still null at this point; updateDisplay attaches a GiftAdapter once data
        // arrives.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        fetchInternetText = (TextView) findViewById(R.id.fetchDetailText);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        pb1 = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
        retryBtn.setTypeface(MyApplication.headingFont());
        fetchInternetText.setTypeface(MyApplication.regularFont());
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the status views back into the loading state before trying again; loadPage
                // hides the progress bar again if the device is still offline.
                pb1.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Getting Gift Cards..Hold on!");
                retryBtn.setVisibility(View.GONE);
                loadPage();
            }
        });
        loadPage();
    }
    /**
     * Only the offline case changes the status views here; when online they stay as they are until
     * GiftTask finishes.
     */
    private void loadPage()
    {
        if(isOnline())
        {
            requestGiftCards("http://api.giftshop.example/service/getGiftsProducts.php");
        }
        else
        {
            pb1.setVisibility(View.GONE);
            fetchInternetText.setText("Network isn't available , Unable to find Gift Cards.");
            retryBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A network that is still connecting counts as online; no active network gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        } else
        {
            return false;
        }
    }
    private void requestGiftCards(String uri)
    {
        getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // The request is a plain GET with no parameters, and GiftTask sends it off the main
        // thread.
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        gTask = new GiftTask();
        gTask.execute(p);
    }
    /**
     * Each call builds a new adapter over giftsList instead of updating the old one, and makes the
     * grid visible.
     */
    protected void updateDisplay() {
        mRecyclerView.setVisibility(View.VISIBLE);
        adapter = new GiftAdapter (giftsList,this);
        mRecyclerView.setAdapter(adapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // The toolbar's up arrow arrives as android.R.id.home and acts as the back button; any
        // other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    private class GiftTask extends AsyncTask<RequestPackage, String, List<GiftData>>
    {
        private boolean running = true;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<GiftData> doInBackground(RequestPackage... params) {
            // A null response body skips parsing, so the result is an empty list and onPostExecute
            // shows the no-gift-cards text, not the error text.
            List<GiftData> tempList = new ArrayList<GiftData>();
            String content = HttpManager.getData(params[0]);
            if (content != null) {
                tempList = GiftJsonParser.parseFeed(content);
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<GiftData> result) {
            gTask.cancel(true);
            // result is null only if GiftJsonParser.parseFeed returns null; that case shows the
            // error text and the retry button.
            if (result == null)
            {
                pb1.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Problem Fetching Gift Cards, Try Again!");
            } else
            {
                retryBtn.setVisibility(View.GONE);
                pb1.setVisibility(View.GONE);
                giftsList = result;
                // An empty list keeps fetchInternetText visible with the empty message; only a
                // non-empty list hides it and fills the grid.
                if (giftsList.isEmpty())
                {
                    fetchInternetText.setText("There are no gift cards available at the moment!");
                }
                else
                {
                    fetchInternetText.setVisibility(View.GONE);
                    updateDisplay();
                }
            }
        }
        @Override
        protected void onCancelled()
        {
            Log.v("cancel profile fragment", "cancelled");
            fetchInternetText.setText("Problem Fetching Gift Cards, Try Again!");
            pb1.setVisibility(View.GONE);
            retryBtn.setVisibility(View.VISIBLE);
            running=false;
        }
    }
    private void setCashback(TextView txt)
    {
        getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
    }

}
