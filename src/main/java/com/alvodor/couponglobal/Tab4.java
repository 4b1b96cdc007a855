/*
 * Shows local deals from a paged HTTP feed, five per request, and appends the next page when the
 * list is scrolled to its bottom. loadPage checks connectivity and calls requestData, which builds
 * a GET from fixed query parameters, the offset and, when they are saved, the user's latitude and
 * longitude, then runs MyTask. The task parses one page and the total count in the background.
 * onPostExecute creates the adapter on the first success and appends to dealsList after that.
 * mLoading keeps the scroll listener from starting a second request while one is pending, and the
 * footer spinner is hidden once every counted deal is in the list.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alvodor.couponglobal.model.LocalDealsData;
import com.alvodor.couponglobal.parsers.LocalDealsJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab4 extends ListFragment {
    /**
     * Name of the shared preferences file from which the saved latitude and longitude are read.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    List<LocalDealsData> dealsList;
    private WebView webView;
    MyTask task;
    boolean noInternet;
    boolean viewCreated;
    LocDealsArrayAdapter adapter;
    /**
     * True from the moment a scroll-triggered request starts until its task ends, whether it
     * succeeds, fails or is cancelled.
     */
    private boolean mLoading = false;
    /**
     * Set in onCreate. The first successful page replaces dealsList and builds the adapter; later
     * pages are appended.
     */
    private boolean firstLoad = false;
    /**
     * Total number of deals from the response's pagination object; it stays 0 until a response
     * parses.
     */
    private int count;

    ProgressBar footer_pb;
    private ProgressBarCircularIndeterminate progressBar;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        loadPage();
    }

    private void loadPage() {
        if (isOnline()) {
            // Clears a flag left by an earlier offline attempt, so the fragment no longer treats
            // itself as offline.
            noInternet = false;
            // Before the first page is shown this asks for offset 0; a Retry once deals are shown
            // asks for the page after them. Scrolling goes through customLoadMoreDataFromApi.
            requestData("https://partner-int-api.groupon.com/deals.json", adapter == null ? 0 : adapter.getCount());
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
        View v = inflater.inflate(R.layout.tab_4, container, false);
        progressBar = (ProgressBarCircularIndeterminate) v.findViewById(R.id.ctrlActivityIndicator);
        listView = (ListView) v.findViewById(android.R.id.list);
        // The footer is inflated without a parent and added to the list, so it counts as one row
        // in totalItemCount.
        View footerView = inflater.inflate(R.layout.footer_view, null);
        footer_pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);

        footer_pb.setVisibility(View.VISIBLE);
        footer_pb.setIndeterminate(true);
        listView.addFooterView(footerView);
        boolean pauseOnScroll = false;
        boolean pauseOnFling = true;
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));

        // Load the next page when the bottom of the list is reached
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, footer included. onScroll fires
                // repeatedly while the list sits at the bottom, which is why mLoading guards the
                // request.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    Log.v("total", String.valueOf(totalItemCount));
                    Log.v("server count", String.valueOf(count));
                    if (visibleItemCount > 0) {
                        Log.v("adapter count", String.valueOf(adapter.getCount()));
                        // totalItemCount includes the footer, so with count = 12 this passes at 12
                        // + 1 = 13 rows. After pages of 5 the totals are 6, then 11, then 13 once
                        // the third page adds the last two deals.
                        if (totalItemCount == count + 1) {
                            footer_pb.setVisibility(View.GONE);
                            Log.v("All Data", "Fetched");
                        } else if (!mLoading) {
                            customLoadMoreDataFromApi();
                            mLoading = true;
                        }
                    }
                    Log.v("Bottom", "Bottom reached");
                }
            }
        });
        Log.v("tab 4", "Local deals dala called");
        return v;
    }

    /**
     * Asks for the page that starts after the deals already in the adapter, for example offset 10
     * when it holds 10.
     */
    public void customLoadMoreDataFromApi() {
        requestData("https://partner-int-api.groupon.com/deals.json", adapter.getCount());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (noInternet) {
            ShowNoInternet();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every request asks for limit 5 at the given offset. lat and lng are added only when both
     * keys are saved, and they are read as strings.
     */
    private void requestData(String uri, int offset) {
        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setParam("country_code", "IN");
        p.setParam("tsToken", "YOUR_TS_TOKEN");
        p.setParam("CID", "YOUR_CID");
        p.setParam("WID", "android");
        p.setParam("utm_source", "GPN");
        p.setParam("utm_medium", "afl");
        p.setParam("utm_campaign", "YOUR_CAMPAIGN_ID");
        p.setParam("limit", "5");
        p.setParam("offset", String.valueOf(offset));
        if (mysettings.contains("latitude") && mysettings.contains("longitude")) {
            p.setParam("lat", mysettings.getString("latitude", null));
            p.setParam("lng", mysettings.getString("longitude", null));

            Log.v("isavail : ", "Contains Lat and long");
            Log.v("lat : ", mysettings.getString("latitude", null));
            Log.v("lng : ", mysettings.getString("longitude", null));
        }

        task = new MyTask();
        task.execute(p);
    }

    /**
     * Called only for the first successful page; later pages are appended to dealsList and
     * announced through notifyDataSetChanged.
     */
    protected void updateDisplay() {
        adapter = new LocDealsArrayAdapter(getActivity(), R.layout.deals_listitem, dealsList);
        setListAdapter(adapter);
    }

    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        LocalDealsData clickedDetail = (LocalDealsData) l.getItemAtPosition(position);
        DealViewActivity dv = new DealViewActivity();
        Bundle bundle = new Bundle();
        bundle.putString("deal_url", clickedDetail.getDealURL());
        // The deal link opens in SlideWebActivity only when online; otherwise the offline dialog
        // is shown instead.
        if (isOnline()) {
            Intent i = new Intent(getActivity(), SlideWebActivity.class);
            i.putExtra("link", clickedDetail.getDealURL());
            startActivity(i);
        } else {
            ShowNoInternet();
        }

    }

    /**
     * The dialog cannot be cancelled; Retry shows the spinner and reruns loadPage, which shows
     * this dialog again while still offline.
     */
    private void ShowNoInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Intenret. Check your Network Settings!")
                .positiveText("Retry").callback(new MaterialDialog.ButtonCallback() {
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
     * Retry reruns loadPage. After a failed next-page fetch, that asks for the offset just after
     * the deals already shown.
     */
    private void showBadInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY").callback(new MaterialDialog.ButtonCallback() {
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

    private class MyTask extends AsyncTask<RequestPackage, String, List<LocalDealsData>> {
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
        protected List<LocalDealsData> doInBackground(RequestPackage... params) {
            String content = HttpManager.getData(params[0]);
            List<LocalDealsData> page = null;
            if (content != null) {
                // Only this page is parsed here; onPostExecute adds it to the list on the main thread
                page = LocalDealsJsonParser.parseFeed(content, getActivity());
                try {
                    // The total number of deals, which tells when every page is shown
                    count = new JSONObject(content).getJSONObject("pagination").getInt("count");
                } catch (JSONException e) {
                    // A missing or malformed pagination.count leaves count at its previous value,
                    // and the parsed page is still returned.
                    e.printStackTrace();
                }
            }
            // Only the new page is returned, and null when the fetch failed, so that is reported.
            return page;
        }

        @Override
        protected void onPostExecute(List<LocalDealsData> result) {
            // mLoading is cleared first, so a failed page does not block later scroll requests.
            mLoading = false;
            task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);

            if (result == null) {
                showBadInternet();
            } else {
                // firstLoad stays true until a page succeeds, so a failed first request followed
                // by Retry still builds the adapter.
                if (firstLoad) {
                    dealsList = result;
                    updateDisplay();
                    firstLoad = false;
                } else {
                    // Appends in place; adapter.getCount() grows by the page size, so the next
                    // offset moves on, for example from 5 to 10.
                    dealsList.addAll(result);
                    adapter.notifyDataSetChanged();
                }

            }

        }


    }

}
