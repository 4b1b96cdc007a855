/*
 * Renders a home screen of offers from one JSON feed: two banner deals, a picture slider of
 * further deals, sideways lists of trending offers and popular stores, and a two-column grid of
 * hot deals. parseData turns the feed into the shared list fields, and the update methods hand
 * those lists to adapters and views. MyTask can fetch the feed again over the network, with a
 * 20-second timer started beside it. A personalize button takes registered users through a store
 * picker and then a category picker, each limited to five ticks, saves the picks as index lists in
 * preferences and posts the names to the server. On creation the fragment also derives a referral
 * code from the stored e-mail and posts it while none is stored, and scrolling fades the action
 * bar colour in and shifts the slider at half speed.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodor.couponglobal.model.CatData;
import com.alvodor.couponglobal.model.CustomDeals;
import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.model.HotDealData;
import com.alvodor.couponglobal.model.PopularStoreData;
import com.alvodor.couponglobal.parsers.CategoryJsonParser;
import com.alvodor.couponglobal.parsers.HotDealJsonParser;
import com.alvodor.couponglobal.parsers.NewCategoryJsonParser;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab. Its first content comes from the JSON string passed to newInstance and is parsed in
 * onViewCreated. MyTask refetches the same feed only through the retry dialogs. parseData fills
 * the list fields afresh; MyTask appends to them, and a cancelled or failed fetch clears three.
 */
public class Tab1Home extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, ObservableScrollViewCallbacks {
    /**
     * Slider of deal images filled by updateDayDeal. onScrollChanged and setUserVisibleHint move
     * it down by half the scroll offset, and onStop halts its automatic cycling.
     */
    private SliderLayout mDemoSlider;
    /**
     * Set by parseData to the parsed hot deals, or to an empty list when parsing fails, and handed
     * to the grid by updateHotDeals. MyTask never changes it.
     */
    List<HotDealData> hotDealList;
    /**
     * Categories from the feed. parseData sets it from the categories key and MyTask from its
     * whole response. It stays null until one of them sets it, and its order gives the meaning of
     * the indexes saved under favCatIndex.
     */
    List<CatData> catList;
    ProgressBar footer_pb;
    /**
     * The fetch in progress. requestData sets it right before execute; doInBackground passes this
     * field to its timer, and onPostExecute calls cancel on it, so it must point at the running
     * task.
     */
    MyTask task;
    /**
     * This list and the list fields below it are created once in onCreate and are afterwards only
     * cleared and refilled, so the same list objects last for the fragment's whole life.
     */
    ArrayList<PopularStoreData> popularStores;

    ArrayList<Flower> trendingOffers;
    /**
     * Store names in feed order. Positions in this list are the indexes that the store picker
     * saves under favStoresIndex, and onPositive maps the ticked positions back to names through
     * it.
     */
    ArrayList<String> totalStores;
    ArrayList<CustomDeals> hotDealsData;
    /**
     * Banner and slide deals in feed order: index 0 feeds the top banner, index 1 the bottom
     * banner, and indexes 2 to 6 the slider.
     */
    ArrayList<CustomDeals> customDeals;
    /**
     * Set only when loadPage finds no network. onViewCreated checks it and shows the offline
     * dialog instead of parsing.
     */
    boolean noInternet;
    /**
     * Progress dialog of the personalize upload, shown in its onPreExecute and hidden in its
     * onPostExecute.
     */
    MaterialDialog dialog1;

    ImageView im1;
    ImageView im2;

    SimpleDraweeView topAnimatedGifView;
    SimpleDraweeView bottomAnimatedGifView;
    TextView tv8, tv9, tv10, tv11;
    private String type;
    /**
     * Private preferences file used throughout: registered, Email, referral_code, useRedirect,
     * favStoresIndex and favCatIndex are all kept in it.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    Typeface custom_font;
    private SearchView mSearchView;
    /**
     * Becomes true in onViewCreated and is never reset. loadPage checks it before showing the
     * offline dialog.
     */
    boolean viewCreated;
    private Toolbar toolbarView;
    private ActionBar mToolbarView;
    private View mImageView;
    private Activity mActivity;
    private ListView listView;
    private RecyclerView.Adapter mAdapter;

    LinearLayout bottomOfferLayout;
    LinearLayout topOfferLayout;
    private ObservableScrollView mScrollView;
    private ProgressBar progressBar;
    private RelativeLayout rLayout;
    /**
     * Scroll distance in pixels over which the toolbar colour goes from transparent to fully
     * opaque. It is read from a dimension resource in onCreateView.
     */
    private int mParallaxImageHeight;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;
    private RecyclerView mRecyclerView3;

    /**
     * UPDATE button of the category dialog. It is kept here so the selection callback can enable
     * it only while at least one category is ticked.
     */
    private View finalUpdateAction;

    /**
     * NEXT button of the store dialog, used by its selection callback in the same way.
     */
    private View updateAction;
    MaterialDialog dialog;
    /**
     * Newline-separated store names picked in the store dialog, sent as the favStores form field.
     * favCat below holds the picked category names in the same form.
     */
    private String favStores;
    private String favCat;
    /**
     * Index lists ending in a comma, such as "0,3,". They are rebuilt on every accepted tick
     * change and written to preferences as they are.
     */
    StringBuilder strIndex, strCatIndex;

    NewCaategoryAdapter adapter;
    /**
     * Sent as countTable by requestData. No method in this class assigns it, so the value sent is
     * 0.
     */
    private int count;
    private MyLinearLayoutManager mLayoutManager;

    int firstVisibleItem;
    int pastVisiblesItems;
    int totalItemCount;
    int visibleItemCount;

    private boolean mLoading = false;
    private boolean firstLoad = false;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    /**
     * Last scroll offset seen by onScrollChanged. setUserVisibleHint uses it to restore the same
     * toolbar colour and slider offset when the tab is shown again.
     */
    private int scY;

    /**
     * Sends one Google Analytics event through the application-wide tracker; onCreate calls it, so
     * there is one event per creation of the fragment.
     */
    public void sendAnalytics() {
        MyApplication.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("tab1").setAction("open").setLabel("cb-tab1home").build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Verbose Fresco logging together with a request-logging listener makes every image
        // request of the pipeline appear in the log.
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());

        // ARGB_8888 decodes bitmaps at four bytes per pixel, with full alpha and colour.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getActivity())
                .setRequestListeners(listeners)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build();
        // Fresco has to be initialized before onCreateView inflates the SimpleDraweeViews of the
        // layout. Because this sits in onCreate, it runs on every creation of the fragment.
        Fresco.initialize(getActivity(), config);
        // The shared lists are created before onViewCreated calls parseData and before any MyTask
        // runs, since both only clear and fill them.
        customDeals = new ArrayList<CustomDeals>();
        popularStores = new ArrayList<PopularStoreData>();
        trendingOffers = new ArrayList<Flower>();
        totalStores = new ArrayList<String>();
        hotDealsData = new ArrayList<CustomDeals>();
        sendAnalytics();
        firstLoad = true;
        // Requires the arguments set by newInstance: without them getArguments() returns null and
        // this line throws. The string is kept so that onViewCreated can parse it.
        mainAppData = getArguments().getString("appData");
        // mActivity can be used here because onAttach runs before onCreate.
        SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // The code is written to prefs before checkRefCode is called. A failed upload removes it
        // again (checkRefCode's onPostExecute), so the next start makes and sends it again.
        if (mysettings.getBoolean("registered", false) && !mysettings.contains("referral_code")) {
            SharedPreferences.Editor myeditor = mysettings.edit();
            String norepeat = md5_referral(mysettings.getString("Email", null));
            // Worked example of the cleanup: digest text "a1bb2c…" loses its digits and becomes
            // "abbc…", then each run of one repeated letter shrinks to a single letter, giving
            // "abc…". The code therefore holds only the letters a to f, with no two equal
            // neighbours, and its length depends on the digest.
            norepeat = norepeat.replaceAll("[^A-Za-z]+", "").replaceAll("(.)\\1{1,}", "$1");
            myeditor.putString("referral_code", norepeat);
            myeditor.commit();
            checkRefCode(mysettings.getString("Email", null), norepeat);
        }
        if (mysettings.getBoolean("firstLaunch", false) && mysettings.getBoolean("registered", false)) {

        }


        custom_font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-300.otf");


    }

    /**
     * Returns the MD5 digest of the string's bytes in the default charset as 32 lowercase hex
     * digits, or null if the platform offers no MD5.
     */
    private String md5_referral(String s) {
        try {
            // Create MD5 Hash of the whole e-mail, so that no two e-mails share a code by a shared
            // beginning
            MessageDigest m = MessageDigest.getInstance("MD5");
            // s must be non-null: a null Email throws in getBytes.
            m.update(s.getBytes());
            // Signum 1 makes the digest a non-negative number, and %032x pads with leading zeros,
            // so a digest that begins with zero bytes still gives 32 digits.
            BigInteger i = new BigInteger(1, m.digest());
            return String.format("%1$032x", i);


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Posts the e-mail and the code as a URL-encoded form on a background thread and hands the
     * server's msg field to onPostExecute.
     */
    private void checkRefCode(final String Email, final String code) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://backend.example/service/updateRef.php");
                String msg = "";
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", Email));
                    nameValuePairs.add(new BasicNameValuePair("code", code));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    int b;
                    // The body is read one byte at a time and each byte is cast to char, so only
                    // single-byte (ASCII) text arrives unchanged.
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }


                    if (true) {
                        JSONObject jObject;
                        jObject = new JSONObject(stringBuilder.toString());
                        // getString throws JSONException when the response has no msg key, and
                        // that also leaves msg empty.
                        msg = jObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                // On a network or JSON failure this stays "". onPostExecute then logs an empty
                // message and removes the stored code.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.v("Ref Code", msg);
                // No answer: forget the code, so that the next start makes it and sends it again
                if (msg.equals(""))
                    mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().remove("referral_code").commit();


            }
        }.execute(null, null, null);
    }

    /**
     * One-button thank-you dialog, kept in the dialog field. Its callbacks are empty, so OK only
     * closes it.
     */
    private void showRegisterDialog() {
        dialog = new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Cheers")
                .content("Thanks for registering, Now Start Saving every time you shop!")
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
     * Called by the Retry buttons of both error dialogs. Without a network it does not fetch and
     * shows the offline dialog again, so each retry made while offline brings another prompt.
     */
    private void loadPage() {

        if (isOnline()) {
            requestData("https://backend.example/service/homeOffers.php");
        } else {
            noInternet = true;
            if (viewCreated)
                ShowNoInternet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the layout parameters of its root element
        // are not applied; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.tab_1_home_recycler, null, false);

        mImageView = v.findViewById(R.id.image);

        // The host activity must be an AppCompatActivity with a support action bar, because
        // onScrollChanged recolours that bar.
        mToolbarView = ((AppCompatActivity) mActivity).getSupportActionBar();

        mScrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        // Registers this fragment so its onScrollChanged receives the scroll events.
        mScrollView.setScrollViewCallbacks(this);



        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);


        Typeface my_font1 = Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-300.otf");

        Typeface my_font2 = Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-500.otf");

        Typeface my_font3 = Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-700.otf");

        Typeface.createFromAsset(mActivity.getAssets(), "fonts/FuturaLT-Book.ttf");

        progressBar = (ProgressBar) v.findViewById(R.id.ctrlActivityIndicator);
        rLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);

        TextView tv1 = (TextView) v.findViewById(R.id.shopText);
        TextView tv2 = (TextView) v.findViewById(R.id.ps);
        TextView tv3 = (TextView) v.findViewById(R.id.sc);
        TextView tv4 = (TextView) v.findViewById(R.id.cbp);
        TextView tv5 = (TextView) v.findViewById(R.id.toff);
        TextView tv6 = (TextView) v.findViewById(R.id.pse);
        TextView tv7 = (TextView) v.findViewById(R.id.eof);

        tv8 = (TextView) v.findViewById(R.id.topImageDesc);
        tv9 = (TextView) v.findViewById(R.id.topImageHead);
        tv10 = (TextView) v.findViewById(R.id.bottomImageHead);
        tv11 = (TextView) v.findViewById(R.id.bottomImageDesc);
        im1 = (ImageView) v.findViewById(R.id.offerImage1);
        im2 = (ImageView) v.findViewById(R.id.offerImage2);
        ImageView upArrow = (ImageView) v.findViewById(R.id.upArrow);
        upArrow.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_triangle)
                .colorRes(R.color.screenBG).sizeDp(30));




        topOfferLayout = (LinearLayout) v.findViewById(R.id.topOfferLayout);
        bottomOfferLayout = (LinearLayout) v.findViewById(R.id.bottomOfferLayout);
        Button btn3 = (Button) v.findViewById(R.id.persnalizeBtn);

        tv1.setTypeface(MyApplication.headingFont());
        tv2.setTypeface(MyApplication.headingFont());
        tv3.setTypeface(MyApplication.headingFont());
        tv4.setTypeface(MyApplication.headingFont());
        tv5.setTypeface(MyApplication.headingFont());
        tv7.setTypeface(MyApplication.headingFont());
        tv6.setTypeface(MyApplication.headingRegularFont());

        tv8.setTypeface(MyApplication.boldFont());
        tv9.setTypeface(MyApplication.superboldFont());
        tv10.setTypeface(MyApplication.superboldFont());
        tv11.setTypeface(MyApplication.boldFont());

        btn3.setTypeface(MyApplication.headingFont());


        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView2 = (RecyclerView) v.findViewById(R.id.my_recycler_view2);
        mRecyclerView3 = (RecyclerView) v.findViewById(R.id.my_recycler_view3);

        // setHasFixedSize tells each RecyclerView that changes to its adapter's contents do not
        // change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView2.setHasFixedSize(true);
        mRecyclerView3.setHasFixedSize(true);
        boolean reverseLayout = false;
        // Two-column grid for mRecyclerView, which shows hot deals through updateHotDeals or
        // categories through updateDisplay. View 3 shows the trending offers and view 2 the
        // popular stores, both scrolling sideways.
        final MyGridLayoutManager gridLayoutManager1 = new MyGridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager1);
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, reverseLayout);
        mRecyclerView3.setLayoutManager(mLayoutManager);
        MyLinearLayoutManager mLayoutManager2 = new MyLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, reverseLayout);
        mRecyclerView2.setLayoutManager(mLayoutManager2);


        // Registered users go to the store picker, which leads on to the category picker. Everyone
        // else is sent to sign-in, and the fromView extra tells that screen where the user came
        // from.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                if (mysettings.getBoolean("registered", false)) {

                    showMultiChoiceLimited();
                } else {
                    Intent i = new Intent(mActivity, SignInActivity.class);
                    i.putExtra("fromView", "personalize");
                    startActivity(i);
                }

            }
        });

        topAnimatedGifView = (SimpleDraweeView) v.findViewById(R.id.animated_gif);
        bottomAnimatedGifView = (SimpleDraweeView) v.findViewById(R.id.bottom_animated_gif);
        mDemoSlider = (SliderLayout) v.findViewById(R.id.slider2);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator((PagerIndicator) v.findViewById(R.id.custom_indicator2));
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());

        // Each slide stays for 4000 ms during the automatic cycle. This fragment is registered for
        // page changes, but its page callbacks are empty.
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);


        HashMap<String, String> url_maps = new HashMap<String, String>();


        for (String name : url_maps.keySet()) {
            DefaultSliderView textSliderView = new DefaultSliderView(mActivity);

            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);


            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("link", "http://coupons.example");

            mDemoSlider.addSlider(textSliderView);
        }


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the branch so that a later loadPage, run from a dialog, can show the offline
        // dialog straight away.
        viewCreated = true;
        // noInternet is only set by loadPage. On first creation it is false, so the arguments'
        // JSON is parsed.
        if (noInternet) {
            ShowNoInternet();
        } else


            parseData(mainAppData);


    }

    /**
     * Builds a POST with storeName=all and countTable, then starts a new MyTask and stores it in
     * task, where the task's own timer and onPostExecute find it.
     */
    private void requestData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("storeName", "all");
        p.setParam("countTable", String.valueOf(count));

        task = new MyTask();
        task.execute(new RequestPackage[]{p});
    }

    /**
     * Fills the two banners from customDeals and appends slides to the slider. Each banner shows
     * either an auto-playing animation through Fresco, when deal_gif_show is the text "true", or a
     * still image through Universal Image Loader with a 500 ms fade-in and memory and disk
     * caching, and hides the other view.
     */
    protected void updateDayDeal() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        // The two banners need two custom offers, the slides take the third to the seventh
        if (customDeals.size() < 2)
            return;
        // parseData sets deal_gif_show from the feed for every deal it reads, so deals it parsed
        // always have a value here.
        if (customDeals.get(0).getDeal_gif_show().equals("true")) {
            im1.setVisibility(View.GONE);

            DraweeController animatedGifController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(customDeals.get(0).getDeal_gif()))
                    .build();
            topAnimatedGifView.setController(animatedGifController);

        } else {
            im1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(customDeals.get(0).getDeal_image(), im1, defaultOptions);
            topAnimatedGifView.setVisibility(View.GONE);
        }
        if (customDeals.get(1).getDeal_gif_show().equals("true")) {
            im2.setVisibility(View.GONE);
            DraweeController animatedGifController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(customDeals.get(1).getDeal_gif()))
                    .build();
            bottomAnimatedGifView.setController(animatedGifController);

        } else {
            im2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(customDeals.get(1).getDeal_image(), im2, defaultOptions);
            bottomAnimatedGifView.setVisibility(View.GONE);
        }

        // tv8 and tv11 show the cashback texts, and tv9 and tv10 the titles, of deals 0 and 1.
        tv8.setText(customDeals.get(0).getDeal_cashback());
        tv9.setText(customDeals.get(0).getDeal_title());
        tv10.setText(customDeals.get(1).getDeal_title());
        tv11.setText(customDeals.get(1).getDeal_cashback());


        topOfferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deal is read at click time. parseData refills customDeals and MyTask only
                // appends, so index 0 still refers to the feed's first deal.
                final String url = customDeals.get(0).getDeal_landing_page();

                // The network check happens at click time. When offline, a centred toast is shown
                // instead of the page, and no analytics event is sent.
                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", customDeals.get(0).getDeal_title());
                    i.putExtra("fromView", "DealOfTheDay");
                    startActivity(i);
                    MyApplication.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("offer Visited")
                            .setAction("open").setLabel("DealOfTheDay")
                            .build());
                } else {
                    Toast toast = Toast.makeText(mActivity, "You are not connected to Internet. Check your Network Settings!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // Same behaviour as the top banner, for deal 1, tagged OurPick in both the intent and the
        // analytics event.
        bottomOfferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = customDeals.get(1).getDeal_landing_page();

                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", customDeals.get(1).getDeal_title());
                    i.putExtra("fromView", "OurPick");
                    startActivity(i);
                    MyApplication.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("offer Visited")
                            .setAction("open").setLabel("OurPick")
                            .build());
                } else {
                    Toast toast = Toast.makeText(mActivity, "You are not connected to Internet. Check your Network Settings!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // Indexes 2 to 6, as far as customDeals goes, feed the slider. After a MyTask load,
        // indexes 0 to 6 still point at the first response's deals.
        HashMap<String, String> url_maps = new HashMap<String, String>();
        // Example: with 4 deals the loop covers k = 2 and k = 3; with 10 deals it stops at 6. The
        // keys are the indexes as text, so each slide looks its deal up again with
        // Integer.valueOf(name).
        for (int k = 2; k < 7 && k < customDeals.size(); k++)
            url_maps.put(String.valueOf(k), customDeals.get(k).getDeal_image());

        // HashMap iteration does not follow key order, so the slides can be added in any order of
        // their indexes.
        for (String name : url_maps.keySet()) {
            DefaultSliderView textSliderView = new DefaultSliderView(mActivity);

            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);


            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("link", customDeals.get(Integer.valueOf(name)).getDeal_landing_page());
            textSliderView.getBundle()
                    .putString("imageURL", customDeals.get(Integer.valueOf(name)).getDeal_image());
            textSliderView.getBundle()
                    .putString("dealTitle", customDeals.get(Integer.valueOf(name)).getDeal_title());
            textSliderView.getBundle()
                    .putString("dealDesc", customDeals.get(Integer.valueOf(name)).getDeal_cashback());

            // addSlider appends, so each call to this method adds up to five more slides.
            mDemoSlider.addSlider(textSliderView);

        }

    }

    /**
     * Each update method builds a new adapter over the current list and replaces whatever that
     * RecyclerView showed before.
     */
    protected void updateTrending() {
        MyTrendingAdapter trendingAdapter = new MyTrendingAdapter(trendingOffers, mActivity);
        mRecyclerView3.setAdapter(trendingAdapter);
    }

    protected void updatePopularStore() {
        MyPopularStoreAdapter storeAdapter = new MyPopularStoreAdapter(popularStores, mActivity);
        mRecyclerView2.setAdapter(storeAdapter);
    }

    protected void updateHotDeals() {
        MyHotDealsAdapter hotDealsAdapter = new MyHotDealsAdapter(hotDealList, mActivity);
        mRecyclerView.setAdapter(hotDealsAdapter);
    }

    /**
     * Hot deals and categories share mRecyclerView, so whichever of updateHotDeals and
     * updateDisplay runs last is the one shown.
     */
    protected void updateDisplay() {
        adapter = new NewCaategoryAdapter(catList, mActivity);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network. A network that is still
     * connecting already counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(mActivity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Hides the spinner and offers Retry, which shows the spinner again and repeats loadPage.
     * Closing the dialog any other way leaves no fetch running.
     */
    private void ShowNoInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!").content("You are not connected to Intenret. Check your Network Settings!")
                .positiveText("Retry")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage();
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
     * Keeps the activity for the many calls that need a Context, onCreate among them, which runs
     * after this method.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Cannot be cancelled, so RETRY is the only way out. It shows the spinner and runs loadPage
     * again.
     */
    private void showBadInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Uh Oh!").cancelable(false).content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage();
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
     * Store picker without a limit. Items 1 and 3 start ticked, every change logs lines of the
     * form "index: name", and nothing is saved.
     */
    private void showMultiChoice() {
        String[] f = totalStores.toArray(new String[0]);
        new MaterialDialog.Builder(mActivity)
                .title("Choose Favorite Stores")
                .items(f)
                .itemsCallbackMultiChoice(new Integer[]{1, 3}, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        StringBuilder str = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0)
                                str.append('\n');
                            str.append(which[i]);
                            str.append(": ");
                            str.append(text[i]);

                        }
                        Log.v("array:", str.toString());
                        return true;
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("OK")
                .show();
    }


    private void showMultiChoiceLimited() {
        // First step of personalization; NEXT opens showMultiChoiceCatLimited. The items are the
        // totalStores names in list order.
        final SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        final Integer[] favIndexes;
        // Indexes saved by a previous pick preselect the dialog. With no saved value (or an empty
        // pick), item 0 is preselected.
        if (!mysettings.getString("favStoresIndex", "").isEmpty()) {
            String result = mysettings.getString("favStoresIndex", null);
            Log.v("array comma seperated:", result);
            // Example: a saved "2,5," splits into "2" and "5", because split drops trailing empty
            // strings. Any text other than digits and commas would make parseInt throw.
            String myList[] = result.split(",");
            favIndexes = new Integer[myList.length];
            for (int i = 0; i < myList.length; i++) {
                Log.v("array linw:", myList[i]);
                Log.v("array comma seperated:", favIndexes.toString());
                favIndexes[i] = Integer.parseInt(myList[i]);
                Log.v("array comma seperated:", favIndexes.toString());

            }
        } else
            favIndexes = new Integer[]{0};

        String[] f = totalStores.toArray(new String[0]);
        MaterialDialog dd = new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Choose Favorite Stores")
                .items(f)
                .itemsCallbackMultiChoice(favIndexes, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Returning false rejects the new selection; at most five stores
                        boolean allowSelection = which.length <= 5;
                        // NEXT follows the number of ticks the user tried to set. It stays enabled
                        // when a sixth tick is rejected and turns off when the last tick is
                        // removed.
                        updateAction.setEnabled(which.length>=1);
                        if (allowSelection) {
                            StringBuilder str = new StringBuilder();
                            strIndex = new StringBuilder();
                            for (int i = 0; i < which.length; i++) {
                                if (i > 0)
                                    str.append('\n');
                                strIndex.append(which[i]);
                                strIndex.append(",");

                                str.append(text[i]);
                            }
                            // favStores holds newline-separated store names. NEXT sets it again
                            // from the ticked items, which may have come preselected.
                            favStores = str.toString();
                            // Every accepted change is written to preferences at once, so the
                            // ticks are kept even if the user then presses LATER.
                            SharedPreferences.Editor myeditor = mysettings.edit();
                            String indexList = "";
                            myeditor.putString("favStoresIndex", strIndex.toString());
                            myeditor.commit();
                            Log.v("array:", str.toString());
                            Log.v("array comma seperated:", indexList);
                        }
                        return allowSelection;
                    }
                })
                .negativeText("LATER")
                .positiveText("NEXT")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // a pick left as preselected never reached the selection callback
                        StringBuilder str = new StringBuilder();
                        // Example: stores A, B and C with positions 0 and 2 ticked give "A\nC".
                        for (Integer i : dialog.getSelectedIndices())
                            str.append(str.length() > 0 ? "\n" : "").append(totalStores.get(i));
                        favStores = str.toString();
                        showMultiChoiceCatLimited();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .show();
        // Taken after show, once the dialog has built its buttons. The selection callback runs
        // only on later taps, so it always finds this value set.
        updateAction = dd.getActionButton(DialogAction.POSITIVE);
    }


    /**
     * Example: join(", ", "a", "b", "c") gives "a, b, c". A single part is returned alone, and no
     * parts give "".
     */
    private static final String join(String delim, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            builder.append(parts[i]).append(delim);
        }
        if (parts.length > 0) {
            builder.append(parts[parts.length - 1]);
        }
        return builder.toString();
    }


    /**
     * Example: [3, 7] gives "3,7", with no trailing comma, unlike the index lists the pickers
     * save. A null or empty collection gives "".
     */
    public static <T> String buildCommaSeparatedString(Collection<T> values) {
        if (values == null || values.isEmpty()) return "";

        StringBuilder result = new StringBuilder();
        for (T val : values) {
            result.append(val);
            result.append(",");
        }

        // Get rid of last comma
        return result.substring(0, result.length() - 1);
    }


    /**
     * Dialog indexes match catList positions. catList is null until a parse reads the categories;
     * the dialog then lists none.
     */
    private void showMultiChoiceCatLimited() {
        final SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // a holds the names shown in the dialog, so onPositive maps a ticked index back to its
        // name with a.get.
        final ArrayList a = new ArrayList();
        for (int i = 0; catList != null && i < catList.size(); i++) {
            a.add(catList.get(i).getCategoryName());

        }
        final Integer[] favIndexes;
        // Parsed the same way as the store picker's list: a saved "1,4," ticks items 1 and 4, and
        // when nothing is saved item 0 is ticked.
        if (!mysettings.getString("favCatIndex", "").isEmpty()) {
            String result = mysettings.getString("favCatIndex", null);
            String myList[] = result.split(",");
            favIndexes = new Integer[myList.length];
            for (int i = 0; i < myList.length; i++) {
                favIndexes[i] = Integer.parseInt(myList[i]);

            }
        } else
            favIndexes = new Integer[]{0};


        String[] f = (String[]) a.toArray(new String[0]);
        MaterialDialog dd = new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Choose Categories")
                .items(f)
                .itemsCallbackMultiChoice(favIndexes, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Returning false rejects the new selection; at most five categories
                        boolean allowSelection = which.length <= 5;
                        // Follows the same rule as NEXT in the store picker, here for the UPDATE
                        // button.
                        finalUpdateAction.setEnabled(which.length>=1);
                        if (allowSelection) {
                            StringBuilder str = new StringBuilder();
                            strCatIndex = new StringBuilder();

                            for (int i = 0; i < which.length; i++) {
                                if (i > 0)
                                    str.append('\n');

                                strCatIndex.append(which[i]);
                                strCatIndex.append(",");
                                str.append(text[i]);
                            }

                            // Saved on every accepted change, whether or not UPDATE is pressed
                            // afterwards.
                            SharedPreferences.Editor myeditor = mysettings.edit();
                            myeditor.putString("favCatIndex", strCatIndex.toString());
                            myeditor.commit();

                            favCat = str.toString();
                            Log.v("array:", str.toString());
                        }
                        return allowSelection;
                    }
                })
                .positiveText("UPDATE")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // a pick left as preselected never reached the selection callback
                        StringBuilder str = new StringBuilder();
                        for (Integer i : dialog.getSelectedIndices())
                            str.append(str.length() > 0 ? "\n" : "").append(a.get(i));
                        favCat = str.toString();
                        SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                        // UPDATE is the only path that uploads. favStores was already set by the
                        // NEXT step that opened this dialog.
                        sendPersonalizeBackend(mysettings.getString("Email", null));
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .alwaysCallMultiChoiceCallback()
                .show();
        finalUpdateAction = dd.getActionButton(DialogAction.POSITIVE);
    }


    /**
     * Posts the e-mail, favStores and favCat on a background thread, with a progress dialog shown
     * in front. doInBackground returns "updated" for either of two accepted server texts, "error"
     * for any other text, and "" on a network or JSON failure; any result except "updated" shows
     * the error toast.
     */
    private void sendPersonalizeBackend(final String Email) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog1 = new MaterialDialog.Builder(mActivity)
                        .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                        .content("Personalizing your interests. Hold on...")
                        .progress(true, 0)
                        .show();
            }

            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://backend.example/service/personalizeInfo.php");
                String msg = "";
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("email", Email));
                    // Both fields are read on the background thread. They were set on the UI
                    // thread by the NEXT and UPDATE handlers before execute was called.
                    nameValuePairs.add(new BasicNameValuePair("favStores", favStores));
                    nameValuePairs.add(new BasicNameValuePair("favCat", favCat));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    int b;
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }


                    if (true) {
                        JSONObject jObject;
                        jObject = new JSONObject(stringBuilder.toString());
                        msg = jObject.getString("msg");
                        if (msg.equals("Favorites added!") || msg.equals("Favorites Updated!"))
                            return "updated";
                        else
                            return "error";

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Toast toast;
                if (msg.equals("updated")) {
                    toast = Toast.makeText(mActivity, "Successfully updated!", Toast.LENGTH_SHORT);
                    dialog1.hide();
                } else {
                    toast = Toast.makeText(mActivity, "Error Updating, Try Again!", Toast.LENGTH_SHORT);
                    dialog1.hide();
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }.execute(null, null, null);
    }

    /**
     * Shows OfferDialogActivity as a dialog fragment, passing the slide's link, image, title and
     * cashback text, under the tag "Sample Fragment".
     */
    private void showOfferDialog(String link, String imageLink, String dealTitle, String dealDesc) {
        FragmentManager fm = getFragmentManager();
        OfferDialogActivity dialogFragment = OfferDialogActivity.newInstance(link, imageLink, dealTitle, dealDesc);
        dialogFragment.show(fm, "Sample Fragment");
    }

    // Stop the slider's automatic cycle when the fragment is stopped.
    @Override
    public void onStop() {
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Every slide must carry link, imageURL, dealTitle and dealDesc in its bundle, as
        // updateDayDeal puts them there. Bundle.get returns null for a missing key.
        showOfferDialog(slider.getBundle().get("link").toString(), slider.getBundle().get("imageURL").toString(), slider.getBundle().get("dealTitle").toString(), slider.getBundle().get("dealDesc").toString());

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fade in the toolbar colour and translate the slider
        int baseColor = getResources().getColor(R.color.lightRedColor);
        // Example: with a parallax height of 300 px, scrollY 150 gives alpha 0.5, and any scrollY
        // of 300 or more gives 1.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);

        scY = scrollY;

        int color = ScrollUtils.getColorWithAlpha(alpha, baseColor);

        ColorDrawable colorDrawable = new ColorDrawable(color);
        mToolbarView.setBackgroundDrawable(colorDrawable);
        // scrollY / 2 is integer division, so a scroll of 151 moves the slider by 75 px. Moving
        // the slider half as far as the content produces the parallax effect.
        ViewHelper.setTranslationY(mDemoSlider, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Fills customDeals, popularStores, trendingOffers and totalStores afresh, as each new view of
     * this fragment parses the feed again. The update calls at the end run even when content is
     * null or parsing failed.
     */
    public void parseData(String content) {
        // tempList starts out empty, so hotDealList ends up as an empty list, not null, when
        // content is null or a key is missing.
        List<HotDealData> tempList = new ArrayList<HotDealData>();
        customDeals.clear();
        popularStores.clear();
        trendingOffers.clear();
        totalStores.clear();
        if (content != null) {
            try {
                JSONObject parentObject = new JSONObject(content);
                // getString throws on a missing key. All six keys are read before any loop starts,
                // so a feed that lacks one leaves every list empty, while a failure inside a later
                // loop keeps the entries added before it.
                String aJsonString = parentObject.getString("custom_offer");
                String aStoreJsonString = parentObject.getString("popular_stores");
                String aTrendingJsonString = parentObject.getString("trending");
                String aTotalStore = parentObject.getString("total_store");
                String aHotDeal = parentObject.getString("hot_deals");
                String aCategory = parentObject.getString("categories");
                JSONArray ar = new JSONArray(aJsonString);
                JSONArray ar1 = new JSONArray(aStoreJsonString);
                JSONArray ar2 = new JSONArray(aTrendingJsonString);
                JSONArray ar3 = new JSONArray(aTotalStore);
                JSONArray aHotDealJArray = new JSONArray(aHotDeal);
                SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor myeditor = mysettings.edit();
                // useRedirect is stored in preferences. getBoolean throws unless the value is a
                // boolean or the text true or false.
                myeditor.putBoolean("useRedirect", parentObject.getBoolean("useRedirect"));
                myeditor.commit();
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    CustomDeals c_deal = new CustomDeals();
                    c_deal.setDeal_title(obj.getString("deal_title"));
                    c_deal.setDeal_image(obj.getString("deal_image"));
                    c_deal.setDeal_landing_page(obj.getString("deal_landing_page"));
                    c_deal.setDeal_cashback(obj.getString("deal_cashback"));
                    c_deal.setDeal_gif(obj.getString("deal_gif_url"));
                    c_deal.setDeal_gif_show(obj.getString("deal_gif_show"));
                    customDeals.add(c_deal);
                }

                // Each popular store needs store, store_cashback, store_image and
                // store_color_image. A missing key ends the parse at that point with a
                // JSONException.
                for (int i = 0; i < ar1.length(); i++) {
                    JSONObject obj = ar1.getJSONObject(i);
                    PopularStoreData p_stores = new PopularStoreData();

                    p_stores.setStoreName(obj.getString("store"));
                    p_stores.setStoreCashback(obj.getString("store_cashback"));
                    p_stores.setStoreImage(obj.getString("store_image"));
                    p_stores.setStoreColorImage(obj.getString("store_color_image"));

                    popularStores.add(p_stores);
                }
                // Each trending entry needs fifteen keys, all read with getString, which turns a
                // number into text, so a numeric campaign_id is accepted.
                for (int i = 0; i < ar2.length(); i++) {
                    JSONObject obj = ar2.getJSONObject(i);
                    Flower flower = new Flower();

                    flower.setCampaignId(obj.getString("campaign_id"));
                    flower.setTitle(obj.getString("campaign_title"));
                    flower.setPhoto(obj.getString("campaign_store_image"));
                    flower.setCampaign_link(obj.getString("campaign_link"));
                    flower.setCampaign_cat(obj.getString("campaign_cat"));
                    flower.setCampaign_store(obj.getString("campaign_store"));
                    flower.setCampaign_desc(obj.getString("campaign_desc"));
                    flower.setCampaign_notes(obj.getString("campaign_notes"));
                    flower.setCouponglobal_link(obj.getString("couponglobal_link"));
                    flower.setCampaign_expdate(obj.getString("campaign_expdate"));
                    flower.setCampaign_startdate(obj.getString("campaign_startdate"));
                    flower.setCampaign_cashback(obj.getString("campaign_cashback"));
                    flower.setCashback_type_store(obj.getString("cashback_type_store"));
                    flower.setCampaign_couponcode(obj.getString("campaign_couponcode"));
                    flower.setCampaign_type(obj.getString("campaign_type"));
                    trendingOffers.add(flower);
                }

                // Only store_name is kept. Its order here decides which stores the saved
                // favStoresIndex values point to, so a reordered feed shifts them.
                for (int i = 0; i < ar3.length(); i++) {
                    JSONObject obj = ar3.getJSONObject(i);
                    totalStores.add(obj.getString("store_name"));
                }

                // Hot deals and categories are passed to their parsers as the raw text of their
                // JSON arrays.
                tempList = HotDealJsonParser.parseFeed(aHotDeal);
                catList = NewCategoryJsonParser.parseFeed(aCategory);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        hotDealList = tempList;
        updateTrending();
        updateDayDeal();
        updatePopularStore();
        updateHotDeals();
        // The main layout becomes visible only after all four updates have run.
        rLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Feed JSON from the arguments. onCreate reads it and onViewCreated parses it.
     */
    private String mainAppData;

    /**
     * Stores the feed under "appData", the key that onCreate reads. A fragment created any other
     * way has no arguments.
     */
    public static Tab1Home newInstance(String  appData) {
        Tab1Home frag = new Tab1Home();
        Bundle args = new Bundle();
        args.putString("appData", appData);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached and shown, so a hint that arrives
        // earlier does nothing; the colour is then set by the next scroll event instead.
        if (isVisible()) {
            // Restore the toolbar colour and slider offset for the last scroll position
            int baseColor = getResources().getColor(R.color.lightRedColor);
            float alpha = Math.min(1, (float) scY / mParallaxImageHeight);

            int color = ScrollUtils.getColorWithAlpha(alpha, baseColor);

            ColorDrawable colorDrawable = new ColorDrawable(color);
            mToolbarView.setBackgroundDrawable(colorDrawable);
            ViewHelper.setTranslationY(mDemoSlider, scY / 2);
        }
    }

    /**
     * Fetches the feed on a background thread. doInBackground appends to customDeals,
     * popularStores, trendingOffers and totalStores and returns the categories; onPostExecute then
     * refreshes the banners and lists, while onCancelled clears three lists and shows the retry
     * dialog.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, List<CatData>> {
        private boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
            mLoading = false;
            trendingOffers.clear();
            popularStores.clear();
            totalStores.clear();

            showBadInternet();
            Log.v("cancel tab1", "cancelled");
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<CatData> doInBackground(RequestPackage... params) {
            Log.v("started", "timer");
            final Timer timer = new Timer();
            // TaskKiller is scheduled with the task field after 20000 ms, that is 20 s.
            // timer.cancel further down discards it when the work finishes sooner.
            timer.schedule(new TaskKiller(task), 20000);
            ArrayList<CatData> tempList = new ArrayList<CatData>();
            // When getData returns null, tempList stays empty and is still returned, so
            // onPostExecute takes its normal branch with an empty category list.
            String content = HttpManager.getData(params[0]);

            if (content != null) {
                try {
                    JSONObject parentObject = new JSONObject(content);
                    String aJsonString = parentObject.getString("custom_offer");
                    String aStoreJsonString = parentObject.getString("popular_stores");
                    String aTrendingJsonString = parentObject.getString("trending");
                    String aTotalStore = parentObject.getString("total_store");
                    JSONArray ar = new JSONArray(aJsonString);
                    JSONArray ar1 = new JSONArray(aStoreJsonString);
                    JSONArray ar2 = new JSONArray(aTrendingJsonString);
                    JSONArray ar3 = new JSONArray(aTotalStore);
                    SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor myeditor = mysettings.edit();

                    myeditor.putBoolean("useRedirect", parentObject.getBoolean("useRedirect"));
                    myeditor.commit();
                    // These deals get only title, image, landing page and cashback. The gif fields
                    // that updateDayDeal checks are set by parseData alone.
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        CustomDeals c_deal = new CustomDeals();
                        c_deal.setDeal_title(obj.getString("deal_title"));
                        c_deal.setDeal_image(obj.getString("deal_image"));
                        c_deal.setDeal_landing_page(obj.getString("deal_landing_page"));
                        c_deal.setDeal_cashback(obj.getString("deal_cashback"));
                        customDeals.add(c_deal);
                    }

                    for (int i = 0; i < ar1.length(); i++) {
                        JSONObject obj = ar1.getJSONObject(i);
                        PopularStoreData p_stores = new PopularStoreData();

                        p_stores.setStoreName(obj.getString("store"));
                        p_stores.setStoreCashback(obj.getString("store_cashback"));
                        p_stores.setStoreImage(obj.getString("store_image"));
                        popularStores.add(p_stores);
                    }
                    for (int i = 0; i < ar2.length(); i++) {
                        JSONObject obj = ar2.getJSONObject(i);
                        Flower flower = new Flower();

                        flower.setCampaignId(obj.getString("campaign_id"));
                        flower.setTitle(obj.getString("campaign_title"));
                        flower.setPhoto(obj.getString("campaign_store_image"));
                        flower.setCampaign_link(obj.getString("campaign_link"));
                        flower.setCampaign_cat(obj.getString("campaign_cat"));
                        flower.setCampaign_store(obj.getString("campaign_store"));
                        flower.setCampaign_desc(obj.getString("campaign_desc"));
                        flower.setCouponglobal_link(obj.getString("couponglobal_link"));
                        flower.setCampaign_expdate(obj.getString("campaign_expdate"));
                        flower.setCampaign_startdate(obj.getString("campaign_startdate"));
                        flower.setCampaign_cashback(obj.getString("campaign_cashback"));
                        flower.setCashback_type_store(obj.getString("cashback_type_store"));
                        flower.setCampaign_couponcode(obj.getString("campaign_couponcode"));
                        flower.setCampaign_type(obj.getString("campaign_type"));
                        trendingOffers.add(flower);
                    }

                    for (int i = 0; i < ar3.length(); i++) {
                        JSONObject obj = ar3.getJSONObject(i);
                        totalStores.add(obj.getString("store_name"));
                    }


                    // Categories are read from the whole response text here, whereas parseData
                    // passes only the categories array.
                    tempList = CategoryJsonParser.parseFeed(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            timer.cancel();
            return tempList;
        }

        @Override
        protected void onPostExecute(List<CatData> result) {
            mLoading = false;
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
            // result is null only when CategoryJsonParser.parseFeed returns null, since tempList
            // starts out as an empty list.
            if (result == null) {
                trendingOffers.clear();
                popularStores.clear();
                totalStores.clear();
                showBadInternet();
            } else {
                // Hot deals are not refreshed on this path.
                catList = result;
                updateTrending();
                updateDayDeal();
                updatePopularStore();
                rLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
