package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Twitter Kit tweet composer, which no package registry reachable here serves.
 * It has only the members the app calls (Builder(Context).text(String).url(URL).show()), written
 * from those callers: show() opens the web tweet intent, a VIEW of twitter.com/intent/tweet with
 * the text and the url encoded as query parameters.
 */
public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webIntentUrl()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        private String webIntentUrl() {
            StringBuilder sb = new StringBuilder("https://twitter.com/intent/tweet?text=");
            sb.append(encode(text == null ? "" : text));
            if (url != null) {
                sb.append("&url=").append(encode(url.toString()));
            }
            return sb.toString();
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
