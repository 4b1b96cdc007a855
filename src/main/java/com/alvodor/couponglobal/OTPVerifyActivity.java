/*
 * Lets the user confirm an account by entering a one-time code, using the email saved under
 * "Email" in the ProfilePreferences file. The confirm button checks that the field is not empty
 * and that a network is up, then MyTask posts the email and code. The resend button takes the same
 * connectivity check into MyOTPTask, which posts only the email. Each task shows its own
 * non-cancelable progress dialog in onPreExecute, arms a 20-second TaskKiller in the background
 * and reads the "msg" field of the JSON reply. Snackbars anchored on mRoot report outcomes, and a
 * reply of "Activated" stores verified=true and closes the activity.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerifyActivity extends AppCompatActivity{

    /**
     * Anchor view for every Snackbar shown by ShowNoInternet, ShowBadInternet and ShowMessage, so
     * it must be found in onCreate before either button can start a request.
     */
    private RelativeLayout mRoot;

    /**
     * Progress dialogs created by showDialog and showOTPDialog; each is assigned in its task's
     * onPreExecute and dismissed in that task's onPostExecute or onCancelled.
     */
    MaterialDialog dialog;
    MaterialDialog otpDialog;
    EditText otpText;
    /**
     * The latest task instances; these fields, not locals, are what TaskKiller receives and what
     * onPostExecute cancels, and each new tap replaces the reference held here.
     */
    MyTask task;
    MyOTPTask otpTask;

    EditText pwdText;
    EditText cpwdText;
    Button confirmButton;
    Button resentButton;


    /**
     * Read once in onCreate; null when no "Email" key has been saved, and sent as-is as the email
     * parameter of both requests.
     */
    String tempEmail;

    public static final String PREFERENCES_FILE_NAME="ProfilePreferences";

    private ColorDrawable mToolbarColorDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_activity_new);


        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Typeface custom_font4 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans-700.otf");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor)
                            .actionBarSize());

            TextView tv2 = (TextView)toolbar.findViewById(R.id.titleLast);
            tv2.setTypeface(custom_font4);
            tv2.setText("OTP VERIFY");
            tv2.setVisibility(View.VISIBLE);

            ImageView logo = (ImageView)toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            mToolbarColorDrawable = new ColorDrawable(getResources().getColor(R.color.lightRedColor));
            // Alpha 0 leaves the toolbar background fully transparent while the red drawable stays
            // attached.
            mToolbarColorDrawable.setAlpha(0);
            toolbar.setBackground(mToolbarColorDrawable);
        }

        mRoot = (RelativeLayout)findViewById(R.id.mailrLayout);
        confirmButton = (Button)findViewById(R.id.confirmBtn);
        resentButton = (Button)findViewById(R.id.resend);
        SharedPreferences settingsfile=getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        tempEmail = settingsfile.getString("Email", null);

        otpText = (EditText)findViewById(R.id.otp);



        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means a code made only of spaces counts as empty and never
                // reaches the server.
                if(otpText.getText().toString().trim().equals(""))
                    Toast.makeText(getApplicationContext(), "OTP field is empty!", Toast.LENGTH_SHORT).show();
                else
                    loadPage();
            }
        });

        resentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOTP();
            }
        });



        TextView tv1 = (TextView)findViewById(R.id.mytv1);

        tv1.setTypeface(MyApplication.boldFont());
        otpText.setTypeface(MyApplication.boldFont());
        confirmButton.setTypeface(MyApplication.headingFont());
        resentButton.setTypeface(MyApplication.headingFont());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true displays the options menu even though nothing is inflated into it, so
        // only the home arrow acts.
        return true;
    }

   @Override
  public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
           result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    private void loadPage() {

        // When offline the user only sees a Snackbar; no task or progress dialog is started.
        if(isOnline()){

            requestData("https://service-host.example/service/verifyOTP.php");
        }else{
            ShowNoInternet();
        }

    }

    private void sendOTP() {

        if(isOnline()){
            requestOTP("https://service-host.example/service/sendOTP.php");
        }else{
            ShowNoInternet();
        }
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnectedOrConnecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void ShowNoInternet(){
        Snackbar.make(mRoot, "Whoops! You are not connected to Internet. Check your Network Settings.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }

    private void ShowBadInternet(){
        Snackbar.make(mRoot, "Whoops! We found some issues in connecting to our server. Try Again!.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }

    private void ShowMessage(String msg){
        Snackbar.make(mRoot, msg, Snackbar.LENGTH_LONG)
                .setAction("", null).show();
    }

    /**
     * Posts the stored email and the trimmed code; AsyncTask.execute must be called on the UI
     * thread, which holds here because this runs from a click listener.
     */
    private void requestData(String uri) {

         RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setParam("email",tempEmail);
        requestPackage.setParam("code",otpText.getText().toString().trim());
        requestPackage.setUri(uri);

        task = new MyTask();
        task.execute(requestPackage);
    }

    /**
     * Verifies the code: the UI-thread callbacks manage the dialog and snackbars, while
     * doInBackground makes the network call.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, String> {

        private boolean running = true;

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(RequestPackage... params) {

            // cancels the request if it takes longer than 20 seconds
            Timer timer = new Timer();
            // The killer receives the task field, so it refers to whichever MyTask was created
            // most recently.
            timer.schedule(new TaskKiller(task), 20000);

            String content = HttpManager.getData(params[0]);
            // Starts as "" so a null response, or a reply whose "msg" key is missing and makes
            // getString throw, returns an empty string, which matches neither branch in
            // onPostExecute and only closes the dialog.
            String msg = "";
            if (content!=null){
                try {
                    JSONObject result = new JSONObject(content);
                    msg = result.getString("msg");
                    Log.v("content", content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Cancelling the timer here stops the killer from firing once a reply has arrived
            // within 20 seconds.
            timer.cancel();
            return msg;
        }  @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled; it closes the progress
            // dialog and reports a server problem.
            running=false;
            dialog.dismiss();
            ShowBadInternet();
            Log.v("cancel tab1", "cancelled");

        }


        @Override
        protected void onPostExecute(String result) {
            task.cancel(true);
            dialog.dismiss();
            if(result!=null){
                // Only the exact replies "invalid otp" and "Activated" produce a message; any
                // other text, including "", closes the dialog silently.
                if(result.equals("invalid otp")){
                    ShowMessage("OTP is Invalid. Try Again!");
                }else if(result.equals("Activated")) {
                    ShowMessage("Account Confirmed");
                    // The flag goes into the same ProfilePreferences file the email came from;
                    // commit writes it synchronously before finish closes the screen.
                    SharedPreferences settingsfile = getApplicationContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor myeditor = settingsfile.edit();
                    myeditor.putBoolean("verified", true);
                    myeditor.commit();
                    finish();
                }
            }
        }

    }


    private void showDialog() {
        // cancelable(false) stops back presses and outside touches from closing the dialog, so it
        // stays until the task dismisses it; progress(true, 0) makes it an indeterminate spinner.
        dialog =  new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .content("Verifying OTP...")
                .cancelable(false)
                .progress(true, 0)
                .show();
    }


    /**
     * Asks the server to send a new code for the stored email; unlike requestData, no code
     * parameter is posted.
     */
    private void requestOTP(String uri) {

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setParam("email",tempEmail);
        requestPackage.setUri(uri);

        otpTask = new MyOTPTask();
        otpTask.execute(requestPackage);
    }

    /**
     * Same flow as MyTask but for resending, with its own dialog field and its own reply strings.
     */
    private class MyOTPTask extends AsyncTask<RequestPackage, String, String> {

        private boolean running = true;

        @Override
        protected void onPreExecute() {
            showOTPDialog();
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // cancels the request if it takes longer than 20 seconds
            Timer timer = new Timer();
            // Receives otpTask, so a timeout targets the resend task and not a verify task that
            // may be running.
            timer.schedule(new TaskKiller(otpTask), 20000);

            String content = HttpManager.getData(params[0]);
            String msg = "";
            if (content!=null){
                try {
                    JSONObject result = new JSONObject(content);
                    msg = result.getString("msg");
                    Log.v("content", content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            timer.cancel();
            return msg;
        }  @Override
        protected void onCancelled() {
            running=false;
            otpDialog.dismiss();
            ShowBadInternet();
            Log.v("cancel tab1", "cancelled");

        }


        @Override
        protected void onPostExecute(String result) {
            otpTask.cancel(true);
            otpDialog.dismiss();
            if(result!=null){
                // Replies "Error Sending OTP" and "OTP sent" map to messages; anything else just
                // closes the dialog.
                if(result.equals("Error Sending OTP")){
                    ShowMessage("There is some issues sending OTP , Please try after some time!");
                }else if(result.equals("OTP sent")) {
                    ShowMessage("OTP sent to registered Email!");
                }
            }
        }

    }

    private void showOTPDialog() {
        // Kept separate from dialog so that a resend and a verify running at the same time each
        // dismiss their own spinner.
        otpDialog =  new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .content("Sending OTP...")
                .cancelable(false)
                .progress(true, 0)
                .show();
    }


}
