/*
 * Pop-up that shows an offer's title and message from intent extras, with an optional claim
 * button. When the device is online, a click passes the offer link through generateURL. That
 * method picks query parameter names by matching substrings of the link, appends a source tag and
 * a per-click tracking key, and reports the key with the stored email through a background POST.
 * Links matching two particular substrings open with ACTION_VIEW; all others open in
 * SlideWebActivity with the coupon code and type. When offline, the click opens a dialog whose
 * button only closes it.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OfferPopActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_pop);

        Intent in = getIntent();
        String title = in.getStringExtra("title");
        String msg = in.getStringExtra("msg");
        // hideBtn and btnText must be present: "yes" hides the button, and an empty btnText keeps
        // the layout's label.
        final String hideBtn = in.getStringExtra("hideBtn");
        final String btnText = in.getStringExtra("btnText");
        final String couponCode = in.getStringExtra("couponCode");
        final String type = in.getStringExtra("type");
        final String link = in.getStringExtra("link");
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-300.otf");
        Typeface custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-500.otf");
        TextView offerText = (TextView) findViewById(R.id.offerTitle);
        TextView offerDesc = (TextView) findViewById(R.id.offerDesc);
        offerText.setTypeface(custom_font);
        offerDesc.setTypeface(custom_font);
        Button btnClick = (Button) findViewById(R.id.claimButton);
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        btnClick.setTypeface(custom_font2);
        if (hideBtn.equals("yes")) {
            btnClick.setVisibility(View.GONE);
        }
        if (!btnText.isEmpty()) {
            btnClick.setText(btnText);
        }
        offerText.setText(title);
        offerDesc.setText(msg);
        btnClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOnline()) {


                    String url = generateURL(link);
                    // The test runs on the rewritten URL, after generateURL has appended its
                    // parameters.
                    if (url.contains("flipkart")||url.contains("com.alvodor.couponglobal")) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } else {

                        Intent i = new Intent(getApplicationContext(), SlideWebActivity.class);
                        // Only the "coupon" type passes its code; every other type passes "na"
                        // with type "deal".
                        if (type.equals("coupon")) {
                            i.putExtra("coupon_code", couponCode);
                            i.putExtra("type", "coupon");
                        } else {
                            i.putExtra("coupon_code", "na");
                            i.putExtra("type", "deal");
                        }
                        i.putExtra("link", url);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }


                } else {
                    ShowNoInternet();
                }
            }
        });
    }

    /**
     * Profile preferences file; modifyURL reads its "Email" entry to build the tracking key.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(OfferPopActivity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void ShowNoInternet() {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Intenret. Try again after connecting!")
                .positiveText("Retry")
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
     * Branches are tested in order and the first match wins, so a link containing several of these
     * substrings gets the first branch's parameters. Two branches pass an empty source name, so
     * they append only the key. Unmatched links come back unchanged, and no transaction is
     * recorded for them.
     */
    public String generateURL(String url) {
        String urlString;
        if (url.contains("komli")) {
            urlString = modifyURL(url, "s1", "Android", "s2");


        } else if (url.contains("icubeswire")) {
            urlString = modifyURL(url, "aff_sub", "Android", "aff_sub1");


        } else if (url.contains("payoom")) {
            urlString = modifyURL(url, "aff_sub2", "Android", "aff_sub3");


        } else if (url.contains("vcommission")) {
            urlString = modifyURL(url, "source", "Android", "aff_sub");
            Log.v("vcomm", urlString);

        } else if (url.contains("flipkart")) {
            urlString = modifyURL(url, "affExtParam1", "Android", "affExtParam2");

        } else if (url.contains("omg")) {
            urlString = modifyURL(url, "", "", "UID");


        } else if (url.contains("amazon")) {
            urlString = modifyURL(url, "", "", "ascsubtag");


        } else {


            urlString = url;
        }

        return urlString;
    }

    /**
     * For a link whose query is id=5, with "s1", "Android" and "s2", the query becomes
     * id=5&s1=Android&s2=<key>. The key is reported to the server before the URL is returned.
     */
    public String modifyURL(String url, String sourceName, String sourceValue, String hashName) {

        Uri.Builder b = Uri.parse(url).buildUpon();
        if (!sourceName.isEmpty()) {
            b.appendQueryParameter(sourceName, sourceValue);
        }
        String key;
        String user;
        SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Stored users are hashed by email and everyone else by the word "anonymous". The random
        // suffix added by md5 makes the key differ on every click.
        if (mysettings.contains("Email")) {
            key = md5(mysettings.getString("Email", null));
            user=mysettings.getString("Email", null);
        } else {
            key = md5("anonymous");//this can be anything
            user="Anonymous";
        }
        // Runs asynchronously, so the claim navigation does not wait for the report.
        addTransaction(user,key);
        b.appendQueryParameter(hashName, key);


        return b.build().toString();
    }

    /**
     * Returns the 32-character lowercase hex MD5 digest, zero-padded by %032x, followed by 6
     * random hex characters, 38 in total. Signum 1 keeps the BigInteger positive. It returns null
     * if MD5 is unavailable.
     */
    private String md5(String s) {
        String s1;

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");

            m.update(s.getBytes());
            BigInteger i = new BigInteger(1, m.digest());

            s1 = String.format("%1$032x", i) + randomStringOfLength(6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            s1 = null;
        }
        return s1;
    }

    /**
     * Joins 32-character dashless UUID strings until the requested length is reached, then
     * truncates. Length 6 uses one UUID's first 6 characters; length 0 skips the loop and returns
     * an empty string.
     */
    public static String randomStringOfLength(int length) {
        StringBuffer out = new StringBuffer();
        while (out.length() < length) {
            out.append(uuidString());
        }
        return out.substring(0, length);
    }

    private static String uuidString() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Reports the email and key to the transaction endpoint as form fields. onPostExecute logs
     * msg, which stays empty on every path.
     */
    private void addTransaction(final String email, final String transaction) {

        class MyTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();

                // Prepare a request object
                HttpPost httppost = new HttpPost("https://api.coupons.example/service/transactionInfo.php");

                StringBuilder sb;
                String msg = "";

                HttpResponse httpResponse;

                try {
                    sb = new StringBuilder();


                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email",
                            email));
                    nameValuePairs.add(new BasicNameValuePair("user_tran",
                            transaction));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute the request
                    httpResponse = httpclient.execute(httppost);
                    // Get the response

                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream inputStream = httpEntity.getContent();


                    int b;
                    // The body is read one byte at a time, with each byte appended as one char.
                    while ((b = inputStream.read()) != -1) {
                        sb.append((char) b);
                    }
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(sb.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (ClientProtocolException e) {

                    // Protocol and I/O failures end the task quietly, returning the empty message.
                    return msg;
                } catch (IOException e) {


                    return msg;
                }


                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.v("CB", msg);

            }
        }

        MyTask task = new MyTask();
        task.execute();


    }


}
