/*
 * Shows the user's notifications in a vertical RecyclerView, fetched from a web service when the
 * screen opens and again each time Retry is pressed. loadPage checks connectivity, then
 * requestNotifications builds a GET RequestPackage and starts a NotificationTask, whose result
 * arrives on the UI thread in onPostExecute. The progress bar, status text, retry button and image
 * view are switched between loading, offline, failure, empty and filled states by these methods. A
 * timer started in the background step can cancel the task after 10 seconds, which routes the
 * outcome to onCancelled instead.
 */
package com.alvodor.couponglobal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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

import com.alvodor.couponglobal.model.NotifcationData;
import com.alvodor.couponglobal.parsers.NotifyJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationViewActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    List<NotifcationData> notifyList;
    NotificationAdapter adapter;
    /**
     * Name of the preferences file opened in requestNotifications.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    MaterialDialog dialog;
    ProgressBar pb1;
    /**
     * Task most recently started by requestNotifications; doInBackground passes it to TaskKiller
     * and onPostExecute cancels it.
     */
    NotificationTask nTask;
    Button retryBtn;
    /**
     * Shared by the offline, failure and empty states, which make it visible; only the empty state
     * sets its drawable.
     */
    ImageView imView;
    TextView fetchInternetText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_recycler);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Toolbar setup runs only when the layout contains tool_bar; the title text is shown in
        // place of the logo.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(
                    this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor).actionBarSize());

            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText("NOTIFICATIONS");
            ImageView im = (ImageView) toolbar.findViewById(R.id.logo);
            im.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        fetchInternetText = (TextView) findViewById(R.id.fetchDetailText);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        imView = (ImageView) findViewById(R.id.imlayout);
        pb1 = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
        retryBtn.setTypeface(MyApplication.headingFont());
        fetchInternetText.setTypeface(MyApplication.regularFont());
        // Puts the screen back into its loading state before retrying, because every failure path
        // hides the progress bar and shows the retry button and image.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pb1.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Getting Notifications..Hold on!");
                retryBtn.setVisibility(View.GONE);
                imView.setVisibility(View.GONE);
                loadPage();
            }
        });
        // First fetch happens as soon as the views are wired, with no user action.
        loadPage();
    }

    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * When offline, no task is started; the screen goes straight to the retry state.
     */
    private void loadPage() {
        if (isOnline()) {
            requestNotifications("http://coupons.example/service/getNotification.php");
        } else {
            pb1.setVisibility(View.GONE);
            fetchInternetText.setText("Network isn't available , Unable to find Notifications.");
            retryBtn.setVisibility(View.VISIBLE);
            imView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A connection still being set up counts as online; a null active network means none.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
                (CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }
    /**
     * Result is the parsed list, or null when the request gave no content or the JSON could not be
     * read.
     */
    private class NotificationTask extends AsyncTask<RequestPackage,String,List<NotifcationData>>{

        private boolean running=true;
        @Override
        protected void onCancelled() {
            Log.v("cancel profile fragment", "cancelled");
            fetchInternetText.setText("Problem Fetching Notifications, Try Again!");
            pb1.setVisibility(View.GONE);
            retryBtn.setVisibility(View.VISIBLE);
            imView.setVisibility(View.VISIBLE);
            running = false;
        }
        @Override
        protected void onPreExecute() {


        }
        @Override
        protected List<NotifcationData> doInBackground(RequestPackage... params) {
            // cancels the task if it is still running after 10 seconds
            Timer timer = new Timer();
            // nTask is assigned in requestNotifications before execute, so it refers to this task. The
            // timer fires after 10000 ms, i.e. 10 s.
            TaskKiller taskKiller=new TaskKiller(nTask);
            timer.schedule(taskKiller,10000);

            List<NotifcationData> tempList = null;

            // Blocking network call; a null reply skips parsing so the task returns null.
            String content = HttpManager.getData(params[0]);
            if (content != null) {
                try {
                    // validates that the response is a JSON object
                    new JSONObject(content);
                    // Reached only if the JSONObject constructor above did not throw, so malformed
                    // text leads to the catch and a null result.
                    tempList = NotifyJsonParser.parseFeed(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the watchdog once a reply has been read and parsed, so a finished task is
                // not cancelled later.
                timer.cancel();
            }
            return tempList;
        }
        @Override
        protected void onPostExecute(List<NotifcationData> result) {
            nTask.cancel(true);
            if(result==null){
                pb1.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Problem Fetching Notifications, Try Again!");
                imView.setVisibility(View.VISIBLE);

            }else {
                retryBtn.setVisibility(View.GONE);
                pb1.setVisibility(View.GONE);
                notifyList = result;
                // An empty list shows the bell-slash icon and the "no Notifications" text. A failed
                // request or an unreadable answer gives null, shown above with retry.
                if(notifyList.isEmpty()){
                    imView.setVisibility(View.VISIBLE);
                    setNotifyIcon();
                    fetchInternetText.setText("You have no Notifications yet!");
                }else{
                    fetchInternetText.setVisibility(View.GONE);
                    updateDisplay();
                }
            }
        }
    }
    /**
     * nTask is assigned before execute so the running task's reference to nTask points at itself.
     */
    private void requestNotifications(String uri) {

        getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);

        RequestPackage p = new RequestPackage();
        // Builds a GET request for the given address; HttpManager performs it off the UI thread.
        p.setMethod("GET");
        p.setUri(uri);
        nTask = new NotificationTask();
        nTask.execute(p);
    }
    /**
     * Bell-slash icon tinted light grey at 100 dp, used only for the empty list.
     */
    private void setNotifyIcon(){
        imView.setImageDrawable(new IconDrawable(
                this, FontAwesomeIcons.fa_bell_slash).
                colorRes(R.color.lightGrey)
                .sizeDp(100));
    }
    /**
     * Builds a new adapter over notifyList each time rather than updating an existing one, so it
     * must run after notifyList is set.
     */
    protected void updateDisplay() {
        mRecyclerView.setVisibility(View.VISIBLE);
        adapter = new NotificationAdapter(notifyList,this);
        mRecyclerView.setAdapter(adapter);

    }


}
