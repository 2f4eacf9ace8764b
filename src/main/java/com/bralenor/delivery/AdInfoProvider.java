package com.bralenor.delivery;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdInfoProvider {

    /**
     * Returns the advertising ID, or an empty string when limit-ad-tracking is on or a lookup
     * exception was caught. The lookup blocks, so call it off the main thread.
     */
    public static String GetAdvertisingID(Context appContext) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            // check if user has opted out of tracking
            if (isLimitAdTrackingEnabled) {
                return "";
            }

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // adInfo is still null only when getAdvertisingIdInfo threw, so reaching here with a value
        // means tracking is not limited.
        if (adInfo != null) {
            Log.e("Dominos", "AdInfo" + adInfo.getId());
            return adInfo.getId();
        }
        Log.e("Dominos", "AdInfo Not Found");
        return  "";
    }
}
