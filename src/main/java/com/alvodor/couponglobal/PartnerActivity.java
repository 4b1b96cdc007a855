/*
 * Shows a partner sign-up form with four text fields and sends their values to a web service as a
 * POST request. The button listener requires every field to be non-blank after trimming. loadPage
 * then checks connectivity and copies the trimmed values into the temp fields, and requestData
 * packs them into a RequestPackage run by a MyTask. MyTask fetches the reply off the main thread
 * and extracts its msg value. onPostExecute maps that value to a snackbar and clears the form only
 * on the added reply, while onCancelled shows the server-problem message instead.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerActivity extends AppCompatActivity{

    /**
     * Form inputs: all four must be non-blank after trimming before a request is sent, and all
     * four are cleared after a successful add.
     */
    EditText name,businessName,mobileNum,emailID;
    Button circularProgressButton;
    /**
     * Trimmed snapshots of the form, taken in loadPage and read by requestData, so they must be
     * set before a request is built.
     */
    String tempName,tempEmail,tempBusiness,tempMobile,startScreen;
    /**
     * The most recently started request task; TaskKiller receives this reference, and
     * onPostExecute calls cancel on it.
     */
    MyTask task;
    /**
     * Root layout that every snackbar attaches to; it is set in onCreate before any message can be
     * shown.
     */
    private RelativeLayout mRoot;
    Typeface custom_font;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.partner_activity);

        // Toolbar setup runs only when the layout has a tool_bar view; the title text view and
        // logo are then assumed to exist inside it.
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.tool_bar);
        if(toolbar1 != null) {
            setSupportActionBar(toolbar1);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Replaces the default up arrow with a white chevron icon sized for the action bar.
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor)
                    .actionBarSize());
            TextView tv1 = (TextView) toolbar1.findViewById(R.id.titleFirst);
            tv1.setText("PARTNER WITH US");
            ImageView logo = (ImageView) toolbar1.findViewById(R.id.logo);

            logo.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }

        mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);
        name = (EditText) findViewById(R.id.name);
        mobileNum = (EditText) findViewById(R.id.mobile);
        emailID = (EditText) findViewById(R.id.email);
        businessName = (EditText) findViewById(R.id.business);
        TextView tv = (TextView)findViewById(R.id.mytv1);
        circularProgressButton = (Button) findViewById(R.id.circularButton1);

        circularProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty: a name of three spaces trims to the empty
                // string, so the toast is shown and no request is made.
                if(!name.getText().toString().trim().equals("") && !mobileNum.getText().toString().trim().equals("") && !emailID.getText().toString().trim().equals("") && !businessName.getText().toString().trim().equals(""))
                {
                    loadPage();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "All Fields are required!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        circularProgressButton.setTypeface(MyApplication.headingFont());
        tv.setTypeface(MyApplication.boldFont());
        name.setTypeface(MyApplication.boldFont());
        mobileNum.setTypeface(MyApplication.boldFont());
        emailID.setTypeface(MyApplication.boldFont());
        businessName.setTypeface(MyApplication.boldFont());
        tv.setText("SHOP09 can help you to increase revenue, build your brand, and expand your reach. List your business now.");

    }

    /**
     * Returning true with no inflated items gives an empty options menu; only the toolbar home
     * button is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home/up behaves like the back button; any other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }
    /**
     * The form is read only after the network check passes, so an offline tap sends nothing and
     * leaves the temp fields unchanged.
     */
    private void loadPage(){
        if(isOnline())
        {
            tempName = name.getText().toString().trim();
            tempEmail = emailID.getText().toString().trim();
            tempBusiness = businessName.getText().toString().trim();
            tempMobile = mobileNum.getText().toString().trim();
            requestData("https://coupons.example/service/merchant.php");
        }
        else
        {
            ShowNoInternet();
        }

    }
    /**
     * A network that is still connecting also counts as online here.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
    private void ShowNoInternet()
    {
        Snackbar.make(mRoot, "Whoops! You are not connected to Internet. Check your Network Settings.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }
    private void ShowBadInternet()
    {
        Snackbar.make(mRoot, "Whoops! We found some issues in connecting to our server. Try Again!.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }
    /**
     * Long-duration snackbar used for every outcome that onPostExecute reports.
     */
    private void ShowMessage(String msg1)
    {
        Snackbar.make(mRoot, msg1, Snackbar.LENGTH_LONG)
                .setAction("", null).show();
    }
    /**
     * Builds a POST with the four form values and starts a new MyTask; each tap creates a fresh
     * task and overwrites the task field.
     */
    private void requestData(String uri)
    {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("merchantName", tempName);
        p.setParam("merchantBusiness", tempBusiness);
        p.setParam("merchantEmail", tempEmail);
        p.setParam("merchantMobile", tempMobile);

        task = new MyTask();
        task.execute(p);
    }
    /**
     * Sends a registration success event whose label is the given name prefixed with "Name: ".
     */
    public void sendAnalytics(String name) {

        Tracker mTracker = MyApplication.tracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("registration")
                .setAction("success")
                .setLabel("Name: " + name)
                .build());
    }

    /**
     * Runs the POST off the main thread and returns the reply's msg value or null; the pre, post
     * and cancel callbacks run on the main thread.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, String> {
        private boolean running = true;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // cancel the request if it takes longer than 20 seconds
            final Timer timer = new Timer();
            // TaskKiller receives the task field, which requestData assigned before execute, so it
            // refers to this running task.
            timer.schedule(new TaskKiller(task), 20000);
            // Null content skips parsing and returns null, which onPostExecute reports as an
            // unknown issue.
            String content = HttpManager.getData(params[0]);
            JSONObject jsonObj = null;
            String msg1 = null;

            if(content != null){

                try {
                    jsonObj = new JSONObject(content);
                    // A reply that is not JSON or lacks msg throws here and leaves msg1 null; the
                    // raw body is logged only after msg was read.
                    msg1 = jsonObj.getString("msg");
                    Log.v("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stopping the timer once the request returns keeps the killer from firing after this
            // task has finished.
            timer.cancel();

            return msg1;
        }

        @Override
        protected void onCancelled() {
            running = false;
            ShowBadInternet();
            Log.v("cancel tab1","cancelled");
        }


        @Override
        protected void onPostExecute(String result) {
            task.cancel(true);
            // The msg text is matched exactly: "Done Merchant added!" clears the form and thanks
            // the user, "Error adding user!" reports a mail problem, and null or any other text
            // gives the unknown-issue message.
            if(result==null)
            {
                ShowMessage("Some unknown issue!");
            }
            else if(result.equals("Error adding user!"))
            {
                ShowMessage("There is some issue sending mail. Please try after sometime");
            }
            else if(result.equals("Done Merchant added!"))
            {
                Log.v("added", "done");

                // The form is cleared only on confirmed success, so a failed submission can be
                // retried without retyping.
                name.setText("");
                mobileNum.setText("");
                businessName.setText("");
                emailID.setText("");
                ShowMessage("Thanks for showing interest in partnering with us. We will get back to you soon!");

            }
            else
            {
                ShowMessage("Some unknown issue!");
            }

        }

    }

}
