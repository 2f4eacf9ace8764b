/*
 * Keeps one shared fused-location subscription for the process, passes each fix to registered
 * listeners, and estimates an ignition on/off state from GPS speed. getInstance creates the object
 * on its first call with the context it is given; later calls return the same object and ignore
 * their context. addListener hands out an ID and starts updates when tracking is not running, and
 * removeListener drops a listener by that ID and stops updates once none remain. Each fused
 * update, delivered on the main looper, replaces lastLocation, goes to every listener in
 * registration order, then drives the ignition fields. getLastKnownLocation reads cached fixes
 * from LocationManager instead of the fused client.
 */
package com.bralenor.delivery.appnew.interactors;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.bralenor.delivery.appnew.interfaceObjects.GPSDataListenerObject;
import com.bralenor.delivery.appnew.utils.Constants;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GPSTrackerSingleton {
    private static GPSTrackerSingleton gpsTrackerSingleton;
    private Context mContext;
    private LocationManager locationManager;
    private List<GPSDataListenerObject.Listener> listeners;
    private List<Integer> listenerIds;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    public boolean isRunning;
    /**
     * 1 while the vehicle is judged to be running and 0 when judged off; startGPSTracking sets it
     * to 1 straight away.
     */
    public int gps_ignition_state;
    /**
     * Wall-clock ms of the latest fast fix, or of the start of tracking; state 1 drops to 0 once
     * this is older than GPS_IGN_OFF_DTC_TIME.
     */
    private long gps_ignition_dtc_time;
    /**
     * Consecutive fast fixes seen while in state 0; any fix at or below the speed threshold resets
     * it.
     */
    private int ignition_detection_count;
    /**
     * Returned by getLastKnownLocation when neither provider has a cached fix; every fused
     * callback and every successful lookup replace it.
     */
    private Location lastLocation;

    public GPSTrackerSingleton(Context context) {
        ignition_detection_count = 0;
        gps_ignition_state = 0;
        gps_ignition_dtc_time = 0;
        isRunning = false;
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        listeners = new ArrayList<>();
        listenerIds = new ArrayList<>();

        // Until a fix arrives, getLastKnownLocation returns this non-null Location at latitude and
        // longitude 0.0.
        lastLocation = new Location("dummyprovider");
        lastLocation.setLatitude(0.0);
        lastLocation.setLongitude(0.0);

        // The request must exist before the first startGPSTracking, which passes it to the fused
        // client.
        createLocationRequest();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    public static synchronized GPSTrackerSingleton getInstance(Context context) {
        if (gpsTrackerSingleton == null) {
            gpsTrackerSingleton = new GPSTrackerSingleton(context);
        }
        return gpsTrackerSingleton;
    }

    public Location getLastKnownLocation() {
        Location lastGPSLocation = null;
        Location lastNetworkLocation = null;

        boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // A GPS fix needs fine permission; the network branch below accepts either fine or coarse.
        if (isGPSProviderEnabled && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (isNetworkProviderEnabled && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lastNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // The fix with the later timestamp wins, and GPS wins a tie because the test is strict.
        // Example: a GPS time of 1000 and a network time of 2000 picks the network fix.
        if (lastGPSLocation != null && lastNetworkLocation != null) {
            if (lastGPSLocation.getTime() < lastNetworkLocation.getTime()) {
                lastLocation = lastNetworkLocation;
            } else { lastLocation = lastGPSLocation; }
        } else if (lastGPSLocation != null) {
            lastLocation = lastGPSLocation;
        } else if (lastNetworkLocation != null) {
            lastLocation = lastNetworkLocation;
        }
        // With no cached fix from either provider, the previous value comes back unchanged.
        return lastLocation;
    }

    /**
     * IDs are random in 0 to 999, drawn again until no registered listener has the same one.
     */
    public int addListener(GPSDataListenerObject.Listener listener) {
        Random rand = new Random();
        int newID = rand.nextInt(1000);
        while (listenerIds.contains(newID)) {
            newID = rand.nextInt(1000);
        }

        listeners.add(listener);
        listenerIds.add(newID);

        // The first listener starts tracking, or a later one if it could not start before (no
        // permission yet); others join the running callback.
        if (isRunning == false) {
            startGPSTracking();
        }

        return newID;
    }

    /**
     * An unknown ID removes nothing, but the size check below still runs, so a call on an empty
     * list still calls stopGPSTracking.
     */
    public void removeListener(int id) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerIds.get(i) == id) {
                listeners.remove(i);
                listenerIds.remove(i);
                break;
            }
        }

        if (listeners.size() == 0) {
            stopGPSTracking();
        }
    }

    /**
     * Returns false only when tracking is off and fine location is not granted; an already running
     * tracker returns true without requesting updates again.
     */
    @SuppressLint("MissingPermission")
    public boolean startGPSTracking() {
        if (isRunning == false) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // Tracking starts in state 1 with a fresh timestamp, so the ignition counts as on
            // until no fast fix is seen for GPS_IGN_OFF_DTC_TIME ms.
            gps_ignition_state = 1;
            gps_ignition_dtc_time = System.currentTimeMillis();

            // Each start makes a new callback object; stopGPSTracking removes updates through
            // whichever callback is current.
            createLocationCallback();
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

            isRunning = true;
        }

        return true;
    }

    public void stopGPSTracking() {
        if (locationCallback != null && fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        // Stopping drops every listener and ID, so a direct call here unsubscribes all callers and
        // each must call addListener again.
        listeners.clear();
        listenerIds.clear();
        isRunning = false;
    }


    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000); // desired interval for active location updates, inexact. Updates may be faster or slower than this rate
        locationRequest.setFastestInterval(500);// updates will never be more frequent than this value
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Sets the priority of the request
    }
    protected void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                long current_time = System.currentTimeMillis();
                lastLocation = location;
                // Listeners run before the ignition fields are updated, so a listener that reads
                // gps_ignition_state sees the value from before this fix.
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDataReceived(location);
                }

                if (gps_ignition_state == 0) {
                    // Rising edge: with a GPS_IGN_DTC_THR_CNT of 3, four fast fixes in a row are
                    // needed (count 4 > 3), and one slow fix in between restarts the count.
                    if (location.getSpeed() > Constants.GPS_IGN_DTC_THR_SPD) {
                        ignition_detection_count++;
                    } else {
                        ignition_detection_count = 0;
                    }

                    if (ignition_detection_count > Constants.GPS_IGN_DTC_THR_CNT) {
                        gps_ignition_state = 1;
                        gps_ignition_dtc_time = current_time;
                        ignition_detection_count = 0;
                    }
                } else  {
                    // While on, each fast fix pushes the off deadline forward; slow fixes leave
                    // the timestamp alone, so the gap grows.
                    if (location.getSpeed() > Constants.GPS_IGN_DTC_THR_SPD) {
                        gps_ignition_dtc_time = current_time;
                    }

                    if ((current_time - gps_ignition_dtc_time) > Constants.GPS_IGN_OFF_DTC_TIME) { // 5 min inactive, so ignition shut
                        ignition_detection_count = 0;
                        gps_ignition_state = 0;
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {

            }
        };

    }


}
