package com.alvodor.couponglobal;

import android.Manifest;

import org.robolectric.Shadows;

/**
 * The application Robolectric creates for every test (application= in robolectric.properties):
 * sets up what must be in place before MyApplication.onCreate initialises the libraries.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Robolectric grants no permission by default, even those in the manifest (Google Analytics checks them)
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // facebook-android-sdk binds Play services' advertising-id service; Robolectric would "connect" it
        // with a null binder and the SDK's onServiceConnected throws NullPointerException on the main looper
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
