/*
 * Collects an email address, checks its format and, if a network is up, posts it to a
 * password-reset service from the background task MyTask. While the request runs, the circular
 * button shows indeterminate progress, and a TaskKiller holding the task is scheduled for 20
 * seconds. The "msg" field of the JSON reply decides the outcome: "OTP sent to mail!" opens
 * ResetPasswordActivity with the address, and every other reply shows a Snackbar on mRoot.
 * tempEmail carries the address from loadPage to the request and on to the next screen.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

    public class ForgotPasswordActivity extends AppCompatActivity {

        CircularProgressButton circularProgressButton;

        EditText email;

        /**
         * The address as it was when the request started. It is used both as the POST parameter
         * and as the extra for the next screen, so edits made to the field during the request do
         * not change either.
         */
        String tempEmail;

        private RelativeLayout mRoot;

        /**
         * The task most recently started by requestData; it is handed to TaskKiller and read again
         * in onPostExecute.
         */
        MyTask task;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.password_activity);
            email = (EditText) findViewById(R.id.email);
            mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);
            circularProgressButton = (CircularProgressButton) findViewById(R.id.circularButton1);


            //Done Button Click handle
            circularProgressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The format check runs before any network check, so an invalid address never
                    // starts a request.
                    if (!isEmailValid(email.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Email is Not valid",
                                Toast.LENGTH_LONG).show();

                    } else {
                        loadPage();
                    }
                }
            });

            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvantGardeCE-Book.ttf");
            Typeface custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/AvantGardeCE-Demi.ttf");

            email.setTypeface(custom_font);

            circularProgressButton.setTypeface(custom_font2);

            TextView tv1 = (TextView) findViewById(R.id.mytv1);

            tv1.setTypeface(custom_font);

        }

        public static boolean isEmailValid(String email) {
            boolean isValid = false;

            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            CharSequence inputStr = email;

            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
            return isValid;
        }

        /**
         * When offline, only the Snackbar is shown and no task is created.
         */
        private void loadPage() {
            if (isOnline()) {
                tempEmail = email.getText().toString();
                requestData("https://coupons.example/service/resetPassword.php");
            } else {
                ShowNoInternet();
            }
        }

        protected boolean isOnline() {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network. A connection that
            // is still being set up also counts as online.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        }

        private void ShowNoInternet() {
            Snackbar.make(mRoot, "Whoops! No Interent Connection", Snackbar.LENGTH_LONG)
                    .setAction("Try Again", null).show();
        }

        private void ShowBadInternet() {
            Snackbar.make(mRoot, "Whoops! Some issue with Your Internet. Kinldy Fix the same.", Snackbar.LENGTH_LONG)
                    .setAction("Try Again", null).show();
        }

        private void ShowMessage(String msg) {
            Snackbar.make(mRoot, msg, Snackbar.LENGTH_LONG)
                    .setAction("", null).show();
        }

        /**
         * Takes one RequestPackage and returns the reply's "msg" text; the progress type is not
         * used.
         */
        private class MyTask extends AsyncTask<RequestPackage, String, String> {
            private boolean running = true;

            @Override
            protected void onCancelled() {
                // A cancelled task never reaches onPostExecute, so the button has to be reset
                // here.
                this.running = false;
                circularProgressButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                ShowBadInternet();
                Log.v("cancel tab1", "cancelled");
            }

            @Override
            protected void onPreExecute() {

                circularProgressButton.setIndeterminateProgressMode(true);
                circularProgressButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
            }

            @Override
            protected String doInBackground(RequestPackage... params) {
                Timer timer = new Timer();
                // The timer fires after 20000 ms (20 s). It is cancelled once getData returns, so
                // it only takes effect on a slow request.
                timer.schedule(new TaskKiller(task), 20000);
                String content = HttpManager.getData(params[0]);
                // Starts empty, so a null reply or a JSON error returns "" and lands in the
                // ShowBadInternet branch of onPostExecute.
                String msg = "";
                if (content != null) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(content);
                        // getString throws JSONException when "msg" is absent; the catch below
                        // leaves msg as "".
                        msg = jsonRootObject.getString("msg");

                        Log.v("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                timer.cancel();
                return msg;
            }

            @Override
            protected void onPostExecute(String result) {
                task.cancel(true);
                if (result != null) {

                    circularProgressButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                    // The reply is compared exactly and with case, so the server's wording has to
                    // match these strings character for character.
                    if (result.equals("user not exist")) {
                        ShowMessage("User Not Exits.");
                    } else if (result.equals("OTP sent to mail!")) {
                        Intent i = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                        i.putExtra("email",tempEmail);
                        startActivity(i);
                    } else {
                        ShowBadInternet();
                    }



                }
            }
        }

        /**
         * Builds a POST with the single parameter "email".
         */
        private void requestData(String uri) {
            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setParam("email", tempEmail);
            p.setUri(uri);


            // A new task is made for each request, because an AsyncTask instance can be executed
            // only once.
            task = new MyTask();
            task.execute(p);

        }
    }
