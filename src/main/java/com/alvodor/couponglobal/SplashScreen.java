/*
 * Shows a spinner for about two seconds on a background thread, then records whether this is the
 * first launch and decides where to go. Unregistered users are sent to the features screen, while
 * registered ones have their stored email hashed with MD5 and sent, with the stored referral code,
 * to a data-loading service that answers through a ResultReceiver. The volatile _active flag,
 * cleared in onDestroy, is shared by the thread and the receiver so that neither opens a screen
 * once this one is gone. Offline and failed loads show non-cancelable dialogs whose retry resends
 * the same hash and code.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends Activity {

    /**
     * Read by the wait thread and by the receiver; volatile so the thread sees the write from
     * onDestroy without other locking.
     */
    protected volatile boolean _active = true;
    /**
     * Wait length in milliseconds, counted in steps of 100.
     */
    protected int _splashTime = 2000;
    ProgressBar pb;
    Thread splashThread;
    /**
     * Kept so the retry dialogs can resend the same request without reading preferences again.
     */
    private String emailHash;
    private String inviteCode;
    public final static String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private DataResultReceiever mResultReceiver;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.splash_screen);

        pb = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
        pb.setVisibility(View.VISIBLE);
        pb.setIndeterminate(true);

        if (pb.getIndeterminateDrawable() != null)
            pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.redColor), PorterDuff.Mode.SRC_IN);

        // The Handler is made on the UI thread, so onReceiveResult runs there and can start
        // activities and show dialogs directly.
        mResultReceiver = new DataResultReceiever(new Handler());
        splashThread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                try {
                    // Each pass sleeps 100 ms and counts it only while still active; 2000 ms takes
                    // 20 counted passes, and clearing _active ends the loop after at most one more
                    // sleep.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (Exception e) {
                    // interrupted: continue with the startup below
                } finally {
                    /**
                     * Record whether this is the first launch.
                     */
                    SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor myeditor = mysettings.edit();

                    // The first run finds no key and stores true; each later run finds it and
                    // stores false, so the value says whether this launch is the first.
                    if (mysettings.contains("firstLaunch")) {
                        myeditor.putBoolean("firstLaunch", false);
                    } else {
                        myeditor.putBoolean("firstLaunch", true);
                    }
                    myeditor.commit();


                    /***
                     * Check user is registered or not and then
                     * start activity accordingly
                     */
                    boolean isUserRegistered = mysettings.getBoolean("registered", false);
                    // This runs in finally, so an interrupted sleep still reaches the routing, and
                    // the _active check keeps a destroyed splash from opening anything.
                    if (!_active) {
                        // onDestroy ended the wait: this screen is gone, so nothing follows it.
                    } else if (isUserRegistered) {
                        emailHash = md5(mysettings.getString("Email", null));
                        inviteCode=mysettings.getString("referral_code",null);
                        // The offline dialog must be built on the UI thread, hence runOnUiThread;
                        // loadData only starts a service, which this thread may do.
                        if (isOnline()) {
                            loadData(md5(mysettings.getString("Email", null)),mysettings.getString("referral_code",null));
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowNoInternet();
                                }
                            });

                        }
                    } else {
                        Intent i = new Intent(SplashScreen.this, AppFeaturesActivity.class);
                        i.putExtra("type", "fromSplash");
                        startActivity(i);
                        SplashScreen.this.finish();
                    }
                }
            }
        };
        splashThread.start();
    }

    /**
     * Hides the spinner while the dialog is up; retry shows it again and repeats the load without
     * checking connectivity first.
     */
    private void ShowNoInternet() {
        pb.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(SplashScreen.this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Intenret. Check your Network Settings!")
                .positiveText("Retry")

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        pb.setVisibility(View.VISIBLE);
                        loadData(emailHash,inviteCode);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    private void showBadInternet() {
        pb.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(SplashScreen.this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        pb.setVisibility(View.VISIBLE);
                        loadData(emailHash,inviteCode);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * True when an active network is connected or connecting; that does not show the server can be
     * reached, which is why a failed load has its own dialog.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the receiver, email hash and invite code to DataService; its answer comes back through
     * mResultReceiver.
     */
    private void loadData(String hash,String inviteCode) {
        Intent intent = new Intent(this, DataService.class);
        intent.putExtra(Constants.RECEIVER,
                mResultReceiver);
        intent.putExtra(Constants.EMAIL_EXTRA, hash);
        intent.putExtra(Constants.INVITE_CODE, inviteCode);
        startService(intent);
    }


    /**
     * Returns the MD5 digest of the given string as 32 hex digits,
     * or null if MD5 is not available.
     */
    private String md5(String in) {
        MessageDigest digest;
        String hash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and the zero padding
            // keeps leading zero digits the number alone would drop; getBytes uses the platform
            // default charset.
            hash = String.format("%1$032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The user left (or the screen is recreated): the wait ends and nothing is opened or shown.
        _active = false;
    }

    /**
     * Result code 0 opens MainActivity with the returned data, and code 1 shows the retry dialog.
     * Any other code, and any result after onDestroy, is ignored.
     */
    class DataResultReceiever extends ResultReceiver {
        public DataResultReceiever(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The data string is passed to MainActivity as a Serializable under the key "data".
            String data = resultData.getString(Constants.RESULT_DATA_KEY);
            if (!_active) {
                // the splash was left while its data loaded
            } else if (resultCode == Constants.SUCCESS_RESULT) {
                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                Bundle bundleObject = new Bundle();
                bundleObject.putSerializable("data", data);
                i.putExtras(bundleObject);
                startActivity(i);
                SplashScreen.this.finish();
            } else if (resultCode == Constants.FAILURE_RESULT) {
                Log.v("no data","no data");
                showBadInternet();
            }
        }
    }
}
