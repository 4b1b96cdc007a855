/*
 * Lets the user enter a promo code and sends it, together with a hash of the stored e-mail, to a
 * web service. The apply button requires a non-blank trimmed code. loadPage then checks
 * connectivity, and requestPromo shows a non-cancelable progress dialog, builds the POST and runs
 * a PromoTask. The task reads msg and amount from the JSON reply off the main thread. Either
 * onPostExecute or onCancelled then dismisses the shared dialog and maps the outcome to a
 * snackbar.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoViewActivity extends AppCompatActivity {
    /**
     * Promo code input; its trimmed text becomes the promo_code parameter.
     */
    EditText promo_txt;
    Toolbar toolbar;
    /**
     * Written by doInBackground from the reply and read by onPostExecute for the success message;
     * AsyncTask makes the background write visible on the main thread.
     */
    String amount;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private RelativeLayout mRoot;
    private ColorDrawable mToolbarColorDrawable;
    private ActionBar mToolbarView;
    /**
     * The most recently started promo task; it is handed to TaskKiller and cancelled in
     * onPostExecute.
     */
    PromoTask pTask;
    /**
     * Progress dialog opened in requestPromo and dismissed by the task, either on completion or on
     * cancellation.
     */
    MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_layout);

        mToolbarColorDrawable = new ColorDrawable(getResources().getColor(R.color.lightRedColor));

        // Toolbar setup runs only when the layout has a tool_bar view; the title text view and
        // logo are then assumed to exist inside it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor)
                    .actionBarSize());

            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText("PROMOTION");

            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);

            logo.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }

        mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);

        TextView promo_tv = (TextView) findViewById(R.id.promoText);
        promo_tv .setTypeface(MyApplication.boldFont());

        promo_txt = (EditText) findViewById(R.id.promoBox);
        promo_txt.setTypeface(MyApplication.boldFont());
        Button applyBtn = (Button) findViewById(R.id.aplyBtn);
        applyBtn.setTypeface(MyApplication.headingFont());
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is treated as empty and gets the toast instead of a
                // request.
                if(!promo_txt.getText().toString().trim().equals(""))
                {
                    //send value to server for checking
                    loadPage();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Promo Code is Empty",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;


        }
        // Home/up behaves like back; other items use the default handling.
        return handled ? handled : super.onOptionsItemSelected(item);
    }
    /**
     * An offline tap shows the snackbar and never opens the progress dialog.
     */
    private void loadPage(){
        if(isOnline())
        {
            requestPromo("https://coupons.example/service/getPromo.php");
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
    private void requestPromo(String uri)
    {
        // Private profile preferences; whether the Email key is present decides the user_tran
        // value sent below.
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);

        // This non-cancelable dialog stays up until the task dismisses it in onPostExecute or
        // onCancelled.
        dialog = new MaterialDialog.Builder(PromoViewActivity.this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .content("Getting Promo details. Hold on...")
                .cancelable(false)
                .progress(true, 0)
                .show();
        // Without a stored Email, user_tran is sent as an empty string rather than a hash.
        String user_email = "";
        // the user is identified by the MD5 hash of the stored e-mail
        if (mysettings.contains("Email")) {
            user_email = mysettings.getString("Email", null);

            user_email = md5(user_email);

        }
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("promo_code", promo_txt.getText().toString().trim());
        p.setParam("user_tran", user_email);
        p.setParam("source", "android");

        pTask = new PromoTask();
        pTask.execute(p);
    }
    /**
     * Hashes the string's bytes in the platform default charset and formats the digest as
     * lowercase hex. BigInteger(1, ...) keeps the value non-negative, and %032x zero-pads it, so a
     * digest whose first byte is 0x0a still yields 32 digits instead of 31. Returns null only if
     * MD5 is unavailable.
     */
    private String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

            digest.update(s.getBytes());
            return String.format("%1$032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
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
     * Every promo outcome and the cancel message use the short snackbar duration.
     */
    private void ShowMessage(String msg1)
    {
        Snackbar.make(mRoot, msg1, Snackbar.LENGTH_SHORT)
                .setAction("", null).show();
    }
    /**
     * Posts the promo request off the main thread and returns the msg value or null; amount is a
     * side result stored in the outer field.
     */
    private class PromoTask extends AsyncTask<RequestPackage, String, String> {

        private boolean running = true;

        /**
         * Runs instead of onPostExecute when the task is cancelled before finishing, such as by
         * the timer, so it must dismiss the progress dialog itself.
         */
        @Override
        protected void onCancelled() {
            ShowMessage("Problem Verifying Promo Code , Try after some time!");
            dialog.dismiss();
            running = false;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // cancel the request if it takes longer than 10 seconds
            final Timer timer = new Timer();
            // TaskKiller receives pTask, which requestPromo assigned before execute, so it refers
            // to this running task.
            timer.schedule(new TaskKiller(pTask), 10000);
            String content = HttpManager.getData(params[0]);
            JSONObject jsonObj = null;
            String msg = null;
            if (content != null) {
                Log.v("content", content);
                try {


                    jsonObj = new JSONObject(content);
                    msg = jsonObj.getString("msg");
                    // Both keys are required: a reply with msg but no amount throws here, and the
                    // catch resets msg to null, so success is never reported without an amount.
                    amount = jsonObj.getString("amount");

                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = null;
                }
            }
            // Stopping the timer once the request returns keeps it from firing after this task has
            // finished.
            timer.cancel();
            return msg;

        }

        @Override
        protected void onPostExecute(String result) {
            pTask.cancel(true);
            // The progress dialog is dismissed before any outcome is shown.
            dialog.dismiss();
            // The msg text is matched exactly: "Promo Applied Successfully" shows the amount,
            // "Promo Already Applied" has its own message, null means the fetch or parse failed,
            // and any other text is treated as an invalid code.
            if (result == null) {
                ShowMessage("Problem Fetching Promo details. Try Again!");
            } else if (result.equals("Promo Applied Successfully")) {

                ShowMessage("Promo code applied successfully. "+amount+" has been added to wallet");


            } else if (result.equals("Promo Already Applied")) {
                ShowMessage("Promo Code Already Applied");

            } else {
                ShowMessage("Promo Code is not valid");
            }

        }

    }
}
