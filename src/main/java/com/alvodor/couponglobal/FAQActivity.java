/*
 * Shows a fixed FAQ screen: a toolbar with a back arrow and the title "FAQ", plus two question
 * entries. Each entry is a title TextView and an ExpandableTextView answer inside an item layout.
 * The options menu adds no items, and the up arrow behaves like back.
 */
package com.alvodor.couponglobal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class FAQActivity extends AppCompatActivity {

    public FAQActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);

        // The toolbar is configured only if the layout contains tool_bar; the logo is hidden and
        // the text title is shown instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                            .colorRes(R.color.whiteColor).actionBarSize());

            TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);

            tv1.setText("FAQ");

            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);

            tv1.setVisibility(View.VISIBLE);

            tv1.setTypeface(MyApplication.boldFont());

        }

        ((TextView) findViewById(R.id.textItem1).findViewById(R.id.title)).setText("How to contact customer support team?");
        ((TextView) findViewById(R.id.textItem1).findViewById(R.id.title)).setTypeface(MyApplication.boldFont());

        // Each FAQ entry is found by its item id, textItem1 or textItem2, and its children are
        // looked up inside that item. This lets every entry reuse the same title and
        // expand_text_view ids without them clashing.
        ExpandableTextView expTv1 = (ExpandableTextView) findViewById(R.id.textItem1).findViewById(R.id.expand_text_view);
        expTv1.setText("Write to us at support@mail.example and our customer support team will get back to you.");

        ((TextView) findViewById(R.id.textItem2).findViewById(R.id.title)).setText("Can I get cashback if I directly shop from the retailer\u2019s website?");
        ((TextView) findViewById(R.id.textItem2).findViewById(R.id.title)).setTypeface(MyApplication.boldFont());
        ((ExpandableTextView) findViewById(R.id.textItem2).findViewById(R.id.expand_text_view)).setText("To earn cashback it is mandatory that you visit the retailers via CouponGlobal so that the retailers can track that the sale has been made through us then only CouponGlobal will be liable to pay the cashback on your purchase.");


    }

    /**
     * Returns true without inflating a menu resource, so the action bar shows only the up arrow.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The up arrow goes back; any other item is passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // respond to menu item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;

    }


}
