/*
 * Shows a list of deal categories fetched over HTTP and opens an offer list for the category the
 * user taps. onCreate calls loadPage, which checks connectivity and runs MyTask in the background.
 * The task fetches the feed and parses it into catsList; back on the main thread it hides the
 * spinner and either binds the list through updateDisplay or shows a retry dialog. Because
 * onCreate runs before the view exists, an offline result is only recorded in noInternet, and
 * onViewCreated shows the dialog once progressBar is set. Both dialogs call loadPage again on
 * Retry.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;

import com.alvodor.couponglobal.model.CatData;
import com.alvodor.couponglobal.parsers.CategoryJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Timer;

public class Tab3 extends ListFragment {
    private ProgressBarCircularIndeterminate progressBar;
    MyTask task;
    /**
     * Parsed categories, written by the background task and read by updateDisplay; the value is
     * kept across retries.
     */
    List<CatData> catsList;
    /**
     * noInternet and viewCreated together defer the offline dialog: loadPage sets the first,
     * onViewCreated sets the second, and whichever of the two runs last shows the dialog.
     */
    boolean noInternet;
    boolean viewCreated;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage();
    }

    private void loadPage() {
        if (isOnline()) {
            requestData("http://deals-host.example/service/dealsCountByCat.php");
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
        View v = inflater.inflate(R.layout.tab_3, container, false);
        progressBar = (ProgressBarCircularIndeterminate) v.findViewById(R.id.ctrlActivityIndicator);

        listView = (ListView) v.findViewById(android.R.id.list);
        boolean pauseOnScroll =true;
        boolean pauseOnFling = true;
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
        return v;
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i=new Intent(getActivity(),OfferListActivity.class);
        // getItemAtPosition returns the CatData the adapter holds for the tapped row; it is passed
        // serialized under rowData, together with a type string of category.
        CatData cat = (CatData) l.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("rowData", cat);
        bundle.putString("type","category");
        i.putExtras(bundle);
        startActivity(i);
    }

    private void requestData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);

        task = new MyTask();
        task.execute(p);
    }

    /**
     * Builds a fresh adapter over catsList each time it is called, replacing any adapter set
     * earlier.
     */
    protected void updateDisplay() {
        CategoryArrayAdapter adapter = new CategoryArrayAdapter(getActivity(), R.layout.cat_listitem, catsList);
        setListAdapter(adapter);
    }

    /**
     * A network that is still connecting counts as online; with no active network
     * getActiveNetworkInfo gives null and this returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Hides the spinner and shows a dialog that cannot be cancelled, with Retry as its only
     * button. Retry shows the spinner again and reruns loadPage, which shows this dialog once more
     * if the device is still offline.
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
     * Uses the same Retry flow as ShowNoInternet, but is reached when the fetch returned nothing
     * or the task was cancelled.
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

    private class MyTask extends AsyncTask<RequestPackage, String, List<CatData>> {
        private boolean running = true;
        @Override
        protected void onCancelled() {
            running = false;
            showBadInternet();
            Log.v("cancel tab1","cancelled");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CatData> doInBackground(RequestPackage... params) {
            // Cancel the request if it takes longer than 10 seconds
            Timer timer = new Timer();
            // TaskKiller receives the current task and fires once after 10 * 1000 = 10000 ms;
            // timer.cancel below stops it when the fetch returns first.
            timer.schedule(new TaskKiller(task), 10 * 1000);
            String content = HttpManager.getData(params[0]);
            // When getData returns null, catsList keeps its earlier value, so the result is null
            // only if no list has been parsed before.
            if (content != null) {
                catsList = CategoryJsonParser.parseFeed(content);
            }
            timer.cancel();
            return catsList;
        }

        @Override
        protected void onPostExecute(List<CatData> result) {
            task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);
            // A null result leads to the retry dialog; otherwise the list is stored and bound to
            // the ListView.
            if (result == null) {
                showBadInternet();
            } else {
                catsList = result;
                updateDisplay();
            }
        }
    }
}
