/*
 * Builds a referral screen that shows the user's stored referral code and a reward amount passed
 * in by the launching intent, then offers several ways to send an invite. onCreate assembles one
 * share message, adding the referral code from the ProfilePreferences file when present, and
 * passes it to click listeners for Facebook app invites, Messenger, WhatsApp, Twitter and a
 * generic send chooser. Each channel helper builds its own content. The Messenger and WhatsApp
 * paths first check through appInstalledOrNot that the target app is installed. The toolbar's up
 * arrow is routed to back navigation in onOptionsItemSelected.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class ReferViewActivity extends AppCompatActivity{

    /**
     * Name of the private SharedPreferences file holding profile values such as referral_code;
     * RequestGiftCard uses the same file name, so both screens read the same stored values.
     */
    public static final String PREFERENCES_FILE_NAME="ProfilePreferences";
    /**
     * Set in onCreate before any button can be tapped, and read by showInvite to build the app
     * invite content.
     */
    String appLinkUrl, previewImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_layout);
        // Initialises the Facebook SDK so that AppInviteDialog and MessageDialog, used from the
        // button handlers, can work; it has to run before any of those dialogs is shown.
        FacebookSdk.sdkInitialize(getApplicationContext());
        //setup actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar is only configured when the layout provides it; the title text takes the
        // place of the logo image, which is hidden.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left).colorRes(R.color.whiteColor).actionBarSize());
            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText("REFER & EARN");
            ImageView im=(ImageView)toolbar.findViewById(R.id.logo);
            im.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }

        // Requires the launching intent to carry extras with a referralAmount string; if
        // getExtras() returned null this line would throw.
        String amount=getIntent().getExtras().getString("referralAmount");
        TextView tv=(TextView)findViewById(R.id.referText);
        tv.setTypeface(MyApplication.headingFont());

        TextView inviteC=(TextView)findViewById(R.id.inviteCode);
        inviteC.setTypeface(MyApplication.boldFont());

        String rs=ReferViewActivity.this.getString(R.string.rs);

        TextView inviteText=(TextView)findViewById(R.id.referDetail);
        // With a currency symbol S and an amount of "100", the text reads "Invite friends and Get
        // upto S100 for every referral...".
        inviteText.setText("Invite friends and Get upto " + rs+amount + " for every referral who shop atleast once from SHOP09. More you Invite. More you Get");
        inviteText.setTypeface(MyApplication.boldFont());

        SharedPreferences mysettings=getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // If no code is stored, getString returns the null default and the view shows no code
        // text.
        inviteC.setText(mysettings.getString("referral_code",null));


        String shareText="Hey, I found this great app for latest offers & deals which gives Cashback on every purchase.You should definitely try it out.\nhttps://link.example/app";
        // The code is appended only when the key exists, which also keeps toUpperCase from running
        // on a null default; a stored "ab12" adds ". Use my Referral Code: AB12 while signing
        // up..." after the link.
        if(mysettings.contains("referral_code")){
            shareText=shareText+". Use my Referral Code: "+mysettings.getString("referral_code",null).toUpperCase()+" while signing up and we both can win coupons and "+"cashback on shopping";
        }

        // Copied into a final local so the anonymous click listeners below can capture it; the
        // same text is passed to all five listeners.
        final String shareMessage=shareText;
        // One send intent is shared by the generic share button; each click overwrites the same
        // subject and text extras, so repeated taps do not pile up values.
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        previewImageUrl = "http://images.example/testing/images/earn-banner.jpg";
        ImageButton fbInviteBtn=(ImageButton)findViewById(R.id.fbBtn);
        fbInviteBtn.setImageDrawable(new IconDrawable(this,MaterialCommunityIcons.mdi_facebook).colorRes(R.color.whiteColor).sizeDp(30));
        fbInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInvite(shareMessage);
            }
        });
        ImageButton fbMssgBtn=(ImageButton)findViewById(R.id.fbmsgBtn);
        fbMssgBtn.setImageDrawable(new IconDrawable(this,MaterialCommunityIcons.mdi_facebook_messenger).colorRes(R.color.whiteColor).sizeDp(30));
        fbMssgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(shareMessage);
            }
        });
        ImageButton whatsappBtn=(ImageButton)findViewById(R.id.whatsappBtn);
        whatsappBtn.setImageDrawable(new IconDrawable(this,MaterialCommunityIcons.mdi_whatsapp).colorRes(R.color.whiteColor).sizeDp(30));
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWhatsApp(shareMessage);
            }
        });
        ImageButton twBtn=(ImageButton)findViewById(R.id.twBtn);
        twBtn.setImageDrawable(new IconDrawable(this,MaterialCommunityIcons.mdi_twitter).colorRes(R.color.whiteColor).sizeDp(30));
        twBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTwitter(shareMessage);
            }
        });

        ImageButton shareBtn=(ImageButton)findViewById(R.id.inviteBtn);
        shareBtn.setImageDrawable(new IconDrawable(this,MaterialCommunityIcons.mdi_share).colorRes(R.color.whiteColor).sizeDp(30));
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try this Great App for Exclusive Offers & Deals + Extra Cashback upto 40%");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(sharingIntent, "Share SHOP09 with people you love"));
            }
        });

    }

    /**
     * Opens the Twitter composer with a fixed tweet text and app link. A MalformedURLException
     * from the URL constructor is only logged, so in that case no composer appears.
     */
    private void showTwitter(String shareText){
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text("Hey, I found this great app for latest offers & deals which gives Cashback on every purchase. Grab the app now")
                    .url(new URL("https://link.example/app"));
            builder.show();
        } catch (MalformedURLException e) {
            Log.e("cb", "Error creating tweet", e);
        }
    }
    /**
     * Shows the Facebook app invite dialog built from appLinkUrl and previewImageUrl; when
     * canShow() reports the dialog is unavailable, the tap does nothing and no message is shown.
     */
    private void showInvite(String shareText){
        if(AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }
    /**
     * Checks Messenger's package name first. When it is installed, a link share with a fixed
     * title, description and app URL is shown through MessageDialog; otherwise a short toast
     * explains why nothing opened.
     */
    private void showMessage(String shareText){
        boolean isfbmessInstalled=appInstalledOrNot("com.facebook.orca");
        if(isfbmessInstalled) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("SHOP09 - The Cashback App")
                    .setContentDescription("Hey, I found this great app for latest offers & deals which gives Cashback on every purchase.You should definitely try it out")
                    .setContentUrl(Uri.parse("https://link.example/app"))
                    .build();

            MessageDialog.show(this, linkContent);
        }else{
            Toast.makeText(this,"Facebook Messenger not Installed",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * setPackage targets WhatsApp directly, skipping the chooser; the install check matters
     * because startActivity with an explicit package that is absent would throw
     * ActivityNotFoundException.
     */
    private void sendWhatsApp(String shareText){
        boolean isWhatsappInstalled=appInstalledOrNot("com.whatsapp");
        if(isWhatsappInstalled) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        }else{
            Toast.makeText(this,"WhatsApp not Installed",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reports whether a package is installed by asking PackageManager for its info: a
     * NameNotFoundException means it was not found, and a normal return means it was.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returning true with no inflated items gives an empty options menu; the toolbar's up arrow
     * still reaches onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Builds a separate plain-text share carrying an app store listing link instead of the
     * referral message, and presents it through a chooser.
     */
    public void shareApp(){
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try this Great App for Exclusive Offers & Deals + Extra Cashback upto 40%");
        String shareMessage = "Hey, I found this great app for latest offers & deals which gives Cashback on every purchase.You should definitely try it out.\nhttps://play.google.com/store/apps/details?id=com.alvodor.couponglobal";
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share SHOP09 with people you love"));
    }
    /**
     * The home (up) item triggers back navigation; any other item falls through to the superclass
     * so that default handling still applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled=false;
        int id=item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            isHandled=true;
        }
        if(!isHandled){
            isHandled=super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
