/*
 * Collects the sign-up form and registers the account over the network, then hands off to OTP
 * verification. A press of the button first checks that name, mobile and password are not blank
 * and that the email passes OTPVerifyActivity.isEmailValid. Only then does loadPage run. If a
 * network is active, it posts the fields through SignInActivity.AccountTask. On success the
 * returned user is stored with SignInActivity.saveProfile, OTPVerifyActivity is started and this
 * screen finishes. onCreate must bind the fields and the listener before any of this can run.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;


import org.json.JSONObject;

/**
 * Creates an account from name, email, mobile, password and an optional referral code. The server
 * mails an OTP; the profile is stored in ProfilePreferences and OTPVerifyActivity takes over.
 */
public class SignUpActivity extends AppCompatActivity {

    /**
     * Root layout handed to AccountTask and ShowNoInternet, which use it as the view their
     * feedback is shown on.
     */
    private RelativeLayout mRoot;
    EditText nameText, emailText, mobileText, pwdText, referralText;
    Button signUpButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // A layout without tool_bar skips only the toolbar styling; the form fields below are
        // still bound.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // setSupportActionBar on the line above makes getSupportActionBar non-null here, so
            // these calls do not need a null check.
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
            // Alpha 0 of the 0–255 range makes the toolbar background fully transparent while it
            // still holds the colour drawable.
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
                // Values are trimmed, so a field holding only spaces counts as empty. Email is
                // absent from this blank check and is judged only by isEmailValid below. The
                // referral code is optional and never required.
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
        // The up arrow set in onCreate behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPage() {
        // The request is built only when a network is active; otherwise the no-internet message is
        // shown and nothing is posted.
        if (isOnline()) {
            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setParam("name", nameText.getText().toString().trim());
            p.setParam("email", emailText.getText().toString().trim());
            p.setParam("mobile", mobileText.getText().toString().trim());
            p.setParam("password", pwdText.getText().toString().trim());
            String referral = referralText.getText().toString().trim();
            // referral_code is left out entirely when blank, so the server sees no such parameter
            // rather than an empty one.
            if (!referral.equals("")) {
                p.setParam("referral_code", referral);
            }
            p.setUri("https://api.example/service/register.php");
            // An anonymous subclass supplies onSuccess; the third argument is the progress text
            // shown while the request runs.
            new SignInActivity.AccountTask(this, mRoot, "Creating Account...") {
                @Override
                void onSuccess(JSONObject user) {
                    // OTPVerifyActivity reads the address to verify from the "Email" pref.
                    SignInActivity.saveProfile(getApplicationContext(), user);
                    startActivity(new Intent(getApplicationContext(), OTPVerifyActivity.class));
                    // Finishing removes the sign-up form from the back stack, so going back from
                    // the OTP screen does not return to a filled-in form.
                    finish();
                }
            }.execute(p);
        } else {
            SignInActivity.ShowNoInternet(mRoot);
        }
    }

    /**
     * Returns false when there is no active network. A connection that is still connecting counts
     * as online, so the request itself can still fail.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
