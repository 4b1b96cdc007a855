/*
 * Shows the hotel-deals tab: a header image slider, up to three featured hotel rows built from a
 * JSON array passed in the fragment arguments, two booking buttons and a terms dialog. newInstance
 * stores the JSON, onCreate parses it into hotelDeals, and onCreateView binds the rows and wires
 * the clicks. Each booking click first checks connectivity, then opens SlideWebActivity with a
 * per-user label and posts a transaction record on a background task. Scrolling fades the host
 * activity's action bar in and the header card out. The last offset is kept in scY so
 * setUserVisibleHint can reapply the same look when the tab comes back.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.HotelDeals;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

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
 * Registers itself as the slider click, slider page-change and scroll callback; of these, only
 * onScrollChanged does any work.
 */
public class Tab5 extends Fragment implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, ObservableScrollViewCallbacks {


    /**
     * Name of the private preferences file that onCreateView reads for the stored email.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    private ObservableScrollView mScrollView;
    private ActionBar mToolbarView;
    /**
     * Scroll distance in pixels over which the fade completes; it is loaded in onCreateView and is
     * the divisor in both fade calculations.
     */
    private int mParallaxImageHeight;

    private ImageView bird;
    private CardView birdCard;
    /**
     * Host activity captured in onAttach; onCreateView casts it to AppCompatActivity, so the host
     * must be one.
     */
    private Activity mActivity;
    /**
     * Deals parsed in onCreate; only indexes 0 to 2 are ever displayed.
     */
    ArrayList<HotelDeals> hotelDeals;

    private SliderLayout mDemoSlider;
    private String hotelDealsData;
    /**
     * Last offset seen by onScrollChanged, starting at 0, so setUserVisibleHint can restore the
     * fade without a new scroll event.
     */
    private int scY;
    private WebView webView;
    private ProgressBar progressBar;
    private View rlView;
    TextView tv;
    /**
     * Label sent with booking links and transactions: the 38-character result of md5, recomputed
     * each time the view is created.
     */
    String key = "";
    /**
     * The stored email, or Anonymous when none is stored.
     */
    String user = "";

    /**
     * Reports one open event to the app's analytics tracker; it runs once per onCreate, so a
     * recreated fragment reports again.
     */
    public void sendAnalytics() {
        MyApplication.tracker().send(new HitBuilders.EventBuilder("tab4", "open")
                        .setLabel("cb-hotels").build()
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotelDeals = new ArrayList<>();

        // The arguments come from newInstance; if the fragment was built without them,
        // getArguments returns null and this call throws.
        hotelDealsData = getArguments().getString("appData");

        // Each element must have all five string fields. A missing field throws JSONException,
        // which ends the loop and keeps only the deals parsed before it, so a malformed payload
        // leaves the list short or empty instead of crashing.
        try {
            JSONArray ar = new JSONArray(hotelDealsData);

            for (int i = 0; i < ar.length(); i++) {
                JSONObject obj = ar.getJSONObject(i);
                HotelDeals h_deal = new HotelDeals();
                h_deal.setHotel_place(obj.getString("hotel_place"));
                h_deal.setHotel_total(obj.getString("hotel_total"));
                h_deal.setHotel_desc(obj.getString("hotel_desc"));
                h_deal.setHotel_image(obj.getString("hotel_image"));
                h_deal.setHotel_link(obj.getString("hotel_link"));
                hotelDeals.add(h_deal);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendAnalytics();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_5, container, false);

        // The action bar belongs to the host activity, so every fade below also changes the bar
        // the other tabs show.
        mToolbarView = ((AppCompatActivity) mActivity).getSupportActionBar();


        rlView = v.findViewById(R.id.rl);

        bird = (ImageView) v.findViewById(R.id.bird);
        birdCard = (CardView) v.findViewById(R.id.card_view);

        mScrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        tv = (TextView) v.findViewById(R.id.hotelText);
        tv.setTypeface(MyApplication.headingFont());

        Button look_btn = (Button) v.findViewById(R.id.button);
        look_btn.setTypeface(MyApplication.headingFont());
        Button book_btn = (Button) v.findViewById(R.id.bookbutton);
        book_btn.setTypeface(MyApplication.headingFont());
        TextView tv2 = (TextView) v.findViewById(R.id.termsText);
        tv2.setTypeface(MyApplication.headingLight());

        Button termsBtn = (Button) v.findViewById(R.id.termsBtn);
        termsBtn.setTypeface(MyApplication.headingFont());

        String text = "<font color='black'>terms & conditions</font>";

        // When an Email entry exists, key is derived from the email and user holds it raw;
        // otherwise both fall back to the anonymous values.
        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (mysettings.contains("Email")) {
            key = md5(mysettings.getString("Email", null));
            user = mysettings.getString("Email", null);
        } else {
            key = md5("anonymous");
            user = "Anonymous";

        }


        SpannableString ss = new SpannableString(Html.fromHtml(text));


        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showTerms();
                textView.invalidate();
            }
        };


        // The span covers characters 0 to 18, exactly the 18 visible characters of "terms &
        // conditions" once the font tag is stripped, so the whole phrase is clickable. If the text
        // changes, this end index must change too, or setSpan throws when it exceeds the length.
        ss.setSpan(termsSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv2.setText(ss);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());


        // Both booking buttons and all three hotel rows follow the same order: check connectivity,
        // open the web activity, then record the visit. When offline, only the dialog is shown and
        // nothing is recorded.
        look_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.agoda.com/?cid=AGODA_CID";
                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", "BOOK HOTEL FROM AGODA.COM");
                    i.putExtra("fromView", "hotels");
                    startActivity(i);

                    addTransaction(user, key, "40%", "agoda.com");
                } else {
                    ShowNoInternet();
                }

            }
        });

        book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label parameter carries key so the visit can be matched to this user.
                String url = "http://www.booking.com/index.html?aid=BOOKING_AID&lang=en&label=" + key;
                if (isOnline()) {

                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", "BOOK HOTEL FROM BOOKING.COM");
                    i.putExtra("fromView", "hotels");
                    startActivity(i);

                    addTransaction(user, key, "40%", "booking.com");
                } else {
                    ShowNoInternet();
                }

            }
        });

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showTerms();

            }
        });

        // Auto-advances every 4000 ms through four fixed header images.
        mDemoSlider = (SliderLayout) v.findViewById(R.id.slider2);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator((PagerIndicator) v.findViewById(R.id.custom_indicator));
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
        HashMap<String, String> url_maps = new HashMap<>();
        url_maps.put("Hannibal", "http://deals.example/service/images/hotels_image/hotel_img1.jpg");
        url_maps.put("Big Bang Theory", "http://deals.example/service/images/hotels_image/hotel_img2.jpg");
        url_maps.put("House of Cards", "http://deals.example/service/images/hotels_image/hotel_img3.jpg");
        url_maps.put("Game of Thrones", "http://deals.example/service/images/hotels_image/hotel_img4.jpg");

        // Slides are added in HashMap iteration order, not in the order of the puts above, so
        // their on-screen order is not fixed; the map keys only keep the entries distinct.
        for (String name : url_maps.keySet()) {
            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("link", "http://deals.example");
            mDemoSlider.addSlider(textSliderView);
        }


        TextView l1t1 = (TextView) v.findViewById(R.id.l1t1);
        TextView l1t2 = (TextView) v.findViewById(R.id.l1t2);
        TextView l1t3 = (TextView) v.findViewById(R.id.l1t3);

        TextView l2t1 = (TextView) v.findViewById(R.id.l2t1);
        TextView l2t2 = (TextView) v.findViewById(R.id.l2t2);
        TextView l2t3 = (TextView) v.findViewById(R.id.l2t3);

        TextView l3t1 = (TextView) v.findViewById(R.id.l3t1);
        TextView l3t2 = (TextView) v.findViewById(R.id.l3t2);
        TextView l3t3 = (TextView) v.findViewById(R.id.l3t3);

        TextView bn3 = (TextView) v.findViewById(R.id.bookNow3);
        bn3.setTypeface(MyApplication.headingFont());

        TextView bn2 = (TextView) v.findViewById(R.id.bookNow2);
        bn2.setTypeface(MyApplication.headingFont());

        TextView bn1 = (TextView) v.findViewById(R.id.bookNow1);
        bn1.setTypeface(MyApplication.headingFont());


        l1t1.setTypeface(MyApplication.headingFont());
        l1t2.setTypeface(MyApplication.boldFont());
        l1t3.setTypeface(MyApplication.regularFont());
        l2t1.setTypeface(MyApplication.headingFont());
        l2t2.setTypeface(MyApplication.boldFont());
        l2t3.setTypeface(MyApplication.regularFont());
        l3t1.setTypeface(MyApplication.headingFont());
        l3t2.setTypeface(MyApplication.boldFont());
        l3t3.setTypeface(MyApplication.regularFont());


        // The server may send fewer than three hotel deals: only that many rows are filled and
        // shown (each hotel layout is hidden below when its deal is missing).
        if (hotelDeals.size() > 0) {
            l1t1.setText(hotelDeals.get(0).getHotel_place());
            l1t2.setText(hotelDeals.get(0).getHotel_total() + " Hotels");
            l1t3.setText(hotelDeals.get(0).getHotel_desc());
        }

        if (hotelDeals.size() > 1) {
            l2t1.setText(hotelDeals.get(1).getHotel_place());
            l2t2.setText(hotelDeals.get(1).getHotel_total() + " Hotels");
            l2t3.setText(hotelDeals.get(1).getHotel_desc());
        }

        if (hotelDeals.size() > 2) {
            l3t1.setText(hotelDeals.get(2).getHotel_place());
            l3t2.setText(hotelDeals.get(2).getHotel_total() + " Hotels");
            l3t3.setText(hotelDeals.get(2).getHotel_desc());
        }


        ImageView im1 = (ImageView) v.findViewById(R.id.im1);
        ImageView im2 = (ImageView) v.findViewById(R.id.im2);
        ImageView im3 = (ImageView) v.findViewById(R.id.im3);

        // Each image load uses the same size check as its text row, so a short list is never
        // indexed past its end.
        if (hotelDeals.size() > 0) Picasso.with(getActivity()).load(hotelDeals.get(0).getHotel_image()).into(im1);
        if (hotelDeals.size() > 1) Picasso.with(getActivity()).load(hotelDeals.get(1).getHotel_image()).into(im2);
        if (hotelDeals.size() > 2) Picasso.with(getActivity()).load(hotelDeals.get(2).getHotel_image()).into(im3, new ImageLoadedCallback() {
            @Override
            public void onSuccess() {
            }

        });


        LinearLayout hotellayout1 = (LinearLayout) v.findViewById(R.id.hotellayout1);
        // Rows beyond the number of deals are set GONE, and a GONE view takes no taps, so the
        // click listeners below, which index hotelDeals directly, only run for rows that have a
        // deal.
        hotellayout1.setVisibility(hotelDeals.size() > 0 ? View.VISIBLE : View.GONE);
        hotellayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is appended with "&", so each hotel_link is expected to already carry
                // a query string; the place name is then sent in the cashback field of the
                // transaction.
                String url = hotelDeals.get(0).getHotel_link() + "&label=" + key;
                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", hotelDeals.get(0).getHotel_place().toUpperCase());
                    i.putExtra("fromView", "hotels");
                    startActivity(i);

                    addTransaction(user, key, hotelDeals.get(0).getHotel_place(), "booking.com");
                } else {
                    ShowNoInternet();
                }
            }
        });

        LinearLayout hotellayout2 = (LinearLayout) v.findViewById(R.id.hotellayout2);
        hotellayout2.setVisibility(hotelDeals.size() > 1 ? View.VISIBLE : View.GONE);
        hotellayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first row, using the deal at index 1.
                String url = hotelDeals.get(1).getHotel_link() + "&label=" + key;
                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", hotelDeals.get(1).getHotel_place().toUpperCase());
                    i.putExtra("fromView", "hotels");
                    startActivity(i);

                    addTransaction(user, key, hotelDeals.get(1).getHotel_place(), "booking.com");
                } else {
                    ShowNoInternet();
                }
            }


        });

        LinearLayout hotellayout3 = (LinearLayout) v.findViewById(R.id.hotellayout3);
        hotellayout3.setVisibility(hotelDeals.size() > 2 ? View.VISIBLE : View.GONE);
        hotellayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first row, using the deal at index 2.
                String url = hotelDeals.get(2).getHotel_link() + "&label=" + key;
                if (isOnline()) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", url);
                    i.putExtra("heading", hotelDeals.get(2).getHotel_place().toUpperCase());
                    i.putExtra("fromView", "hotels");
                    startActivity(i);

                    addTransaction(user, key, hotelDeals.get(2).getHotel_place(), "booking.com");
                } else {
                    ShowNoInternet();
                }
            }
        });

        return v;
    }

    /**
     * Opens a dialog whose body is the HTML string resource rendered with Html.fromHtml; both the
     * terms link and the terms button reach it.
     */
    private void showTerms() {

        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-500.otf", "MuseoSans-500.otf")
                .limitIconToDefaultSize()
                .title("Terms & Conditions")
                .content(Html.fromHtml(getString(R.string.hotel_terms_text)))
                .positiveText("OK")
                .show();
    }

    /**
     * Returns true when an active network exists and is connected or still connecting.
     * getActiveNetworkInfo returns null when there is no network, which gives false. A connecting
     * network counts, so a click can go ahead before the link is fully up.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Shows a non-cancelable offline dialog: back presses and outside taps do not close it, only
     * its OK button does, and the button callbacks add nothing.
     */
    private void ShowNoInternet() {

        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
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


    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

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


    /**
     * Maps the scroll offset to a fade: alpha = min(1, scrollY / mParallaxImageHeight), with a
     * float cast so offsets below the height don't round to 0. With a 300 px height and scrollY
     * 150, alpha is 0.5: the toolbar is half opaque, the card and title are half transparent, and
     * the header shifts down 75 px by integer halving. Past 300 px, alpha stays 1.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.lightRedColor);


        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        scY = scrollY;


        int color = ScrollUtils.getColorWithAlpha(alpha, baseColor);

        ColorDrawable colorDrawable = new ColorDrawable(color);
        mToolbarView.setBackgroundDrawable(colorDrawable);

        birdCard.setAlpha(1 - alpha);
        tv.setAlpha(1 - alpha);
        ViewHelper.setTranslationY(rlView, scrollY / 2);

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    /**
     * Hex-encodes the MD5 digest of the string's default-charset bytes, padded to 32 digits so
     * leading zero bytes are kept. It then appends 6 random characters, giving a 38-character
     * result that differs on every call, even for the same input. Returns null if the algorithm
     * lookup fails.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        String s1 = null;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            BigInteger i = new BigInteger(1, digest.digest());
            s1 = String.format("%1$032x", i);
            s1 += randomStringOfLength(6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s1;


    }


    /**
     * Appends dash-free UUIDs, 32 hex characters each, until the buffer reaches size, then cuts it
     * to exactly size. For 6, one UUID is enough; size 0 returns an empty string, and a negative
     * size makes substring throw.
     */
    public static String randomStringOfLength(int size) {
        final StringBuffer key = new StringBuffer();
        while (key.length() < size) {
            key.append(uuidString());
        }
        return key.substring(0, size);
    }

    private static String uuidString() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Posts a form with email, user_tran (the caller's key), store, cashback and a fixed offer_id
     * on an AsyncTask thread, which keeps the network call off the main thread. Protocol and I/O
     * errors are caught and dropped, so the user sees nothing when recording fails. The response
     * is read byte by byte, each byte taken as one char, then parsed as JSON; a parse failure only
     * prints a stack trace.
     */
    private void addTransaction(final String email, final String transaction, final String Cashback, final String store) {


        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {


                String msg = "";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://api.deals.example/service/service/addTransaction.php");
                try {
                    StringBuilder s = new StringBuilder();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", email));
                    nameValuePairs.add(new BasicNameValuePair("user_tran", transaction));
                    nameValuePairs.add(new BasicNameValuePair("store", store));
                    nameValuePairs.add(new BasicNameValuePair("cashback", Cashback));
                    nameValuePairs.add(new BasicNameValuePair("offer_id", "na"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    int i;
                    while ((i = in.read()) != -1) {
                        s.append((char) i);
                    }

                    try {
                        JSONObject jsonobj = new JSONObject(s.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }


                return msg;
            }

            // Runs on the main thread and logs the string doInBackground returned.
            @Override
            protected void onPostExecute(String msg) {

                Log.v("CB", msg);


            } // End of onPostExecute method

        }.execute(null, null, null); // End of AsyncTask class

    }

    /**
     * Stores the JSON in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can parse it again.
     */
    public static Tab5 newInstance(String appData) {
        Tab5 frag = new Tab5();
        Bundle args = new Bundle();
        args.putString("appData", appData);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The pager calls this on tab switches. isVisible stays false until the view exists and is
     * attached, so the view fields are never used before onCreateView. The body repeats the
     * onScrollChanged math with the saved scY, which restores this tab's colour on the shared
     * action bar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            int baseColor = getResources().getColor(R.color.lightRedColor);

            float alpha = Math.min(1, (float) scY / mParallaxImageHeight);

            int color = ScrollUtils.getColorWithAlpha(alpha, baseColor);

            ColorDrawable colorDrawable = new ColorDrawable(color);
            mToolbarView.setBackgroundDrawable(colorDrawable);

            birdCard.setAlpha(1 - alpha);
            tv.setAlpha(1 - alpha);
            ViewHelper.setTranslationY(rlView, scY / 2);
        }
    }

    /**
     * Picasso callback whose handlers do nothing; the instance passed for the third image
     * overrides onSuccess with another empty body.
     */
    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback() {
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }

    }
}
