/*
 * A DialogFragment built through newInstance, which packs the link, image URL, title and
 * description into the fragment's arguments. onCreateView reads them back to fill the layout,
 * loads the image with Universal Image Loader and wires the button. Pressing the button starts
 * SlideWebActivity with the link and title when a link was given, and dismisses the dialog either
 * way.
 */
package com.alvodor.couponglobal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Offer pop-up shown over the home tab's slider (Tab1Home) and for push messages (GCMPushDialog):
 * the offer's image, title and description, and a button that opens the offer's link in the in-app
 * browser.
 */
public class OfferDialogActivity extends DialogFragment {

    /**
     * The values travel in the arguments Bundle rather than in fields, so the platform restores
     * them when it recreates the fragment; any of them may be null.
     */
    public static OfferDialogActivity newInstance(String link, String imageLink, String dealTitle, String dealDesc) {
        OfferDialogActivity frag = new OfferDialogActivity();
        Bundle args = new Bundle();
        args.putString("link", link);
        args.putString("imageLink", imageLink);
        args.putString("dealTitle", dealTitle);
        args.putString("dealDesc", dealDesc);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the dialog's window for no title bar; this has to happen before the dialog's
        // content is set, which is why it runs first in view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.offer_dialog, container, false);

        final String link = getArguments().getString("link");
        final String dealTitle = getArguments().getString("dealTitle");

        ImageView dealImage = (ImageView) v.findViewById(R.id.dealImage);
        TextView title = (TextView) v.findViewById(R.id.offerTitle);
        TextView desc = (TextView) v.findViewById(R.id.offerDesc);
        Button visitButton = (Button) v.findViewById(R.id.visitButton);

        title.setText(dealTitle);
        desc.setText(getArguments().getString("dealDesc"));
        title.setTypeface(MyApplication.headingFont());
        desc.setTypeface(MyApplication.regularFont());
        visitButton.setTypeface(MyApplication.headingFont());

        // The same placeholder drawable shows while loading, on failure and when the image URL is
        // null or empty; the loaded image is cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.image_placeholder)
                .showImageOnFail(R.drawable.image_placeholder)
                .showImageForEmptyUri(R.drawable.image_placeholder)
                .build();
        ImageLoader.getInstance().displayImage(getArguments().getString("imageLink"), dealImage, options);

        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null link only the dismiss below runs, so the pop-up simply closes.
                if (link != null) {
                    Intent i = new Intent(getActivity(), SlideWebActivity.class);
                    i.putExtra("link", link);
                    i.putExtra("heading", dealTitle);
                    i.putExtra("fromView", "offerDialog");
                    startActivity(i);
                }
                dismiss();
            }
        });
        return v;
    }
}
