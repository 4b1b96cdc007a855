/*
 * Lets the user search offers by typing a term in the toolbar field or by speaking it, posts the
 * term to a search service on a background task, and lists the returned Flower items, opening
 * OfferDetailActivity for a tapped row. A search starts from the keyboard Done action or from a
 * pick in the speech-match dialog. Both paths hide the empty-state texts, the list and the voice
 * button, show the progress bar, then call loadPage, which builds a RequestPackage and starts a
 * MyTask. The task's result decides whether the list comes back or the empty-state title and
 * description show an offline or no-results message. The fields task, flowersList and the views
 * link these steps, so onCreate must assign the views before any search runs.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.parsers.FlowerJSONParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {


    EditText searchText;
    boolean noInternet;
    TextView titleSearch;
    TextView descSearch;
    boolean viewCreated;
    private ProgressBar pb;
    MaterialDialog dialog;

    private String type;
    private String articleId;
    boolean isSearching=false;

    private ListView listView;
    List<Flower> flowersList;
    FlowerArrayAdapter adapter;
    /**
     * Search field inside the toolbar, assigned only when the layout has a toolbar; every search
     * reads its trimmed text as the term.
     */
    EditText stext ;
    FloatingActionButton btn3;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private GoogleApiClient mClient;

    private static final String TAG = MainActivity.class.getName();
    /**
     * Most recently started search task; requestData replaces it on each search, and
     * doInBackground hands it to the TaskKiller it schedules.
     */
    MyTask task;

    /**
     * Sends one event with category search and action open, labelled with the term after a keyword
     * prefix, e.g. "keyword: pizza"; callers pass the trimmed field text after the request has
     * started.
     */
    public void sendAnalytics(String searchTerm){
        MyApplication.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("search")
                .setAction("open")
                .setLabel("keyword: "+searchTerm)
                .build());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Typeface museo300 = Typeface.createFromAsset(getAssets(),"fonts/MuseoSans-300.otf");
        Typeface museo500 = Typeface.createFromAsset(getAssets(),"fonts/MuseoSans-500.otf");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The title views and logo are hidden and the search field is shown, so the shared
            // toolbar layout serves as a search bar on this screen.
            TextView tv1  = (TextView)toolbar.findViewById(R.id.titleFirst);
            tv1.setVisibility(View.GONE);
            TextView tv2 = (TextView)toolbar.findViewById(R.id.titleLast);
            tv2.setVisibility(View.GONE);
            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);
            stext = (EditText)toolbar.findViewById(R.id.searchText);
            stext.setVisibility(View.VISIBLE);
            stext.setTypeface(MyApplication.regularFont());

            stext.setHintTextColor(Color.WHITE);


            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this,EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor)
                    .actionBarSize());
        }

        titleSearch = (TextView)findViewById(R.id.uhoh);
        descSearch =(TextView)findViewById(R.id.noSearch);
        titleSearch.setTypeface(MyApplication.headingRegular());
        descSearch.setTypeface(MyApplication.regularFont());
        pb =(ProgressBar) findViewById(R.id.ctrlActivityIndicator);
        listView = (ListView)findViewById(R.id.listView);
        // listen to scroll in list view
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        //Calling onNewIntent() method
        onNewIntent(getIntent());
        stext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits, so Done is matched even
                // when option flags are set; returning true consumes every action, including those
                // that fall to default.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        // When offline, no request is made and the offline message shows at once;
                        // when online, the list and voice button stay hidden until onPostExecute
                        // or onCancelled runs.
                        if (isOnline()) {
                            pb.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                            isSearching=true;
                            hideEmpty();
                            loadPage();
                            hideKeyboard(v);
                            sendAnalytics(stext.getText().toString().trim());
                        } else {
                            titleSearch.setText("Uh Oh!");
                            descSearch.setText("You are not connected to Internet, Please check your Network Settings and Try Again!");
                            hideKeyboard(v);
                            showEmpty();
                        }
                        break;
                    default:
                        break;
                }

                return true;

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent intent = new Intent(getApplicationContext(), OfferDetailActivity.class);
                // The tapped Flower is passed to the detail screen as a Serializable extra under
                // the key rowData.
                Flower flower = (Flower) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("rowData", flower);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
        // btn3 is assigned after the listeners that use it, but those listeners only run on user
        // input after onCreate returns, so the field is set by then.
        btn3 = (FloatingActionButton)findViewById(R.id.voiceSearch);

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak & Search");
                // Request code 22 must match the check in onActivityResult, or the spoken results
                // are ignored.
                startActivityForResult(intent, 22);
            }
        });
    }


    /**
     * Shows the recognizer's candidate phrases as a one-tap list; choosing one runs the same steps
     * as the Done action, e.g. candidates "pizza deals" and "pizza deal" give two rows, and
     * tapping the first searches for "pizza deals".
     */
    private void showLongList(String[] items){

        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Possible Matches")
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The field is filled first because requestData and sendAnalytics read the
                        // term from stext, not from the picked row.
                        stext.setText(text);
                        if (isOnline()) {
                            pb.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                            isSearching = true;
                            hideEmpty();
                            loadPage();
                            hideKeyboard(view);
                            sendAnalytics(stext.getText().toString().trim());
                        } else {
                            titleSearch.setText("Uh Oh!");
                            descSearch.setText("You are not connected to Internet, Please check your Network Settings and Try Again!");
                            hideKeyboard(view);
                            showEmpty();
                        }
                    }
                })
                .positiveText(android.R.string.cancel)
                .show();


    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        // Only a successful result for request 22 is handled; if the recognizer is dismissed, no
        // dialog appears.
        if (request_code == 22 && result_code == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String[] arr = thingsYouSaid.toArray(new String[0]);
            Log.v("arr :",arr.toString());
            showLongList(arr);

        }
        super.onActivityResult(request_code, result_code, data);
    }

    /**
     * A null active network means no connection and returns false; a network that is still
     * connecting counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Any view attached to the window supplies the token, so the editor view or a dialog row both
     * work.
     */
    public void hideKeyboard(View v){

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }


    /**
     * Runs one search request off the UI thread. The outer `task` field always holds the most
     * recently started MyTask, so a newer search replaces the reference that the timer uses;
     * onPostExecute cancels only its own task.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, List<Flower>> {
        private boolean running = true;
        @Override
        protected void onCancelled() {
            running = false;
            pb.setVisibility(View.INVISIBLE);
            btn3.setVisibility(View.VISIBLE);
            titleSearch.setText("Uh Oh!");
            descSearch.setText("You are not connected to Internet, Please check your Network Settings and Try Again!");
            showEmpty();
            Log.v("cancel tab1", "cancelled");

        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Flower> doInBackground(RequestPackage... params) {

            Timer timer;
            Log.v("started","timer");
            timer = new Timer();
            // java.util.Timer runs the TaskKiller on its own thread 20000 ms (20 s) after the
            // request starts, with the task field's value at that moment.
            timer.schedule(new TaskKiller(task),20000);

            List<Flower> tempList = null;
            // A null response or a JSONException leaves tempList null, so a network failure shows
            // the offline message rather than the "didn't find anything" one.
            String content = HttpManager.getData(params[0]);
            if(content != null){
                try {
                    // load our json object
                    JSONObject parsed_json = new JSONObject(content);
                    String info = null;

                    // getString throws JSONException when "info" is missing, which also leaves
                    // tempList null; the parser receives the info value as a string.
                    info = parsed_json.getString("info");
                    // call feedparser to parse the whole jsonarray
                    tempList = FlowerJSONParser.parseFeed(info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Cancelling the timer whether or not parsing succeeded drops the pending TaskKiller
            // for a request that finished within 20 s; a slower request lets it fire first.
            timer.cancel();
            Log.v("content",String.valueOf(content));
            return tempList;

        }
        @Override
        protected void onPostExecute(List<Flower> result) {
            cancel(true);
            pb.setVisibility(View.INVISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // Reached when the request or the parse failed. An empty list takes the size check
            // below.
            if(result==null){
                titleSearch.setText("Uh Oh!");
                descSearch.setText("You are not connected to Internet, Please check your Network Settings and Try Again!");
                showEmpty();

            } else {
                flowersList = result;
                // An empty list, e.g. the service returning no items, gets the no-results message,
                // and the list stays hidden from the search start.
                if(flowersList.size()<1){
                    titleSearch.setText("Uh Oh!");
                    descSearch.setText("We didn't find anything for current search term, Try again with different one!");
                    showEmpty();
                } else {
                    flowersList = result;
                    // The list was hidden when the search began, so it is shown again before the
                    // new adapter is set.
                    listView.setVisibility(View.VISIBLE);
                    updateDisplay();
                }
            }

        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated, so the toolbar carries only the up arrow and the search
        // field.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow behaves like the back button, returning to whichever screen opened this
        // one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * INVISIBLE is used in hideEmpty so both texts keep their place in the layout while hidden,
     * and showEmpty only toggles them back.
     */
    private void showEmpty() {
        titleSearch.setVisibility(View.VISIBLE);
        descSearch.setVisibility(View.VISIBLE);
    }


    private void hideEmpty(){
        titleSearch.setVisibility(View.INVISIBLE);
        descSearch.setVisibility(View.INVISIBLE);
    }
    /**
     * Connectivity is checked again here even though both callers have already checked it; when
     * offline, no task starts.
     */
    private void loadPage() {
        if (isOnline()) {
            requestData("http://coupons.example/service/service/filterSearch.php","0");
        }

    }

    /**
     * Builds a POST with the single parameter searchTerm set to the trimmed field text, e.g. "
     * pizza " becomes "pizza"; the new task is stored in the task field before execute so
     * doInBackground schedules the timeout with it.
     */
    private void requestData(final String uri, String aid) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("searchTerm", stext.getText().toString().trim());
        task = new MyTask();
        task.execute(p);
    }


    /**
     * A fresh adapter over flowersList is created on every successful search, replacing the
     * previous results.
     */
    protected void updateDisplay() {
        adapter = new FlowerArrayAdapter(this,
                R.layout.flower_listitem, flowersList);
        listView.setAdapter(adapter);
    }


    /**
     * Also called from onCreate with the launching intent; a VIEW intent with data copies its data
     * string into the search field without starting a search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            stext .setText(data);


        }
    }



}
