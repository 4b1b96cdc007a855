/*
 * Runs the intro screen: a four-page swipeable pager with a parallax effect and a circle
 * indicator, plus buttons to get started, sign in or sign up. Get Started checks connectivity,
 * shows one shared progress dialog and starts DataService with mResultReceiver and an MD5 hex hash
 * of a fixed address. DataResultReceiever then either opens MainActivity with the returned string
 * and closes this screen, or keeps the progress dialog up and offers a retry. The retry path calls
 * loadData again, so the dialog, the receiver and the service request cycle until the load
 * succeeds or the user cancels.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.txusballesteros.bubbles.BubblesManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppFeaturesActivity extends AppCompatActivity {

    /**
     * Titles and Numboftabs are both passed to FeaturePagerAdapter and both describe the same four
     * pages.
     */
    CharSequence[] Titles={"1", "2", "3", "4"};
    int Numboftabs = 4;
    ViewPager mViewPager;
    CirclePageIndicator mViewPagerIndicator;
    MaterialDialog progressDialog;
    /**
     * A single receiver instance is created in onCreate and passed to DataService on every load
     * and retry.
     */
    private DataResultReceiever mResultReceiver;
    private String emailHash;
    private ColorDrawable mToolbarColorDrawable;
    private BubblesManager bubblesManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.app_featrure_detail);

        // One progress dialog is built here and reused for every load and retry. It cannot be
        // cancelled, so it stays up until a result arrives or RETRY or CANCEL dismisses it.
        progressDialog=new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .progress(true, 0)
                .cancelable(false)
                .content("Getting Data. hold on!")
                .build();

        // The Handler is created on the main thread, so onReceiveResult runs there and can show
        // dialogs and start activities directly.
        mResultReceiver = new DataResultReceiever(new Handler());

        RelativeLayout mainBgLayout = (RelativeLayout)findViewById(R.id.mainBgLayout);

        FeaturePagerAdapter adapter =new FeaturePagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, mainBgLayout);

        // Assigning ViewPager View and setting the adapter
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The transformer is given the id of the view inside each page that it shifts while the
        // pager scrolls.
        mViewPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.imageView));

        mViewPager.setAdapter(adapter);

        // Assiging the CircleIndicator View and linking it with viewpager
        mViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.viewpagerindicator);
        // The pager's adapter is set first because the indicator reads its page count from that
        // adapter when it is linked.
        mViewPagerIndicator.setViewPager(mViewPager);
        mViewPagerIndicator.setVisibility(View.VISIBLE);



        Button getStartedBtn = (Button)findViewById(R.id.button4);
        Button signUpBtn = (Button)findViewById(R.id.button3);
        Button signInBtn = (Button)findViewById(R.id.button5);

        getStartedBtn.setTypeface(MyApplication.headingFont());
        signUpBtn.setTypeface(MyApplication.headingFont());
        signInBtn.setTypeface(MyApplication.headingFont());

        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData hashes the same fixed address again for the request extra, so both
                // hashes match.
                emailHash=md5("support@store.example");
                loadData();
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                startActivity(intent);
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                intent.putExtra("fromView","appFeature");
                startActivity(intent);
            }
        });

    }



    /**
     * Receives DataService's outcome on the main thread and chooses between moving to MainActivity
     * and offering a retry.
     */
    class DataResultReceiever extends ResultReceiver {
        public DataResultReceiever(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The string is read before the result code is checked, so on success it is passed on
            // exactly as it arrived, null included.
            String data = resultData.getString(Constants.RESULT_DATA_KEY);
            if (resultCode == Constants.SUCCESS_RESULT)  {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundleObject = new Bundle();
                bundleObject.putSerializable("data", data);
                intent.putExtras(bundleObject);
                // CLEAR_TOP reuses an existing MainActivity in the task and closes anything above
                // it, and finish() keeps Back from returning to this intro screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } else {

                // Every result code other than SUCCESS_RESULT takes this failure path.
                Log.v("no data","no data");

                // The progress dialog stays up behind the retry dialog. RETRY dismisses it before
                // loadData shows it again; CANCEL dismisses it.
                showProgress();
                showBadInternet();


            }

        }
    }

    /**
     * Checks connectivity before anything is shown: when online it shows the progress dialog and
     * starts DataService, and when offline it shows only the no-internet dialog, with no progress
     * dialog.
     */
    private void loadData() {
        if(isOnline()) {
            showProgress();
            Intent intent = new Intent(this, DataService.class);
            intent.putExtra(Constants.RECEIVER, mResultReceiver);
            intent.putExtra(Constants.EMAIL_EXTRA, md5("support@store.example"));
            startService(intent);
        } else {
            ShowNoInternet();
        }
    }


    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset.
     * BigInteger(1, …) makes the value non-negative, and %032x zero-pads it to 32 digits, so a
     * digest that begins with byte 0x0a still gives "0a…". It returns null if MD5 is unavailable.
     */
    private String md5(String s) {
        MessageDigest digest;
        String hash =null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            BigInteger hashvalue = new BigInteger(1,digest.digest());
            hash = String.format("%1$032x",hashvalue);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }


    private void showProgress() {
        progressDialog.show();
    }



    /**
     * Informational only: every callback is empty, so OK leads to no further loading.
     */
    private void ShowNoInternet() {
        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .title("Whoops!")
                .content("You are not connected to Intenret. Check your Network Settings!")
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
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
     * Cannot be dismissed by tapping outside, so the user must pick RETRY or CANCEL, and either
     * choice closes the progress dialog left showing behind it.
     */
    private void showBadInternet() {
        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                       progressDialog.dismiss();
                        // loadData checks connectivity again, so a retry while offline shows the
                        // no-internet dialog instead of the progress dialog.
                        loadData();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        progressDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A network that is still connecting also counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


}
