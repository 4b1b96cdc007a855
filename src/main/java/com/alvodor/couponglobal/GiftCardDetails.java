/*
 * Shows the details of one gift card passed in through the launching Intent. Its description,
 * terms and how-to text are rendered as HTML in three text views, with the headings in a heavier
 * font. The toolbar shows a title and an up arrow that acts as back. loadPage builds a POST
 * request for a voucher of this card's product id, with denomination 100 and quantity 1, and runs
 * it in MyTask. MyTask parses the reply as JSON only to log it and returns an empty string.
 */
package com.alvodor.couponglobal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodor.couponglobal.model.GiftData;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardDetails extends AppCompatActivity {
    GiftData gift;
    MyTask task;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_card_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView tv1 = (TextView) toolbar.findViewById(R.id.titleFirst);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, EntypoIcons.entypo_chevron_thin_left)
                    .colorRes(R.color.whiteColor).actionBarSize());
            tv1.setText("GIFT CARD DETAILS");
            ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setTypeface(MyApplication.headingFont());
        }
        // The launching Intent must carry a GiftData under the key "rowData"; if the Intent has no
        // extras, getExtras returns null and this line throws.
        gift = (GiftData) getIntent().getExtras().getSerializable("rowData");
        TextView giftDesc=(TextView)findViewById(R.id.desc);
        TextView giftTerms=(TextView)findViewById(R.id.terms);
        TextView giftHow=(TextView)findViewById(R.id.howto);
        TextView descP=(TextView)findViewById(R.id.descp);
        TextView termsP=(TextView)findViewById(R.id.notesp);
        TextView howP=(TextView)findViewById(R.id.howtoP);
        // The feed stores HTML with escaped angle brackets. These are turned back into tags before
        // Html.fromHtml renders them. For example, "&lt;b&gt;Off&lt;/b&gt;" becomes "<b>Off</b>"
        // and displays as bold "Off". Only the exact sequence "\r\n\t" is removed. Each getter
        // must return non-null text.
        Spanned descSpanned= Html.fromHtml(gift.getProduct_desc().replace("&lt;","<").replace("&gt;",">").replace("\r\n\t","").replace("&amp;nbsp;","").replace("<ol>","").replace("</ol>",""));
        // Same cleanup as the description, applied to the terms text.
        Spanned termsSpanned=Html.fromHtml(gift.getProduct_terms().replace("&lt;","<").replace("&gt;",">").replace("\r\n\t","").replace("&amp;nbsp;","").replace("<ol>","").replace("</ol>",""));
        // Same cleanup again, for the how-to text.
        Spanned howSpanned=Html.fromHtml(gift.getProduct_howto().replace("&lt;","<").replace("&gt;",">").replace("\r\n\t","").replace("&amp;nbsp;","").replace("<ol>","").replace("</ol>",""));
        giftDesc.setText(descSpanned);
        giftTerms.setText(termsSpanned);
        giftHow.setText(howSpanned);
        giftDesc.setTypeface(MyApplication.regularFont());
        giftTerms.setTypeface(MyApplication.regularFont());
        giftHow.setTypeface(MyApplication.regularFont());
        // The three heading labels use the superbold font, while the bodies above use the regular
        // one.
        descP.setTypeface(MyApplication.superboldFont());
        termsP.setTypeface(MyApplication.superboldFont());
        howP.setTypeface(MyApplication.superboldFont());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // The up arrow set in onCreate arrives as android.R.id.home and is treated as a back
        // press; any other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    private void loadPage()
    {
        String baseUrl="http://www.giftxoxo.com/index.php?route=clientapp/egv_test/getvoucher&key=YOUR_API_KEY";
        RequestPackage p = new RequestPackage();
        // The request is a POST with form parameters; voucher_id ties the order to the card shown,
        // while denomination and quantity are fixed at 100 and 1.
        p.setMethod("POST");
        p.setUri(baseUrl);
        p.setParam("username","YOUR_USERNAME");
        p.setParam("password","YOUR_PASSWORD");
        p.setParam("externalorderid","kjwdqhkjh");
        // getProduct_id comes from the GiftData read in onCreate, so this must run after onCreate
        // has set gift.
        p.setParam("voucher_id", gift.getProduct_id());
        p.setParam("denomination","100");
        p.setParam("quantity","1");
        task = new MyTask();
        task.execute(p);
    }
    private class MyTask extends AsyncTask<RequestPackage, String, String>
    {
        private boolean running = true;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // cancels the task if the request takes longer than 10 seconds
            Timer timer = new Timer ();
            // TaskKiller is handed the task field, so that field must be assigned before execute,
            // as loadPage does.
            timer.schedule(new TaskKiller(task),10000L);
            String content = HttpManager.getData(params[0]);
            if (content != null)
            {
                // The reply is parsed only to be logged; a JSONException is printed and the task
                // still returns an empty string.
                try {
                    JSONObject obj=new JSONObject(content);
                    Log.v("obj:",obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The timer is cancelled only when a body came back; with a null body it stays
                // scheduled and fires after the 10 seconds.
                timer.cancel();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            task.cancel(true);
        }
        @Override
        protected void onCancelled()
        {
            // Only logs and clears running; no views change on cancel.
            Log.v("cancel profile fragment","cancelled");
            running=false;
        }

    }
}
