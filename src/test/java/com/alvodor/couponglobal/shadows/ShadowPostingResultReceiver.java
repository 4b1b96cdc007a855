package com.alvodor.couponglobal.shadows;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's ResultReceiver calls onReceiveResult on the sender's thread; the platform posts it to the
 * receiver's Handler (the main thread for the app's receivers), as this shadow does.
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver extends ShadowResultReceiver {
    @RealObject
    ResultReceiver real;

    @Implementation
    protected void send(final int code, final Bundle data) {
        Handler h = ReflectionHelpers.getField(real, "mHandler");
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                        ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data));
            }
        };
        if (h != null) h.post(r); else r.run();
    }
}
