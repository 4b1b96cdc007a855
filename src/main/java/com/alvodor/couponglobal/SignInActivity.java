/*
 * The sign-in button checks the email format and a non-empty password, and loadPage then posts
 * both to the login endpoint in an AccountTask. On a reply with success 1, saveProfile writes the
 * user into the ProfilePreferences file and loadData starts DataService with the MD5 of the stored
 * email, the referral code and mResultReceiver. DataResultReceiever gets the service's answer on
 * the main thread, dismisses the shared progressDialog, and either opens MainActivity with the
 * returned data or shows a retry dialog that calls loadData again. Network state is checked before
 * each request, and when offline a Snackbar appears instead.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in with email and password, stores the profile in ProfilePreferences, then loads the
 * user's data through DataService and opens MainActivity with it.
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Must match ProfileFragment.PREFERENCES_FILE_NAME, since both name the file that holds the
     * profile keys.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    private RelativeLayout mRoot;
    EditText emailText;
    EditText pwdText;
    Button signInButton;

    /**
     * Created once in onCreate and shared: loadData shows it, and DataResultReceiever dismisses it
     * whatever the result.
     */
    MaterialDialog progressDialog;
    /**
     * Built in onCreate with a Handler on the main thread, so onReceiveResult runs where it can
     * touch views.
     */
    private DataResultReceiever mResultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity);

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
            tv2.setText("SIGN IN");
            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            // The toolbar background uses the light red colour at alpha 0, so it is fully
            // transparent.
            ColorDrawable toolbarColor = new ColorDrawable(getResources().getColor(R.color.lightRedColor));
            toolbarColor.setAlpha(0);
            toolbar.setBackground(toolbarColor);
        }

        // Not cancelable, so the user cannot close it while DataService works; only
        // onReceiveResult closes it.
        progressDialog = new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .progress(true, 0)
                .cancelable(false)
                .content("Getting Data. hold on!")
                .build();
        mResultReceiver = new DataResultReceiever(new Handler());

        mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);
        emailText = (EditText) findViewById(R.id.email);
        pwdText = (EditText) findViewById(R.id.password);
        signInButton = (Button) findViewById(R.id.signInBtn);
        TextView tv1 = (TextView) findViewById(R.id.mytv1);
        TextView forgotText = (TextView) findViewById(R.id.forgotText);
        TextView signUpText = (TextView) findViewById(R.id.signUpText);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before the checks, and the same trimmed values are what
                // loadPage sends.
                if (!OTPVerifyActivity.isEmailValid(emailText.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Email is Not valid", Toast.LENGTH_SHORT).show();
                } else if (pwdText.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Password field is empty!", Toast.LENGTH_SHORT).show();
                } else {
                    loadPage();
                }
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            }
        });

        tv1.setTypeface(MyApplication.headingFont());
        emailText.setTypeface(MyApplication.regularFont());
        pwdText.setTypeface(MyApplication.regularFont());
        signInButton.setTypeface(MyApplication.headingFont());
        forgotText.setTypeface(MyApplication.boldFont());
        signUpText.setTypeface(MyApplication.boldFont());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in onCreate acts like the back key.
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
            p.setParam("email", emailText.getText().toString().trim());
            p.setParam("password", pwdText.getText().toString().trim());
            p.setUri("https://api.example/service/login.php");
            // Anonymous subclass whose onSuccess runs on the main thread from onPostExecute. It
            // saves the profile before loading data so that loadData finds the email and referral
            // code in preferences.
            new AccountTask(this, mRoot, "Signing In...") {
                @Override
                void onSuccess(JSONObject user) {
                    saveProfile(getApplicationContext(), user);
                    loadData();
                }
            }.execute(p);
        } else {
            ShowNoInternet();
        }
    }

    /**
     * True while connected or connecting; a null active network counts as offline.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void ShowNoInternet() {
        ShowNoInternet(mRoot);
    }

    /**
     * Static and given the root view as a parameter, so it needs no activity instance; the
     * instance overload passes mRoot.
     */
    static void ShowNoInternet(View root) {
        Snackbar.make(root, "Whoops! You are not connected to Internet. Check your Network Settings.", Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }

    /**
     * Posts an account form (sign in or sign up) behind a progress dialog, cancelled after 20
     * seconds. A reply whose "success" is 1 goes to onSuccess; otherwise the reply's message, or
     * the connection problem, is shown.
     */
    abstract static class AccountTask extends AsyncTask<RequestPackage, String, JSONObject> {

        private final AppCompatActivity activity;
        private final View root;
        private final String progress;
        private MaterialDialog dialog;

        /**
         * The activity hosts the dialog, root anchors the Snackbars, and progress is the text
         * shown while the request runs.
         */
        AccountTask(AppCompatActivity activity, View root, String progress) {
            this.activity = activity;
            this.root = root;
            this.progress = progress;
        }

        abstract void onSuccess(JSONObject user);

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute, which runs on the main thread before doInBackground, so
            // both onCancelled and onPostExecute can dismiss it.
            dialog = new MaterialDialog.Builder(activity)
                    .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                    .content(progress)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected JSONObject doInBackground(RequestPackage... params) {
            Timer timer = new Timer();
            // The timer starts before the blocking request, so the timeout covers the whole
            // network call.
            timer.schedule(new TaskKiller(this), 20000);
            String content = HttpManager.getData(params[0]);
            JSONObject result = null;
            // A null body, or text that is not a JSON object, leaves result null, which
            // onPostExecute reports as a connection problem.
            if (content != null) {
                try {
                    result = new JSONObject(content);
                    Log.v("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stops the pending timeout once the request has returned, whether or not a result was
            // parsed.
            timer.cancel();
            return result;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the dialog is dismissed
            // here as well and any late result is dropped.
            dialog.dismiss();
            showBadInternet();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            dialog.dismiss();
            if (result == null) {
                showBadInternet();
            } else if (result.optInt("success") == 1) {
                onSuccess(result);
            } else {
                Snackbar.make(root, result.optString("message"), Snackbar.LENGTH_LONG)
                        .setAction("", null).show();
            }
        }

        private void showBadInternet() {
            Snackbar.make(root, "Whoops! We found some issues in connecting to our server. Try Again!.", Snackbar.LENGTH_LONG)
                    .setAction("Try Again", null).show();
        }
    }

    /**
     * Stores the signed-in user under the keys the other screens read. Used by SignUpActivity too.
     * Empty fields are left out, since readers test them with contains() and cut their first letter.
     */
    static void saveProfile(Context context, JSONObject user) {
        SharedPreferences settingsfile = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = settingsfile.edit();
        myeditor.putBoolean("registered", true);
        myeditor.putString("Email", user.optString("email"));
        myeditor.putString("Name", user.optString("name"));
        String firstName = user.optString("firstName");
        // Falls back to the full name when firstName is missing or empty; for example, a reply
        // with only name stores that name under both Name and firstName.
        myeditor.putString("firstName", firstName.equals("") ? user.optString("name") : firstName);
        String[] optional = {"lastName", "profileURL", "referral_code", "refer_by_code"};
        for (String key : optional) {
            String value = user.optString(key);
            // "null" is what optString returns for a JSON null. Removing the key instead of
            // storing "" also clears a value left by an earlier user.
            if (value.equals("") || value.equals("null")) {
                myeditor.remove(key);
            } else {
                myeditor.putString(key, value);
            }
        }
        // commit writes synchronously, and loadData reads Email and referral_code from this file
        // right after.
        myeditor.commit();
    }

    /**
     * Starts DataService for the signed-in user, as SplashScreen does on a registered start.
     */
    private void loadData() {
        // When offline, only the Snackbar shows; the saved profile stays and the user remains on
        // this screen.
        if (isOnline()) {
            progressDialog.show();
            SharedPreferences mysettings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            Intent intent = new Intent(this, DataService.class);
            intent.putExtra(Constants.RECEIVER, mResultReceiver);
            // The service gets the email's MD5 hex rather than the address; an empty string is
            // hashed when no email is stored.
            intent.putExtra(Constants.EMAIL_EXTRA, md5(mysettings.getString("Email", "")));
            // Null when the user has no referral code, since saveProfile removes empty ones.
            intent.putExtra(Constants.INVITE_CODE, mysettings.getString("referral_code", null));
            startService(intent);
        } else {
            ShowNoInternet();
        }
    }

    /**
     * Hashes the string's bytes in the platform's default charset and returns 32 lower-case hex
     * digits, or null if MD5 is unavailable. The format pads with leading zeros, so a digest
     * starting with a zero byte still gives 32 characters.
     */
    private String md5(String s) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, so a
            // leading byte of 0x80 or more gives no minus sign.
            hash = String.format("%1$032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Result code 0 opens MainActivity with the data as a new task, so back does not return to the
     * sign-in screens; any other code offers a retry.
     */
    class DataResultReceiever extends ResultReceiver {
        public DataResultReceiever(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Dismissed first for either result code, since loadData showed it before starting the
            // service.
            progressDialog.dismiss();
            if (resultCode == Constants.SUCCESS_RESULT) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundleObject = new Bundle();
                // The data string goes under the key "data"; putSerializable accepts it because
                // String is Serializable.
                bundleObject.putSerializable("data", resultData.getString(Constants.RESULT_DATA_KEY));
                intent.putExtras(bundleObject);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showBadData();
            }
        }
    }

    /**
     * RETRY runs loadData again and reuses the profile already saved; CANCEL closes the dialog and
     * leaves the user on this screen.
     */
    private void showBadData() {
        new MaterialDialog.Builder(this)
                .typeface("MuseoSans-700.otf", "MuseoSans-500.otf")
                .title("Uh Oh!")
                .cancelable(false)
                .content("We found some issues in connecting to our server , Try Again!")
                .positiveText("RETRY")
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        loadData();
                    }
                })
                .show();
    }
}
