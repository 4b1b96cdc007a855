/*
 * Gets the shared GoogleAnalytics instance for the given context and creates one tracker from it,
 * keeping both in fields.
 */
package com.alvodor.couponglobal;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsClass {
    GoogleAnalytics analytics;
    Tracker tracker;

    public AnalyticsClass(Context context,String screenName){

        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker("UA-XXXX-Y");



    }


}
