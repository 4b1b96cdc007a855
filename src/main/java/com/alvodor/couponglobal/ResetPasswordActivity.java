/*
 * Collects a one-time code and a new password typed twice, checks them on the device, and posts
 * them with the email from the launching intent to a password-reset endpoint. A button click
 * validates the three fields, then loadPage checks connectivity and either shows a no-connection
 * snackbar or calls requestData. requestData builds a POST RequestPackage and runs MyTask. MyTask
 * turns the circular button into a spinner, reads the reply's "msg" field off the main thread and
 * maps known replies to snackbar messages. The task field is shared by requestData and MyTask,
 * which passes it to the timeout timer and cancels it when done.
 */
package com.alvodor.couponglobal;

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

public class ResetPasswordActivity extends AppCompatActivity {
    CircularProgressButton circularProgressButton;
    String tempEmail;
    EditText otpText,pwdText,cpwdText;
    private RelativeLayout mRoot ;

    MyTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.reset_activity);
        mRoot = (RelativeLayout) findViewById(R.id.mailrLayout);
        circularProgressButton = (CircularProgressButton) findViewById(R.id.circularButton1);

        // The launching intent must carry an "email" extra, or this line throws a
        // NullPointerException. The value is sent as the "email" parameter in requestData.
        tempEmail = getIntent().getExtras().getString("email").toString();
        otpText = (EditText) findViewById(R.id.otp);
        pwdText = (EditText) findViewById(R.id.password);
        cpwdText = (EditText) findViewById(R.id.cpassword);
        circularProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each field is trimmed first, so a field holding only spaces counts as empty.
                if (otpText.getText().toString().trim().equals("")||pwdText.getText().toString().trim().equals("")||cpwdText.getText().toString().trim().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"All Fields are required!",Toast.LENGTH_SHORT).show();

                }else
                {
                    // Both passwords are compared after trimming, so "abc " and "abc" match, and
                    // "abc" is what gets sent.
                    if (pwdText.getText().toString().trim().equals(cpwdText.getText().toString().trim()))
                    {
                        loadPage();
                    }else
                    {
                        Toast.makeText(getApplicationContext(),"Password do not match",Toast.LENGTH_SHORT).show();

                    }
                }


            }
        });
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/AvantGardeCE-Book.ttf");
        Typeface custom_font2 = Typeface.createFromAsset(getAssets(),  "fonts/AvantGardeCE-Demi.ttf");
        TextView tv1 = (TextView) findViewById(R.id.mytv1);
        tv1.setTypeface(custom_font);
        circularProgressButton.setTypeface(custom_font2);
}
    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }
    private void loadPage(){
        if(isOnline()){
            requestData("https://backend.example/service/verifyPassword.php");

        }else{
            ShowNoInternet();
        }
    }
    /**
     * Returns true only when there is an active network that is connected or connecting. When
     * there is no active network, it returns false.
     */
    protected boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()){
            return true;
        }else{
            return false;
        }
    }
    private void ShowNoInternet(){
        Snackbar.make(mRoot,"Whoops! No Interent Connection",Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }
    private void ShowBadInternet(){
        Snackbar.make(mRoot,"Whoops! Some issue with Your Internet. Kinldy Fix the same.",Snackbar.LENGTH_LONG)
                .setAction("Try Again", null).show();
    }

    private class MyTask extends AsyncTask<RequestPackage , String , String> {

        private  boolean running = true ;
        @Override
        protected void onCancelled() {
            // Any cancellation puts the button back to idle and is reported to the user as a
            // connection problem.
            running = false;
            circularProgressButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
            ShowBadInternet();
            Log.v("cancel tab1", "cancelled");
        }
        @Override
        protected void onPreExecute() {
            // Indeterminate mode with INDETERMINATE_STATE_PROGRESS shows the spinner. onPostExecute
            // sets IDLE_STATE_PROGRESS to return the button to idle.
            circularProgressButton.setIndeterminateProgressMode(true);
            circularProgressButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {

            Timer timer = new Timer();
            // Schedules a TaskKiller for this task to run after 20 seconds. timer.cancel() below
            // stops it once the response has been fetched and parsed.
            timer.schedule(new TaskKiller(task), 20000);
            String content = HttpManager.getData(params[0]);
            // Starts empty, so a null response or a JSONException returns "". onPostExecute then
            // shows the bad-internet snackbar for it.
            String msg = "";
            JSONObject json = null;
            try {
                if (content != null) {
                    json = new JSONObject(content);
                    msg = json.getString("msg");
                    Log.v("content",content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            timer.cancel();
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            task.cancel(true);
            if (result != null) {
                // Stops the spinner before any message is shown, whatever the reply.
                circularProgressButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                // These exact server strings show their own message. Any other reply, including "",
                // shows the bad-internet snackbar.
                if (result.equals("invalid otp")){
                    ShowMessage("OTP is Invalid");
                }else if (result.equals("Error Setting Password!")){
                    ShowMessage("Some issue in resetting password");

                }else if (result.equals("Password Reset Done")){
                    ShowMessage("Password Reset Successfully");

                }else{
                    ShowBadInternet();
                }
            }
        }
    }
    private void ShowMessage(String msg){
        Snackbar.make(mRoot,msg,Snackbar.LENGTH_LONG)
                .setAction("", null).show();
    }
    /**
     * Sends the trimmed confirm-field value as "password"; after the click check it equals the
     * password field. The new task is stored in the field before execute, because doInBackground
     * and onPostExecute refer to it through that field.
     */
    private void requestData(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setParam("email",tempEmail);
        p.setParam("code",otpText.getText().toString().trim());
        p.setParam("password",cpwdText.getText().toString().trim());
        p.setUri(uri);
        task = new MyTask();
        task.execute(p);

    }

}
