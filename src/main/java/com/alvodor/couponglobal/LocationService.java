/*
 * Each start intent is handled on the IntentService worker thread, one at a time. The receiver is
 * taken from the extras, and lastKnownLocation reads the cached fix of every enabled provider
 * without asking for a new one. Exactly one result is then sent back, and nothing is sent when the
 * intent or the receiver is missing.
 */
package com.alvodor.couponglobal;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Finds the device's position for Tab4Recycler. The caller's ResultReceiver comes as the
 * Constants.RECEIVER extra; the reply is Constants.SUCCESS_RESULT with the newest last known
 * Location under Constants.RESULT_DATA_KEY, or Constants.FAILURE_RESULT (with an empty bundle)
 * when there is no location permission or no provider has a position yet.
 */
public class LocationService extends IntentService {

    public LocationService() {
        // The name is used for the worker thread.
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        if (receiver == null) {
            Log.v("LocationService", "no receiver");
            return;
        }
        Location location = lastKnownLocation();
        Bundle bundle = new Bundle();
        if (location != null) {
            bundle.putParcelable(Constants.RESULT_DATA_KEY, location);
            receiver.send(Constants.SUCCESS_RESULT, bundle);
        } else {
            receiver.send(Constants.FAILURE_RESULT, bundle);
        }
    }

    private Location lastKnownLocation() {
        // Either permission is enough; with neither, no provider is queried.
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) returns only enabled providers.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp: of fixes stamped 1000 and 1500 the 1500 one
                // wins. Providers with no fix are skipped.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Log.v("LocationService", "no location permission");
            return null;
        }
        return best;
    }
}
