/*
 * Shows the signed-in user's cashback transactions, fetched from the server and listed on screen.
 * onCreate sets up the toolbar and views, then calls loadPage. loadPage either starts a WalletTask
 * POST request or, when offline, shows the retry button, which calls loadPage again. WalletTask
 * fetches and parses the list on a background thread, then onPostExecute switches between the
 * progress, retry, empty-state and list views. The list adapter is built only for a non-empty
 * result while the activity is still alive. The options menu gives back navigation and an email
 * chooser for reporting missing transactions.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.CashbackData;
import com.alvodor.couponglobal.parsers.CashbackJSONParser;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class CashbackViewActivity extends AppCompatActivity {

    /**
     * Shared preferences file that requestCashback reads the stored "Email" and "referral_code"
     * entries from.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    /**
     * Written by doInBackground on the worker thread and again by onPostExecute on the UI thread;
     * updateDisplay hands it to the adapter.
     */
    ArrayList<CashbackData> cashList;
    CashbackArrayAdapter adapter;
    ListView cashbackListView;
    /**
     * The request currently running; doInBackground hands it to a TaskKiller scheduled 10000 ms
     * later, and onPostExecute calls cancel on it.
     */
    WalletTask wTask;
    TextView fetchInternetText;
    Button retryBtn;
    ImageView imView;
    ProgressBar pb1;
    private int count;
    /**
     * Set in onDestroy because a WalletTask can finish after the activity is gone; onPostExecute
     * then skips building the list.
     */
    private boolean isDestroyed = false;

    public CashbackViewActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashback_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor).actionBarSize());

            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);

            tv1.setText("TRANSACTIONS");

            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            tv1.setVisibility(View.VISIBLE);

            tv1.setTypeface(MyApplication.headingFont());

        }

        cashbackListView = (ListView) findViewById(R.id.listView);
        fetchInternetText = (TextView) findViewById(R.id.fetchDetailText);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        imView = (ImageView) findViewById(R.id.imlayout);
        pb1 = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);

        retryBtn.setTypeface(MyApplication.headingFont());
        fetchInternetText.setTypeface(MyApplication.regularFont());

        // Retry first puts the screen back into its loading state; if the device is still offline,
        // loadPage immediately switches it back to the retry view.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb1.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Getting Transaction details..Hold on!");
                retryBtn.setVisibility(View.INVISIBLE);
                imView.setVisibility(View.INVISIBLE);
                loadPage();
            }
        });

        loadPage();

    }

    /**
     * Builds a fresh adapter over cashList on every call; it is reached only from onPostExecute,
     * with a non-empty list, while the activity is not destroyed.
     */
    protected void updateDisplay() {

        cashbackListView.setVisibility(View.VISIBLE);

        adapter = new CashbackArrayAdapter(this,
                R.layout.cashback_listitem_new, cashList);

        cashbackListView.setAdapter(adapter);
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto links,
     * pre-filled with the support address and subject.
     */
    private void sendTransactionInfo() {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Missing or Pending Cashback");
        startActivity(Intent.createChooser(emailIntent, "Send the transaction details"));

    }

    /**
     * Connectivity is checked before any request, so the offline case never creates a WalletTask.
     */
    private void loadPage() {
        if (isOnline()) {
            requestCashback(Constants.API_URL + "cashbackHistory_new.php");
        } else {

            pb1.setVisibility(View.INVISIBLE);
            fetchInternetText.setText("Network isn't available , Unable to find Cashback details.");
            retryBtn.setVisibility(View.VISIBLE);
            imView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null active network means no connection at all; a network that is still connecting also
     * counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CashbackViewActivity.this.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the email as an MD5 hex string, with the referral code and count "all". If no Email is
     * stored, nothing is requested and the case is only logged, so the screen stays as it is.
     */
    private void requestCashback(String uri) {
        SharedPreferences mysettings = getSharedPreferences(
                PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (mysettings.contains("Email")) {
            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setUri(uri);
            p.setParam("email", md5(mysettings.getString("Email", null)));
            p.setParam("code", mysettings.getString("referral_code", null));
            p.setParam("count", "all");

            wTask = new WalletTask();
            wTask.execute(p);
        } else {
            Log.v("Email:", "email not found");
        }
    }

    /**
     * Returns the lowercase 32-digit hex digest of the string's default-charset bytes, or null if
     * MD5 is unavailable. The %1$032x format left-pads with zeros because BigInteger drops leading
     * zero digits: a digest starting with byte 0x0a would otherwise print 31 digits.
     */
    private String md5(String s) {
        String md5 = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            BigInteger i = new BigInteger(1, m.digest());
            md5 = String.format("%1$032x", i);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * Empty-state artwork: a light grey shopping bag 100dp in size, used when the result list is
     * empty.
     */
    private void setEmptyIcon() {
        IconDrawable fIcon = new IconDrawable(this, EntypoIcons.entypo_shopping_bag)
                .colorRes(R.color.lightGrey)
                .sizeDp(100);

        imView.setImageDrawable(fIcon);

    }

    public void onDestroy() {
        super.onDestroy();

        Log.v("List Fragment Destroy", "called");
        isDestroyed = true;
    }

    /**
     * Runs one cashback request; the result is null when nothing could be parsed, and an empty
     * list means no transactions.
     */
    private class WalletTask extends
            AsyncTask<RequestPackage, String, ArrayList<CashbackData>> {

        private boolean running = true;

        /**
         * Runs on the UI thread when the task is cancelled before it completes. It shows the same
         * retry state as a null result and clears running.
         */
        @Override
        protected void onCancelled() {

            Log.v("cancel profile fragment", "cancelled");
            fetchInternetText.setText("Problem Fetching Cashback details, Try Again!");
            pb1.setVisibility(View.INVISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
            imView.setVisibility(View.VISIBLE);
            running = false;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<CashbackData> doInBackground(RequestPackage... params) {

            // Caps the request at 10 seconds: the timer fires TaskKiller only if
            // HttpManager.getData has not returned by then, and timer.cancel below stops it
            // otherwise.
            Timer timer = new Timer();
            timer.schedule(new TaskKiller(wTask), 10000);
            String content = HttpManager.getData(params[0]);

            if (content != null) {
                // When content is null, this assignment is skipped, so cashList is returned
                // unchanged: null on the first load, or the list from an earlier load.
                cashList = CashbackJSONParser.parseFeed(content);
                try {
                    new JSONObject(content);

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
            timer.cancel();
            return cashList;

        }

        @Override
        protected void onPostExecute(ArrayList<CashbackData> result) {

            wTask.cancel(true);

            // A null result means the request or parsing produced nothing, so the retry controls
            // are shown instead of the list.
            if (result == null) {
                pb1.setVisibility(View.INVISIBLE);
                retryBtn.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Problem Fetching Cashback details, Try Again!");
                imView.setVisibility(View.VISIBLE);

            } else {

                retryBtn.setVisibility(View.GONE);
                pb1.setVisibility(View.INVISIBLE);
                cashList = result;
                // An empty list is a success with no transactions: the icon and shopping prompt
                // are shown, and the list view is never made visible.
                if (cashList.isEmpty()) {

                    imView.setVisibility(View.VISIBLE);
                    setEmptyIcon();
                    fetchInternetText
                            .setText("You have not Shopped yet, Explore the offers and shop to get Cashback upto 40%!");
                } else {
                    fetchInternetText.setVisibility(View.INVISIBLE);
                    // The list is only bound while the activity is alive; after onDestroy, the
                    // result is logged and dropped.
                    if (isDestroyed) {
                        Log.v("result", "Update Profile Display not called");
                    } else
                        updateDisplay();
                }
            }

        }

    }

    /**
     * Turns the support menu item into an envelope icon titled "Missing Transaction?"; selecting
     * it is handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_info, menu);
        MenuItem i = menu.findItem(R.id.action_offer_support);
        i.setIcon(new IconDrawable(this, EntypoIcons.entypo_new_message)
                .colorRes(R.color.whiteColor).actionBarSize());
        i.setTitle("Missing Transaction?");
        return true;
    }

    /**
     * The toolbar up arrow acts as back, and the support item opens the email chooser; any other
     * item is passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // respond to menu item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (id == R.id.action_offer_support) {
            sendTransactionInfo();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;

    }
}
