/*
 * Shows stores in a two-column grid whose first page comes from fragment arguments instead of a
 * request: newInstance stores the JSON and the server total, onCreate reads them, and
 * onViewCreated parses and displays them. Scrolling near the end adds a null row to storesList as
 * a full-width loading cell and requests the next page. The offset sent is the number of stores
 * held. MyTask removes that row and appends the page, or shows a dialog. Both dialogs retry either
 * the whole load or the next page, depending on firstLoad. onAttach must run before onCreate,
 * because onCreate casts mActivity to reach its action bar.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ProgressBar;

import com.alvodor.couponglobal.model.StoreData;
import com.alvodor.couponglobal.parsers.StoreJsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab2Recycler extends Fragment {

  StoreRecyclerAdapter adapter;
  List<StoreData> storesList;
  ProgressBar footer_pb;
  private ProgressBar progressBar;
  private Activity mActivity;
  MyTask task;
  boolean noInternet;
  boolean viewCreated;
  private ActionBar mToolbarView;
  private RecyclerView mRecyclerView;
  private RecyclerView.Adapter mAdapter;
  private GridLayoutManager mLayoutManager;
  /**
   * The server's store total. It starts from the "count" argument and is overwritten by each
   * response.
   */
  private int count;
  private boolean mLoading = false;
  private boolean firstLoad = false;
  private String storesData;
  /**
   * Meant as how close to the end a next-page request would start, but onScrolled compares
   * positions directly.
   */
  private int visibleThreshold = 5;

  int visibleItemCount;
  int totalItemCount;
  int pastVisiblesItems;
  int firstVisibleItem;

  /**
   * Records that this tab was opened, with the "cb-stores" label.
   */
  public void sendAnalytics() {
    MyApplication.tracker().send(new HitBuilders.EventBuilder("tab3","open").setLabel("cb-stores").build());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    firstLoad = true;
    mToolbarView = ((AppCompatActivity) mActivity).getSupportActionBar();
    storesData = getArguments().getString("appData");
    count = getArguments().getInt("count");

    sendAnalytics();
  }

  /**
   * A retry of the first load always asks from offset 0, because nothing has been shown yet.
   */
  private void loadPage() {
    if (isOnline()) {
      Log.v("data requested","again");

      requestData("http://store-service.example/service/getStores.php",0);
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
    View v = inflater.inflate(R.layout.tab_2_recycler, container, false);

    progressBar =
            (ProgressBar) v.findViewById(R.id.ctrlActivityIndicator);
    mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new GridLayoutManager(mActivity,2);
    mRecyclerView.setLayoutManager(mLayoutManager);
    footer_pb = (ProgressBar) inflater.inflate(R.layout.footer_view, null).findViewById(R.id.progressBar1);
    footer_pb.setVisibility(View.VISIBLE);
    footer_pb.setIndeterminate(true);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // These counts come from the grid's layout manager, so the loading row adds one to
        // totalItemCount while it is present.
        visibleItemCount = mLayoutManager.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

        // With two columns, the first visible position plus the visible children reaches the item
        // count only when the last cell is on screen.
        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
          // Equal means every store is shown with no loading row. For example, with count 40 and
          // 40 stores, nothing more is requested.
          if (totalItemCount == count) {
            Log.v("All Data", "Fetched");
          } else {
            if (!mLoading) {
              // The null entry is the loading row, and getSpanSize makes it span both columns. It
              // must be added before the request, because every exit path removes the last entry.
              storesList.add(null);
              adapter.notifyItemInserted(storesList.size() - 1);
              customLoadMoreDataFromApi();
              mLoading = true;
            }
            Log.v("...", "Last Item Wow !");
          }
        }

      }
    });

    return v;
  }

  public void customLoadMoreDataFromApi() {
    // The item count less the loading row is the number of stores held.
    if(adapter.getItemCount() - 1 == count){

    } else{
      if (isOnline()) {
        // For example, 20 stores plus the loading row give an item count of 21, so the request
        // sends countTable 20.
        requestData("http://store-service.example/service/getStores.php", adapter.getItemCount() - 1);
      } else {
        ShowNoInternet();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    if(noInternet){
      ShowNoInternet();
    }
    else{
      // The first page comes from the "appData" argument, so no request is made here. firstLoad is
      // cleared so that later pages are appended.
      storesList = StoreJsonParser.parseFeed(storesData);
      updateDisplay();
      firstLoad = false;
    }
  }

  private void requestData(String uri, int count) {
    RequestPackage p = new RequestPackage();
    p.setMethod("POST");
    p.setUri(uri);
    p.setParam("countTable", String.valueOf(count));
    task = new MyTask();
    task.execute(p);
  }

  protected void updateDisplay() {

    // The inner adapter is kept in the adapter field, and the scroll, dialog and task code use it
    // for counts and change notices.
    adapter = new StoreRecyclerAdapter(storesList, getActivity());

    // isItem is true for a store (a non-null row), so each store takes 1 span, two to a row, and
    // the loading row takes the full span count (2).
    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return adapter.isItem(position) ? 1
                : mLayoutManager.getSpanCount();
      }
    });

    // Wraps the store adapter so that cells slide in from the bottom, starting after a 500 ms
    // delay.
    SlideInBottomAnimatorAdapter animatorAdapter = new SlideInBottomAnimatorAdapter(adapter , mRecyclerView);
    animatorAdapter.getViewAnimator().setInitialDelayMillis(500);
    mRecyclerView.setAdapter(animatorAdapter);

  }

  protected boolean isOnline() {
    ConnectivityManager cm =
            (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * After the first load, this removes the trailing loading row before the dialog appears. For
   * example, with 21 entries it removes index 20 and then reports removal at the new size, 20.
   */
  private void ShowNoInternet() {
    if(firstLoad){
      progressBar.setVisibility(View.INVISIBLE);
    }
    else{
      storesList.remove(storesList.size() - 1);
      adapter.notifyItemRemoved(storesList.size());
    }
    new MaterialDialog.Builder(mActivity)
            .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
            .title("Whoops!")
            .cancelable(false)
            .content("You are not connected to Internet. Check your Network Settings!")
            .positiveText("Retry")
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {

                // Retry repeats the first load only if nothing has been shown yet. Otherwise it
                // re-adds the loading row and asks for the next page.
                if (firstLoad) {
                  progressBar.setVisibility(View.VISIBLE);
                  loadPage();
                } else {
                  storesList.add(null);
                  adapter.notifyItemInserted(storesList.size() - 1);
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
   * Shown when a page yields nothing or the task is cancelled. The loading row is removed the same
   * way as in ShowNoInternet, so the grid ends on a store again.
   */
  private void showBadInternet() {
    if(firstLoad){
      progressBar.setVisibility(View.INVISIBLE);
    }
    else{
      storesList.remove(storesList.size() - 1);
      adapter.notifyItemRemoved(storesList.size());
    }
    new MaterialDialog.Builder(mActivity)
            .typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
            .title("Uh Oh!")
            .cancelable(false)
            .content("We found some issues in connecting to our server , Try Again!")
            .positiveText("RETRY")
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {

                if(firstLoad){
                  progressBar.setVisibility(View.VISIBLE);
                  loadPage();
                }
                else{
                  storesList.add(null);
                  adapter.notifyItemInserted(storesList.size() - 1);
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
   * Builds the fragment with the first page's JSON and the server total. These must be in the
   * arguments because onCreate reads both without checking.
   */
  public static Tab2Recycler newInstance(String appData, int count) {
    Tab2Recycler frag = new Tab2Recycler();

    Bundle args = new Bundle();
    args.putString("appData", appData);
    args.putInt("count", count);
    frag.setArguments(args);

    return frag;
  }



  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // isVisible is false until the fragment is added and shown, so the tint is applied only once
    // the action bar has been read in onCreate.
    if (isVisible()) {
      int baseColor = getResources().getColor(R.color.lightRedColor);
      ColorDrawable colorDrawable = new ColorDrawable(baseColor);
      mToolbarView.setBackgroundDrawable(colorDrawable);
    }

  }

  private class MyTask extends AsyncTask<RequestPackage, String, List<StoreData>> {

    private boolean running = true;

    /**
     * Clears mLoading so that scrolling can request again, and removes the loading row through
     * showBadInternet.
     */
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
    protected List<StoreData> doInBackground(RequestPackage... params) {
      Timer timer = new Timer();
      // Starts a TaskKiller for this request 20 seconds after the fetch begins. The timer is
      // cancelled after parsing.
      timer.schedule(new TaskKiller(task), 20000);
      // Stays null when the fetch fails, so onPostExecute shows the error dialog with its Retry.
      List<StoreData> tempList = null;
      String content = HttpManager.getData(params[0]);
      if (content != null) {
        try {
          JSONObject parentObject = new JSONObject(content);
          count =
                  parentObject.getInt("count");
          // Unlike the first page, a fetched page wraps its stores in an "info" string next to
          // "count", and only that string is parsed.
          String stores_data = parentObject.getString("info");
          tempList = StoreJsonParser.parseFeed(stores_data);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      timer.cancel();
      return tempList;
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
        // Removes the loading row first, so that the new stores follow the last store directly.
        storesList.remove(storesList.size() - 1);
        adapter.notifyItemRemoved(storesList.size());
        storesList.addAll(result);
        // The inserted range starts where the old stores end. For example, 20 stores plus 20 new
        // ones give a size of 40, so the range is 20 to 39.
        adapter.notifyItemRangeInserted(storesList.size() - result.size(), result.size());
      }
    }
  }
}
