package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Host glue the tests share: letting time pass until a screen shows what is awaited, and reading its texts and prefs. */
final class Screens {
    private Screens() {
    }

    /** Lets the main looper, the requests (in real time) and the started services run until check holds or ms have passed. */
    static boolean waitUntil(long ms, Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !check.call(); ) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            Services.runStarted();
        }
        return true;
    }

    static void await(String what, Callable<Boolean> check) throws Exception {
        assertTrue("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast(), waitUntil(30000, check));
    }

    static void waitForText(Activity a, String text) throws Exception {
        if (!waitUntil(30000, () -> texts(a).contains(text))) fail("no \"" + text + "\" on screen: " + texts(a));
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        AppLauncher.collectTexts(v, out);
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Runs the step while every request (http and https) goes through a proxy that drops each connection: the server cannot be reached. */
    static <T> T unreachable(Callable<T> step) throws Exception {
        try (ServerSocket dead = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try {
                    while (true) dead.accept().close();
                } catch (Exception closed) {
                    // test over
                }
            });
            t.setDaemon(true);
            t.start();
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(dead.getLocalPort()));
            }
            return step.call();
        } finally {
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreen.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
