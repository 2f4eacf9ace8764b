/*
 * Controls the TripService background service and keeps the device ID, user token, driver external
 * ID and working status in SharedPreferences. One Intent object is reused for every start and
 * stop, so each start method removes the extras it sets before setting them again.
 * handleDominosEvent stops the service, then after two seconds runs ProcessRunnable, which starts
 * collection or a timed GPS motion check depending on the message type. checkServerRequest asks
 * the server for an action and answers a permissionStatus action by posting the app's permission
 * and battery-optimization state. When no device ID is stored, one is fetched in the background
 * from the advertising ID, and in some cases a random UUID is used instead.
 */
package com.bralenor.delivery.appnew.interactors;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralenor.delivery.AdInfoProvider;
import com.bralenor.delivery.appnew.gateways.ServiceProvider;
import com.bralenor.delivery.appnew.models.Data;
import com.bralenor.delivery.appnew.models.ServerRequest;
import com.bralenor.delivery.appnew.services.TripService;
import com.bralenor.delivery.appnew.utils.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TripServiceSingleton {
    /**
     * Static and set by each constructor call; getInstance constructs only once, so it holds the
     * first context passed in.
     */
    private static Context appContext;
    private static TripServiceSingleton tripServiceSingleton;
    private SharedPreferences sharedPreferences;
    /**
     * The single intent shared by every start and stop call; extras put on it stay until removed.
     */
    private Intent intent;
    private String adId = "";
    private String workingStatus = "";

    /**
     * Created on the first post that fails for lack of a looper, then reused for later posts.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private static final String TAG = "TripServiceSingleton";

    public TripServiceSingleton(Context context) {
        appContext = context;
        sharedPreferences = appContext.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        intent = new Intent(appContext, TripService.class);
        checkImeiAndAdId();
    }

    public static synchronized TripServiceSingleton getInstance(Context context) {
        if (tripServiceSingleton == null) {
            tripServiceSingleton = new TripServiceSingleton(context);
        }
        return tripServiceSingleton;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static synchronized TripServiceSingleton getReadyInstance() {
        return tripServiceSingleton;
    }

    public void reactInitialize(){
        Log.d(TAG, "### Initialization called...!");
    }

    public void deInitialize(){
        Log.d(TAG, "DeInitialization called...!");
    }


    public void handleDominosEvent(String messageType) {
        // Clears these flags first so values from an earlier call do not carry over, then sets the
        // three used for this restart.
        intent.removeExtra("forceRestartAfterTrip");
        intent.removeExtra("forceStart");
        intent.removeExtra("disableAlarm");
        intent.removeExtra("checkMotionActivityWithGPS");

        intent.putExtra("forceStart", true);
        intent.putExtra("disableAlarm", false);
        intent.putExtra("forceRestartAfterTrip", true);

        // The service is stopped before the delayed post, so ProcessRunnable's start call comes at
        // least two seconds after the stop request.
        checkImeiAndAdId();
        endDataCollecting();
        try {
            // new Handler() binds to the calling thread's looper and throws a RuntimeException
            // when that thread has none, which sends the post to the catch below.
            new Handler().postDelayed(new ProcessRunnable(messageType), 2*1000);
        } catch (RuntimeException ex) {
            // No looper on the calling thread: post from a dedicated handler thread instead, made
            // once and reused
            Log.i("INFO", "#### Handler crashed");
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("HandlerThread");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            mHandler.postDelayed(new ProcessRunnable(messageType), 2*1000);
        }

    }

    public void startDataCollecting() {
        if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "service not started, location permissions not granted");

            return;
        }
        // Clears checkMotionActivityWithGPS so an earlier motion-check start does not carry into a
        // normal collection start; driver and device IDs are read fresh from preferences on each
        // call.
        intent.removeExtra("checkMotionActivityWithGPS");
        intent.removeExtra("forceStart");

        intent.putExtra("forceStart", true);
        intent.putExtra("driverExternalID", getDriverExternalID());
        intent.putExtra("deviceID", getDeviceID());
        // From Android O, startForegroundService is used, and the platform expects the started
        // service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        } else {
            appContext.startService(intent);
        }
    }

    /**
     * duration is stored in the Bundle under Duration; ProcessRunnable passes 3,600,000 ms, one
     * hour.
     */
    public void startCheckingMotionWithGPS(long duration) {
        if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "service not started, location permissions not granted");
            return;
        }

        // forceStart is removed and not put back; the bundle's Duration and restartAfterTrip are
        // merged into the intent's extras.
        intent.removeExtra("forceStart");
        intent.removeExtra("checkMotionActivityWithGPS");

        intent.putExtra("checkMotionActivityWithGPS", true);
        Bundle b = new Bundle();
        b.putLong("Duration", duration);
        b.putInt("restartAfterTrip", 1);

        intent.putExtras(b);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        } else {
            appContext.startService(intent);
        }

    }

    /**
     * Stops the service named by the shared intent; the extras on it play no part in stopping.
     */
    public void endDataCollecting() {
        appContext.stopService(intent);
    }

    public void checkImeiAndAdId() {
        String deviceId = getDeviceID();
        // A fetch starts when the stored ID is empty or is the DEVICE_ID_NOT_FOUND default that
        // getDeviceID returns when nothing is saved.
        if ("".equals(deviceId) || deviceId == null || Constants.DEVICE_ID_NOT_FOUND.equals(deviceId)) {
            new GetFirebaseAdvertisingIdTask().execute();
        }
    }

    public void setDeviceID(String deviceId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.DEVICE_ID_PREFERENCE_KEY, deviceId);
        // apply writes to disk asynchronously, but getDeviceID sees the new value at once from
        // memory.
        editor.apply();
    }

    public String getDeviceID() {
        return sharedPreferences.getString(Constants.DEVICE_ID_PREFERENCE_KEY, Constants.DEVICE_ID_NOT_FOUND);
    }

    public void setUserToken(String Token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.USER_TOKEN_PREFERENCE_KEY, Token);
        editor.apply();
    }

    public String getUserToken() {
        return sharedPreferences.getString(Constants.USER_TOKEN_PREFERENCE_KEY, "");
    }

    public void setDriverExternalID(String driverExternalID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.DRIVER_EXTERNAL_ID_PREFERENCE_KEY, driverExternalID);
        editor.apply();
    }

    public String getDriverExternalID() {
        return sharedPreferences.getString(Constants.DRIVER_EXTERNAL_ID_PREFERENCE_KEY, "");
    }

    public String getWorkingStatus() {
        return sharedPreferences.getString(Constants.WORKING_STATUS_PREFERENCE_KEY, Constants.WORKING_STATUS_NOT_FOUND);
    }

    public void setWorkingStatus(String status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.WORKING_STATUS_PREFERENCE_KEY, status);
        editor.apply();
    }

    public void checkServerRequest() {
        // A JSONException from put is printed, and the body is sent with whatever fields were
        // already added.
        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceId", getDeviceID());
            postData.put("driverExternalId", getDriverExternalID());
            postData.put("platform","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());
        // The call runs on an IO thread and its result comes back on the main thread; errors are
        // dropped.
        ServiceProvider.getServerRequestApiInstance().checkRequest(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ServerRequest>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Do nothing
                    }

                    @Override
                    public void onNext(ServerRequest serverRequest) {
                        String action = serverRequest.getAction();

                        // Only permissionStatus leads to further work here, through
                        // reportPermissions.
                        if (action.equals("startDataCollectionDominos")) {
                        } else if (action.equals("endDataCollectionDominos")) {
                        } else if (action.equals("permissionStatus")) {
                            reportPermissions();
                        }
                    }
                });
    }


    public void reportPermissions() {
        String versionName = "";
        String package_name = appContext.getPackageName();
        try {
            // If the package lookup fails, version is sent as an empty string.
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PowerManager powManager = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
        String locationPermissionGranted;
        String readPhoneStatePermissionGranted;
        String isIgnoringBatteryOptimization;


        // Each check becomes the string yes or no in the posted JSON.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = "yes";
        } else  locationPermissionGranted = "no";

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            readPhoneStatePermissionGranted = "yes";
        } else  readPhoneStatePermissionGranted = "no";

        if (powManager.isIgnoringBatteryOptimizations(package_name)) {
            isIgnoringBatteryOptimization = "yes";
        } else isIgnoringBatteryOptimization = "no";


        JSONObject postData = new JSONObject();
        try {
            postData.put("messageType","permissionStatus");
            postData.put("driverExternalId", getDriverExternalID());
            postData.put("deviceId", getDeviceID());
            postData.put("version",versionName);
            postData.put("locationPermissionGranted", locationPermissionGranted);
            postData.put("readPhoneStatePermissionGranted", readPhoneStatePermissionGranted);
            postData.put("isIgnoringBatteryOptimization",isIgnoringBatteryOptimization);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());

        // The response and any error are ignored once the post is sent.
        ServiceProvider.getServerRequestApiInstance().permissionStatus_ms(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Do nothing
                    }

                    @Override
                    public void onNext(Data data) {
                        // Do nothing
                    }
                });
    }


    public boolean isGooglePlayServicesAvailable() {
        boolean availability = false;
        try {
                // Any exception from the availability check gives false instead of propagating.
                availability = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS);
        } catch (Exception ex) {}
        return availability;
    }

    public boolean isHMSAvailable() {
        return false;
    }


    /**
     * Reads the advertising ID off the main thread, then stores a device ID on the main thread in
     * onPostExecute.
     */
    public class GetFirebaseAdvertisingIdTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            return AdInfoProvider.GetAdvertisingID(appContext);
        }

        @Override
        protected void onPostExecute(String firebase_ad_id) {
            Log.e("Dominos", "#### AdID --> " + firebase_ad_id);
            adId = firebase_ad_id;
            // An empty ID, or one containing five zeros in a row, is replaced by a random UUID,
            // which goes into adId and preferences.
            if ("".equals(adId) || adId.contains("00000")) {
                adId = UUID.randomUUID().toString();
            }
            Log.e("Dominos", "#### Setting Device ID --> " + adId);
            setDeviceID(adId);
        }
    }

    /**
     * Runs two seconds after handleDominosEvent stops the service, and its start calls use the
     * shared intent, so the extras that handleDominosEvent set are still on it.
     */
    public class ProcessRunnable implements Runnable {
        private String messageType;

        public ProcessRunnable(String messageType) {
            this.messageType = messageType;
        }

        public void run(){
            // A message type not matched here starts nothing.
            if ("clockOut".equals(messageType)) {
                startDataCollecting();
            } else if ("clockIn".equals(messageType)) {
            } else if ("TBD1".equals(messageType)) {
                // 1000*60*60 ms is 3,600,000 ms, one hour, sent as Duration.
                startCheckingMotionWithGPS(1000*60*60);

            } else if ("remoteStart".equals(messageType)) {
                startDataCollecting();
            }
        }
    }
}
