/*
 * Shows a user's confirmed, pending and paid cashback, parsed from a comma-separated string in the
 * fragment arguments, and lets the user request a payout once the confirmed amount reaches 500.
 * newInstance stores the string, and onCreateView parses it, formats each amount and keeps the
 * confirmed amount in totAmount. The redeem button opens the option dialog in rewardMethod.
 * loadRedeem then checks connectivity, and requestRedeem posts the email, amount and chosen option
 * through RedeemTask. RedeemTask shows a cancellable progress dialog and a toast with the outcome.
 * selectedText and rTask are shared between the dialog callbacks and the task.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

public class RewardFragment extends Fragment {
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    /**
     * Holds the confirmed amount only. It is the value checked against the 500 minimum and sent as
     * "amountAvailable".
     */
    Double totAmount;
    String selectedText = "";
    RedeemTask rTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_reward, container, false);
        TextView tv1 = (TextView) view.findViewById(R.id.cCashback);
        TextView tv2 = (TextView) view.findViewById(R.id.cText);
        TextView tv3 = (TextView) view.findViewById(R.id.pCashback);
        TextView tv4 = (TextView) view.findViewById(R.id.pText);
        TextView tv5 = (TextView) view.findViewById(R.id.paidCashback);
        TextView tv6 = (TextView) view.findViewById(R.id.paidText);

        tv1.setTypeface(MyApplication.regularFont());
        tv2.setTypeface(MyApplication.regularFont());
        tv3.setTypeface(MyApplication.regularFont());
        tv4.setTypeface(MyApplication.regularFont());
        tv5.setTypeface(MyApplication.regularFont());
        tv6.setTypeface(MyApplication.regularFont());

        TextView tv9 = (TextView) view.findViewById(R.id.textView7);
        tv9.setTypeface(MyApplication.boldFont());

        Bundle bundle = getArguments();
        String rewardDetails = bundle.getString("rewardDetails");

        // Expects "confirmed,pending,paid". String.split drops trailing empty fields, so "12.5,,"
        // gives a one-element array and reading split[1] throws ArrayIndexOutOfBoundsException.
        String[] split = rewardDetails.split(",");
        String rs = getActivity().getString(R.string.rs);

        // A field that is empty or the literal "null" stays at 0.0. For example, "null,40,12.5"
        // displays 0.00, 40.00 and 12.50 after the rs prefix. A non-numeric field throws
        // NumberFormatException.
        Double confirmedAmount = 0.0,pendingAmount = 0.0,paidAmount = 0.0;
        if (split[0] != null && !split[0].isEmpty() && !split[0].equals("null")){
            confirmedAmount = Double.valueOf(split[0]);
        }
        if (split[1] != null && !split[1].isEmpty() && !split[1].equals("null")){
            pendingAmount = Double.valueOf(split[1]);
        }
        if (split[2] != null && !split[2].isEmpty() && !split[2].equals("null")){
            paidAmount = Double.valueOf(split[2]);
        }
        tv1.setText(rs + String.format("%.2f",confirmedAmount));
        tv3.setText(rs+String.format("%.2f",pendingAmount));
        tv5.setText(rs+String.format("%.2f",paidAmount));
        totAmount = confirmedAmount;
        Button btn = (Button)view.findViewById(R.id.redeemBtn);
        btn.setTypeface(MyApplication.headingFont());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is strict, so exactly 500.00 is allowed to redeem.
                if(totAmount < 500.00){
                    Toast.makeText(getActivity(),"You need minimum 500 in your wallet to request reward! Shop Now.",Toast.LENGTH_SHORT).show();
                }else {
                    rewardMethod();
                }
            }
        });
        return view;
    }
    protected boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()){
            return true;
        }else{
            return false;
        }
    }
    private void rewardMethod(){

        String[] f = {"Paytm Transfer","Mobikwik Transfer","Shopping Gift Cards","Food Gift Cards"};
        // Preselects the first option, so pressing REDEEM without touching the list sends f[0].
        // With alwaysCallSingleChoiceCallback, each tap updates selectedText before the positive
        // button reads it.
        selectedText = f[0];

        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .title("Choose Option")
                .items(f)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedText = text.toString();
                        // Returning true accepts the tapped item as the selection.
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        loadRedeem(selectedText);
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
                .positiveText("REDEEM")
                .show();
    }

    private void loadRedeem(String text){
        if(isOnline()){
            requestRedeem("https://backend.example/service/redeemRequest.php" , text);

        }else{
            Toast.makeText(getActivity(),"Network isn't available , Unable to request reward redeem.",Toast.LENGTH_SHORT).show();
        }
    }
    private void requestRedeem(String uri,String text) {

        // A request is sent only when an "Email" entry is stored. Without one, nothing happens and
        // no message is shown.
        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Activity.MODE_PRIVATE);
        if (mysettings.contains("Email")){
            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setUri(uri);
            p.setParam("email",mysettings.getString("Email", null));
            // Double formatting gives values like "512.5", or "500.0" for exactly 500.
            p.setParam("amountAvailable",String.valueOf(totAmount));
            p.setParam("withdrawMethod",text);
            rTask = new RedeemTask();
            rTask.execute(p);
        }
    }

    private class RedeemTask extends AsyncTask<RequestPackage, String, String> {
        MaterialDialog dialog;
        private boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
            // Reached when the dialog's CANCEL button calls rTask.cancel(true) during the request.
            Toast.makeText(getActivity(),"Problem Requesting Rewards , Try after some time!",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            dialog = new MaterialDialog.Builder(getActivity())
                    .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                    .content("Reqesting Rewards. Hold on...")
                    .negativeText("CANCEL")
                    .progress(true, 0)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                        }
                        @Override
                        public void onNeutral(MaterialDialog dialog) {

                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Uses the outer rTask field, which requestRedeem set before execute,
                            // to cancel this running task.
                            rTask.cancel(true);
                        }
                    })
                    .show();
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // Returns the raw response unparsed. onPostExecute treats any non-null reply as a
            // successful request.
            return HttpManager.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            rTask.cancel(true);
            // Closes the progress dialog opened in onPreExecute before the outcome toast is shown.
            dialog.dismiss();
            if (result == null) {
                Toast.makeText(getActivity(), "Problem Requesting Reward , Try after some time!", Toast.LENGTH_SHORT).show();
            }else{
                    Toast.makeText(getActivity(),"Reward Requested. We will get back to you soon.",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The argument stored here is read back by onCreateView. A fragment created without this
     * method has no arguments, and onCreateView then fails on the null bundle.
     */
    public static RewardFragment newInstance(String rewardDetails) {
        RewardFragment frag = new RewardFragment();
        Bundle args = new Bundle();
        args.putString("rewardDetails", rewardDetails);
        frag.setArguments(args);
        return frag;
    }
}
