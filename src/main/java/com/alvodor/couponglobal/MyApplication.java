/*
 * onCreate stores the instance and configures the global image loader and Iconify once per
 * process, before any screen runs. The static helpers then use that instance. tracker() builds one
 * analytics Tracker on first use. The font helpers load each asset typeface on first use and cache
 * it by file name, so later calls return the same object.
 */
package com.alvodor.couponglobal;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the image loader and the icon fonts at start-up, and hands every screen its fonts and the
 * analytics tracker.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate. tracker() and font() depend on it, so they only work after the application
     * has been created.
     */
    private static MyApplication instance;
    private static Tracker mTracker;
    /**
     * Keyed by file name under assets/fonts, and accessed only through the synchronized font
     * method.
     */
    private static final Map<String, Typeface> fonts = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The loader must be initialised before any displayImage call. These options are the
        // defaults, and options passed to a call, such as MyHotDealsAdapter's, replace them.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialCommunityModule())
                .with(new EntypoModule());
    }

    /**
     * Synchronized, so callers arriving at the same time still share one Tracker.
     */
    public static synchronized Tracker tracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(instance).newTracker("UA-00000000-1");
        }
        return mTracker;
    }

    /**
     * Synchronized because a HashMap is not thread-safe. A name is loaded from assets/fonts only
     * on its first request.
     */
    private static synchronized Typeface font(String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(instance.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface headingFont() {
        return font("MuseoSans-700.otf");
    }

    public static Typeface headingRegularFont() {
        return font("MuseoSans-500.otf");
    }

    /**
     * Returns the same typeface as headingRegularFont, under another name.
     */
    public static Typeface headingRegular() {
        return headingRegularFont();
    }

    public static Typeface headingLight() {
        return font("MuseoSans-300.otf");
    }

    public static Typeface boldFont() {
        return font("WhitneySemibold.ttf");
    }

    public static Typeface superboldFont() {
        return font("AvantGardeCE-Demi.ttf");
    }

    public static Typeface regularFont() {
        return font("AvantGardeCE-Book.ttf");
    }

    public static Typeface lightFont() {
        return font("OpenSans-Light.ttf");
    }
}
