/*
 * Background service that fetches all account data for an email and invite code from
 * getAllData.php and returns it through a ResultReceiver passed in the intent. onHandleIntent
 * stores the extras in static fields, then calls the static getDataFromServer, which reads them,
 * so the fields must be set before that call. A successful fetch sends SUCCESS_RESULT with the
 * JSON text; an IOException or JSONException sends FAILURE_RESULT with "not available".
 */
package com.alvodor.couponglobal;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends IntentService {

    private static final String TAG = "fetch-data";

    protected ResultReceiver mReceiver;
    /**
     * Static so the static getDataFromServer can read them; every onHandleIntent call overwrites
     * them before fetching.
     */
    protected static String dataExtra;
    protected static String inviteExtra;

    public DataService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        // Without a receiver no result can be delivered, so the intent is dropped before any
        // network call.
        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Data is passed in the extras. Get the data from the intent.
        dataExtra = intent.getStringExtra(Constants.EMAIL_EXTRA);
        inviteExtra = intent.getStringExtra(Constants.INVITE_CODE);

        // A successful fetch delivers the whole JSON object as a string; a network or parse
        // failure sends FAILURE_RESULT instead.
        try {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, getDataFromServer().toString());
        } catch (JSONException| IOException e) {
            String errorMessage = "not available";
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
        }
    }
    /**
     * Sends the message under RESULT_DATA_KEY with the given code; mReceiver is never null here
     * because onHandleIntent returns early when it is missing.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }

    public static JSONObject getDataFromServer() throws ClientProtocolException, IOException, JSONException{

        // String.valueOf turns a missing extra into the text "null" before encoding. URLEncoder
        // turns spaces into '+' and '@' into %40, so "a b@c" is sent as "a+b%40c".
        String url = Constants.API_URL + "getAllData.php?email=" + URLEncoder.encode(String.valueOf(dataExtra), "UTF-8")
                + "&inviteCode=" + URLEncoder.encode(String.valueOf(inviteExtra), "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        StringBuilder stringBuilder = new StringBuilder();
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        InputStream stream = entity.getContent();
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        int b;
        // Reads the body one character at a time until -1 marks the end of the stream; the whole
        // body must be one JSON object, or JSONException is thrown.
        while ((b = reader.read()) != -1)
        {
            stringBuilder.append((char) b);
        }
        return new JSONObject(stringBuilder.toString());
    }
}
