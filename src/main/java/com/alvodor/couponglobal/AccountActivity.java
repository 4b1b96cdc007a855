/*
 * Shows the signed-in user's account screen: name, email and avatar come from the
 * ProfilePreferences file, and wallet figures are fetched from a web service. onCreate fills in
 * the header, then loadPage checks the network and either starts a WalletTask or shows the retry
 * controls, and the retry button runs loadPage again. WalletTask posts an MD5 of the stored email
 * together with the invite code, then flattens the JSON reply into a ten-field comma-separated
 * string in the background. onPostExecute then either restores the retry controls or writes the
 * totals into the header, saves availableCashback back to preferences and passes the whole string
 * to the three-tab pager.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    /**
     * Tab order follows this array, and Numboftabs must equal its length, since both are passed
     * together to ProfileViewPagerAdapter.
     */
    CharSequence Titles[] = {"CASHBACK","REWARDS","BANK DETAILS"};
    int Numboftabs =3;
    TextView tv3,tv5,confirmedCount,pendingCount,fetchInternetText;
    /**
     * referralCount starts as an intent extra, but onPostExecute replaces it with the confirmed
     * referral count from the server; referralAmount keeps the value passed in.
     */
    String referralCount,referralAmount;
    /**
     * The same preferences file is read for the profile fields and written with availableCashback
     * after a successful fetch.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    ProgressBar pb1;
    Button retryBtn;
    ImageView imView;
    LinearLayout linearTab;
    RelativeLayout relativeTop;
    ProfileViewPagerAdapter adapter;
    AccountSlidingTabLayout tabs;
    ViewPager pager;
    /**
     * Holds the running task so doInBackground can hand it to TaskKiller and onPostExecute can
     * call cancel on it.
     */
    WalletTask wTask;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        Toolbar toolbar =(Toolbar)findViewById(R.id.tool_bar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor).actionBarSize());
            TextView tv1 =(TextView)toolbar.findViewById(R.id.titleFirst);
            tv1.setText("ACCOUNT");
            ImageView im1= (ImageView)toolbar.findViewById(R.id.logo);
            im1.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }

        linearTab = (LinearLayout)findViewById(R.id.tabLayout);
        relativeTop=  (RelativeLayout)findViewById(R.id.topLayout);
        TextView tv1 = (TextView)findViewById(R.id.username);
        TextView tv2 = (TextView)findViewById(R.id.email);
        tv3 =(TextView)findViewById(R.id.referralCount);
        pendingCount = (TextView)findViewById(R.id.pendingCount);
        confirmedCount = (TextView)findViewById(R.id.confirmedCount);
        TextView tv4 = (TextView)findViewById(R.id.referralText);
        tv5 = (TextView)findViewById(R.id.cashbackPaid);
        TextView tv6 = (TextView)findViewById(R.id.cashbackPaidText);

        tv1.setTypeface(MyApplication.regularFont());
        tv2.setTypeface(MyApplication.regularFont());
        tv3.setTypeface(MyApplication.boldFont());
        tv4.setTypeface(MyApplication.lightFont());
        tv5.setTypeface(MyApplication.boldFont());
        pendingCount.setTypeface(MyApplication.headingFont());
        confirmedCount.setTypeface(MyApplication.headingFont());
        tv6.setTypeface(MyApplication.lightFont());

        fetchInternetText = (TextView)findViewById(R.id.fetchDetailText);
        retryBtn = (Button)findViewById(R.id.retryBtn);

        imView = (ImageView)findViewById(R.id.imlayout);
        pb1 = (ProgressBar)findViewById(R.id.ctrlActivityIndicator);

        retryBtn.setTypeface(MyApplication.headingFont());
        fetchInternetText.setTypeface(MyApplication.regularFont());


        // Name, Email, registered, profileURL and the name fields are expected to have been stored
        // by other screens; a missing Name or Email leaves a null text.
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        tv1.setText(mysettings.getString("Name",null));
        tv2.setText(mysettings.getString("Email",null));

        // The starting intent must carry extras, or getExtras() returns null and this line throws;
        // either string may still be absent and stay null.
        referralCount= getIntent().getExtras().getString("referralCount");
        referralAmount = getIntent().getExtras().getString("referralAmount");
        CircleImageView ciV =(CircleImageView)findViewById(R.id.profile_image);
        // Users not marked as registered keep the layout's default image. Registered users get
        // their stored photo through Picasso, with the blank profile image shown while it loads
        // and on error; without a photo URL they get an initials tile.
        if(mysettings.getBoolean("registered",false)){
            if(mysettings.contains("profileURL")){

                Picasso.with(this)
                        .load(mysettings.getString("profileURL",null))
                        .placeholder(R.drawable.blank_profile_image)
                        .error(R.drawable.blank_profile_image)
                        .into(ciV);

            }
            else{
                String firstName;
                // firstName must be stored and non-empty on this path, because substring(0,1)
                // fails on null or an empty string.
                firstName = mysettings.getString("firstName",null).substring(0,1);
                if(mysettings.contains("lastName")){
                    String lastName = mysettings.getString("lastName",null).substring(0,1);;
                    // With first and last names starting with m and l, the text "ml" is drawn as
                    // "ML" by toUpperCase, in bold white on an 80 by 80 pixel red rectangle.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(80)  // width in px
                            .height(80) // height in px
                            .textColor(0xffffffff)
                            .useFont(Typeface.DEFAULT)
                            .fontSize(30)
                            .bold()
                            .toUpperCase()
                            .endConfig()
                            .buildRect(firstName+lastName, 0xffff0000);
                    ciV.setImageDrawable(drawable);
                }
                else{
                    // With no last name, the tile shows only the first initial.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(80)  // width in px
                            .height(80) // height in px
                            .textColor(0xffffffff)
                            .useFont(Typeface.DEFAULT)
                            .fontSize(30)
                            .bold()
                            .toUpperCase()
                            .endConfig()
                            .buildRect(firstName, 0xffff0000);
                    ciV.setImageDrawable(drawable);
                }
            }
        }

        // Retry puts the screen back into its loading state before fetching, so that a second
        // failure makes the retry controls visible again.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pb1.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Getting Cashback details..Hold on!");
                retryBtn.setVisibility(View.GONE);
                imView.setVisibility(View.GONE);
                loadPage();
            }
        });
        // The first fetch starts as soon as the header is filled, on the same path the retry
        // button uses.
        loadPage();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_share, menu);
        // The share item from main_share is reused as an info button: its icon and title are
        // replaced, and selecting its id opens showInfo.
        MenuItem i = menu.findItem(R.id.action_offer_share);
        i.setIcon(new IconDrawable(this, EntypoIcons.entypo_info)
                .colorRes(R.color.whiteColor).actionBarSize());

        i.setTitle("Info");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and info count as handled and return true; any other item is left to the default
        // handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if(id == R.id.action_offer_share){
            showInfo();

        }
        else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * isOnline only checks connectivity; a request that fails after starting is handled in
     * WalletTask.
     */
    private void loadPage(){
        if(isOnline()){
            requestCashback("https://service.coupon-app.example/service/getCashback_new.php");
        }
        else{
            pb1.setVisibility(View.GONE);
            fetchInternetText.setText("Network isn't available , Please Try Again!");
            retryBtn.setVisibility(View.VISIBLE);
            imView.setVisibility(View.VISIBLE);

        }
    }

    private void showInfo(){

        // The dialog loads the two named font files for its text and is already shown before its
        // custom view's texts are set below.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .customView(R.layout.dialog_infoview, true)
                .positiveText("GOT IT!")
                .show();

        TextView cbContent =(TextView)dialog.getCustomView().findViewById(R.id.cashbackCotnent);
        TextView cbDetails =(TextView)dialog.getCustomView().findViewById(R.id.details);
        TextView rdContent =(TextView)dialog.getCustomView().findViewById(R.id.rewardCotnent);
        TextView rdDetails =(TextView)dialog.getCustomView().findViewById(R.id.rewardDetails);
        cbContent.setTypeface(MyApplication.headingFont());
        cbDetails.setTypeface(MyApplication.regularFont());
        rdContent.setTypeface(MyApplication.headingFont());
        rdDetails.setTypeface(MyApplication.regularFont());
        // Fixed text giving the minimum cashout and redeem amounts and the processing time.
        cbDetails.setText("Minimum Rs 500 is required for Cashout. We will take minimum 48 hours to process the request.");
        rdDetails.setText("Minimum 500 is required to Redeem Rewards. Rewards can only be redeemed as shopping vouchers, mobile & d2h recharges.");
        dialog.show();
    }

    private void requestCashback(String uri) {

        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        // The service receives the email as a 32-character MD5 hex string, not as plain text; md5
        // needs the stored Email to be non-null.
        p.setParam("email", md5(mysettings.getString("Email", null)));
        p.setParam("inviteCode",mysettings.getString("referral_code",null));
        wTask = new WalletTask();
        wTask.execute(p);


    }
    /**
     * Returns the MD5 of the string's bytes in the platform default charset, as 32 lowercase hex
     * digits, or null if MD5 is unavailable; s must not be null.
     */
    private String md5(final String s) {

        String digest=null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            // Signum 1 reads the digest as unsigned, so a first byte with its high bit set does
            // not print a minus sign.
            BigInteger i = new BigInteger(1,m.digest());
            // Zero padding to width 32 keeps leading zeros: a digest starting with byte 0x0a would
            // otherwise print as 31 digits.
            digest = String.format("%1$032x", i);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
    /**
     * True when the active network is connected or connecting; when there is no active network,
     * netInfo is null and the result is false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Takes one RequestPackage and returns the flattened comma-separated wallet string that
     * onPostExecute parses.
     */
    private class WalletTask extends AsyncTask<RequestPackage, String, String>{

        private boolean running = true;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled(){
            // The cancelled path shows the same error text and retry controls as a failed fetch.
            Log.v("cancel profile fragment","cancelled");
             // Called when task is cancelled, use to reset instance variable -- runs on ui thread.
                fetchInternetText.setText("Problem Fetching Cashback details, Try Again!");
                pb1.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                imView.setVisibility(View.VISIBLE);

            running = false;
        }


        @Override
        protected String doInBackground(RequestPackage... params) {

            // Cancels the task if the request takes longer than 20 seconds
            Timer timer = new Timer();
            // The Timer runs TaskKiller on its own thread after 20 × 1000 = 20000 ms.
            timer.schedule(new TaskKiller(wTask), 20 * 1000);
            String content = HttpManager.getData(params[0]);
            // This default has only three fields, so it never passes the ten-field check in
            // onPostExecute; a null reply or a JSONException leaves it in place and shows the
            // failure controls.
            String cashbackDetails ="0.00,0.00,0.00";
            if(content!=null){
                Log.v("content",content);
                try {
                    // Expected reply: an object whose "info" and "referral" values hold JSON
                    // arrays, read as text and then parsed again; only the first element of each
                    // array is used.
                    JSONObject parentObject = new JSONObject(content);
                    String aJsonString = parentObject.getString("info");
                    JSONArray parentArray = new JSONArray(aJsonString);
                    JSONObject childObject = parentArray.getJSONObject(0);
                    String referralString = parentObject.getString("referral");
                    JSONArray parentArray2 = new JSONArray(referralString);
                    JSONObject referralObject = parentArray2.getJSONObject(0);
                    // Field order is: 0 confirmed cashback, 1 pending cashback, 2 paid cashback, 3
                    // to 5 confirmed, pending and paid reward, 6 confirmed promo, 7 referral
                    // count, 8 confirmed referrals, 9 pending referrals; a value that contains a
                    // comma would shift every later index.
                    cashbackDetails = childObject.getString("confirmed_cashback")+","+childObject.getString("pending_cashback")+","+childObject.getString("paid_cashback")
                            +","+ childObject.getString("confirmed_reward")+","+childObject.getString("pending_reward")+","+childObject.getString("paid_reward")
                            +","+ childObject.getString("confirmed_promo")+","+referralObject.getString("count")+","+referralObject.getString("confirmed_count")+","+ referralObject.getString("pending_count");




                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // Stops the timer once the request has finished, so the 20-second cancel does not fire
            // afterwards.
            timer.cancel();

            return cashbackDetails;
        }


        @Override
        protected void onPostExecute(String result) {
            wTask.cancel(true);
            // Fewer than ten fields means the details could not be fetched
            if(result==null || result.split(",").length < 10){
                pb1.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                fetchInternetText.setText("Problem Fetching Cashback details, Try Again!");
                imView.setVisibility(View.VISIBLE);


            }

            else{
                Log.v("result",result);
                retryBtn.setVisibility(View.GONE);
                fetchInternetText.setVisibility(View.GONE);
                pb1.setVisibility(View.GONE);
                String[] split = result.split(",");
                String rs = getResources().getString(R.string.rs);
                // The available total is confirmed cashback plus confirmed promo plus confirmed
                // referrals times referralAmount; an empty or "null" field counts as zero.
                Double d = 0.0;
                if(split[0]!=null && !split[0].isEmpty() && !split[0].equals("null"))
                {
                    d = Double.valueOf(split[0]);}
                if (split[6] != null && !split[6].isEmpty() && !split[6].equals("null")) {
                    d+=Double.valueOf(split[6]);
                }
                referralCount = split[8];

                SharedPreferences settingsfile = getSharedPreferences(PREFERENCES_FILE_NAME,MODE_PRIVATE);
                SharedPreferences.Editor myeditor = settingsfile.edit();
                // A missing referral count or amount adds no referral bonus.
                if (referralCount != null && !referralCount.isEmpty() && !referralCount.equals("null")
                        && referralAmount != null && !referralAmount.isEmpty() && !referralAmount.equals("null")) {
                    // Both values must parse as whole numbers for Integer.valueOf. Example: fields
                    // 0, 6 and 8 of "120.25", "30" and "2", with referralAmount "50", give 120.25
                    // + 30 + 100 = 250.25.
                    d += Integer.valueOf(referralCount) * Integer.valueOf(referralAmount);
                }
                String cb = String.valueOf(d);
                // The unrounded total is stored, for example "250.25", and commit writes it
                // synchronously on the UI thread; the header shows it rounded to whole units after
                // the rupee sign, as "250".
                myeditor.putString("availableCashback",cb);
                myeditor.commit();
                tv5.setText(rs+String.format("%.0f", Double.valueOf(cb)));

                // The header shows the total referral count from field 7, the pending count from
                // field 9 and the confirmed count from field 8.
                tv3.setText(split[7]);
                pendingCount.setText("PENDING: "+split[9]);
                confirmedCount.setText("CONFIRMED: "+split[8]);
                // The whole ten-field string goes to the tabs, not just the header values.
                setViewPager(result);
                linearTab.setVisibility(View.VISIBLE);
                relativeTop.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * A new adapter is built after every successful fetch, so a later retry replaces the tabs. The
     * indicator colorizer returns the same color for every position.
     */
    private void  setViewPager(String walletDetails){
        // Assigning the adapter to the View Pager
        adapter = new ProfileViewPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs,walletDetails);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        tabs = (AccountSlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new AccountSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.accountScroll);
            }

        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);


    }

}
