/*
 * Gives each test a fresh app while one backend serves every test. startApp first clears what
 * earlier tests could leave behind, then launches MainActivity. module reaches a module through
 * the live React context. await and advance drive the main looper by real time or by its own
 * clock. JsPromise turns a promise into a blocking get.
 */
package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.bralenor.delivery.appnew.interactors.DataCollectorSingleton;
import com.bralenor.delivery.appnew.interactors.GPSTrackerSingleton;
import com.bralenor.delivery.appnew.interactors.SensorTrackerSingleton;
import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the app as Android does (MainApplication, then MainActivity, which sets the React host
 * going) against one backend replacement on a free local port, to which api.url points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;
    protected static int backendPort;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Created on the first test only; port 0 takes any free port, and the port that start
        // returns is kept so tests can restart a stopped backend on it.
        if (backend == null) {
            backend = new BackendServer();
            backendPort = backend.start(0);
            System.setProperty("api.url", "http://127.0.0.1:" + backendPort + "/");
        }
        // Nulls every static field whose type is the singleton class itself, so no instance from
        // an earlier test survives.
        for (Class<?> singleton : new Class<?>[]{TripServiceSingleton.class, GPSTrackerSingleton.class,
                SensorTrackerSingleton.class, DataCollectorSingleton.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Tests change these library switches, so each test starts with Play services present, ad
        // tracking unlimited and no update failure; with -1 the update check answers No Update
        // available.
        GoogleApiAvailability.setPlayServicesAvailable(true);
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        AppUpdateManager.setUpdateAvailable(-1);
        AppUpdateManager.setFailure(null);
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup runs create, start and resume, and MainActivity sets the React host going; it
        // comes last so that startup sees the state reset above.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The module that JS finds as NativeModules.name. */
    @SuppressWarnings("unchecked")
    protected <T> T module(String name) {
        return (T) ((MainApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(name);
    }

    /** Runs the main looper's due tasks until done holds, for up to 10 s of real time. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s; idle runs only tasks already due, so work posted from
        // other threads gets its turn without the clock moving.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void advance(long seconds) {
        // idleFor moves the main looper's clock and runs what falls due; advance(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A JS promise: holds what the module settled it with. */
    protected static class JsPromise implements Promise {
        /**
         * Volatile, as a module may settle the promise on another thread while await polls.
         */
        volatile Object value;
        volatile Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            this.error = throwable;
        }

        /** Waits for the promise and returns its value as JS reads it. */
        @SuppressWarnings("unchecked")
        <T> T get() throws InterruptedException {
            await(() -> value != null || error != null);
            if (error != null) {
                throw new AssertionError("rejected", error);
            }
            // A WritableMap becomes a HashMap, so tests read it with plain Map lookups.
            return value instanceof WritableMap ? (T) ((WritableMap) value).toHashMap() : (T) value;
        }
    }
}
