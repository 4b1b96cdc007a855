/*
 * Lets the user pick a denomination for a gift card passed in as GiftData and request that card
 * from a remote service, paying with stored cashback. onCreate parses the card's JSON denomination
 * list into currency-prefixed labels and shows the first one; showChooser can replace it. The
 * request button compares the chosen amount with availableCashback from the ProfilePreferences
 * file before calling loadPage. loadPage builds a POST RequestPackage and runs MyTask, which shows
 * a progress dialog, fetches and parses the response off the main thread, then displays the card
 * through showGiftCardView and subtracts its amount from the stored cashback. Low balance and
 * failed requests show up as a Snackbar on mRoot.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvodor.couponglobal.model.GiftData;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGiftCard extends AppCompatActivity {

    /**
     * Same preferences file name as ReferViewActivity; it holds the Email and availableCashback
     * values used here.
     */
    public static final String PREFERENCES_FILE_NAME="ProfilePreferences";
    GiftData gift;
    TextView amount;
    String [] strArr;
    /**
     * Label chosen in the denomination dialog, including the currency symbol prefix; it is copied
     * to the amount view only when the user confirms.
     */
    String selectedAmount="";

    MaterialDialog giftDialog;
    TextView visitTextContent,giftPinContent,giftPin,giftCodeContent,giftCode,congContent,cbContent,storeContent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_gift_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);

        // mRoot must be assigned before any Snackbar is shown, since ShowMessage anchors on it.
        mRoot=(RelativeLayout) findViewById(R.id.container);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left).colorRes(R.color.whiteColor).actionBarSize());
            tv1.setText("REQUEST GIFT CARD");
            ImageView im=(ImageView)toolbar.findViewById(R.id.logo);
            im.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }
        // Requires a Serializable GiftData under rowData in the intent extras; onCreate, the
        // request, the menu and the dialog code all read from this field.
        gift=(GiftData)getIntent().getExtras().getSerializable("rowData");

        tv1.setText(gift.getProduct_title());
        TextView validity=(TextView)findViewById(R.id.validity);
        validity.setTypeface(MyApplication.boldFont());

        amount=(TextView)findViewById(R.id.amount);
        amount.setTypeface(MyApplication.headingRegularFont());

        validity.setText("Validity : "+gift.getProduct_expiry());
        // setting storeImage
        ImageView imgView=(ImageView)findViewById(R.id.storeImage);
        Log.v("denom",gift.getProduct_denom().toString());
        ImageButton editBtn=(ImageButton)findViewById(R.id.editBtn);
        editBtn.setImageDrawable(new IconDrawable(this,EntypoIcons.entypo_edit).colorRes(R.color.textColorDarkGrey).sizeDp(20));

        String rs=RequestGiftCard.this.getString(R.string.rs);

        JSONArray denominations;
        // getProduct_denom() is parsed as a JSON array string, and each entry becomes a label with
        // the currency symbol in front; for example ["100","500"] gives S100 and S500, and the
        // first is shown by default. A parse error leaves strArr unset and the amount view empty.
        try {
            denominations=new JSONArray(gift.getProduct_denom());
            strArr=new String[denominations.length()];
            for(int i=0;i<denominations.length();i++){
                strArr[i]=rs+denominations.getString(i);
            }
            selectedAmount=strArr[0];
            amount.setText(selectedAmount);


        } catch (JSONException e) {
        }
        // A caret on the right edge marks the amount view as a picker; tapping it opens
        // showChooser with the parsed labels.
        Drawable d = new IconDrawable(this,FontAwesomeIcons.fa_caret_down).colorRes(R.color.textColorDarkGrey).sizeDp(20);
        amount.setCompoundDrawables(null,null,d,null);
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showChooser(strArr);
            }
        });
        ImageLoader.getInstance().displayImage(gift.getProduct_image(),imgView);

        Button reqBtn=(Button)findViewById(R.id.requestButton);
        reqBtn.setTypeface(MyApplication.headingFont());

        reqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if have enough cahsback
                SharedPreferences settingsfile=getSharedPreferences(PREFERENCES_FILE_NAME,MODE_PRIVATE);
                SharedPreferences.Editor myeditor=settingsfile.edit();
                // The displayed label loses its first character, the currency symbol, before
                // parsing, so the symbol must be one character long. For example, an available
                // "150.0" and a chosen S200 give 200 > 150 and block the request, while an equal
                // amount goes ahead. A missing availableCashback key also blocks it.
                if(settingsfile.contains("availableCashback")){
                    double d= Double.valueOf(settingsfile.getString("availableCashback",null));
                    if(Double.valueOf(amount.getText().subSequence(1, amount.getText().length()).toString())>d) {
                        ShowMessage("You don't have enough cashback available to request gift card. Shop now to earn more credits");
                    }else{
                        loadPage();
                    }
                }else{
                    ShowMessage("Some unknown error. Try again ot contact support");
                }
            }
        });
    }
    private RelativeLayout mRoot;
    /**
     * Set by loadPage right before execute; MyTask reads it to hand itself to the timeout timer
     * and to cancel itself.
     */
    MyTask task;
    private void ShowMessage(String msg) {
        Snackbar.make(mRoot, msg,Snackbar.LENGTH_SHORT)
                .setAction("", null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share-menu resource is reused, but its one looked-up item is given an info icon and
        // opens the card details screen.
        getMenuInflater().inflate(R.menu.main_share, menu);
        MenuItem i=menu.findItem(R.id.action_offer_share);
        i.setIcon(new IconDrawable(this,EntypoIcons.entypo_info).colorRes(R.color.whiteColor).actionBarSize());
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled=false;
        int id=item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            isHandled=true;
        }
        else if(id == R.id.action_offer_share){
            Intent i=new Intent(this,GiftCardDetails.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("rowData",gift);
            i.putExtras(bundle);
            startActivity(i);
            isHandled=true;
        }
        if(!isHandled){
            isHandled=super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
    /**
     * Preselects index 0 each time, whatever the current label. Because
     * alwaysCallSingleChoiceCallback is set, every tap updates selectedAmount at once; only CHOOSE
     * copies it to the amount view, so CANCEL leaves the view unchanged while selectedAmount keeps
     * the last tap.
     */
    private void showChooser(String[] str){
        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Choose Denomination")
                .items(str)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedAmount=text.toString();
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        amount.setText(selectedAmount);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("CANCEL")
                .positiveText("CHOOSE")
                .show();

    }
    /**
     * Indeterminate progress dialog kept in giftDialog so that MyTask can dismiss it on completion
     * or cancellation.
     */
    private void showDialog(){
       giftDialog=new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .content("Generating Gift Card. Hold on...")
                .progress(true, 0)
                .show();
    }
    /**
     * The amount parameter is the displayed label with its first character, the currency symbol,
     * removed, matching the check done before this call; the email comes from the stored Email
     * value.
     */
    private void loadPage(){
        SharedPreferences mysettings=getSharedPreferences(PREFERENCES_FILE_NAME,MODE_PRIVATE);
        String baseUrl="https://api.example/service/requestGiftCard.php";
        RequestPackage p=new RequestPackage();
        p.setMethod("POST");
        p.setUri(baseUrl);
        p.setParam("email",mysettings.getString("Email",null));
        p.setParam("voucher_id",gift.getProduct_id());
        p.setParam("amount",amount.getText().subSequence(1,amount.getText().length()).toString());

        task=new MyTask();
        task.execute(p);
    }
    private class MyTask extends AsyncTask<RequestPackage,String,String>{
        private boolean running=true;
        @Override
        protected void onCancelled() {
            Log.v("cancel profile fragment", "cancelled");
            running = false;
            giftDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so giftDialog exists before either
            // completion callback can dismiss it.
            showDialog();
        }
        @Override
        protected String doInBackground(RequestPackage... params) {
            Timer timer=new Timer();
            // TaskKiller is scheduled on this task after 10 000 ms; the timer is cancelled once
            // the request has returned.
            timer.schedule(new TaskKiller(task),1000*10);
            List<TransactionList.DataItem> transList=new ArrayList<TransactionList.DataItem>();
            // Blocking network call through HttpManager; a null result skips parsing and leaves
            // result empty, which onPostExecute treats as failure.
            String content= HttpManager.getData(params[0]);

            String result="";
            if(content!=null){
                Log.v("content",content);
                JSONObject parentObject;
                try {
                    parentObject=new JSONObject(content);
                    Log.v("obj:",parentObject.toString());
                    // Only a success value of "1" counts as a generated card; vouchers holds a
                    // JSON array encoded as a string, and only its first element is used.
                    if(parentObject.getString("success").equals("1")){
                        Log.v("cg:","Card Generated");
                        String voucherString=parentObject.getString("vouchers");
                        JSONArray voucherJSONARR=new JSONArray(voucherString);
                        JSONObject obj=voucherJSONARR.getJSONObject(0);

                        // The four fields are joined with commas so that onPostExecute can split
                        // them again, so the format relies on none of them containing a comma; for
                        // example, an amount, a date, a PIN and a code split back into four parts
                        // in that order.
                        result=obj.getString("amount")+","+obj.getString("validity_date")+","+obj.getString("pin")+","+obj.getString("code");
                    }else{
                        Log.v("cg:","error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Stops the pending timeout once the request and parsing have finished, so a fast
            // response is not cancelled afterwards.
            timer.cancel();


            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            task.cancel(true);
            giftDialog.dismiss();
            // an empty result means the request failed
            if(result!=null && !result.isEmpty()) {
                String[] splitResult = result.split(",");
                //success will return amount,expiry_date,pin,code
                showGiftCardView(splitResult[0],splitResult[1],splitResult[2],splitResult[3]);
                //update available cashback
                SharedPreferences settingsfile=getSharedPreferences(PREFERENCES_FILE_NAME,MODE_PRIVATE);
                SharedPreferences.Editor myeditor=settingsfile.edit();

                if(settingsfile.contains("availableCashback")){
                    double d= Double.valueOf(settingsfile.getString("availableCashback",null));

                    // Subtracts the granted amount and stores the double's string form, so "250"
                    // minus "100" stores "150.0"; commit() writes synchronously, so the new
                    // balance is in place for the next request check.
                    double ava=d-Double.valueOf(splitResult[0]);
                    String cb=String.valueOf(ava);
                    myeditor.putString("availableCashback",cb);
                    myeditor.commit();
                }
            }else{
                ShowMessage("Some unknown error. Try again ot contact support");
            }

        }
    }


    /**
     * The amount parameter shadows the amount TextView field, so inside this method it is the
     * plain number returned by the service. The dialog is built, filled and styled before show(),
     * so every view is ready when it appears.
     */
    private void showGiftCardView(String amount,String validity,String pin, String code){
        MaterialDialog dialog=new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .customView(R.layout.dialog_giftview, true)
                .titleGravity(GravityEnum.CENTER)
                .progressIndeterminateStyle(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        //get view
        visitTextContent=(TextView) dialog.getCustomView().findViewById(R.id.visitTextContent);
        giftCodeContent=(TextView) dialog.getCustomView().findViewById(R.id.giftCodeContent);
        giftCode=(TextView) dialog.getCustomView().findViewById(R.id.giftCode);
        giftPinContent=(TextView) dialog.getCustomView().findViewById(R.id.giftPINContent);
        giftPin=(TextView) dialog.getCustomView().findViewById(R.id.giftPIN);
        congContent=(TextView) dialog.getCustomView().findViewById(R.id.congContent);
        cbContent=(TextView) dialog.getCustomView().findViewById(R.id.cashbackCotnent);
        storeContent=(TextView) dialog.getCustomView().findViewById(R.id.storeCotnent);
        TextView fromText=(TextView)dialog.getCustomView().findViewById(R.id.from);
       visitTextContent.setText("Kindly read terms & conditions before redeeming the gift card with respective store");

        String rs=RequestGiftCard.this.getString(R.string.rs);
        // Prefixes the currency symbol to the returned amount, the same way the denomination
        // labels are formed.
        cbContent.setText(rs+amount);
        storeContent.setText(" "+gift.getProduct_title());
        giftCode.setText(code);
        giftPin.setText(pin);

        //setting fonts
        giftCodeContent.setTypeface(MyApplication.boldFont());
        giftCode.setTypeface(MyApplication.boldFont());
        giftPinContent.setTypeface(MyApplication.boldFont());
        giftPin.setTypeface(MyApplication.boldFont());
        visitTextContent.setTypeface(MyApplication.boldFont());
        congContent.setTypeface(MyApplication.lightFont());
        storeContent.setTypeface(MyApplication.superboldFont());
        cbContent.setTypeface(MyApplication.superboldFont());
        fromText.setTypeface(MyApplication.boldFont());


        ImageView imView=(ImageView)dialog.getCustomView().findViewById(R.id.thumbUp);
        imView.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_gift).colorRes(R.color.darkGreenColor).sizeDp(100));

        //start animation
        Animation animationScaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        // The set is created with a shared interpolator (true) and holds only the scale-up
        // animation.
        AnimationSet growShrink = new AnimationSet(true);

        //add the animation to the AnimationSet
        growShrink.addAnimation(animationScaleUp);
        imView.startAnimation(growShrink);

        dialog.show();
    }

}
