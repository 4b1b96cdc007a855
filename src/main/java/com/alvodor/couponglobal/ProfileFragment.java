/*
 * Reads the name and email from the ProfilePreferences file each time the view is created and
 * shows them in two styled text views; it writes nothing back.
 */
package com.alvodor.couponglobal;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Body of ProfileViewActivity: the signed-in user's name and email, as SignInActivity stored them.
 */
public class ProfileFragment extends Fragment {

    /**
     * Same file name as SignInActivity.PREFERENCES_FILE_NAME, so both classes use one preferences
     * file.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_fragment, container, false);
        TextView nameText = (TextView) v.findViewById(R.id.profileName);
        TextView emailText = (TextView) v.findViewById(R.id.profileEmail);
        nameText.setTypeface(MyApplication.headingFont());
        emailText.setTypeface(MyApplication.regularFont());

        SharedPreferences mysettings = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Before any sign-in the keys are absent, and both fields show empty text.
        nameText.setText(mysettings.getString("Name", ""));
        emailText.setText(mysettings.getString("Email", ""));
        return v;
    }
}
