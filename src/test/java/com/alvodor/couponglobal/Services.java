package com.alvodor.couponglobal;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Host glue: Robolectric records startService() but runs no service. This runs each of the app's own
 * IntentServices started since the last call (libraries' services are dropped), the way the platform would (onCreate, then onHandleIntent, off the
 * main thread); its ResultReceiver replies reach the main looper as usual.
 */
public final class Services {
    private Services() {
    }

    public static void runStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().startsWith(app.getPackageName())) continue;
            Class<? extends IntentService> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            final IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
            final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            final Intent work = intent;
            final Exception[] failure = new Exception[1];
            Thread worker = new Thread() {
                @Override
                public void run() {
                    try {
                        handle.invoke(service, work);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            };
            worker.start();
            worker.join(60000);
            if (failure[0] != null) throw failure[0];
        }
    }
}
