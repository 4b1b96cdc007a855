/*
 * Shows a scrolling list of coupon offers in a tab. The first page is the JSON passed in through
 * newInstance, and later pages are fetched as the user scrolls to the bottom. Reaching the end
 * appends a null placeholder, which the adapter draws as a spinner row, and starts a MyTask that
 * posts the current offset and swaps the placeholder for the parsed offers. The fields firstLoad,
 * mLoading and count, along with flowersList (shared with the adapter), coordinate the scroll
 * listener, the background task and the two retry dialogs. onAttach has to run before onCreate,
 * because onCreate already uses mActivity.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.parsers.FlowerJSONParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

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

/**
 * flowersList is the same list object the adapter reads, so each add or remove on it is paired
 * with the matching notifyItem call to keep the RecyclerView in step.
 */
public class Tab1Recommend extends Fragment  {
    List<Flower> flowersList;
    private Activity mActivity;
    Tab1RecycleAdapter adapter;
    /**
     * The most recent page request, kept in a field so doInBackground can pass it to TaskKiller
     * and onPostExecute can call cancel on it.
     */
    MyTask task;
    ProgressBar footer_pb;
    private ListView listView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SearchView mSearchView;
    private ActionBar mToolbarView;
    private String mostRecentData;
    private String type;
    /**
     * Total number of offers the server reports. It starts from the fragment arguments, each
     * successful response overwrites it, and the scroll listener stops paging once the list holds
     * exactly this many rows.
     */
    private int count;
    boolean noInternet;
    /**
     * True while a page request or a failure dialog is pending; the scroll listener checks it so
     * it never appends a second placeholder.
     */
    private boolean mLoading = false;
    /**
     * True until the first page is on screen. Failure handlers use it to choose between hiding the
     * full-screen progress bar and removing the trailing placeholder row.
     */
    private boolean firstLoad = false;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private ProgressBar progressBar;

    private int previousTotal = 0;		// The total number of items in the dataset after the last load
    private boolean loading = true;		// True if we are still waiting for the last set of data to load
    private int visibleThreshold = 5;	// The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, pastVisiblesItems, visibleItemCount, totalItemCount;
    Typeface custom_font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onViewCreated runs; it is cleared there or by the first successful MyTask
        // result.
        firstLoad=true;
        sendAnalytics();

        mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Both values come from the Bundle built in newInstance: appData is the first page's JSON,
        // parsed in onViewCreated, and count is the server total used to stop paging.
        mostRecentData=getArguments().getString("appData");
        count=getArguments().getInt("count");
        // The cast requires the host activity to be an AppCompatActivity; the action bar kept here
        // is recoloured in setUserVisibleHint.
        mToolbarView = ((AppCompatActivity)mActivity).getSupportActionBar();
        custom_font=Typeface.createFromAsset(mActivity.getAssets(), "fonts/MuseoSans-300.otf");

    }

    /**
     * Returns the MD5 of the input as 32 lowercase hex digits, or null when the platform has no
     * MD5 provider.
     */
    private String md5_referral(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Only bytes 0 to 5 of the string's default-charset encoding go into the digest, so
            // two inputs that share those six bytes give the same hash.
            digest.update(in.getBytes(), 0, 6);
            byte[] md5sum = digest.digest();
            // Signum 1 reads the 16 digest bytes as an unsigned number, and %032x left-pads with
            // zeros, so a digest with a leading zero byte still yields 32 characters.
            BigInteger bigInt = new BigInteger(1, md5sum);
            return String.format("%1$032x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the email and code as form fields on a background thread and logs the "msg" field of
     * the JSON reply on the UI thread.
     */
    private void checkRefCode(final String Email, final String code){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String msg = "";
                HttpClient httpclient = new DefaultHttpClient();
                // Prepare a request object
                HttpPost httppost = new HttpPost("https://coupons-api.example/service/updateRef.php");
                HttpResponse response;
                InputStream inputStream=null ;
                try {
                    StringBuilder total = new StringBuilder();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", Email));
                    nameValuePairs.add(new BasicNameValuePair("code", code));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    int ch;
                    while ((ch = inputStream.read()) != -1) {
                        total.append((char) ch);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(total.toString());
                        // msg stays the empty string when the body is not JSON, lacks "msg", or
                        // the request throws, so onPostExecute always gets a non-null value to
                        // log.
                        msg = jsonObject.getString("msg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.v("Ref Code",msg);

            }
        }.execute(null, null, null);
    }


    MaterialDialog dialog;
    /**
     * Shows a one-button thank-you dialog; none of its button callbacks do any work.
     */
    private void showRegisterDialog(){
        dialog=new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Cheers")
                .content("Thanks for registering, Now Start Saving every time you shop!")
                .positiveText("OK").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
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
     * Requests the first page at offset 0. When offline it records noInternet, so onViewCreated
     * can show the dialog if the view does not exist yet.
     */
    private void loadPage(){
        // check for Internet status
        if (isOnline()) {
            requestData("http://coupons-api.example/service/fetchCouponAndroidTesting.php",0);
        } else {
            noInternet=true;
            if(viewCreated){
                ShowNoInternet();

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.reccomend_layout,null,false);
        progressBar=(ProgressBar) v.findViewById(R.id.ctrlActivityIndicator);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        // use this setting to
        // improve performance if you know that changes
        // in content do not change the layout size
        // of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        View footerView = inflater.inflate(R.layout.footer_view, null);
        footer_pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);
        footer_pb.setVisibility(View.VISIBLE);
        footer_pb.setIndeterminate(true);
        boolean pauseOnScroll = false; // or true
        boolean pauseOnFling = true; // or false
        // Image loading keeps running during a normal drag but is paused during a fling.
        NewPauseOnScrollListenerUIL listener = new NewPauseOnScrollListenerUIL(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        mRecyclerView.addOnScrollListener(listener);
        mRecyclerView.addOnScrollListener( new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // True once the last row is on screen. Example: 20 rows, first visible index 15, 5
                // rows visible gives 15 + 5 >= 20, so more data is considered.
                if ( (visibleItemCount + pastVisiblesItems) >=totalItemCount )
                {
                    Log.v("visibleItemCount", String.valueOf(visibleItemCount));
                    Log.v("pastVisiblesItems", String.valueOf(pastVisiblesItems));
                    Log.v("totalItemCount", String.valueOf(totalItemCount));
                    Log.v("count", String.valueOf(count));

                    // A list that already holds every server row loads nothing more. This compares
                    // the raw adapter size, so a list with a placeholder still attached does not
                    // match.
                    if (totalItemCount == count){
                        Log.v("All Data","Fetched");
                    } else {

                        if(!mLoading) {
                            // The null entry becomes the spinner row, because the adapter maps
                            // null items to its progress view type. mLoading is then set so
                            // further scroll events add no second placeholder.
                            flowersList.add( null );
                            adapter.notifyItemInserted( flowersList.size() - 1 );
                            customLoadMoreDataFromApi();
                            mLoading = true;
                            Log.v("...", "Fetched !");
                        }
                        Log.v("...", "Last Item Wow !");

                    }
                }
            }
        });

        return v;
    }

    public void customLoadMoreDataFromApi() {
        // itemCount - 1 leaves out the trailing null placeholder, so a 21-row list with one
        // placeholder is treated as 20 loaded offers.
        if(adapter.getItemCount() - 1 == count){
            //do nothing
        }else {
            if (isOnline()) {
                // The offset sent is the number of real offers already shown, e.g. 20, so the
                // server returns the rows after them.
                requestData("http://coupons-api.example/service/fetchCouponAndroidTesting.php", adapter.getItemCount() - 1);
            } else {
                ShowNoInternet();
            }
        }
    }
    boolean viewCreated;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets loadPage know the views exist, so it can show the offline dialog directly.
        viewCreated=true;
        if(noInternet){
            ShowNoInternet();
        }else {
            // Parses the JSON handed in through newInstance, so the first page appears without a
            // network request.
            flowersList=FlowerJSONParser.parseFeed(mostRecentData);
            updateDisplay();
            firstLoad=false;

        }

    }

    public void sendAnalytics(){
        Tracker mTracker = MyApplication.tracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("tab2")
                .setAction("open")
                .setLabel("cb-mostrecent")
                .build());
    }

    /**
     * Builds a POST with storeName "all" and the offset as countTable, and stores the new task in
     * the task field before starting it.
     */
    private void requestData(String uri,int offset) {
        RequestPackage p=new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("storeName","all");
        p.setParam("countTable", String.valueOf(offset));
        task=new MyTask();
        task.execute(p);

    }
    protected void updateDisplay() {
        adapter = new Tab1RecycleAdapter(flowersList,getActivity());
        // The animator wraps the adapter, but the field adapter still points at the inner one, so
        // later notify calls reach the list that backs the rows.
        SlideInBottomAnimatorAdapter<RecyclerView.ViewHolder> animatorAdapter = new SlideInBottomAnimatorAdapter<RecyclerView.ViewHolder>(adapter, mRecyclerView);
        animatorAdapter.getViewAnimator().setInitialDelayMillis(500);

        mRecyclerView.setAdapter(animatorAdapter);

    }
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    private void ShowNoInternet(){
        if(firstLoad){
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            // Removes the placeholder added before the load. notifyItemRemoved takes the new size,
            // which is the index the placeholder had.
            flowersList.remove( flowersList.size() - 1 );
            adapter.notifyItemRemoved( flowersList.size() );

        }
        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Internet. Check your Network Settings!")
                .positiveText("Retry").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // Retry only re-requests a later page, adding a new placeholder first; on
                        // first load it only closes the dialog.
                        if(!firstLoad) {

                            flowersList.add( null );
                            adapter.notifyItemInserted( flowersList.size() - 1 );
                            customLoadMoreDataFromApi();
                            mLoading = true;
                        }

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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Fetches one page in the background. It returns null on any network or parse failure, and
     * onPostExecute turns null into the server-error dialog.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, List<Flower>> {
        private boolean running=true;
        @Override
        protected void onCancelled() {
            // Clears mLoading and shows the server-error dialog with its retry button.
            running=false;
            mLoading=false;
            showBadInternet();
            Log.v("cancel tab1","cancelled");
        }

        @Override
        protected void onPreExecute() {

        }




        @Override
        protected List<Flower> doInBackground(RequestPackage... params) {

            Log.v("started", "timer");
            Timer timer = new Timer();
            // Schedules a TaskKiller for this task 20000 ms from now; the timer is cancelled once
            // the response has been handled.
            timer.schedule(new TaskKiller(task), 20000);

            List<Flower> tempList=null;
            String content=  HttpManager.getData(params[0]);
            if (content != null){
                try {
                    JSONObject parentObject = new JSONObject(content);
                    // Updates the server total on every response, so paging stops against the
                    // latest count.
                    count=parentObject.getInt("count");
                    String most_recent_data= parentObject.getString("info");
                    tempList= FlowerJSONParser.parseFeed(most_recent_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            timer.cancel();


            // tempList stays null when HttpManager returns null or the JSON lacks "count" or
            // "info".
            return tempList;
        }
        @Override
        protected void onPostExecute(List<Flower> result) {
            // Clears mLoading first so the scroll listener can page again after this result has
            // been applied.
            mLoading=false;
            task.cancel(true);

            progressBar.setVisibility(View.INVISIBLE);



            if(result==null){
                showBadInternet();
            }else {
                // The first result replaces the list and builds a new adapter; later results are
                // appended to the existing list.
                if(firstLoad){
                    flowersList=result;
                    updateDisplay();
                    firstLoad=false;
                }else {

                    //remove progress view
                    flowersList.remove( flowersList.size()-1 );
                    adapter.notifyItemRemoved( flowersList.size() );

                    // Example: a 21-row list loses its placeholder and drops to 20, then 10 new
                    // offers are added, giving 30, and the inserted range starts at 30 - 10 = 20
                    // with 10 items.
                    flowersList.addAll( result );
                    adapter.notifyItemRangeInserted( flowersList.size() - result.size(), result.size() );
                }

            }

        }

    }

    /**
     * Same cleanup as ShowNoInternet, but shown for a failed or timed-out request; it keeps
     * mLoading set until the user taps retry.
     */
    private void showBadInternet(){
        if(firstLoad){
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            flowersList.remove( flowersList.size() - 1 );
            adapter.notifyItemRemoved( flowersList.size() );
            // as after "Whoops!": no load from scrolling until RETRY
            mLoading = true;

        }
        new MaterialDialog.Builder(mActivity)
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // On retry after a later page, adds a fresh placeholder before requesting
                        // again, because the failure path already removed the old one.
                        if(!firstLoad) {

                            flowersList.add( null );
                            adapter.notifyItemInserted( flowersList.size() - 1 );
                            customLoadMoreDataFromApi();
                            mLoading = true;
                        }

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
    public void onResume() {
        super.onResume();
        Log.v("resume","Tab2 resume");


    }

    /**
     * Only this factory sets the arguments that onCreate reads, so the fragment expects to be
     * created through it.
     */
    public static Tab1Recommend newInstance(String appData,int count) {
        Tab1Recommend frag = new Tab1Recommend();
        Bundle args = new Bundle();
        args.putString("appData",appData);
        args.putInt("count",count);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false before the view is attached, so the action bar is recoloured only
        // while this tab's view is showing.
        if (isVisible()) {
            int baseColor = getResources().getColor(R.color.lightRedColor);
            ColorDrawable colorDrawable = new ColorDrawable(baseColor);
            mToolbarView.setBackgroundDrawable(colorDrawable);
        }

    }

}
