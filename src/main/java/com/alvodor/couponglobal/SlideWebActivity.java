/*
 * Shows the link passed in the launching intent inside an in-app WebView, with back, forward and
 * reload buttons under a toolbar that carries the passed heading. When the caller marks itself as
 * the offer detail screen, a non-cancelable dialog about the store, its cashback and any coupon
 * code is shown before loading, and the WebViewClient dismisses it once a page finishes. After
 * creation and after every finished page, the arrow buttons are enabled or disabled from the
 * WebView's history. A menu item offers to reopen the same link in a browser, and onStart and
 * onStop bracket the visit with App Indexing start and end calls on one GoogleApiClient.
 */
package com.alvodor.couponglobal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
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

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SlideWebActivity extends AppCompatActivity {
    private WebView webView;
    private SmoothProgressBar progressBar;
    private ProgressBar progressBar2;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton reloadButton;
    private GoogleApiClient mClient;
    private String mTitle;
    private String mDescription;
    private Uri mUrl;
    /**
     * The URL from the "link" extra, loaded on create and on every reload, and handed to the
     * browser intent in showOffer.
     */
    String value;
    /**
     * Only the value "offerDetail" leads to the visit dialog being built here and dismissed in
     * onPageFinished.
     */
    String fromView;
    /**
     * These offer fields are read only when fromView is "offerDetail"; otherwise they stay null
     * and showVisitView is not called.
     */
    String store;
    String cashback;
    String type;
    String code;
    String offer_type;
    /**
     * Built only by showVisitView; onPageFinished touches it under the same fromView check, so it
     * is set whenever it is dismissed.
     */
    MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Intent intent = getIntent();
        value = intent.getStringExtra("link");
        String heading = intent.getStringExtra("heading");
        fromView = intent.getStringExtra("fromView");
        // The dialog appears before the first load starts and cannot be cancelled, so it covers
        // the page until a load finishes.
        if ("offerDetail".equals(fromView)) {
            store = intent.getStringExtra("store");
            cashback = intent.getStringExtra("cashback");
            type = intent.getStringExtra("type");
            code = intent.getStringExtra("coupon_code");
            offer_type = intent.getStringExtra("offer_type");
            showVisitView();
        }

        // Built here but connected only in onStart and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // The indexed URL, title and description come from the same extras as the page and the
        // toolbar; the description just repeats the heading.
        mUrl = Uri.parse(value);
        mTitle = heading;
        mDescription = heading;


        // The layout may lack this toolbar; when present it becomes the action bar, with its own
        // title hidden and the heading written into a custom TextView that replaces the logo.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left).colorRes(R.color.whiteColor).actionBarSize());
            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
            tv1.setText(heading);
            tv1.setAllCaps(false);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ImageView img = (ImageView) toolbar.findViewById(R.id.logo);
            img.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.boldFont());
        }
        webView = (WebView) findViewById(R.id.webView);
        progressBar2 = (ProgressBar) findViewById(R.id.ctrlActivityIndicator2);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        rightButton = (ImageButton) findViewById(R.id.rightButton);
        reloadButton = (ImageButton) findViewById(R.id.reloadButton);

        leftButton.setImageDrawable(new IconDrawable(this, EntypoIcons.entypo_chevron_left)
                .colorRes(R.color.whiteColor)
                .sizeDp(30));
        rightButton.setImageDrawable(new IconDrawable(this, EntypoIcons.entypo_chevron_right)
                .colorRes(R.color.whiteColor)
                .sizeDp(30));
        reloadButton.setImageDrawable(new IconDrawable(this, EntypoIcons.entypo_cw)
                .colorRes(R.color.whiteColor)
                .sizeDp(30));

        // Runs before any page loads, while the WebView has no history, so both arrow buttons
        // start disabled.
        activateWebButton();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //enforce a default UA.
        final String ua = "Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31";
        webView.getSettings().setUserAgentString(ua);
        // With a WebViewClient set, links tapped inside the page open in this WebView rather than
        // leaving the app.
        webView.setWebViewClient(new WebViewClient() {
            private boolean isError;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
                progressBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Undoes the INVISIBLE state set by the reload button, hides the spinner, and
                // refreshes the arrows, since the finished navigation may have changed the back
                // and forward history.
                webView.setVisibility(View.VISIBLE);
                progressBar2.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                activateWebButton();
                // Closes the visit dialog shown from onCreate; for other sources no dialog exists,
                // and this check keeps it from being touched.
                if ("offerDetail".equals(fromView)) {
                    dialog.dismiss();
                }
            }
        });


        webView.loadUrl(value);


        // Both arrow handlers check history before navigating, so a tap on a button whose state is
        // stale does nothing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload always goes back to the original link, not to the page now shown; the
                // WebView stays hidden until onPageFinished shows it again.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar2.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);

                webView.loadUrl(value);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // The toolbar's up arrow closes the screen at once, unlike the back key, which first
            // walks the WebView history.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_offer_share:
                showOffer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onBackPressed() {

        // Example: after following two links, two back presses return to the first page and a
        // third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_share, menu);
        // The inflated menu must contain action_offer_share; its icon is replaced with a white
        // external-link glyph sized for the action bar.
        MenuItem i = menu.findItem(R.id.action_offer_share);

        i.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_external_link).
                colorRes(R.color.whiteColor).actionBarSize());
        return true;
    }

    /**
     * Asks before leaving for the browser: the positive button finishes this activity and sends an
     * ACTION_VIEW intent with the original link, which the system hands to an app that can open
     * it. No neutral or negative button text is set, and their callbacks do nothing.
     */
    public void showOffer() {


        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .content("Found any issue browsing offer website? Visit now in browser!")
                .positiveText("OPEN IN BROWSER")
                .buttonsGravity(GravityEnum.CENTER)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(value));
                        startActivity(i);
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
     * Describes the page as a completed view action, using the title, description and URL captured
     * in onCreate; onStart and onStop build their own actions with Action.newAction instead.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setDescription(mDescription)
                .setUrl(mUrl)
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The view is reported right after connecting, and its outcome is only logged under the
        // tag "CB"; a failure changes nothing on screen.
        mClient.connect();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                mTitle,
                mUrl);
        PendingResult<Status> result =
                AppIndex.AppIndexApi.start(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    Log.v("CB",
                            "App Indexing API: Recorded recipe " + mTitle + " view successfully.");
                } else {
                    Log.v("CB",
                            "App Indexing API: There was an error recording the recipe view."
                                    + status.toString());
                }
            }
        });
    }

    @Override
    public void onStop() {


        // Ends the same TYPE_VIEW action, from the same title and URL, that onStart started; the
        // end is requested before the client is disconnected below.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                mTitle,
                mUrl);
        PendingResult<Status> result =
                AppIndex.AppIndexApi.end(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    Log.d("CB",
                            "App Indexing API: Recorded recipe " + mTitle + " view end successfully.");
                } else {
                    Log.e("CB",
                            "App Indexing API: There was an error recording the recipe view."
                                    + status.toString());
                }
            }
        });

        mClient.disconnect();
        super.onStop();
    }

    /**
     * Copies the WebView's current history into the arrows' enabled state; it reads history only
     * once, so it must run again after every navigation, which onPageFinished does.
     */
    private void activateWebButton() {
        if (webView.canGoBack()) {
            leftButton.setEnabled(true);
        } else {
            leftButton.setEnabled(false);

        }

        if (webView.canGoForward()) {
            rightButton.setEnabled(true);

        } else {
            rightButton.setEnabled(false);

        }
    }


    /**
     * Builds the visit dialog from the offer fields read in onCreate, which must be set first:
     * type, store and offer_type are dereferenced here, so none of them may be null.
     */
    private void showVisitView() {

        dialog = new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .customView(R.layout.dialog_visitview, true)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .build();

        TextView visitTextContent = (TextView) dialog.getCustomView().findViewById(R.id.visitTextContent);
        TextView countContent = (TextView) dialog.getCustomView().findViewById(R.id.countContent);
        TextView couponTextContent = (TextView) dialog.getCustomView().findViewById(R.id.couponTextContent);
        TextView couponCode = (TextView) dialog.getCustomView().findViewById(R.id.couponCode);
        TextView couponCopied = (TextView) dialog.getCustomView().findViewById(R.id.couponCopied);
        TextView congContent = (TextView) dialog.getCustomView().findViewById(R.id.congContent);
        TextView cbContent = (TextView) dialog.getCustomView().findViewById(R.id.cashbackCotnent);
        TextView storeContent = (TextView) dialog.getCustomView().findViewById(R.id.storeCotnent);
        TextView fromText = (TextView) dialog.getCustomView().findViewById(R.id.from);

        // Both texts are set whatever the offer type; the copied notice only becomes visible for
        // coupon offers below.
        visitTextContent.setText("We are transferring you to " + store + " Store. Shop normally and your Cashback will be tracked within 48 hours!");
        couponCopied.setText("Coupon Code has been copied, Use while checking out.");
        String cbText;
        String rs = getString(R.string.rs);
        // A "fixed" cashback is shown as an amount after the currency string resource, anything
        // else as a percentage; for example cashback "50" of another type reads "UPTO 50% ".
        if (type.equals("fixed")) {
            cbText = rs + cashback;
        } else {
            cbText = cashback + "%";
        }
        cbContent.setText("UPTO " + cbText + " ");
        storeContent.setText(" " + store.toUpperCase());

        //coupon Settings
        if (offer_type.equals("coupon")) {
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
        imView.setImageDrawable(new IconDrawable(this, EntypoIcons.entypo_thumbs_up).colorRes(R.color.redColor).sizeDp(100));
        Animation animationScaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        // The set shares one interpolator across its animations; here it holds only the scale_up
        // animation, started on the thumbs-up icon before the dialog is shown.
        AnimationSet growShrink = new AnimationSet(true);
        growShrink.addAnimation(animationScaleUp);
        imView.startAnimation(growShrink);

        dialog.show();
    }
}
