/*
 * Gathers accelerometer and GPS readings into an RTDataType message, encodes it with
 * RTDataConvertor and posts the bytes to the real-time data service, keeping failed sends in a
 * 100-slot ring for retry. CurrentState moves between three states: idle; checking for motion,
 * where a GPS-only listener waits for ignition; and data collection with both listeners. Ignition
 * during a motion check calls startTripTracking, while stopTripTracking flushes the last message
 * and resets listeners, ring and state. A handler watchdog stops tracking once five minutes pass
 * without a send.
 */
package com.bralenor.delivery.appnew.interactors;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bralenor.delivery.appnew.gateways.ServiceProvider;
import com.bralenor.delivery.appnew.interfaceObjects.GPSDataListenerObject;
import com.bralenor.delivery.appnew.interfaceObjects.SensorDataListenerObject;
import com.bralenor.delivery.appnew.models.Data;
import com.bralenor.delivery.appnew.models.RTDataType;
import com.bralenor.delivery.appnew.services.TripService;
import com.bralenor.delivery.appnew.utils.Constants;
import com.bralenor.delivery.appnew.utils.RTDataConvertor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//This is a singleton class and manages collection and transmission of telemetry and GPS data
public class DataCollectorSingleton {
    private static DataCollectorSingleton dataCollectorSingleton = null;
    private static final String TAG = "DataCollectorSingleton";
    private long sensorLastReading = System.currentTimeMillis();
    /**
     * Start of the current send period: set when tracking or motion checking starts and after each
     * periodic send, and read by the send checks, the five-minute watchdog and the motion
     * time-out.
     */
    private long dataSendTime;

    private Context mContext;
    private String driverExternalID;
    private String deviceID;
    private RTDataConvertor rtDataConvertor;
    private int sensorListenerId = -1;
    private int gpsListenerId = -1;
    private SensorDataListenerObject sensorDataListenerObject;
    private GPSDataListenerObject gpsDataListenerObject;

    /**
     * Message being filled; null until startTripTracking, then replaced by a fresh one after each
     * periodic send.
     */
    private RTDataType RTData;
    /**
     * True after the last completed send succeeded and false after one failed; buffered messages
     * are retried only while it is true.
     */
    private boolean connectionAvailable = false;
    /**
     * Tip is the slot the next failed message goes into and Next is the oldest message waiting;
     * equal indices mean nothing is waiting.
     */
    private int resendDataBufferTipIndex = 0;
    private int resendDataBufferNextIndex = 0;
    /**
     * One slot always stays free to tell full from empty, so at most 99 messages wait; failures
     * beyond that are not buffered.
     */
    private byte[][] resendDataBuffer = new byte[100][]; //Ring buffer for messages that failed to send

    /**
     * Starts idle with motion checking off; the listeners that read RTData are only registered in
     * startTripTracking, after it sets RTData.
     */
    public DataCollectorSingleton(Context context) {
        mContext = context;
        rtDataConvertor = new RTDataConvertor();

        // Set current state to idle
        CurrentState = Constants.TRIP_DATACOLLECTOR_IDLE_STATE;

        // Disable Check for motion duration
        RestartCheckForMotion = 0;
        CheckForMotionDuration = -1;
    }

    /**
     * Synchronized so racing first calls build one instance; the Context of the first call is kept
     * and later ones are ignored.
     */
    public synchronized static DataCollectorSingleton getInstance(Context context) {
        if (dataCollectorSingleton == null) {
            dataCollectorSingleton = new DataCollectorSingleton(context);
        }
        return dataCollectorSingleton;
    }

    private final Handler tripTrackingHandler = new Handler();

    /**
     * Watchdog that re-posts itself every delay ms until more than five minutes (300000 ms) have
     * passed since dataSendTime, then stops tracking without re-posting.
     */
    public class TripTrackingStateCheckRunnable implements Runnable {
        private Handler handler;
        private long delay;

        public TripTrackingStateCheckRunnable(Handler handler, long delay) {
            this.handler = handler;
            this.delay = delay;
        }

        @Override
        public void run() {
            long passedTime = System.currentTimeMillis() - dataSendTime;
            Log.d(TAG, "####  passedTime ==> " + passedTime);
            if (passedTime > 1000 * 60 * 5 /* 5 minutes */) {
                // stop trip tracking
                stopTripTracking();
            } else {
                handler.postDelayed(this, delay);
            }
        }
    }

    // Start TripTracking function
    public void startTripTracking(String externalID_, String deviceID_) {
        // RTData is created before the permission check, so when fine location is denied and the
        // state stays idle, a later stopTripTracking still has a message to flush.
        Log.i("INFO", "#### startTripTracking");
        driverExternalID = externalID_;
        deviceID = deviceID_;
        RTData = new RTDataType(driverExternalID, deviceID);

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "#### Location Permissions are not granted");
            CurrentState = Constants.TRIP_DATACOLLECTOR_IDLE_STATE;
            return;
        }

        // Set current state to trip tracking
        CurrentState = Constants.TRIP_DATACOLLECTOR_DATACOLLECTION_STATE;

        // Let's register listeners
        sensorDataListenerObject = new SensorDataListenerObject();
        SensorDataListenerObject.Listener sensorListener = new SensorDataListenerObject.Listener() {
            @Override
            public void onDataReceived(float[] data) {
                sensorDataReceived(data);
            }
        };
        sensorDataListenerObject.setCustomObjectListener(sensorListener);

        gpsDataListenerObject = new GPSDataListenerObject();
        GPSDataListenerObject.Listener gpsLisener = new GPSDataListenerObject.Listener() {
            @Override
            public void onDataReceived(Location location) {
                gpsDataReceivedForTracking(location);
            }
        };
        gpsDataListenerObject.setCustomObjectListener(gpsLisener);

        dataSendTime = System.currentTimeMillis();

        sensorListenerId = SensorTrackerSingleton.getInstance(mContext).addListener(sensorListener);
        gpsListenerId = GPSTrackerSingleton.getInstance(mContext).addListener(gpsLisener);

        // Let's also create a timer to check device is still in trip tracking state (check it every 15 seconds)
        // ==> means make sure data is still being sent
        long delay = 1000 * 15; // 15 secs
        tripTrackingHandler.postDelayed(new TripTrackingStateCheckRunnable(tripTrackingHandler, delay), delay);
    }

    // Stop TripTracking function
    public void stopTripTracking() {
        // Read first, so a message with no GPS point yet can still end with the last known
        // position.
        Location lastKnownLocation = GPSTrackerSingleton.getInstance(mContext).getLastKnownLocation();

        //Unregister listeners
        if (sensorListenerId != -1) {
            SensorTrackerSingleton.getInstance(mContext).removeListener(sensorListenerId);
        }
        if (gpsListenerId != -1) {
            GPSTrackerSingleton.getInstance(mContext).removeListener(gpsListenerId);
        }

        // A message that already has points gets its last one marked ignition off; an empty one
        // gets the last known location added as a single ignition-off point, or nothing if no
        // location is known.
        if (RTData != null) {
            if (RTData.gpsCounter > 0) {
                //This is not a new data and the last data point is known.
                //Update the last data
                RTData.gps[RTData.gpsCounter - 1].ignition = 0;
            } else {
                if (lastKnownLocation != null) {
                    RTData.gps[RTData.gpsCounter].lat = lastKnownLocation.getLatitude();
                    RTData.gps[RTData.gpsCounter].lon = lastKnownLocation.getLongitude();
                    RTData.gps[RTData.gpsCounter].direction = lastKnownLocation.getBearing();
                    RTData.gps[RTData.gpsCounter].speed = lastKnownLocation.getSpeed();
                    RTData.gps[RTData.gpsCounter].ignition = 0;
                    RTData.gpsCounter++;
                }
            }

            // The final message is sent with retry buffering, then the oldest buffered message is
            // retried if the connection was last seen working.
            byte[] convertedData = rtDataConvertor.GetConvertedData(RTData);
            sendRtDataToServer(convertedData, true);

            //Now every thing is ready. Resend the buffered data to server if exists
            reSendMessagesOnBufferToServer();
        }

        sensorListenerId = -1;
        gpsListenerId = -1;

        resendDataBufferTipIndex = 0;
        resendDataBufferNextIndex = 0;
        resendDataBuffer = new byte[100][];

        connectionAvailable = false;
        CurrentState = Constants.TRIP_DATACOLLECTOR_IDLE_STATE;

        if (tripTrackingHandler != null) {
            // Let's stop sending status check message
            tripTrackingHandler.removeCallbacksAndMessages(null);
        }
    }


    /////////// CheckForMotion     /////////////////
    public int CurrentState;
    /**
     * RestartCheckForMotion keeps the restartAfterTripCatch value when ignition hands off to
     * tracking and is 0 otherwise; CheckForMotionDuration is -1 until a check starts.
     */
    public int RestartCheckForMotion;
    public long CheckForMotionDuration;

    /**
     * Registers a GPS-only listener which, on each fix, hands off to trip tracking if ignition is
     * on, and once durationInMillisec has passed without a hand-off, removes itself and stops
     * TripService.
     */
    public void checkForMotionForDuration(long durationInMillisec, int restartAfterTripCatch) {
        CheckForMotionDuration = durationInMillisec;
        RestartCheckForMotion = 0;
        Log.d(TAG, "#### Will Check Motion For Duration: " + CheckForMotionDuration);

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "#### Location Permissions are not granted");
            CurrentState = Constants.TRIP_DATACOLLECTOR_IDLE_STATE;
            return;
        }

        // Set current state to check for motion
        CurrentState = Constants.TRIP_DATACOLLECTOR_CHECKING_MOTION_STATE;

        gpsDataListenerObject = new GPSDataListenerObject();
        GPSDataListenerObject.Listener gpsLisener = new GPSDataListenerObject.Listener() {
            @Override
            public void onDataReceived(Location location) {
                gpsDataReceivedForMonitoring(location, durationInMillisec, restartAfterTripCatch);
            }
        };
        gpsDataListenerObject.setCustomObjectListener(gpsLisener);
        // The motion window is measured from here but only checked when a GPS fix arrives, so with
        // no fixes the time-out never fires.
        dataSendTime = System.currentTimeMillis();

        gpsListenerId = GPSTrackerSingleton.getInstance(mContext).addListener(gpsLisener);
    }

    public void stopCheckForMotion() {
        //Unregister listeners
        if (gpsListenerId != -1) {
            Log.d(TAG, "####  Stopping checking for motion updates!");
            GPSTrackerSingleton.getInstance(mContext).removeListener(gpsListenerId);
        }
        gpsListenerId = -1;
        RestartCheckForMotion = 0;
    }

    //Call back function called when new sensor data received
    private void sensorDataReceived(float[] data) {
        // Readings are throttled to one per 90 ms: with the last accepted at t = 1000, a reading
        // at 1080 is dropped and one at 1090 is kept.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - sensorLastReading;
        if (elapsedTime >= 90) {  //ignore readings that arrive less than 90 ms after the previous one
            sensorLastReading = currentTime;
            // Index read before the bound check; once kMaxGSensData readings are stored, new ones
            // are dropped but the send check below still runs.
            int sensReading = RTData.gSensCounter;
            //First check if this is not the last reading
            if (RTData.gSensCounter < Constants.kMaxGSensData) {
                // Each axis is divided by 9.81, e.g. a raw 19.62 becomes 2.0.
                double xCorrected = data[0] / 9.81;
                double yCorrected = data[1] / 9.81;
                double zCorrected = data[2] / 9.81;

                //Update internal offset
                RTData.gSensXOffset = RTData.gSensXOffset * 0.99 + getDiscretizationError(xCorrected) * 0.01;
                // Like the X offset above, each offset is a moving average keeping 99% of its old
                // value plus 1% of this reading's rounding error: an offset of 0.0 and an error of
                // 0.004 give 0.00004.
                RTData.gSensYOffset = RTData.gSensYOffset * 0.99 + getDiscretizationError(yCorrected) * 0.01;
                RTData.gSensZOffset = RTData.gSensZOffset * 0.99 + getDiscretizationError(zCorrected) * 0.01;

                RTData.gSensor[sensReading].x = xCorrected;
                RTData.gSensor[sensReading].y = yCorrected;
                RTData.gSensor[sensReading].z = zCorrected;
                RTData.gSensCounter++;
            }

            // The send check runs on every accepted sensor reading and every GPS fix, so whichever
            // arrives first after kDataSendingPeriod closes the message.
            if ((currentTime - dataSendTime) >= Constants.kDataSendingPeriod) {
                dataSendTime = currentTime;
                Log.i("INFO", String.format("gSensCounter: %d", sensReading));
                //The message is complete. Trigger message transfer to server
                byte[] rawData = rtDataConvertor.GetConvertedData(RTData);
                sendRtDataToServer(rawData, true);
                //Now every thing is ready. Resend the buffered data to server if exists
                reSendMessagesOnBufferToServer();

                //Assign a new rtData Object
                RTData = new RTDataType(driverExternalID, deviceID);
            }
        }
    }

    private void gpsDataReceivedForTracking(Location location) {
        long currentTime = System.currentTimeMillis();

        //Unit is km/hour
        double gpsSpeed = location.getSpeed() * 3.6;
        // getSpeed gives m/s, so 10 m/s becomes 36 km/h; a speed outside 0 to 255 km/h is stored
        // as 255.
        boolean gpsSpeedValid = (gpsSpeed >= 0 && gpsSpeed <= 255);

        int gpsCount = RTData.gpsCounter;
        if (gpsCount < Constants.kMaxGPSData) {
            RTData.gps[gpsCount].lat = location.getLatitude();
            RTData.gps[gpsCount].lon = location.getLongitude();
            RTData.gps[gpsCount].direction = location.getBearing();
            RTData.gps[gpsCount].speed = gpsSpeed;
            if (gpsSpeedValid == false) {
                RTData.gps[gpsCount].speed = 255;
            }
            RTData.gps[gpsCount].ignition = 1;
            RTData.gps[gpsCount].offset = (int) (currentTime - RTData.timestamp);
            RTData.gpsCounter++;
        }
        // Same period check as the sensor path; a fix beyond kMaxGPSData is not stored but can
        // still close the message.
        if ((currentTime - dataSendTime) >= Constants.kDataSendingPeriod) {
            dataSendTime = currentTime;
            Log.i("INFO", String.format("gSensCounter: %d", gpsCount));
            //The message is complete. Trigger message transfer to server
            byte[] rawData = rtDataConvertor.GetConvertedData(RTData);
            sendRtDataToServer(rawData, true);
            //Now every thing is ready. Resend the buffered data to server if exists
            reSendMessagesOnBufferToServer();

            //Assign a new rtData Object
            RTData = new RTDataType(driverExternalID, deviceID);
        }

    }

    private void gpsDataReceivedForMonitoring(Location location, long durationInMillisec, int restartAfterTripCatch) {
        long currentTime = System.currentTimeMillis();

        //Check here if ignition is on
        boolean ignitionOn = GPSTrackerSingleton.getInstance(mContext).gps_ignition_state == 1;
        // Ignition comes from GPSTrackerSingleton's gps_ignition_state, not from this location; 1
        // hands off to trip tracking with the ids held by TripServiceSingleton.
        if (ignitionOn) {
            Log.d(TAG, "#### Ignition detected while checking for motion. Will start trip tracking");
            //Unregister listeners
            if (gpsListenerId != -1) {
                GPSTrackerSingleton.getInstance(mContext).removeListener(gpsListenerId);
            }

            // Remember whether motion checking should restart after the trip
            RestartCheckForMotion = restartAfterTripCatch;
            // When startTripTracking passes its permission check it resets dataSendTime to now, so
            // the time-out below does not also fire on this fix.
            startTripTracking(TripServiceSingleton.getInstance(mContext).getDriverExternalID(), TripServiceSingleton.getInstance(mContext).getDeviceID());
        }

        // Strictly greater: with durationInMillisec = 30000, a fix 30000 ms after the start keeps
        // waiting and one at 30001 ms ends the check.
        if ((currentTime - dataSendTime) > durationInMillisec) {
            Log.d(TAG, "#### Ignition not detected in given time. Will remove location updates");
            //Unregister listeners
            if (gpsListenerId != -1) {
                GPSTrackerSingleton.getInstance(mContext).removeListener(gpsListenerId);
            }
            gpsListenerId = -1;

            // Lets's stop the service
            Intent intent = new Intent(mContext, TripService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * Retries only the oldest waiting message, and only when the ring is non-empty and the last
     * completed send succeeded; since sends are asynchronous, that flag reflects earlier sends.
     */
    private void reSendMessagesOnBufferToServer() {
        if (resendDataBufferNextIndex != resendDataBufferTipIndex && connectionAvailable == true) {
            Log.i("Info", "#### Resending message for buffer with index: " + resendDataBufferNextIndex);
            sendRtDataToServer(resendDataBuffer[resendDataBufferNextIndex], false);
        }
    }

    /**
     * Posts on the io scheduler and handles the result on the main thread, where the ring and
     * connectionAvailable are updated; addToResendBuffer is true for new messages and false for
     * retries.
     */
    private void sendRtDataToServer(final byte[] dataToTransmit, final boolean addToResendBuffer) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), dataToTransmit);
        ServiceProvider.getRTDataApiInstance().rtdata_ms(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("INFO", "#### API CALL FAILLED....!!!!!");
                        if (addToResendBuffer) {
                            //It's not a resend attempt. Let's buffer this message to retrans later
                            if ((resendDataBufferTipIndex + 1) % 100 != resendDataBufferNextIndex) {
                                resendDataBuffer[resendDataBufferTipIndex] = dataToTransmit;
                                resendDataBufferTipIndex++;
                                if (resendDataBufferTipIndex >= 100) {
                                    resendDataBufferTipIndex = 0;
                                }
                            }
                        }

                        connectionAvailable = false;
                    }

                    @Override
                    public void onNext(Data data) {
                        // A resent message leaves the buffer only once the server has taken it
                        if (!addToResendBuffer && dataToTransmit == resendDataBuffer[resendDataBufferNextIndex]) {
                            // Matching by reference stops a late reply to an older retry from
                            // advancing the ring past another message; the emptied slot gets a
                            // zero-length array.
                            resendDataBuffer[resendDataBufferNextIndex] = new byte[0];
                            resendDataBufferNextIndex++;
                            if (resendDataBufferNextIndex >= 100) {
                                resendDataBufferNextIndex = 0;
                            }
                        }
                        connectionAvailable = true;
                    }
                });
    }

    /**
     * Returns the signed gap between reading and the nearest level of a grid with step
     * SENSOR_DATA_RESOLUTION starting at -SENSOR_DATA_MAX_VALUE. If the step were 0.1 and the
     * offset 2, a reading of 0.37 gives x = 2.37, lower level 0.3 and error 0.07. That error is
     * not below 0.05, so the upper level 0.4 is used and -0.03 returned.
     */
    private double getDiscretizationError(double reading) {
        final float quantizationStep = Constants.SENSOR_DATA_RESOLUTION;
        final double quantizationOffset = Constants.SENSOR_DATA_MAX_VALUE;

        double x = reading + quantizationOffset;
        double discretization_error = 0.0;
        double discretized = Math.floor(x / quantizationStep);
        discretized = discretized * quantizationStep - quantizationOffset;
        discretization_error = reading - (discretized);
        if (discretization_error < quantizationStep / 2.0) {
            return discretization_error;
        } else {
            discretized = Math.floor(x / quantizationStep) + 1;
            discretized = discretized * quantizationStep - quantizationOffset;
            discretization_error = reading - (discretized);
            return discretization_error;
        }
    }
}
