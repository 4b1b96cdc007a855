/*
 * Shows the details of one offer passed in through the launching intent and lets the user claim
 * it, visit the store in an in-app web view, or share it. Claiming checks connectivity, asks for
 * READ_PHONE_STATE if needed, then builds a tracked link and shows a countdown dialog before
 * opening that link. Building any tracked link also posts a transaction record in the background.
 * Every handler reads the shared `flower` and the `type` flag set in onCreate, and the
 * app-indexing client is connected in onStart and disconnected in onStop.
 */
package com.alvodor.couponglobal;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodor.couponglobal.model.Flower;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestPermissionsResultCallback so the READ_PHONE_STATE request made by
 * checkPermission is answered through onRequestPermissionsResult.
 */
public class OfferDetailActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // shared preferences file name
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it to resume
     * the claim flow.
     */
    private static final int REQUEST_READ_PHONE_STATE=100;
    /**
     * Holds "coupon" when the offer's campaign type is coupon (any letter case), otherwise stays
     * empty. The visit button and showVisitView branch on it to decide whether a coupon code is
     * passed on or shown.
     */
    private String type = "";
    TextView tv1;
    TextView tv2;
    /**
     * Last coupon code written to the clipboard by activateOffer or showVisitView.
     */
    String code = "";
    /**
     * True unless the user cancelled the progress dialog; RedirectTask.onCancelled uses it to
     * decide whether to show the error toast, and then resets it to true.
     */
    private boolean timeout = true;
    ShareDialog shareDialog;
    Flower flower;
    /**
     * Progress dialog created in RedirectTask.onPreExecute and dismissed in onPostExecute or
     * onCancelled. showVisitView uses its own local dialog and does not touch this field.
     */
    MaterialDialog dialog;
    CallbackManager callbackManager;
    RelativeLayout rly;
    /**
     * Read from the preferences file in onCreate; it is false when the "useRedirect" key is
     * absent.
     */
    boolean useRedirect;
    Typeface custom_font3;
    TextView cbContent;
    TextView countContent;
    TextView visitTextContent;
    TextView couponTextContent;
    TextView couponCode;
    TextView couponCopied;
    TextView congContent;
    TextView storeContent;
    Typeface custom_font;
    private GoogleApiClient mClient;
    /**
     * mUrl, mTitle and mDescription are null until the showVisitView countdown finishes;
     * recordOffer and getAction read them.
     */
    private Uri mUrl;
    private String mTitle;
    private String mDescription;
    /**
     * Kept as a field so the progress dialog's cancel listener can cancel the running task.
     */
    RedirectTask rdTask;

    /**
     * Sends one analytics event with category "offerVisited" and action "open". The label carries
     * the store name, so "Acme" becomes "storeName: Acme".
     */
    public void sendAnalytics(String store){
        MyApplication.tracker()
                .send(new HitBuilders.EventBuilder("offerVisited", "open")
                        .setLabel("storeName: "+store)
                        .build());
    }

    /**
     * Initialises the Facebook share dialog, sets up the toolbar, reads the offer from the intent
     * extras and fills the views. It also wires the two buttons and builds the app-indexing
     * client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the ShareDialog is created, and callbackManager must exist
        // before registerCallback and before onActivityResult forwards results to it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The share callbacks only print errors; success and cancel do nothing.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }
            @Override
            public void onCancel() { }
            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });

        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.offer_detail_new_feb);
        Toolbar toolbar =  (Toolbar) findViewById(R.id.tool_bar);
        // The up-arrow configured here is handled by the android.R.id.home case in
        // onOptionsItemSelected, which calls onBackPressed.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Replaces the default up indicator with a white chevron icon sized for the action
            // bar.
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor)
                            .actionBarSize());
            TextView tv1=(TextView)toolbar.findViewById(R.id.titleFirst);
            tv1.setText("DETAILS");
            ImageView im = (ImageView)toolbar.findViewById(R.id.logo);
            im.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }
        custom_font3 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-500.otf");

        // The launching intent must carry a Flower under "rowData"; every later method reads
        // `flower`, so a missing extra fails here or at its first use.
        flower = (Flower) getIntent().getExtras().getSerializable(
                "rowData");
        // read the redirect setting stored in the preferences file
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        if(mysettings.contains("useRedirect")){
            useRedirect = mysettings.getBoolean("useRedirect",false);
        }else{
            useRedirect = false;
        }

        ImageView imgView = (ImageView)findViewById(R.id.offerImage);
        TextView offerText = (TextView)findViewById(R.id.offerTitle);
        TextView offerDesc = (TextView)findViewById(R.id.offerDesc);
        TextView ocText = (TextView)findViewById(R.id.CashbackText);
        TextView oeText = (TextView)findViewById(R.id.ExpiringText);
        TextView dHeading = (TextView)findViewById(R.id.dHeading);
        TextView nHeading = (TextView)findViewById(R.id.nHeading);
        TextView notesDesc = (TextView)findViewById(R.id.notesDesc);
        ImageView line1 = (ImageView)findViewById(R.id.line1);
        TextView cashbackHeading = (TextView)findViewById(R.id.textView);
        TextView expHeading = (TextView)findViewById(R.id.textView2);
        cashbackHeading.setTypeface(MyApplication.headingFont());
        expHeading.setTypeface(MyApplication.headingFont());
        tv1 = (TextView) findViewById(R.id.cCode);
        tv2 = (TextView)findViewById(R.id.cText);
        final TextView tv3 = (TextView) findViewById(R.id.actOffer);

        rly = (RelativeLayout)findViewById(R.id.rlayour);

        // R.string.rs is used as a currency prefix for fixed cashback amounts.
        String rs = getString(R.string.rs);
        TextView cT = (TextView) findViewById(R.id.showCouponText);
        // The expiry value "na" stands for no fixed end date and is shown as "Limited Time"; any
        // other value is shown as given.
        if (flower.getCampaign_expdate().equals("na")){

            oeText.setText("Limited Time");
        } else {

            oeText.setText(flower.getCampaign_expdate());
        }
        // Fixed cashback is prefixed with the currency string, so "50" shows as rs+"50", while any
        // other cashback type is suffixed with "%", so "50" shows as "50%". The share methods and
        // showVisitView repeat the same rule.
        if ( flower.getCashback_type_store().equals("fixed") ) {
            ocText.setText(rs+flower.getCampaign_cashback());
        } else{
            ocText.setText(flower.getCampaign_cashback()+"%");
        }
        Button btnClick = (Button) findViewById(R.id.claimButton);
        btnClick.setTypeface(MyApplication.headingFont());
        final Button visitClick = (Button) findViewById(R.id.visitButton);
        visitClick.setTypeface(custom_font3);
        Log.v("cc", flower.getCampaign_type());
        // Only a "coupon" campaign type changes `type`; every other value leaves it empty, which
        // the later branches treat as a deal.
        if (flower.getCampaign_type().equalsIgnoreCase("coupon")){
            type = "coupon";

        }
        // The claim button needs a network connection. It then goes through checkPermission, which
        // either shows the visit dialog at once or waits for the permission answer.
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    checkPermission();
                }else{
                    ShowNoInternet();
                }

            }
        });
        // The visit button opens the campaign link inside SlideWebActivity instead of an external
        // browser, and it does not ask for READ_PHONE_STATE.
        visitClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnline()){
                    // generateURL also posts a transaction in the background, so every tap here
                    // records one.
                    String url = generateURL(flower.getCampaign_link());

                    sendAnalytics(flower.getCampaign_store());
                    Intent i = new Intent(getApplicationContext(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("fromView", "offerDetail");
                    i.putExtra("store", flower.getCampaign_store());
                    i.putExtra("cashback", flower.getCampaign_cashback());
                    i.putExtra("type", flower.getCashback_type_store());
                    // For a coupon, the code and offer type "coupon" go with the intent so the web
                    // activity can show the code.
                    if(type.equals("coupon")) {
                        i.putExtra("coupon_code", flower.getCampaign_couponcode());
                        i.putExtra("offer_type", "coupon");
                    }
                    else{
                        // Deals pass "na" as the coupon code, so SlideWebActivity always receives
                        // both extras.
                        i.putExtra("coupon_code", "na");
                        i.putExtra("offer_type", "deal");
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    ShowNoInternet();
                }
            }
        });
        // Description and notes are rendered from HTML markup with Html.fromHtml.
        offerText.setText(flower.getTitle());
        offerDesc.setText(Html.fromHtml(flower.getCampaign_desc()));
        notesDesc.setText(Html.fromHtml(flower.getCampaign_notes()));
        // When there are no notes, the notes heading, text and divider line are hidden together so
        // no empty section remains.
        if (flower.getCampaign_notes().isEmpty()){
            nHeading.setVisibility(View.GONE);
            notesDesc.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-300.otf");
        Typeface.createFromAsset(getAssets(), "fonts/WhitneySemibold.ttf");
        offerText.setTypeface(MyApplication.boldFont());
        offerDesc.setTypeface(MyApplication.regularFont());
        dHeading.setTypeface(MyApplication.superboldFont());
        nHeading.setTypeface(MyApplication.superboldFont());
        notesDesc.setTypeface(MyApplication.regularFont());
        ocText.setTypeface(MyApplication.headingFont());
        oeText.setTypeface(MyApplication.headingFont());
        cT.setTypeface(custom_font);
        tv1.setTypeface(custom_font3);
        tv2.setTypeface(custom_font3);
        tv3.setTypeface(custom_font3);
        ImageLoader.getInstance().displayImage(flower.getPhoto(), imgView);

        // The client is only built here. onStart connects it, onStop disconnects it, and
        // recordOffer uses it while connected.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Starts the claim flow. When READ_PHONE_STATE is already granted it builds the tracked link
     * and shows the visit dialog at once. Otherwise it only requests the permission, and the flow
     * continues in onRequestPermissionsResult.
     */
    private void checkPermission(){

        int permissionCheck = ContextCompat.checkSelfPermission(OfferDetailActivity.this,
                Manifest.permission.READ_PHONE_STATE);

        // After a request the method returns without showing anything; if the user denies, no
        // dialog appears.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);

        }else{
            // The claim path uses the offer's couponglobal link, while the visit button uses the
            // campaign link.
            String url = generateURL(flower.getCouponglobal_link());

                    showVisitView(url, flower.getCampaign_store());
        }

    }
    /**
     * For coupon offers this shows the code in tv1 and tv2 and copies it to the clipboard under
     * the label "code". For deals it does nothing.
     */
    private void activateOffer() {
        if (type.equals("coupon")) {
            code = flower.getCampaign_couponcode();
            tv1.setText("COUPON CODE: "+code);
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            // Setting the primary clip replaces whatever the user had copied before.
            ClipboardManager _clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData _clip = ClipData.newPlainText("code", code);
            _clipboard.setPrimaryClip(_clip);
        }
    }

    /**
     * Returns true when an active network exists and is connected or connecting. No active network
     * (null) gives false.
     */
    protected boolean isOnline()
    {
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog the user cannot dismiss by tapping outside or pressing back; only OK closes
     * it, and the button callbacks take no further action.
     */
    private void ShowNoInternet() {
        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Internet. Try again after connecting!")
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
     * Adds the fixed parameter names "source", "hash", "key" and "dev", with "android" as the
     * source value.
     */
    public String generateURL(String url){
        return modifyURL(url, "source", "android", "hash", "key", "dev");
    }

    /**
     * Appends four query parameters in order: source, the hashed user key, the invite code and the
     * device UUID. Uri.Builder encodes each value. A link with an existing "?id=5" therefore ends
     * as "?id=5&source=android&hash=…&key=…&dev=…". It also reads the profile preferences and
     * posts a transaction as a side effect.
     */
    public String modifyURL(String url, String sourceName, String sourceValue, String hashName, String keyName, String devName){
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter(sourceName, sourceValue);
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        String key;
        String user;
        // A stored email is hashed for the key and also sent as the user. Without one, both fall
        // back to fixed anonymous values.
        if(mysettings.contains("Email")){
            key = md5(mysettings.getString("Email", null));
            user = mysettings.getString("Email", null);
        }else{
            key=md5("anonymous");
            user = "Anonymous";
        }
        // The cashback sent to the server has no currency prefix: "50" for fixed amounts, "50%"
        // otherwise.
        String cashbackText = "";
        if ( flower.getCashback_type_store().equals("fixed") ) {
            cashbackText = flower.getCampaign_cashback();
        } else{
            cashbackText = flower.getCampaign_cashback()+"%";
        }
        // The same `key` string goes to the server and into the URL. Because md5 appends a random
        // suffix, calling md5 again would produce a different value that no longer matches.
        addTransaction(user, key, cashbackText);
        builder.appendQueryParameter(hashName, key);
        String inviteCode;
        // Without a stored referral code, the key parameter gets a hash of "na", which also
        // carries a random suffix.
        if(mysettings.contains("refer_by_code")){
            inviteCode = mysettings.getString("refer_by_code", null);
        }else{
            inviteCode=md5("na");
        }
        // getDeviceID checks READ_PHONE_STATE itself, so this call is reached from both the claim
        // and the visit paths.
        String deviceId = getDeviceID();
        builder.appendQueryParameter(keyName, inviteCode);

        builder.appendQueryParameter(devName, deviceId);
        // The parameters come out in the order they were appended.
        return builder.build().toString();
    }

    /**
     * Builds a device identifier string from ANDROID_ID, the telephony device id and the SIM
     * serial.
     */
    private String getDeviceID(){
        final TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null from the telephony calls into the text "null", so the
        // hashCode calls below never see null. These calls read phone identifiers, so they are made
        // only once READ_PHONE_STATE is granted (the claim path asks for it first; the visit path
        // does not, and without it both identifiers read as "null").
        boolean canReadPhone = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        tmDevice = "" + (canReadPhone ? tm.getDeviceId() : null);
        tmSerial = "" + (canReadPhone ? tm.getSimSerialNumber() : null);
        // ANDROID_ID is prefixed the same way, so a missing setting becomes "null" and hashCode
        // still works.
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The UUID mixes three identifiers: the high 64 bits are the ANDROID_ID hash, and the low
        // 64 bits are the device-id hash shifted into the upper half, ORed with the SIM serial
        // hash in the lower half. The same three inputs always give the same 36-character UUID
        // string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                | (tmSerial.hashCode() & 0xffffffffL));
        // In the UUID built above, the & 0xffffffffL mask stops a negative SIM-serial hash from
        // sign-extending into the upper 32 bits, where it would overwrite the device-id hash. For
        // example, a hash of -1 contributes 0x00000000ffffffff rather than all ones. UUID.toString
        // gives the 8-4-4-4-12 hex form.
        return deviceUuid.toString();
    }

    /**
     * Answers the request made in checkPermission. Only a grant resumes the flow by building the
     * link and showing the visit dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    String url = generateURL(flower.getCouponglobal_link());
                            showVisitView(url, flower.getCampaign_store());
                }
                // A denial and any other request code end here without action.
                return;
        }
    }
    /**
     * Returns the MD5 hex digest followed by 6 random characters. The result is 38 characters long
     * and differs on every call, even for the same text. It stays null only if MD5 is unavailable.
     */
    private String md5(String text){
        String hashed = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(text.getBytes());
            // The digest bytes are read as a positive number (signum 1). The format below pads it
            // with leading zeros, so a digest starting with byte 0x0a still gives 32 hex digits
            // beginning with "0a".
            final BigInteger number = new BigInteger(1, digester.digest());
            // Zero-pad to length 32, if needed
            hashed = String.format("%1$032x", number);
            // The 6 random characters are the first 6 hex digits of a random UUID, so the added
            // part is lowercase hex.
            hashed += randomStringOfLength(6);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashed;
    }

    /**
     * Joins dash-free random UUIDs (32 hex characters each) until at least `length` characters are
     * collected, then cuts to `length`. For 6, one UUID is cut to 6; for 40, two UUIDs (64
     * characters) are cut to 40; 0 or a negative length gives an empty string.
     */
    public static String randomStringOfLength(int length) {
        StringBuffer ret = new StringBuffer();
        while (ret.length() < length) {
            ret.append(uuidString());
        }
        return ret.substring(0, length);
    }

    /**
     * Removing the four dashes from the 36-character UUID text leaves 32 hex characters.
     */
    private static String uuidString() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }


    /**
     * Gives the four share items (Facebook, WhatsApp, Twitter, generic share) white font icons
     * sized for the action bar. Returning true makes the menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_share_option, menu);
        MenuItem fb_icon = menu.findItem(R.id.action_offer_fb);
        fb_icon.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_facebook)
                        .colorRes(R.color.whiteColor)
                        .actionBarSize());
        MenuItem wa_icon = menu.findItem(R.id.action_offer_wa);
        wa_icon.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_whatsapp)
                        .colorRes(R.color.whiteColor)
                        .actionBarSize());
        MenuItem tw_icon = menu.findItem(R.id.action_offer_tw);
        tw_icon.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_twitter)
                        .colorRes(R.color.whiteColor)
                        .actionBarSize());
        MenuItem share_icon = menu.findItem(R.id.action_offer_share);
        share_icon.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_share)
                        .colorRes(R.color.whiteColor)
                        .actionBarSize());

        return true;
    }


    /**
     * Each share item and the toolbar home arrow return true; any other id goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        switch (item.getItemId()) {
            // The home case is the up-arrow enabled in onCreate and simply goes back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.action_offer_share:
                shareApp();
                result = true;
                break;
            case R.id.action_offer_fb:
                shareFb();
                result = true;
                break;
            case R.id.action_offer_tw:
                shareTw();
                result = true;
                break;
            case R.id.action_offer_wa:
                shareWa();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Forwarding to callbackManager lets the Facebook ShareDialog deliver its result to the
     * callback registered in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shares a fixed app link through the Facebook share dialog, with the cashback text in the
     * title.
     */
    public void shareFb(){
        String rs = getString(R.string.rs);
        String cbText = "";
        if ( flower.getCashback_type_store().equals("fixed") ) {
            cbText = rs+flower.getCampaign_cashback();
        } else{
            cbText = flower.getCampaign_cashback()+"%";
        }
        // When the dialog cannot show link content, the tap does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Get Extra Cashback upto "+cbText+" from "+flower.getCampaign_store()+" only at CouponSite")
                    .setContentDescription("Grab it soon. You can install the app from play store")
                    .setContentUrl(Uri.parse("http://couponsite.example/mobile"))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Opens the Twitter composer with the cashback text and a fixed app URL.
     */
    public void shareTw() {
        String rs = getString(R.string.rs);
        String cbText = "";
        if ( flower.getCashback_type_store().equals("fixed") ) {
            cbText = rs+flower.getCampaign_cashback();
        } else{
            cbText = flower.getCampaign_cashback()+"%";
        }
        // The URL is a constant, so the MalformedURLException branch only logs.
        try {
            final TweetComposer.Builder builder = new TweetComposer
                    .Builder(this)
                    .text("Get Extra Cashback upto "+ cbText+" from "+flower.getCampaign_store()+" only at CouponSite. Grab the app now")
                    .url(new URL("http://couponsite.example/mobile"));
            builder.show();

        } catch (MalformedURLException e) {
            Log.e("cb", "error creating tweet intent", e);
        }
    }

    /**
     * Sends a prefilled message straight to WhatsApp when that package is installed, and shows a
     * toast otherwise.
     */
    public void shareWa(){
        String rs = getString(R.string.rs);
        String cbText = "";
        if ( flower.getCashback_type_store().equals("fixed") ) {
            cbText = rs+flower.getCampaign_cashback();
        } else{
            cbText = flower.getCampaign_cashback()+"%";
        }

        String shareText = "Get Extra Cashback upto "+cbText+" from "+flower.getCampaign_store()+" only at CouponSite. Grab it soon. " +
                "You can install the app from play store: https://goo.gl/qpndnC";
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            // Setting the package skips the app chooser and targets WhatsApp directly.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);

        }
        else {

            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info.
     */
    private boolean whatsappInstalledOrNot(String packageName)
    {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try{
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Shares the offer title and a fixed app link through the system chooser, with the store name
     * in the subject and the chooser title.
     */
    public void shareApp(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey Check this cool offer from "+flower.getCampaign_store()+" only at COUPONSITE");
        String shareMessage = flower.getTitle()+" Grab it soon. You can install the app from play store - https://goo.gl/qpndnC";

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share "+flower.getCampaign_store()+" Offer with people you love"));
    }

    /**
     * Posts one form-encoded record (email, user_tran, store, cashback, offer_id) on a background
     * thread. The value passed as `transaction` is the hashed key that modifyURL also puts in the
     * link.
     */
    private void addTransaction( final String email, final String transaction, final String cashback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();

                // Creating HTTP Post
                HttpPost httppost = new HttpPost(
                        "https://api.couponsite.example/service/addTransaction.php");

                // Building post parameters
                // key and value pair
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                // `text` is the task's result and stays empty on every path; onPostExecute logs
                // it.
                String text = "";

                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    nameValuePairs.add(new BasicNameValuePair("email", email));
                    nameValuePairs.add(new BasicNameValuePair("user_tran", transaction));
                    nameValuePairs.add(new BasicNameValuePair("store", flower.getCampaign_store()));
                    nameValuePairs.add(new BasicNameValuePair("cashback", cashback));
                    nameValuePairs.add(new BasicNameValuePair("offer_id", flower.getCampaignId()));
                    // Url Encoding the POST parameters
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    // Making HTTP Request
                    HttpResponse response = httpclient.execute(httppost);
                    // The response body is read one byte at a time, and each byte is appended as a
                    // char.
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    int b;
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }

                    // The body is parsed as JSON only to print a stack trace on failure; the
                    // parsed object is not kept.
                    try {
                        new JSONObject(stringBuilder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ClientProtocolException and IOException are caught without logging and fall
                    // through to the same empty return.
                    return text;
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }

                return text;

            }

            // Runs on the main thread after the request and logs the empty result under the tag
            // "CB".
            @Override
            protected void onPostExecute(String result) {
                Log.v("CB", result);
            }
        }.execute(null, null, null);
    }
    /**
     * Shows a non-cancelable dialog naming the store and cashback, plus the coupon code for coupon
     * offers. After a 4-second countdown it opens `url` in an external app and records an
     * app-indexing view. The text fields are kept in activity fields so the timer callbacks can
     * update them.
     */
    private void showVisitView(String url, String store){
        final String new_url = url;
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .customView(R.layout.dialog_visitview, true)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(new_url));
                        startActivity(i);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();

        // These lookups need the dialog's custom view, so they run after build() and before
        // show().
        visitTextContent = (TextView) dialog.getCustomView().findViewById(R.id.visitTextContent);
        countContent = (TextView) dialog.getCustomView().findViewById(R.id.countContent);
        couponTextContent = (TextView) dialog.getCustomView().findViewById(R.id.couponTextContent);
        couponCode = (TextView) dialog.getCustomView().findViewById(R.id.couponCode);
        couponCopied = (TextView) dialog.getCustomView().findViewById(R.id.couponCopied);
        congContent = (TextView) dialog.getCustomView().findViewById(R.id.congContent);
        cbContent = (TextView) dialog.getCustomView().findViewById(R.id.cashbackCotnent);
        storeContent = (TextView) dialog.getCustomView().findViewById(R.id.storeCotnent);

        final TextView fromText = (TextView) dialog.getCustomView().findViewById(R.id.from);

        // The store name comes from the `store` argument, while the uppercase store label below
        // comes from `flower`.
        visitTextContent.setText("We are transferring you to "+store+" Store. Shop normally and your Cashback will be tracked within 48 hours!");
        couponCopied.setText("Coupon Code has been copied, Use while checking out.");

        String rs = getString(R.string.rs);
        String cbText = "";
        if ( flower.getCashback_type_store().equals("fixed") ) {
            cbText = rs+flower.getCampaign_cashback();
        } else{
            cbText = flower.getCampaign_cashback()+"%";
        }
        cbContent.setText("UPTO "+cbText+" ");
        storeContent.setText(" "+flower.getCampaign_store().toUpperCase());
        // Coupon offers reveal the code views and copy the code to the clipboard. For deals those
        // views keep their layout visibility.
        if (type.equals("coupon")) {
            code = flower.getCampaign_couponcode();
            couponCode.setText(code);
            couponCode.setVisibility(View.VISIBLE);
            couponTextContent.setVisibility(View.VISIBLE);
            couponCopied.setVisibility(View.VISIBLE);
            ClipboardManager _clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData _clip = ClipData.newPlainText("code", code);
            _clipboard.setPrimaryClip(_clip);
        }

        countContent.setTypeface(MyApplication.boldFont());
        couponCode.setTypeface(MyApplication.headingFont());
        couponTextContent.setTypeface(MyApplication.boldFont());
        visitTextContent.setTypeface(MyApplication.boldFont());
        couponCopied.setTypeface(MyApplication.boldFont());
        congContent.setTypeface(MyApplication.lightFont());
        storeContent.setTypeface(MyApplication.superboldFont());
        cbContent.setTypeface(MyApplication.superboldFont());
        fromText.setTypeface(MyApplication.boldFont());
        ImageView imView = (ImageView) dialog.getCustomView().findViewById(R.id.thumbUp);
        imView.setImageDrawable(
                new IconDrawable(this, EntypoIcons.entypo_thumbs_up)
                        .colorRes(R.color.redColor)
                        .sizeDp(100));

        // Wrapping the scale-up animation in an AnimationSet that shares its interpolator lets the
        // thumbs-up icon pop once when the dialog opens.
        Animation animationScaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        AnimationSet growShrink = new AnimationSet(true);
        growShrink.addAnimation(animationScaleUp);


        imView.startAnimation(growShrink);

        // The countdown starts only after the dialog is shown, and onFinish dismisses that same
        // local dialog.
        dialog.show();
        // Counts down 4000 ms with a tick every 1000 ms, then leaves the screen for the target
        // link.
        new CountDownTimer(4000, 1000) {

            public void onTick(long millisUntilFinished){
                // Integer division shows whole seconds left. For example, 2980 ms shows "2" and
                // 4000 ms shows "4".
                long t = millisUntilFinished / 1000;
                countContent.setText(String.valueOf(t));
            }

            // Dismisses the dialog, opens the link with ACTION_VIEW, then records the view for app
            // indexing.
            public void onFinish() {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(new_url));
                startActivity(i);
                // The target link is appended as the url parameter exactly as given, without
                // encoding.
                String newUrl = "android-app://com.alvodor.couponglobal/sh09/couponglobal/?url="+new_url;
                mUrl = Uri.parse(newUrl);
                mTitle = flower.getTitle();
                mDescription = flower.getCampaign_desc();
                Log.v("new url", newUrl);
                // recordOffer reads mUrl and mTitle, so it must run after the three fields above
                // are set.
                recordOffer();
            }
        }.start();
    }

    /**
     * Builds a completed schema.org ViewAction from mTitle, mDescription and mUrl. Those fields
     * are null until the showVisitView countdown finishes.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setDescription(mDescription)
                .setUrl(mUrl)
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Starts an App Indexing view action for the current title and URL through mClient. The result
     * callback only logs success or failure.
     */
    private void recordOffer(){
        Action viewAction = Action.newAction("http://schema.org/ViewAction", mTitle, mUrl);

        PendingResult<Status> result =
                AppIndex.AppIndexApi.start(mClient, viewAction);

        // The callback runs asynchronously once the App Indexing call completes.
        result.setResultCallback(new ResultCallback<Status>() {

            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    Log.v("CB", "App Indexing API: Recorded recipe " + mTitle + " view successfully.");
                } else {
                    Log.v("CB", "App Indexing API: There was an error recording the recipe view."
                            + status.toString());
                }
            }
        });
    }

    /**
     * Connects the app-indexing client each time the activity becomes visible, so recordOffer has
     * a connected client.
     */
    @Override
    public void onStart() {

        mClient.connect();
        super.onStart();
    }

    /**
     * Disconnects the client when the activity leaves the screen, pairing with the connect in
     * onStart.
     */
    @Override
    public void onStop() {

        mClient.disconnect();
        super.onStop();
    }

    private void runOffer(){


    }

    /**
     * Stores the new task in rdTask before starting it, so the dialog's cancel listener can reach
     * it.
     */
    private void redirectAsync(String urlString){
        rdTask = new RedirectTask();
        rdTask.execute(urlString);
    }

    /**
     * Follows the HTTP redirects of a link on a background thread while a progress dialog is
     * shown, then opens the visit dialog with the last redirect target.
     */
    private class RedirectTask extends AsyncTask<String, Void, String> {

        /**
         * Runs instead of onPostExecute after cancel. It dismisses the progress dialog and shows
         * an error toast unless the cancel came from the user.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            // A cancel made anywhere other than the dialog's cancel listener leaves timeout true,
            // so it shows the toast. A user cancel set timeout to false and is only reset here.
            if(timeout){
                Toast toast = Toast.makeText(getApplicationContext(), "There is some issue activating your offer, Try Again!",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                timeout = true;
            }
        }

        /**
         * Shows the progress dialog in the `dialog` field before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(OfferDetailActivity.this)
                    .title("Processing..")
                    .typeface("MuseoSans-500.otf", "MuseoSans-500.otf")
                    .content("Activating Offer. Hold on...")
                    .progress(true, 0)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        // Pressing back or tapping outside marks the cancel as user-made, then
                        // cancels the task with interruption.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            timeout = false;
                            rdTask.cancel(true);
                            Log.v("handler", "cancelled");
                        }
                    }).show();
        }

        /**
         * Issues one GET and returns the last URI the redirect handler saw, or an empty string if
         * there was no redirect or the request failed.
         */
        @Override
        protected String doInBackground(String... urls) {
            final Timer timer = new Timer();
            Log.v("started", "timer");
            // A TaskKiller is scheduled with this task after 20000 ms (20 seconds). The timer is
            // cancelled below once the request returns.
            timer.schedule(new TaskKiller(this), 20000);
            String finalUrl = "";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Track the last URI we were redirected to
            MyRedirectHandler handler =new MyRedirectHandler();
            // The custom handler records the redirect targets, and lastRedirectedUri is read after
            // execute returns.
            httpclient.setRedirectHandler(handler);

            // Make the GET request
            HttpGet get = new HttpGet(urls[0]);

            try {
                HttpResponse response =httpclient.execute(get);
                response.getEntity();
                // With no redirect the URI stays null, and finalUrl keeps its empty value.
                if (handler.lastRedirectedUri != null) {
                    finalUrl = handler.lastRedirectedUri.toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cancelling the timer after the request keeps the scheduled TaskKiller from firing on
            // a finished task.
            timer.cancel();

            return  finalUrl;

        }
        /**
         * Called only when the task was not cancelled. It replaces the progress dialog with the
         * visit dialog, passing the resolved URL, which may be empty.
         */
        @Override
        protected void onPostExecute(String url) {
            Log.v("CB", url);
            dialog.dismiss();
            // The store name is taken from `flower` rather than from the redirect result.
            showVisitView(url, flower.getCampaign_store());
        }

    }
}
