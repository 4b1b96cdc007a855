package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account from name, email, mobile, password and an optional referral code. The server
 * mails an OTP; the profile is stored in ProfilePreferences and OTPVerifyActivity takes over.
 */
public class SignUpActivity extends AppCompatActivity {

    private RelativeLayout mRoot;
    EditText nameText, emailText, mobileText, pwdText, referralText;
    Button signUpButton;

    MaterialDialog dialog;
    MyTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor)
                            .actionBarSize());

            TextView tv2 = (TextView) toolbar.findViewById(R.id.titleLast);
            tv2.setTypeface(MyApplication.headingFont());
            tv2.setText("SIGN UP");
            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            ColorDrawable toolbarColor = new ColorDrawable(getResources().getColor(R.color.lightRedColor));
            toolbarColor.setAlpha(0);
            toolbar.setBackground(toolbarColor);
        }

        mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);
        nameText = (EditText) findViewById(R.id.name);
        emailText = (EditText) findViewById(R.id.email);
        mobileText = (EditText) findViewById(R.id.mobile);
        pwdText = (EditText) findViewById(R.id.password);
        referralText = (EditText) findViewById(R.id.inviteCode);
        signUpButton = (Button) findViewById(R.id.signUpBtn);
        TextView tv1 = (TextView) findViewById(R.id.mytv1);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameText.getText().toString().trim().equals("") || mobileText.getText().toString().trim().equals("")
                        || pwdText.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "All Fields are required!", Toast.LENGTH_SHORT).show();
                } else if (!OTPVerifyActivity.isEmailValid(emailText.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Email is Not valid", Toast.LENGTH_SHORT).show();
                } else {
                    loadPage();
                }
            }
        });

        tv1.setTypeface(MyApplication.headingFont());
        nameText.setTypeface(MyApplication.regularFont());
        emailText.setTypeface(MyApplication.regularFont());
        mobileText.setTypeface(MyApplication.regularFont());
        pwdText.setTypeface(MyApplication.regularFont());
        referralText.setTypeface(MyApplication.regularFont());
        signUpButton.setTypeface(MyApplication.headingFont());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPage() {
        if (isOnline()) {
            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setParam("name", nameText.getText().toString().trim());
            p.setParam("email", emailText.getText().toString().trim());
            p.setParam("mobile", mobileText.getText().toString().trim());
            p.setParam("password", pwdText.getText().toString().trim());
            String referral = referralText.getText().toString().trim();
            if (!referral.equals("")) {
                p.setParam("referral_code", referral);
            }
            p.setUri("http://api.example/service/register.php");
            task = new MyTask();
            task.execute(p);
        } else {
            Snackbar.make(mRoot, "Whoops! You are not connected to Internet. Check your Network Settings.", Snackbar.LENGTH_LONG)
                    .setAction("Try Again", null).show();
        }
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void ShowBadInternet() {
        Snackbar.make(mRoot, "Whoops! We found some issues in connecting to our server. Try Again!.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }

    /**
     * Posts the form. The result is the reply as JSON, or null when there is no reply or it is not
     * JSON.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            dialog = new MaterialDialog.Builder(SignUpActivity.this)
                    .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                    .content("Creating Account...")
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected JSONObject doInBackground(RequestPackage... params) {
            // cancels the request if it takes longer than 20 seconds
            Timer timer = new Timer();
            timer.schedule(new TaskKiller(task), 20000);
            String content = HttpManager.getData(params[0]);
            JSONObject result = null;
            if (content != null) {
                try {
                    result = new JSONObject(content);
                    Log.v("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            timer.cancel();
            return result;
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
            ShowBadInternet();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            dialog.dismiss();
            if (result == null) {
                ShowBadInternet();
            } else if (result.optInt("success") == 1) {
                // OTPVerifyActivity reads the address to verify from the "Email" pref.
                SignInActivity.saveProfile(getApplicationContext(), result);
                startActivity(new Intent(getApplicationContext(), OTPVerifyActivity.class));
                finish();
            } else {
                Snackbar.make(mRoot, result.optString("message"), Snackbar.LENGTH_LONG)
                        .setAction("", null).show();
            }
        }
    }
}
