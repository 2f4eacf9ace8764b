/*
 * Gives React Native the application's one host, created with the application and returned by
 * every getReactNativeHost call. The host's package list is built anew on each getPackages call
 * and holds RNTripTrackerPackage and DeliveryLivetrackPackage, whose modules JS then finds by
 * name.
 */
package com.bralenor.delivery.appnew;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.veldalix.delivery.livetrack.DeliveryLivetrackPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new RNTripTrackerPackage(),
                    new DeliveryLivetrackPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
