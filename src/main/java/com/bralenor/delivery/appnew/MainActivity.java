package com.bralenor.delivery.appnew;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript bundle registers, or nothing renders.
        return "DeliveryDominos";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate so the splash covers React startup.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
    }
}
