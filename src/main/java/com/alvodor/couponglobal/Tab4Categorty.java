/*
 * Shows a two-column grid of coupon categories, filled at first from a JSON string passed in the
 * fragment arguments. newInstance stores that string, onCreate reads it, and onViewCreated parses
 * it with NewCategoryJsonParser and hands the list to a fresh adapter through updateDisplay.
 * loadPage can instead fetch the list over HTTP with MyTask, whose result or failure comes back on
 * the UI thread. The noInternet and viewCreated flags let a missing network, found before or after
 * the view exists, still end in the no-internet dialog. Helpers post a referral code to a server
 * and hash an input with MD5.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.alvodor.couponglobal.model.CatData;
import com.alvodor.couponglobal.parsers.NewCategoryJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Tab4Categorty extends Fragment {

    private String type;
    /**
     * Running fetch; TaskKiller gets this field so the timeout can cancel it.
     */
    MyTask task;
    /**
     * Cleared when MyTask finishes or is cancelled.
     */
    private boolean mLoading = false;
    /**
     * Set in onViewCreated, so loadPage knows whether progressBar exists yet for ShowNoInternet.
     */
    boolean viewCreated;
    /**
     * Set by loadPage when offline; if the view is not built yet, onViewCreated shows the dialog
     * later.
     */
    boolean noInternet;
    /**
     * Raw category JSON from the "appData" argument, parsed once the view exists.
     */
    private String categoriesData;
    private ListView listView;
    List<CatData> catList;
    NewCaategoryAdapter adapter;
    private int count;
    /**
     * Host activity saved in onAttach; onCreate and the dialogs depend on it being set first.
     */
    private Activity mActivity;
    MaterialDialog dialog;
    int firstVisibleItem, visibleItemCount, totalItemCount, pastVisiblesItems;
    ProgressBar footer_pb;
    private ProgressBar progressBar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private ActionBar mToolbarView;
    private SearchView mSearchView;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private boolean firstLoad = false;
    Typeface custom_font;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;

    /**
     * Logs one "tab2"/"open" analytics event labelled "cb-category" each time onCreate runs.
     */
    public void sendAnalytics() {
        MyApplication.tracker().send(new HitBuilders.EventBuilder("tab2", "open").setLabel("cb-category").build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstLoad = true;

        // getArguments() is non-null only when the fragment was built through newInstance or given
        // arguments some other way.
        categoriesData = getArguments().getString("appData");

        sendAnalytics();

        mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // Cast assumes the host is an AppCompatActivity; setUserVisibleHint later colours this
        // action bar.
        mToolbarView = ((AppCompatActivity) mActivity).getSupportActionBar();

        custom_font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-300.otf");
    }





    /**
     * The input needs at least six bytes, because update is given an explicit length of 6 and
     * throws on a shorter array.
     */
    private String md5_referral(String in) {
        MessageDigest digest;
        String returnValue = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Only the first 6 bytes of the input are hashed
            digest.update(in.getBytes(), 0, 6);
            // Signum 1 makes the digest a non-negative number, so the hex output has no minus
            // sign.
            java.math.BigInteger ref = new java.math.BigInteger(1, digest.digest());

            // BigInteger drops leading zero bytes, so "%032x" pads back to 32 hex digits; a digest
            // starting 0x0a would otherwise print only 31.
            returnValue = String.format("%1$032x", ref);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Sends email and code as form fields in a background POST; the server's "msg" reply, or "" on
     * any failure, is only logged.
     */
    private void checkRefCode(final String Email, final String code) {

        AsyncTask<Void, Void, String> sendData = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://api.example/service/updateRef.php");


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
                    // Each byte becomes one char, so multi-byte UTF-8 text in the reply turns into
                    // separate Latin-1 characters.
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(stringBuilder.toString());
                        msg = jsonObject.getString("msg");

                        // Returns early with the server message; the final return below gives ""
                        // after network or JSON errors.
                        return msg;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String status) {
                Log.v("Ref Code", status);
            }
        };
        // The three null Void arguments are ignored by doInBackground.
        sendData.execute((Void) null, (Void) null, (Void) null);


    }


    private void showRegisterDialog() {
        dialog = new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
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
                }).show();
    }

    /**
     * Starts the network fetch only when a connection is active or connecting; otherwise it
     * records noInternet and shows the dialog now only if the view is ready.
     */
    private void loadPage() {
        if (isOnline()) {
            requestData("http://api.example/service/categoriesCount.php");
        } else {
            noInternet = true;
            if (viewCreated) {
                ShowNoInternet();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.category_recycler_layout, null, false);
        progressBar = (ProgressBar) v.findViewById(R.id.ctrlActivityIndicator);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Two columns per row.
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // An offline state flagged before the view existed is shown here, once progressBar is
        // available.
        if (noInternet) {
            ShowNoInternet();
        } else {
            // First fill comes from the argument JSON rather than a network call.
            catList = NewCategoryJsonParser.parseFeed(categoriesData);

            updateDisplay();

            firstLoad = false;
        }
    }

    /**
     * Wraps the URI as a GET RequestPackage and starts a new MyTask, replacing the reference in
     * task.
     */
    private void requestData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);

        task = new MyTask();
        task.execute(p);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one; needs mRecyclerView from
     * onCreateView.
     */
    protected void updateDisplay() {
        adapter = new NewCaategoryAdapter(catList, mActivity);
        mRecyclerView.setAdapter(adapter);
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no network at all, which gives false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Hides the spinner first, so it needs progressBar from onCreateView.
     */
    private void ShowNoInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Internet. Check your Network Settings!")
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
                }).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Shown when a fetch returns nothing or is cancelled by the timeout.
     */
    private void showBadInternet() {
        progressBar.setVisibility(View.INVISIBLE);

        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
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
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("resume", "Tab2 resume");

    }

    /**
     * Fetches and parses categories off the UI thread; a 20-second TaskKiller cancels it through
     * the outer task field.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, List<CatData>> {
        private boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
            mLoading = false;
            showBadInternet();
            Log.v("cancel tab1", "cancelled");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CatData> doInBackground(RequestPackage... params) {
            Log.v("started", "timer");


            // Cancels the task if the request takes longer than 20 seconds
            Timer timer = new Timer();
            timer.schedule(new TaskKiller(task), 20 * 1000);

            // A null content, such as from a failed request, leaves tempList null, which
            // onPostExecute treats as failure.
            String content = HttpManager.getData(params[0]);
            ArrayList<CatData> tempList = null;

            if (content != null) {
                tempList = NewCategoryJsonParser.parseFeed(content);

                JSONObject jsonObject = null;
                try {
                    // Parsed only as a check; a failure prints a stack trace and does not change
                    // the returned list.
                    jsonObject = new JSONObject(content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Stops the pending TaskKiller so a request that finished in time is not cancelled
            // afterwards.
            timer.cancel();
            return tempList;

        }

        @Override
        protected void onPostExecute(List<CatData> result) {
            mLoading = false;
            task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);
            if (result == null) {
                showBadInternet();
            } else {
                // Replaces the list from the arguments with the fetched one before rebuilding the
                // adapter.
                catList = result;
                updateDisplay();
            }
        }

    }

    /**
     * Use this factory so onCreate finds the "appData" argument it reads without a null check.
     */
    public static Tab4Categorty newInstance(String appData) {
        Tab4Categorty frag = new Tab4Categorty();
        Bundle args = new Bundle();
        args.putString("appData", appData);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is true only when the fragment is added and its view is shown, so
        // mToolbarView from onCreate is set by then.
        if (isVisible()) {

            int baseColor = getResources().getColor(R.color.lightRedColor);
            ColorDrawable colorDrawable = new ColorDrawable(baseColor);
            mToolbarView.setBackgroundDrawable(colorDrawable);
        }
    }
}
