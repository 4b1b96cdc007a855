/*
 * Shows a user's confirmed, pending, paid and promo cashback from one comma-separated argument,
 * and lets them request a payout. Cashout needs confirmed plus promo to be at least 500 and saved
 * bank details ("addressAdded" in "ProfilePreferences"). After that, a choice of payout method
 * leads to a POST sent by RedeemTask off the main thread. The attached activity, stored in
 * onAttach, supplies preferences, strings and toast context for every step. totAmount and
 * selectedText are fields because the click and dialog callbacks fill them in before the request
 * reads them.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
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

public class CashbackFragment extends Fragment {
    private Activity mActivity;
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    RedeemTask rTask;
    /**
     * Set in onCreateView as confirmed plus promo; the cashout check and the "amountAvailable"
     * request parameter both read it.
     */
    Double totAmount;
    String selectedText="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_cashback, container, false);
        // mActivity is already set here because onAttach runs before onCreateView.
        final SharedPreferences settingsfile = mActivity.getSharedPreferences( PREFERENCES_FILE_NAME , Context.MODE_PRIVATE);

        TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9;

        tv1 = (TextView)view.findViewById(R.id.cCashback);
        tv2 = (TextView)view.findViewById(R.id.cText);
        tv3 = (TextView)view.findViewById(R.id.pCashback);
        tv4 = (TextView)view.findViewById(R.id.pText);
        tv5 = (TextView)view.findViewById(R.id.paidCashback);
        tv6 = (TextView)view.findViewById(R.id.paidText);
        tv7 = (TextView)view.findViewById(R.id.promoCashback);
        tv8 = (TextView)view.findViewById(R.id.promoText);
        tv9 = (TextView)view.findViewById(R.id.textView7);


        tv1.setTypeface(MyApplication.regularFont());
        tv2.setTypeface(MyApplication.regularFont());
        tv3.setTypeface(MyApplication.regularFont());
        tv4.setTypeface(MyApplication.regularFont());
        tv5.setTypeface(MyApplication.regularFont());
        tv6.setTypeface(MyApplication.regularFont());
        tv7.setTypeface(MyApplication.regularFont());
        tv8.setTypeface(MyApplication.regularFont());
        tv9.setTypeface(MyApplication.boldFont());

        Bundle extras = getArguments();
        // The argument is read as four comma-separated values, in order: confirmed, pending, paid
        // and promo.
        String cashbackDetails = extras.getString("cashbackDetails");
        String[] split = cashbackDetails.split(",");

        String rs = mActivity.getString(R.string.rs);

        Double confirmedAmount = 0.0;
        Double pendingAmount = 0.0;
        Double paidAmount = 0.0;
        Double promoAmount = 0.0;

        // An empty field or the literal text "null" leaves that amount at 0.0. For example,
        // "450,,null,60" gives 450.00, 0.00, 0.00 and 60.00.
        if(split[0]!= null && !split[0].isEmpty()  && !split[0].equals("null")) {
            confirmedAmount = Double.valueOf(split[0]);
        }
        if(split[1]!= null && !split[1].isEmpty()  && !split[1].equals("null")) {
            pendingAmount = Double.valueOf(split[1]);
        }
        if(split[2]!= null && !split[2].isEmpty()  && !split[2].equals("null")) {
            paidAmount = Double.valueOf(split[2]);
        }
        if(split[3]!= null && !split[3].isEmpty()  && !split[3].equals("null")) {
            promoAmount = Double.valueOf(split[3]);
        }


        tv1.setText(rs + String.format("%.2f", confirmedAmount));
        tv3.setText(rs + String.format("%.2f", pendingAmount));
        tv5.setText(rs + String.format("%.2f", paidAmount));
        tv7.setText(rs + String.format("%.2f", promoAmount));

        // Pending and paid amounts are left out of the total. With the example above, 450 + 60 =
        // 510, which passes the 500 minimum.
        totAmount = confirmedAmount+promoAmount;

        Button btn = (Button)view.findViewById(R.id.cashoutBtn);
        btn.setTypeface(MyApplication.headingFont());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(totAmount.doubleValue() < 500.0) {

                    Toast.makeText(mActivity,"You need minimum 500 in your wallet to withdraw! Shop Now.",Toast.LENGTH_SHORT).show();

                } else {

                    // The flag is written by BankFragment only after all five bank fields have
                    // been saved.
                    if(!settingsfile.contains("addressAdded")) {

                        Toast.makeText(mActivity,"You have not added you bank account yet." +
                                "Try again after adding your bank details.",Toast.LENGTH_SHORT).show();

                    } else {

                        cashoutMethod();


                    }

                }

            }
        });

        return view;
    }

    private void cashoutMethod() {

        CharSequence[] options={"Paytm Transfer","Mobikwik Transfer","Cheque","Bank Transfer","Shopping Gift Cards","Food Gift Cards"};
        // Preset to the first option because that option is pre-checked in the dialog; REDEEM
        // without a tap sends it.
        selectedText = options[0].toString();


        new MaterialDialog.Builder(getActivity())
                .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                .title("Choose Option")
                .items(options)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                        selectedText = text.toString();
                        // Returning true lets the tapped item become the checked one.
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

    /**
     * The amounts travel in the fragment's arguments so the framework can give them back if it
     * recreates the fragment.
     */
    public static CashbackFragment newInstance(String passedString) {

        CashbackFragment frag = new CashbackFragment();
        Bundle args = new Bundle();
        args.putString("cashbackDetails", passedString);
        frag.setArguments(args);
        return frag;

    }

    /**
     * A network that is still connecting also counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void loadRedeem(String selectedText) {

        if(isOnline()) {

            String uri = "https://redeem.example/service/redeemRequest.php";
            requestRedeem(uri , selectedText);

        } else {

            Toast.makeText(mActivity,"Network isn't available , Unable to request cashback withdrawl." , Toast.LENGTH_SHORT).show();

        }





    }

    /**
     * Sends nothing unless an "Email" preference exists. The address value comes from the bank
     * details saved by BankFragment, and the amount is totAmount turned into text, for example
     * "510.0".
     */
    private void requestRedeem(String uri, String text) {

        SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if(mysettings.contains("Email")) {


            RequestPackage p = new RequestPackage();
            p.setMethod("POST");
            p.setUri(uri);
            p.setParam("email", mysettings.getString("Email", null));
            p.setParam("address",mysettings.getString("address", null));
            p.setParam("amountAvailable",String.valueOf(totAmount));
            p.setParam("withdrawMethod", text);

            // The task is kept in a field so the progress dialog's CANCEL button can reach it.
            rTask = new RedeemTask();
            rTask.execute(p);


        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    /**
     * Shows a cancellable progress dialog, runs the HTTP request on a background thread, and
     * reports the outcome with a toast; a null response counts as failure.
     */
    private class RedeemTask extends AsyncTask<RequestPackage,String,String> {

        private boolean running=true;
        MaterialDialog dialog;

        @Override
        protected void onCancelled() {

            running=false;
            Toast.makeText(mActivity,"Problem Requesting Cashback , Try after some time!",Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPreExecute() {
            dialog=new MaterialDialog.Builder(mActivity)
                    .typeface("MuseoSans-700.otf","MuseoSans-500.otf")
                    .content("Reqesting Cashback. Hold on...")
                    .negativeText("CANCEL")
                    .progress(true, 0)
                    .callback((new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Cancelling the task makes onCancelled show the failure toast instead
                            // of onPostExecute running.
                            rTask.cancel(true);
                        }
                    }))
                    .show();
        }

        @Override
        protected String doInBackground(RequestPackage... params) {

            // Only the first request package is used.
            return HttpManager.getData(params[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            rTask.cancel(true);
            dialog.dismiss();
            if(result == null) {

                Toast.makeText(mActivity,"Problem Requesting Cashback , Try after some time!",Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(mActivity,"Cashback Requested. We will get back to you soon.",Toast.LENGTH_SHORT).show();

            }

        }
    }

}
