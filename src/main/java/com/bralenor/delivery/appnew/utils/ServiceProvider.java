/*
 * Reports which mobile services platform is usable on the device, checking HMS first, then Google
 * Play services, and returning "none" when neither is found.
 */
package com.bralenor.delivery.appnew.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ServiceProvider {

    /**
     * Is GoogleApiAvailability service available.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {

        // Any exception from the availability check is swallowed and treated as unavailable.
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
                return true;
            }
        }catch(Exception e){}
 
        return false;
    }

    /**
     * Is HMS Available?
     */
    public static boolean isHMSAvailable(Context context) {
        return false;
    }

    public static String getCurrentServiceProvider(Context context){
        if(isHMSAvailable(context)){
            return "huawei";
        }else if(isGooglePlayServicesAvailable(context)){
            return "google";
        }
        return "none";
    }
}
