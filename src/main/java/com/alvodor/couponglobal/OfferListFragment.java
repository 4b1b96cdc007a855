/*
 * Shows the offer list for one category or store picked by the launching activity, and lets the
 * user share it. onCreate reads the "type" and "rowData" extras from the host activity's intent,
 * builds the share text from that row, and starts loadPage at once, before the view exists.
 * loadPage checks connectivity, then requestData posts the category or store name on a background
 * MyTask. That task's onPostExecute either fills the PullCoverListView through updateDisplay or
 * opens a retry dialog. The noInternet, viewCreated and isDestroyed flags decide when dialogs and
 * list updates may run, since loading starts before onCreateView.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvodor.couponglobal.model.CatData;
import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.model.PopularStoreData;
import com.alvodor.couponglobal.model.StoreData;
import com.alvodor.couponglobal.parsers.FlowerJSONParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferListFragment extends Fragment {
    PopularStoreData popularStoreData;
    StoreData storeData;
    CatData catData;
    PullCoverListView listView;
    FlowerArrayAdapter adapter;
    /**
     * Last successfully parsed result, assigned in onPostExecute and handed to the adapter by
     * updateDisplay.
     */
    List<Flower> flowersList;
    /**
     * Most recent request task; a new one is made on every requestData call.
     */
    MyTask task;
    private ProgressBar progressBar;
    /**
     * Read from the "type" extra; "category" and "popular" are matched explicitly, and any other
     * value is handled as a plain store.
     */
    private String type;
    private String filterText;
    private ColorDrawable mToolbarColorDrawable;
    /**
     * Header image address for the list, taken from the selected row and loaded in updateDisplay.
     */
    String imageURl;
    /**
     * Category or store name, shown in the list header and in the share chooser title.
     */
    String offerType;
    /**
     * Built once in onCreate and reused by every share method.
     */
    String shareTitle,shareDesc;
    /**
     * noInternet records an offline check made before the view existed, so onViewCreated can show
     * the dialog later.
     */
    boolean ifVisible,noInternet;
    ShareDialog shareDialog;
    /**
     * Receives activity results forwarded by onActivityResult so the share dialog callback fires.
     */
    CallbackManager callbackManager;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the CallbackManager and ShareDialog below are created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        // Create a callbackManager to handle the share dialog results.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);


        // Only share errors are acted on, by printing the stack trace; success and cancel do
        // nothing.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });
        // Extras and a "type" string must be present, otherwise the equals calls below throw.
        type = getActivity().getIntent().getExtras().getString("type");

        // The serialized "rowData" must match the type branch, or the cast fails.
        if (type.equals("category")) {
            catData = (CatData) getActivity().getIntent().getExtras().getSerializable("rowData");
            imageURl=catData.getCatImage();
            offerType=catData.getCategoryName();
            String rs=getActivity().getString(R.string.rs);
            // A "fixed" cashback is shown as a rupee amount, anything else as a percent. For name
            // "Travel" and cashback "10", this gives "Travel-Cashback upto Rs 10." or else
            // "Travel-Cashback upto 10%.".
            if(catData.getCatCashbackType().equals("fixed")){

                shareTitle=catData.getCategoryName()+"-Cashback upto Rs "+catData.getCatCashback()+".";
                shareDesc="Shop Now & Get Extra COUPONIA Cashback on top of all the discounts.Grab the App Now";


            }else{
                shareTitle=catData.getCategoryName()+"-Cashback upto "+catData.getCatCashback()+"%.";
                shareDesc="Shop Now & Get Extra COUPONIA Cashback on top of all the discounts.Grab the App Now";

            }

        } else if (type.equals("popular")) {
            popularStoreData = (PopularStoreData) getActivity().getIntent().getExtras().getSerializable("rowData");
            imageURl=popularStoreData.getStoreColorImage();
            offerType=popularStoreData.getStoreName();
            // Popular stores get no unit; the cashback string is used exactly as stored.
            shareTitle=popularStoreData.getStoreName()+"-Cashback upto "+popularStoreData.getStoreCashback()+".";
            shareDesc="Shop Now & Get Extra COUPONIA Cashback on top of all the discounts.Grab the App Now";
        }

        else {
            storeData = (StoreData) getActivity().getIntent().getExtras().getSerializable("rowData");
            imageURl=storeData.getStoreColorImage();
            offerType=storeData.getStoreName();
            String rs=getActivity().getString(R.string.rs);
            if(storeData.getStoreCashbackType().equals("fixed")){

                shareTitle=storeData.getStoreName()+"-Cashback upto Rs "+storeData.getStoreCashback()+".";
                shareDesc="Shop Now & Get Extra COUPONIA Cashback on top of all the discounts.Grab the App Now";


            }else{
                shareTitle=storeData.getStoreName()+"-Cashback upto "+storeData.getStoreCashback()+"%.";
                shareDesc="Shop Now & Get Extra COUPONIA Cashback on top of all the discounts.Grab the App Now";

            }
        }
        // Loading starts here, so the request may complete before or after onCreateView.
        loadPage();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offer_fragment, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.ctrlActivityIndicator);
        listView = (PullCoverListView) rootView.findViewById(R.id.layout_listview);

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/WhitneySemiboldSC.ttf");

        // A tap opens OfferDetailActivity with the tapped Flower passed as "rowData".
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i,
                                            long id) {

                        Intent myIntent;
                        myIntent = new Intent(getActivity(), OfferDetailActivity.class);
                        Flower data = (Flower) listView.getItemAtPosition(i);
                        Bundle b = new Bundle();
                        b.putSerializable("rowData", data);
                        myIntent.putExtras(b);
                        startActivity(myIntent);

                    }
                });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets loadPage know the views exist. An earlier offline check shows its dialog now;
        // otherwise the spinner stays until MyTask finishes.
        viewCreated=true;
        if(noInternet){
            ShowNoInternet();

        }else{
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding is required for the Facebook share dialog's result to reach the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OfferListFragment() {

    }

    /**
     * Generic plain-text share through the system chooser; the app link is appended to shareDesc.
     */
    public void shareOffer() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDesc+" https://links.example/app");
        startActivity(Intent.createChooser(shareIntent, "Share " + offerType + " Offer with people you love"));

    }
    public void shareFB(){


        // If the dialog cannot show link content, nothing happens and the user gets no message.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(shareTitle)
                    .setContentDescription(
                            shareDesc)
                    .setContentUrl(Uri.parse("http://coupons.example/mobile"))
                    .build();

            shareDialog.show(linkContent);
        }


    }
    /**
     * Building the URL can throw MalformedURLException; it is logged and no composer opens.
     */
    public void shareTW(){
        try {
            final TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text(shareTitle+" "+shareDesc)
                    .url(new URL("http://coupons.example/mobile"));
            builder.show();
        } catch (MalformedURLException e) {
            Log.e("cb", "error creating tweet intent", e);
        }

    }
    public void shareWA(){

        // The intent is bound to that package, so sending it without the app installed would throw
        // ActivityNotFoundException; the toast covers that case instead.
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle+" "+shareDesc + " https://links.example/app");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        }

        else {
            Toast.makeText(getActivity(), "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The package counts as installed exactly when getPackageInfo succeeds; NameNotFoundException
     * means it is absent.
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    private void loadPage() {
        // Categories use the by-category endpoint; popular and plain stores share one endpoint and
        // differ only by the storeName value.
        if (isOnline()) {

            if (type.equals("category")) {
                requestData("http://api.coupons.example/service/fetchCouponByCat.php");
            } else {
                requestData("http://api.coupons.example/service/fetchCoupon.php");
            }
        } else {
            // Without a view yet, the dialog waits for onViewCreated, which checks noInternet.
            noInternet=true;
            if(viewCreated){
                ShowNoInternet();

            }


        }

    }

    private void requestData(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        // Categories send catName and device; both store kinds send storeName from their own data
        // object.
        if (type.equals("category")) {
            p.setParam("catName", catData.getCategoryName());
            p.setParam("device", "android");
        }  else if (type.equals("popular")) {
            p.setParam("storeName", popularStoreData.getStoreName());
        } else{
            p.setParam("storeName", storeData.getStoreName());
        }

        // An AsyncTask instance runs only once, so every retry builds a new task.
        task = new MyTask();
        task.execute(p);
    }


    /**
     * Fetches and parses on a background thread, then switches the UI to either the list or an
     * error dialog on the main thread.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, List<Flower>> {
        private boolean running = true;

        /**
         * Runs if the task is cancelled before delivering a result, and shows the server error
         * dialog.
         */
        @Override
        protected void onCancelled() {
            running = false;
            showBadInternet();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Flower> doInBackground(RequestPackage... params) {
            // A null body means the request failed; tempList stays null and is reported as an
            // error.
            String content = HttpManager.getData(params[0]);
            List<Flower> tempList=null;
            if (content != null) {
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // The response must be a JSON object whose "info" string is handed to the
                    // parser. Malformed JSON is logged and yields null.
                    String info = jsonObj.getString("info");
                    tempList = FlowerJSONParser.parseFeed(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<Flower> result) {
            task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE);
            // A null result covers both network and parse failures. isDestroyed keeps dialogs and
            // list updates from running after onDestroy.
            if (result == null) {
                if (isDestroyed == false) {
                    showBadInternet();
                }
            } else {
                flowersList = result;
                if (isDestroyed == false) {
                    updateDisplay();
                }
            }
        }
    }

    /**
     * Builds a new adapter over flowersList on each call, so a retry replaces the old list. With
     * 12 items in "Travel" the header reads "SHOWING 12 OFFERS IN Travel".
     */
    protected void updateDisplay() {

        adapter = new FlowerArrayAdapter(getActivity(), R.layout.flower_listitem_new,
                flowersList);

        listView.setAdapter(adapter);
        listView.setHeaderText("SHOWING " + adapter.getCount() + " OFFERS IN " + offerType);

        // Memory and disk caching keep the header image from being downloaded again on later
        // loads.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(2000))
                .build();

        // loadImage is not bound to a view; the bitmap reaches the header only through
        // onLoadingComplete.
        ImageLoader.getInstance().loadImage(imageURl, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listView.setHeaderImage(loadedImage);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // A failed load is only logged, and the header is left without the image.
                Log.v("failed:", imageUri);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                Log.v("started:", imageUri);
            }
        });

    }

    /**
     * A network that is still connecting counts as online; no active network returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by touch. RETRY shows the spinner and reruns loadPage, which
     * may show this dialog again; CANCEL finishes the host activity.
     */
    private void ShowNoInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Whoops!")
                .cancelable(false)
                .content("You are not connected to Intenret. Check your Network Settings!")
                .positiveText("RETRY")
                .negativeText("CANCEL")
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
                        getActivity().finish();
                    }
                })
                .show();

    }

    /**
     * Used when the request or parsing fails while a connection exists; its buttons behave like
     * those in ShowNoInternet.
     */
    private void showBadInternet() {
        progressBar.setVisibility(View.INVISIBLE);
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
                .negativeText("CANCEL")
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


                        getActivity().finish();
                    }
                })
                .show();

    }

    private boolean useRedirect;
    boolean viewCreated;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("List Fragment Destroy", "called");
        // Set after super.onDestroy so a pending MyTask result is dropped instead of touching this
        // fragment's UI.
        isDestroyed = true;
    }

    private boolean isDestroyed = false;

}
