/*
 * Shows a scrollable list of stores fetched page by page from a POST service, where each request
 * sends as "countTable" the number of rows already held. loadPage starts the first request from
 * onCreate. onScroll asks for the next page when the list end comes into view, unless a page is in
 * flight or every row is held. The server total is parsed into count on the background thread and
 * later read on the main thread. MyTask results replace the list on the first page and are
 * appended after that. Offline and failed-request dialogs both retry through loadPage.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alvodor.couponglobal.model.StoreData;
import com.alvodor.couponglobal.parsers.StoreJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab2 extends ListFragment {

  StoreArrayAdapter adapter;
  List<StoreData> storesList;
  ProgressBar footer_pb;
  private ProgressBarCircularIndeterminate progressBar;
  private Activity mActivity;
  private ListView listView;
  MyTask task;
  /**
   * Set when loadPage finds no network before the view exists, so onViewCreated can show the
   * dialog later.
   */
  boolean noInternet;
  boolean viewCreated;
  /**
   * Total number of stores reported by the server in the "count" field of each response.
   */
  private int count;
  /**
   * True from the moment a next-page request is sent until MyTask finishes or is cancelled, so
   * repeated onScroll calls at the bottom send only one request.
   */
  private boolean mLoading = false;
  /**
   * Marks that no page has been shown yet, which makes onPostExecute build the adapter instead of
   * appending.
   */
  private boolean firstLoad = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    firstLoad = true;
    // This runs before the view exists, so an offline result is recorded in noInternet and the
    // dialog waits for onViewCreated. mActivity is already set because onAttach runs before
    // onCreate.
    loadPage();
  }

  /**
   * Checks connectivity first, because an offline start still runs its requestData call on a
   * background thread and would only fail later.
   */
  private void loadPage() {
    if (isOnline()) {
      noInternet = false;
      Log.v("data requested","again");

      // Before the first page is shown the offset is 0; a Retry after a later page failed asks
      // for the page after the rows already held.
      requestData("http://store-service.example/service/dealsCountByStoreTesting.php",adapter == null ? 0 : adapter.getCount());
    } else {
      noInternet = true;
      if (viewCreated) {
        ShowNoInternet();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.tab_2, container, false);

    progressBar =
            (ProgressBarCircularIndeterminate) v.findViewById(R.id.ctrlActivityIndicator);
    listView = (ListView) v.findViewById(android.R.id.list);
    // The footer holds the loading spinner, and it counts in onScroll's totalItemCount as one row
    // beyond the stores.
    View footerView = inflater.inflate(R.layout.footer_view, null);
    footer_pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);
    footer_pb.setVisibility(View.VISIBLE);
    footer_pb.setIndeterminate(true);
    listView.addFooterView(footerView);
    // Pause fetching images during scrolling.
    // It can make scrolling smoother
    listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false, true));
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(AbsListView view, int scrollState) { }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row, possibly the footer, reaches the end of the list.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
          Log.v("total" , String.valueOf(totalItemCount));
          Log.v("server count" , String.valueOf(count));
          if(visibleItemCount>0){
            Log.v("adapter count" , String.valueOf(adapter.getCount()));
            // The footer adds one to totalItemCount. For example, with count 50 and 50 stores
            // shown, totalItemCount is 51, so the spinner is hidden instead of another page being
            // requested.
            if(totalItemCount == count + 1){
              footer_pb.setVisibility(View.GONE);
              Log.v("All Data","Fetched");
            }else{
              // Setting mLoading after the call still takes effect first, because MyTask's result
              // arrives on the main thread only after this handler returns.
              if (!mLoading) {
                customLoadMoreDataFromApi();
                mLoading = true;
              }
            }
          }
          Log.v("Bottom","Bottom reached");
        }
      }
    });
    return v;
  }

  public void customLoadMoreDataFromApi() {
    // Does nothing when every store is held. Otherwise the offset is the row count, so with 20 of
    // 50 held the request sends countTable 20.
    if(adapter.getCount() == count){

    } else{
      requestData("http://store-service.example/service/dealsCountByStoreTesting.php",adapter.getCount());
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Passes the tapped StoreData, marked with type "store", to OfferListActivity so that it can
    // list that store's offers.
    Intent i = new Intent(mActivity, OfferListActivity.class);
    StoreData store = (StoreData) l.getItemAtPosition(position);
    Bundle bundle = new Bundle();
    bundle.putSerializable("rowData", store);
    bundle.putString("type","store");
    i.putExtras(bundle);
    startActivity(i);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    // If loadPage already found no network in onCreate, the dialog appears now. Otherwise the
    // first request is in flight and the spinner shows until onPostExecute hides it.
    if(noInternet){
      ShowNoInternet();
    }
    else{
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Creates a new MyTask for every request and keeps it in task, which doInBackground hands to
   * TaskKiller and onPostExecute cancels.
   */
  private void requestData(String uri, int count) {
    RequestPackage p = new RequestPackage();
    p.setMethod("POST");
    p.setUri(uri);
    p.setParam("countTable" , String.valueOf(count));
    task = new MyTask();
    task.execute(p);
  }

  protected void updateDisplay() {
    // Builds a new adapter over storesList. Later pages are added to that same list object in
    // onPostExecute.
    adapter = new StoreArrayAdapter(mActivity, R.layout.store_listitem, storesList);
    setListAdapter(adapter);
  }

  protected boolean isOnline() {
    ConnectivityManager cm =
            (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A null active network means offline, and a network that is still connecting counts as
    // online.
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * The dialog cannot be dismissed, so the user's only way out is Retry, which shows the spinner
   * and runs loadPage again.
   */
  private void ShowNoInternet() {
    progressBar.setVisibility(View.INVISIBLE);
    new MaterialDialog.Builder(mActivity)
            .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
            .title("Whoops!")
            .cancelable(false)
            .content("You are not connected to Intenret. Check your Network Settings!")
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

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  /**
   * Shown when a request yields no stores, or when the task is cancelled. Its Retry also goes
   * through loadPage, so it rechecks connectivity.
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
   * Runs one page request off the main thread and applies its result to the list back on the main
   * thread.
   */
  private class MyTask extends AsyncTask<RequestPackage, String, List<StoreData>> {
    private boolean running = true;

    /**
     * Clears mLoading so that scrolling can ask again, and shows the server-error dialog with its
     * Retry.
     */
    @Override
    protected void onCancelled() {
      running = false;
      mLoading = false;
      showBadInternet();
      Log.v("cancel tab1","cancelled");
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<StoreData> doInBackground(RequestPackage... params) {
      Timer timer = new Timer();
      // Starts a TaskKiller for this request 20 seconds after the fetch begins. The timer is
      // cancelled once the fetch and parsing are done.
      timer.schedule(new TaskKiller (task), 20000);
      String content = HttpManager.getData(params[0]);
      List<StoreData> page = null;
      if (content != null) {

        // Only this page is parsed here; onPostExecute adds it to the shown list on the main
        // thread.
        page = StoreJsonParser.parseFeed(content);

        try {
          JSONObject parentObject = new JSONObject(content);
          // The total is read from the same response as the page. If parsing throws, count keeps
          // its previous value.
          count =
                  parentObject.getInt("count");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      timer.cancel(); //this will cancel the timer of the system
      // Null when the fetch returned no content, so a failed page of any kind shows the dialog.
      return page;
    }

    @Override
    protected void onPostExecute(List<StoreData> result) {
      mLoading = false;
      task.cancel(true);
      progressBar.setVisibility(View.INVISIBLE);
      if (result == null) {
        showBadInternet();
      } else if (firstLoad) {
        storesList = result;
        updateDisplay();
        firstLoad = false;
      } else {
        // The new page is appended after the rows already shown, which matches the offset sent in
        // the request.
        storesList.addAll(result);
        adapter.notifyDataSetChanged();
      }
    }
  }
}
