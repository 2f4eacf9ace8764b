// Stand-in for Play services' GoogleApiAvailability: answers as a device that has Play services,
// unless a test's own call to setPlayServicesAvailable(false) says that it has none.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static boolean playServicesAvailable = true;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static void setPlayServicesAvailable(boolean available) {
        playServicesAvailable = available;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return playServicesAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
