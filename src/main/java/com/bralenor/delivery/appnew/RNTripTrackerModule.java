/*
 * Exposes trip-tracking operations to React Native JavaScript as promise-based methods under the
 * module name returned by getName. Each work or delivery event reads the device ID from the trip
 * service and the last location from the GPS tracker, builds an EventRequest, and posts it through
 * callEventAPI. That call runs on an IO thread and reports back on the main thread, where the
 * response is turned into a map by the recursive JSON converters and resolved to JavaScript.
 * Working status, user token, driver ID and data collection are kept in the shared trip service,
 * so later calls such as isDriverWorking see what earlier calls set. Other methods query battery
 * optimization, power-save mode and Play Store updates.
 */
package com.bralenor.delivery.appnew;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.bralenor.delivery.appnew.activities.AppUpdate;
import com.bralenor.delivery.appnew.gateways.ServiceProvider;
import com.bralenor.delivery.appnew.interactors.GPSTrackerSingleton;
import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.bralenor.delivery.appnew.models.request.EventRequest;
import com.bralenor.delivery.appnew.models.response.BaseResponse;
import com.bralenor.delivery.appnew.utils.Constants;
import com.bralenor.delivery.appnew.utils.Utils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RNTripTrackerModule extends ReactContextBaseJavaModule {


    /**
     * Used only by the battery and update methods; callEventAPI logs under a literal tag with the
     * same text.
     */
    private final String TAG = "RNTripTrackerModule";
    /**
     * Assigned once in the constructor and shared by every event method; it holds working status,
     * device ID, token and driver ID across calls.
     */
    private TripServiceSingleton tripServiceSingleton;
    /**
     * Kept to reach the application context, package name and system services, and to start
     * activities.
     */
    private final ReactApplicationContext reactContext;



    /**
     * The singleton is fetched with the application context rather than the React context, so it
     * is not tied to one screen's lifetime.
     */
    public RNTripTrackerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        // Get an instance of TripServiceSingleton
        tripServiceSingleton = TripServiceSingleton.getInstance(reactContext.getApplicationContext());
    }



    @Override
    public String getName() {
        // JavaScript reaches this module by this string, so renaming it breaks every caller on the
        // JavaScript side.
        return "RNTripTracker";
    }

    /**
     * Working status is set before the API call and is not rolled back if the call fails, so
     * isDriverWorking reports true even when the server rejects the event.
     */
    @ReactMethod
    public void startToWork(String driverExternalId, final Promise promise){

        // Start working in TripServiceSingleton
        tripServiceSingleton.setWorkingStatus(Constants.WORKING_STATUS_WORKING);

        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        // The timestamp is taken on the calling thread at request time, not when the request
        // finally reaches the server.
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("startWork", timeStamp, "", "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), "");

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                // The promise resolves on any server response, including one with success false;
                // callers must check success and errorCode, because only a transport failure
                // reaches onError.
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    // The data payload is re-parsed from its string form; if it is not a JSON
                    // object, the exception is logged and the map is resolved without a data key.
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                // Reached from callEventAPI's onError, so network and HTTP failures reject with
                // the code "Error".
                promise.reject("Error", t);
            }
        });

    }


    /**
     * Mirrors startToWork: the status flips to not-working before the call and stays that way
     * whatever the server answers.
     */
    @ReactMethod
    public void endWork(String driverExternalId, final Promise promise){

        // Stop driver from working in TripServiceSingleton
        tripServiceSingleton.setWorkingStatus(Constants.WORKING_STATUS_NOTWORKING);

        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("endWork", timeStamp, "", "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), "");

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                promise.reject("Error", t);
            }
        });


    }


    /**
     * eventValue is forwarded unchanged as the event's value field.
     */
    @ReactMethod
    public void clockOut(String driverExternalId, String eventValue, final Promise promise){

        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("clockOut", timeStamp, eventValue, "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), "");

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                promise.reject("Error", t);
            }
        });

        // Runs right after the request is scheduled, without waiting for the server, so the trip
        // service sees clockOut even when the API call later fails.
        tripServiceSingleton.handleDominosEvent("clockOut");

    }


    /**
     * startOdometerReading goes in the last EventRequest argument, where every other event passes
     * an empty string.
     */
    @ReactMethod
    public void clockIn(String driverExternalId, String eventValue, String startOdometerReading,final Promise promise){

        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("clockIn", timeStamp, eventValue, "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), startOdometerReading);

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                promise.reject("Error", t);
            }
        });

        // As in clockOut, the trip service is told of clockIn at once, independent of the API
        // result.
        tripServiceSingleton.handleDominosEvent("clockIn");

    }


    /**
     * The stop number is sent as a decimal string in the event value, for example stopNumber 3
     * becomes "3".
     */
    @ReactMethod
    public void arrived(String driverExternalId, int stopNumber, final Promise promise){


        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();
        String eventValue = Integer.toString(stopNumber);


        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("arrived", timeStamp, eventValue, "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), "");

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                promise.reject("Error", t);
            }
        });
    }


    /**
     * Same flow as arrived; only the event name differs.
     */
    @ReactMethod
    public void delivered(String driverExternalId, int stopNumber, final Promise promise){

        // Get a date object
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = Utils.convertToRFC3339(date);
        String deviceID = tripServiceSingleton.getDeviceID();
        String eventValue = Integer.toString(stopNumber);

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        // Make EventRequest Object to call event API
        EventRequest eventRequest = new EventRequest("delivered", timeStamp, eventValue, "food", driverExternalId, deviceID, "", "", "motorcycle", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), "");

        // Call event API
        callEventAPI(eventRequest, new ApiCallResponseInterface() {
            @Override
            public void onResponse(BaseResponse response) {

                // Successfully called the API
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("success", response.getSuccess());
                writableMap.putInt("errorCode", response.getCode());
                writableMap.putString("errorMessage", response.getMessage());

                // If the data returned properly
                try {
                    JSONObject jsonData = new JSONObject(response.getData().toString());
                    writableMap.putMap("data", convertJsonToMap(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(writableMap);
            }

            @Override
            public void onError(Throwable t) {
                promise.reject("Error", t);
            }
        });

    }

    /**
     * This pairs the clockOut event with starting collection, the same event clockOut sends to the
     * trip service.
     */
    @ReactMethod
    public void startDataCollecting(final Promise promise){

        // Starts collecting by sending the clock-out event to the trip service
        tripServiceSingleton.handleDominosEvent("clockOut");
        promise.resolve(true);
    }


    /**
     * Sends clockIn, the inverse of startDataCollecting, matching what clockIn sends to the trip
     * service.
     */
    @ReactMethod
    public void stopDataCollecting(final Promise promise){

        tripServiceSingleton.handleDominosEvent("clockIn");
        promise.resolve(true);

    }


    /**
     * Reads the cached fix from the GPS tracker; no new location request is made.
     */
    @ReactMethod
    public void getLastKnownLocation(final Promise promise){

        // Get an instance of GPSTrackerSingleton and get last known location
        GPSTrackerSingleton gpsTrackerSingleton = GPSTrackerSingleton.getInstance(reactContext.getApplicationContext());
        Location lastKnownLocation = gpsTrackerSingleton.getLastKnownLocation();

        WritableMap writableMap = Arguments.createMap();
        writableMap.putDouble("lat", lastKnownLocation.getLatitude());
        writableMap.putDouble("lon", lastKnownLocation.getLongitude());
        // Speed and bearing come straight from Location, in metres per second and degrees.
        writableMap.putDouble("speed",lastKnownLocation.getSpeed());
        writableMap.putDouble("direction", lastKnownLocation.getBearing());
        // Location time is in milliseconds and is divided down to whole seconds, so 5,500 ms
        // becomes 5.
        writableMap.putInt("timestamp", (int) (lastKnownLocation.getTime()/1000));


        promise.resolve(writableMap);

    }

    /**
     * Fire-and-forget: it takes no promise, so JavaScript gets no completion signal.
     */
    @ReactMethod
    public void stopDataCollection(){
        tripServiceSingleton.endDataCollecting();
    }

    /**
     * Also fire-and-forget; it hands setup to the trip service with no result.
     */
    @ReactMethod
    public void initializeModules(){
        tripServiceSingleton.reactInitialize();
    }

    /**
     * Opens the system dialog that asks the user to exempt this package from battery optimization;
     * the package: URI picks the app the dialog is about.
     */
    @ReactMethod
    public void openBatteryModal(){
        String packageName = reactContext.getPackageName();

        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);

        // The new-task flag is needed because the activity is started from a context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        reactContext.startActivity(intent);
    }


    /**
     * Resolves true when the system already exempts this package from battery optimization
     * (isIgnoringBatteryOptimizations), false otherwise.
     */
    @ReactMethod
    public void isBatteryOptimizationEnabled(final Promise promise){

        String packageName = reactContext.getPackageName();

        PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);

        // check if battery optimization is ignored for this app
        if (pm.isIgnoringBatteryOptimizations(packageName)){
            promise.resolve(true);
        } else{
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void isPowerSaveModeEnabled(final Promise promise){

        Log.e(TAG,"checking for power save mode");

        PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);

        Log.e(TAG,"isPowerSaveMode: "+powerManager.isPowerSaveMode());

        // Reflects the device-wide battery saver setting, not any per-app setting.
        if (powerManager.isPowerSaveMode()) {
            promise.resolve(true);
        } else{
            promise.resolve(false);
        }
    }

    /**
     * Asks Play Core for update info; the promise resolves with a result map on either outcome and
     * rejects only if the lookup task fails.
     */
    @ReactMethod
    public void checkforAppUpdate(final Promise promise){

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(reactContext.getApplicationContext());

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        Log.i(TAG, "Checking for app update from native");

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            WritableMap writableMap = Arguments.createMap();
            // An update counts only if it is available and the immediate type is allowed; an
            // update that allows only the flexible type is reported as "No Update available".
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                Log.d(TAG,"Update available");
                writableMap.putString("result", "Update available");
                // The promise resolves before the update screen starts, so JavaScript gets the
                // result even while the AppUpdate activity is coming up.
                promise.resolve(writableMap);
                ReactApplicationContext context = getReactApplicationContext();
                // The new-task flag is needed because the React application context is not an
                // Activity.
                context.startActivity(new Intent(context, AppUpdate.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }else{
                Log.d(TAG,"No Update available");
                writableMap.putString("result", "No Update available");
                promise.resolve(writableMap);
            }
        }).addOnFailureListener(e -> promise.reject("Error", e));

    }
    @ReactMethod
    public void getDeviceIDFromNative(final Promise promise){

        // Resolved inside a map under device_id, not as a bare string.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("device_id", tripServiceSingleton.getDeviceID());
        promise.resolve(writableMap);
    }

    /**
     * success is the string "true", not a boolean, so JavaScript must compare it as text.
     */
    @ReactMethod
    public void saveUserToken(String token, final Promise promise){
        tripServiceSingleton.setUserToken(token);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("success","true");
        promise.resolve(writableMap);

    }

    @ReactMethod
    public void saveDriverExternalId(String driverExternalID, final Promise promise){
        // Stored in the trip service; the event methods do not read it and take the driver ID as
        // an argument instead.
        tripServiceSingleton.setDriverExternalID(driverExternalID);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("success","true");
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void isDriverWorking(final Promise promise){
        // A status that was never set comes back null and resolves false, as does any value other
        // than the working constant.
        String workingStatus = tripServiceSingleton.getWorkingStatus();
        if (workingStatus != null && workingStatus.equals(Constants.WORKING_STATUS_WORKING)){
            promise.resolve(true);
        } else{
            promise.resolve(false);
        }
    }


    /**
     * This method simply calls EventAPI and call the listener
     *
     * @param eventRequest
     * @param eventAPICallInterface
     */

    private void callEventAPI(final EventRequest eventRequest, final ApiCallResponseInterface eventAPICallInterface) {

        // Get an instance of event API
        Observable<BaseResponse> eventObservable = ServiceProvider.getEventsApiInstance().create_event(eventRequest);

        // subscribeOn keeps the network call off the JS and main threads; observeOn delivers the
        // callbacks on the main thread, where the promise is resolved.
        eventObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Completion carries no data, since the response has already been handed over
                    // in onNext.
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RNTripTracker",String.valueOf(e.getMessage()));
                        // The failure log appends the request's string form to the API URL; the
                        // success log does not include the request.
                        Log.i("RNTripTracker","#### Failled to call event API with event: "+eventRequest.getDriverExternalID()+", "+eventRequest.getEventName()+", "+ Constants.API_URL+ String.valueOf(eventRequest));
                        eventAPICallInterface.onError(e);

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Log.i("RNTripTracker","#### Successfully called event API with event: "+eventRequest.getDriverExternalID()+", "+eventRequest.getEventName()+", "+ Constants.API_URL);
                        eventAPICallInterface.onResponse(response);
                    }
                });

    }


    /**
     * Callback contract for callEventAPI; the event methods implement it to resolve or reject
     * their promise.
     */
    public interface ApiCallResponseInterface{
        void onResponse(BaseResponse response);
        void onError(Throwable e);
    }

    /**
     * Walks the keys recursively, mapping nested objects and arrays to their writable counterparts
     * and primitives to typed puts.
     */
    public WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof  JSONArray) {
                JSONArray jsonArray = (JSONArray) value;

                WritableArray array = convertJsonToArray(jsonArray);

                map.putArray(key, array);
                // option_values is also copied under options; the array is converted a second
                // time, not reused, because a React Native native array is consumed once it is put
                // into a map.
                if("option_values".equals(key)) {
                    map.putArray("options", convertJsonToArray(jsonArray));
                }
            } else if (value instanceof  Boolean){
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof  Integer){
                // org.json yields Integer only for whole numbers that fit in an int; larger ones
                // arrive as Long and fall through to the string branch, so 3000000000 becomes the
                // string "3000000000".
                map.putInt(key, (Integer) value);
            } else if (value instanceof  Double){
                map.putDouble(key, (Double) value);
            } else if (value instanceof String){
                map.putString(key, (String) value);
            } else{
                // JSON null (JSONObject.NULL) also lands here and is stored as the string "null",
                // not as a JS null.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Same type mapping as convertJsonToMap, keeping element order by index; nested values recurse
     * through both converters.
     */
    public WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof  JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof  Boolean){
                array.pushBoolean((Boolean) value);
            } else if (value instanceof  Integer){
                array.pushInt((Integer) value);
            } else if (value instanceof  Double){
                array.pushDouble((Double) value);
            } else if (value instanceof String){
                array.pushString((String) value);
            } else{
                // As in the map case, Long values and JSON null become strings rather than numbers
                // or null.
                array.pushString(value.toString());
            }
        }
        return array;
    }

}
