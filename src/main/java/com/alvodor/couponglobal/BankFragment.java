/*
 * Lets the user enter and save five bank-detail fields in the "ProfilePreferences" shared
 * preferences file. When the view is created, the fields are filled from saved values if the
 * "addressAdded" flag exists. The button saves them only when all five are non-blank, and it sets
 * that flag so later screens can tell that bank details exist.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class BankFragment extends Fragment {


    /**
     * CashbackFragment opens the same file name and reads the "addressAdded" and "address" keys
     * written here.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    private EditText nameInput;
    private EditText addressInput;
    private EditText accountInput;
    private EditText ifscInput;
    private EditText bankInput;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view =  inflater.inflate(R.layout.fragment_bank, container, false);

        Button addBankbtn = (Button)view.findViewById(R.id.addBankBtn);
        final SharedPreferences settingsfile = getActivity().getSharedPreferences( PREFERENCES_FILE_NAME , Context.MODE_PRIVATE);

        nameInput = (EditText)view.findViewById(R.id.name);
        addressInput = (EditText)view.findViewById(R.id.address);
        accountInput = (EditText)view.findViewById(R.id.accountNumber);
        ifscInput = (EditText)view.findViewById(R.id.ifscCode);
        bankInput = (EditText)view.findViewById(R.id.bankName);


        nameInput.setTypeface(MyApplication.regularFont());
        addressInput.setTypeface(MyApplication.regularFont());
        accountInput.setTypeface(MyApplication.regularFont());
        ifscInput.setTypeface(MyApplication.regularFont());
        bankInput.setTypeface(MyApplication.regularFont());

        addBankbtn.setTypeface(MyApplication.headingFont());

        // The flag is what decides whether saved values are loaded, so the text keys are read only
        // after at least one full save.
        if(settingsfile.contains("addressAdded")) {

            nameInput.setText(settingsfile.getString("walletName",null));
            addressInput.setText(settingsfile.getString("address",null));
            accountInput.setText(settingsfile.getString("account",null));
            ifscInput.setText(settingsfile.getString("ifsc",null));
            bankInput.setText(settingsfile.getString("bank",null));

        }

        addBankbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each field is trimmed only for this check, so a field holding just spaces counts
                // as empty and blocks the save.
                if(!nameInput.getText().toString().trim().equals("") && !addressInput.getText().toString().trim().equals("") && !accountInput.getText().toString().trim().equals("") && !ifscInput.getText().toString().trim().equals("") && !bankInput.getText().toString().trim().equals("")) {

                    SharedPreferences.Editor myeditor = settingsfile.edit();

                    myeditor.putBoolean("addressAdded", true);
                    // The untrimmed text is stored, and the name goes under the key "walletName".
                    myeditor.putString("walletName", nameInput.getText().toString());
                    myeditor.putString("address", addressInput.getText().toString());
                    myeditor.putString("account", accountInput.getText().toString());
                    myeditor.putString("ifsc", ifscInput.getText().toString());
                    myeditor.putString("bank", bankInput.getText().toString());
                    // commit() writes synchronously, so the data is on disk before the
                    // confirmation toast appears.
                    myeditor.commit();

                    Toast.makeText(getActivity(), "Bank Information updated!", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(getActivity(),"All fields are required!",Toast.LENGTH_SHORT).show();

                }

            }
        });




        return view;

    }


}
