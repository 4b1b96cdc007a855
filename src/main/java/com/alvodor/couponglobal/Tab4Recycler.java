/*
 * Shows a paged list of nearby deals in a RecyclerView, loaded from a deals endpoint using a saved
 * position. On creation it checks preferences for a saved latitude and longitude; if they are
 * missing or "na" it starts LocationService with a LocationResultReceiver, whose success result
 * saves the coordinates and calls loadPage. loadPage asks MyTask, an AsyncTask, for the first page
 * at offset 0; MyTask fetches through HttpManager, parses with LocalDealsJsonParser and records
 * the server's total in count. Scrolling to the end appends a null loading row and requests the
 * next five deals; onPostExecute either binds a new adapter on the first load or replaces the
 * loading row with the new deals. Failures show dialogs that can't be dismissed, whose retry
 * repeats the location step, the first load or the next page, chosen by firstLoad.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvodor.couponglobal.model.LocalDealsData;
import com.alvodor.couponglobal.parsers.LocalDealsJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks, scroll listeners, dialog callbacks and MyTask share the fields below, so
 * firstLoad, mLoading and the trailing loading row in dealsList must stay consistent across all of
 * them.
 */
public class Tab4Recycler extends Fragment {

    /**
     * Preferences file read by onCreate, requestData and the retry callbacks and written by
     * saveLatLong; the "latitude" and "longitude" keys hold strings, and "na" in them is treated
     * as no position.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private WebView webView;
    private ListView listView;
    private TextView whoopsText,noInternetText;
    private Button retryButton;
    private ProgressBar progressBar;
    /**
     * Server's total deal count from pagination.count, written on the background thread in
     * doInBackground; it starts at 0 and stops paging once the list reaches it.
     */
    private int count ;

    /**
     * Stays null when a saved position exists; onCreate uses that null to choose loadPage over a
     * location lookup.
     */
    private LocationResultReceiver mResultReceiver;


    RelativeLayout rlayoutloc;

    protected Location currentLocation;

    MyTask task;

    /**
     * Set by loadPage when offline and read by onViewCreated, which shows the dialog if the view
     * didn't exist yet.
     */
    boolean noInternet;
    /**
     * Replaced by the first page's result and appended to afterwards; while a next page is in
     * flight its last element is a null used as the loading row.
     */
    List<LocalDealsData> dealsList;
    boolean viewCreated;
    LocalDealsRecyclerAdapter adapter;

    /**
     * Blocks further next-page requests while one is in flight; set after a request starts and
     * cleared in onPostExecute and onCancelled.
     */
    private boolean mLoading = false;
    /**
     * True until the first page is bound; decides whether a result replaces or extends the list,
     * and whether error paths hide the spinner or remove the loading row.
     */
    private boolean firstLoad = false;

    /*Scrolling Top To Bottom Vars*/
    int pastVisiblesItems,visibleItemCount, totalItemCount,firstVisibleItem;
    private int visibleThreshold = 5;
    ProgressBar footer_pb;

    /**
     * Sends one analytics event each time the fragment is created.
     */
    public void sendAnalytics(){
        MyApplication.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("tab5")
                .setAction("open")
                .setLabel("cb-nearby")
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;

        sendAnalytics();

        // Only a position with both keys present and neither equal to "na" counts as saved; any
        // other case creates a receiver and asks for a fresh location.
        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (mysettings.contains("latitude") && mysettings.contains("longitude")) {
            // The null default is never returned here because contains was checked just above.
            if(!mysettings.getString("latitude", null).equals("na") && !mysettings.getString("longitude", null).equals("na")){
                Log.v("found location","already available");
            }else{
                mResultReceiver= new LocationResultReceiver(new Handler());
                Log.v("finding location","cheers");
            }
        }else{
            mResultReceiver= new LocationResultReceiver(new Handler());
            Log.v("lat loc not exizt","cheers");
        }
        // Exactly one of the two starts the first load: loadPage directly, or the location
        // service, whose result then reaches loadPage through saveLatLong.
        if (mResultReceiver == null) loadPage(); else startIntentService();
    }



    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_4_recycler, container, false);

        ImageView mImageView = (ImageView) v.findViewById(R.id.image);

        // Both caches are disabled, so the banner is fetched again each time the view is created;
        // the placeholder shows while loading and also on failure.
        Picasso.with(getActivity())
                .load("https://media.go2speed.org/brand/files/grouponindia1/9/20151223192508-mymartpirce640x320.jpg")
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.profile_pic_cb)
                .error(R.drawable.profile_pic_cb)
                .into(mImageView);

        // Opens the banner's link with ACTION_VIEW, leaving the choice of handling app to the
        // system.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://tracking.nearbuy.com/aff_c?offer_id=9&aff_id=YOUR_AFFILIATE_ID&file_id=27"));
                startActivity(i);
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.ctrlActivityIndicator);
        noInternetText = (TextView) v.findViewById(R.id.noInternet);
        retryButton = (Button) v.findViewById(R.id.retry);
        whoopsText = (TextView) v.findViewById(R.id.whoops);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

        rlayoutloc = (RelativeLayout) v.findViewById(R.id.rlayout);



        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans-300.otf");
        Typeface custom_font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans-500.otf");
        retryButton.setTypeface(custom_font2);
        whoopsText.setTypeface(custom_font);
        noInternetText.setTypeface(custom_font);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The paging listener below relies on this layout manager for visible and total item
        // counts.
        mRecyclerView.setLayoutManager(mLayoutManager);

        View footerView = inflater.inflate(R.layout.footer_view, null);
        footer_pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);
        footer_pb.setVisibility(View.VISIBLE);
        footer_pb.setIndeterminate(true);

        boolean pauseOnScroll = false; // or true
        boolean pauseOnFling = true; // or false
        // Two scroll listeners are added: this one gets the ImageLoader singleton with
        // pause-on-fling only, and the next drives paging.
        NewPauseOnScrollListenerUIL pauseOnScrollListener = new NewPauseOnScrollListenerUIL(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);

        mRecyclerView.addOnScrollListener(pauseOnScrollListener);

        // load the next page when the end of the list is reached
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 5 rows visible starting at position 15 in a list of 20 gives 5 + 15 >=
                // 20, so the end is reached.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // When the item count equals the server total, no request is made.
                    if(totalItemCount == count){
                        Log.v("All Data", "Fetched");
                    }else {
                        // Scrolling keeps firing at the end, so without mLoading each event would
                        // add another loading row and send another request.
                        if (!mLoading) {
                            // The loading row goes in before the request because the offset is
                            // taken as the adapter's item count minus one.
                            dealsList.add(null);
                            adapter.notifyItemInserted(dealsList.size()-1);
                            customLoadMoreDataFromApi();
                            mLoading = true;
                        }
                        Log.v("...", "Last Item Wow !");
                    }
                }

            }
        });

        // Retry on the location error panel hides it, shows the spinner and asks the location
        // service again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlayoutloc.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                startIntentService();

            }
        });



        return v;
    }

    public void customLoadMoreDataFromApi()
    {
        // The item count less the loading row is the number of deals held: it is compared with the
        // total and sent as the offset, so each request continues where the list ends.
        if(adapter.getItemCount()-1 != count){
            // Example: 10 deals plus the loading row give an item count of 11, so offset 10 is
            // sent unless the total is 10; offline, ShowNoInternet removes the loading row because
            // firstLoad is false by then.
            if (isOnline()) {
                requestData("https://partner-int-api.groupon.com/deals.json", adapter.getItemCount()-1);
            } else {
                ShowNoInternet();
            }
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once this is set, a later offline loadPage shows its dialog at once instead of relying
        // on noInternet.
        viewCreated = true;

        // loadPage may find no network before the view exists. It only records that in noInternet,
        // and the dialog is shown here, once progressBar is bound.
        if (noInternet) {
            ShowNoInternet();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }



    //GetData From Server
    private void requestData(String uri, int offset) {

        // Builds a GET with fixed query parameters, a page size and the offset; lat and lng are
        // added only when both keys exist in preferences.
        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setParam("country_code","IN");
        p.setParam("tsToken","YOUR_TS_TOKEN");
        p.setParam("CID","YOUR_CID");
        p.setParam("WID","android");
        p.setParam("utm_source","GPN");
        p.setParam("utm_medium","afl");
        p.setParam("utm_campaign","YOUR_CAMPAIGN_ID");
        // Five deals per page, so each later request's offset grows by the size of the page
        // before.
        p.setParam("limit","5");
        p.setParam("offset",String.valueOf(offset));
        if(mysettings.contains("latitude") && mysettings.contains("longitude")){
            p.setParam("lat",mysettings.getString("latitude", null));
            p.setParam("lng",mysettings.getString("longitude", null));
            Log.v("isavail : ", "Contains Lat and long");
            Log.v("lat : ",mysettings.getString("latitude", null));
            Log.v("lng : ",mysettings.getString("longitude", null));
        }

        // The task field always points at the newest request; TaskKiller and onPostExecute both
        // use this field.
        task = new MyTask();
        task.execute(p);
    }

    //Binds the loaded deals to the RecyclerView

    protected void updateDisplay() {
        // A new adapter is built from dealsList; onPostExecute calls this only on the first load,
        // and later pages reuse it through notify calls.
        adapter = new LocalDealsRecyclerAdapter(dealsList, getActivity());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * True when an active network exists and is connected or connecting; false when there is none.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private class MyTask extends AsyncTask<RequestPackage, String, List<LocalDealsData>> {
        /**
         * Cleared only in onCancelled.
         */
        private boolean running = true;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the UI thread when the task is cancelled, such as by TaskKiller after the
         * timeout; it frees paging and shows the server error dialog, which also removes the
         * loading row on later pages.
         */
        @Override
        protected void onCancelled() {
            running = false;
            mLoading = false;
            showBadInternet();
            Log.v("cancel tab5", "cancelled");
        }

        @Override
        protected List<LocalDealsData> doInBackground(RequestPackage... params) {
            Timer timer = new Timer();
            // This timer task will execute only after 30 seconds. If the doInBackground()
            // method is not over by then, TaskKiller cancels the task.
            timer.schedule(new TaskKiller(task), 30000);

            // When HttpManager returns null, null is returned, and onPostExecute shows the error dialog.
            ArrayList<LocalDealsData> tempList = null;

            String content = HttpManager.getData(params[0]);

            if (content != null) {

                // The page's deals come from the parser; the total count is read separately from
                // the same response.
                tempList = LocalDealsJsonParser.parseFeed(content, getActivity());

                String aJsonString = null;
                try {
                    //Total deal count, used for paging
                    JSONObject obj = new JSONObject(content);
                    aJsonString = obj.getString("pagination");
                    obj = new JSONObject(aJsonString);
                    // Example: a pagination object with count 42 stops paging once the list holds
                    // 42 items; if the JSON lacks these keys, count keeps its previous value.
                    count = Integer.valueOf(obj.getString("count"));
                    Log.v("deals count",String.valueOf(count));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Cancelling the timer drops the pending kill, so a request that ends within 30
            // seconds isn't cancelled afterwards.
            timer.cancel();
            return tempList;
        }

        @Override
        protected void onPostExecute(List<LocalDealsData> result) {
            // Runs on the UI thread; a null result means no content came back and shows the server
            // error dialog.
            mLoading = false;
            task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if(result == null){
                showBadInternet();
            }else {
                if (firstLoad) {
                    dealsList = result;
                    updateDisplay();
                    firstLoad = false;
                } else {
                    // Example: 10 deals plus the loading row make 11 items; removing it leaves 10
                    // and notifies index 10, adding 5 deals makes 15, and the range insert starts
                    // at 15 - 5 = 10 with 5 items.
                    dealsList.remove(dealsList.size() - 1);
                    adapter.notifyItemRemoved(dealsList.size());
                    dealsList.addAll(result);
                    adapter.notifyItemRangeInserted(dealsList.size() - result.size(), result.size());
                }
            }
        }


    }

    /**
     * Precondition: when firstLoad is false the last element of dealsList is the loading row,
     * which is removed here before the dialog appears.
     */
    private void ShowNoInternet() {

        if (firstLoad) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            dealsList.remove(dealsList.size() - 1);
            adapter.notifyItemRemoved(dealsList.size());
        }

        // The dialog can't be cancelled, so leaving it always goes through the retry callback.
        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Internet. Check your Network Settings!")
                .positiveText("Retry")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // On the first load, coordinates stored as "na" restart the location
                        // lookup, and any others reload the first page.
                        if(firstLoad) {
                            progressBar.setVisibility(View.VISIBLE);
                            SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                            if(mysettings.getString("latitude", null).equals("na") && mysettings.getString("longitude", null).equals("na")){
                                Log.v("finding location","cheers");
                                startIntentService();
                            }else
                                loadPage();
                        }
                        else{
                            // On later pages this repeats the scroll listener's steps: re-add the
                            // loading row, request the next page and block further requests.
                            dealsList.add(null);
                            adapter.notifyItemInserted(dealsList.size()-1);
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

    /**
     * Shown for a null result or a cancelled task; like ShowNoInternet, it hides the spinner on
     * the first load and otherwise drops the loading row.
     */
    private void showBadInternet() {
        if (firstLoad) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            dealsList.remove(dealsList.size() - 1);
            adapter.notifyItemRemoved(dealsList.size());
        }

        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Retry follows the same rules as in ShowNoInternet: location lookup or
                        // first page while firstLoad holds, otherwise the next page.
                        if(firstLoad) {
                            progressBar.setVisibility(View.VISIBLE);
                            SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                            if(mysettings.getString("latitude", null).equals("na") && mysettings.getString("longitude", null).equals("na")){
                                Log.v("finding location","cheers");
                                startIntentService();
                            }else
                            loadPage();
                        }else{
                            dealsList.add(null);
                            adapter.notifyItemInserted(dealsList.size()-1);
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

    /**
     * Receives LocationService's answer; because its Handler is created in onCreate,
     * onReceiveResult runs on the main thread and can touch views.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // SUCCESS_RESULT means a position was found and is saved, which starts loading. Any
            // other code hides the list and shows the location error panel with its retry button.
            currentLocation = resultData.getParcelable(Constants.RESULT_DATA_KEY);
            if (resultCode == Constants.SUCCESS_RESULT) {
                Log.v("Location: ", String.valueOf(currentLocation.getLatitude())+" - "+String.valueOf(currentLocation.getLongitude()));
                // Saving the position calls loadPage, so the first page is requested with these
                // coordinates.
                saveLatLong(String.valueOf(currentLocation.getLatitude()),String.valueOf(currentLocation.getLongitude()));

            } else {

                Log.v("nodata", "no data");
                // The spinner and list are hidden and the panel with the retry button shown
                // instead.
                progressBar.setVisibility(View.GONE);
                rlayoutloc.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The receiver travels in the intent under Constants.RECEIVER, so the service's result returns
     * to onReceiveResult.
     */
    protected void startIntentService() {
        Intent intent = new Intent(getActivity(), LocationService.class);
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        getActivity().startService(intent);
    }

    /**
     * Both coordinates are written with commit before loadPage runs, and requestData reads them
     * back from the same preferences file.
     */
    private void saveLatLong(String lat, String lng) {
        SharedPreferences settingsfile = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = settingsfile.edit();
        myeditor.putString("latitude", lat);
        myeditor.putString("longitude", lng);
        myeditor.commit();
        loadPage();
    }

    /**
     * Requests the first page at offset 0 when online; offline, it records noInternet and shows
     * the dialog only if the view already exists, otherwise onViewCreated shows it.
     */
    private void loadPage(){
        if (isOnline()) {
            noInternet = false;
            requestData("https://partner-int-api.groupon.com/deals.json", 0);
        } else {
            noInternet = true;
            if (viewCreated) {
                ShowNoInternet();
            }
        }
    }

}
