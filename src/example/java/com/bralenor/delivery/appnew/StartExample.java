package com.bralenor.delivery.appnew;

import android.os.SystemClock;

import com.veldalix.delivery.livetrack.DeliveryLivetrackModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example, not a test: AppTestBase has started the backend replacement, then
 * MainApplication and MainActivity as Android does; this does what the JS bundle would, calling
 * the modules by their JS names and printing what they answer.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        System.out.println("splash shown: " + ShadowDialog.getLatestDialog().isShowing());
        RNTripTrackerModule tracker = module("RNTripTracker");
        DeliveryLivetrackModule livetrack = module("DeliveryLivetrack");
        System.out.println("NativeModules." + tracker.getName() + ", NativeModules." + livetrack.getName());

        JsPromise driver = new JsPromise();
        tracker.saveDriverExternalId("driver-7", driver);
        System.out.println("saveDriverExternalId -> " + driver.get());
        JsPromise token = new JsPromise();
        tracker.saveUserToken("token-1", token);
        System.out.println("saveUserToken -> " + token.get());
        JsPromise work = new JsPromise();
        tracker.startToWork("driver-7", work);
        System.out.println("startToWork -> " + work.get());
        JsPromise deviceId = new JsPromise();
        tracker.getDeviceIDFromNative(deviceId);
        System.out.println("getDeviceIDFromNative -> " + deviceId.get());
        livetrack.sampleMethod("hello", 42, args -> System.out.println("sampleMethod -> " + args[0]));
    }
}
