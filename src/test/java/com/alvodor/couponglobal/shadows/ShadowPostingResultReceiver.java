package com.alvodor.couponglobal.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ResultReceiver calls onReceiveResult on the sender's thread; this runs the platform's own
 * send, which posts the result to the receiver's Handler (the main thread for the app's receivers).
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver {
    @RealObject
    ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(Receiver.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Receiver {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
