/*
 * Shows one page of a feature slideshow, and the page number picks its image, heading and
 * description. setPosition puts the number into the fragment's arguments, and onCreateView reads
 * it back from there. For that reason setPosition has to be called before the view is created,
 * since getArguments() returns null otherwise. Pages 0 to 3 have content; any other number leaves
 * the layout's defaults.
 */
package com.alvodor.couponglobal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentFeature extends Fragment {
    int mPosition;
    boolean viewCreated;
    ImageView imgView;
    TextView headingText;
    TextView descText;
    SecretTextView sdescText;
 public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.featurelayout, container, false);
        // A fragment recreated by the system (e.g. on rotation) keeps only its arguments.
        mPosition = getArguments().getInt("position");

       imgView = (ImageView) view.findViewById(R.id.imageView);
       headingText = (TextView) view.findViewById(R.id.headingText);
       descText = (TextView) view.findViewById(R.id.descText);
        // Fonts come from MyApplication, so every page uses the same typefaces.
        headingText.setTypeface(MyApplication.headingFont());
       descText.setTypeface(MyApplication.lightFont());
        // 0 is search, 1 is wallet, 2 is notifications and 3 is nearby deals; the pages keep this
        // order.
        if(mPosition == 0)  {
            imgView.setImageResource(R.drawable.smart_search);
            headingText.setText("SMART SEARCH");
            descText.setText("Be first to know about latest cashback offers and deals. Personalize offers according to your interests.");

        } else  if(mPosition == 1){
            imgView.setImageResource(R.drawable.wallet);
           headingText.setText("WALLET");
            descText.setText("Track cashback in SHOP09 wallet and redeem to all major wallet and bank account. " +
                    "Easiest way to earn cashback");

        } else  if(mPosition == 2){
            imgView.setImageResource(R.drawable.notification_sldier);
            headingText.setText("INSTANT NOTIFICATION");
            descText.setText("Get Notified Instantly via Push notification about cashback earned, discounts at your favorite stores, " +
                    "saving tips and more.");

        }else  if(mPosition == 3){
            imgView.setImageResource(R.drawable.local_deals_slider);
           headingText.setText("NEARBY DEALS");
            descText.setText("Explore exciting local deals , discount and offers from thousands of our " +
                    "partners around you. Search anytime , anywhere");

        }

        return view;
    }


    /**
     * Call this before the fragment is added, because the framework rejects setArguments on a
     * fragment that is already active. The value goes into the arguments so that it outlives the
     * field.
     */
    public void setPosition(int position) {
        mPosition = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks that this fragment's view hierarchy exists.
        viewCreated = true;
    }



}
