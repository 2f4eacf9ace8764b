/*
 * Shares one accelerometer registration among listeners and forwards each accelerometer reading's
 * values array to all of them. getInstance builds the object once, with the first context it
 * receives. The first addListener registers with SensorManager, and removeListener unregisters
 * once the last listener is gone. Readings arrive through onSensorChanged.
 */
package com.bralenor.delivery.appnew.interactors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bralenor.delivery.appnew.interfaceObjects.SensorDataListenerObject;
import com.bralenor.delivery.appnew.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SensorTrackerSingleton implements SensorEventListener {
    private static SensorTrackerSingleton sensorTrackerSingleton;
    private Context mContext;
    private SensorManager sensorManager;
    private List<SensorDataListenerObject.Listener> listeners;
    private List<Integer> listenerIds;
    private Sensor accelSensor;
    public boolean isRunning = false;

    public SensorTrackerSingleton(Context context) {
        mContext = context;
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Null on a device with no accelerometer; start and stop then skip registration, but
        // isRunning still changes.
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listeners = new ArrayList<>();
        listenerIds = new ArrayList<>();
    }

    public static synchronized SensorTrackerSingleton getInstance(Context context) {
        if (sensorTrackerSingleton == null) {
            sensorTrackerSingleton = new SensorTrackerSingleton(context);
        }
        return sensorTrackerSingleton;
    }

    public int addListener(SensorDataListenerObject.Listener listener) {
        // The size is taken before the add, so only an add to an empty list starts tracking.
        int currentSize = listeners.size();
        Random rand = new Random();
        // Random IDs in 0 to 999, drawn again until no registered listener has the same one.
        int newID = rand.nextInt(1000);
        while (listenerIds.contains(newID)) {
            newID = rand.nextInt(1000);
        }

        listeners.add(listener);
        listenerIds.add(newID);

        if (currentSize == 0) {
            startMotionTracking();
        }

        return newID;
    }
    public void removeListener(int id) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerIds.get(i) == id) {
                listeners.remove(i);
                listenerIds.remove(i);
                break;
            }
        }

        // An unknown ID removes nothing, and the stop still runs if the list is already empty.
        if (listeners.size() == 0) {
            stopMotionTracking();
        }
    }

    private void startMotionTracking() {
        if (accelSensor != null) {
            // The sampling period is in microseconds: 100 ms is 100,000 µs, about 10 Hz. The
            // system treats it as a hint.
            sensorManager.registerListener(this, accelSensor, Constants.kSensorDataCollectionPeriod * 1000);
        }
        isRunning = true;
    }

    private void stopMotionTracking() {
        if (accelSensor != null) {
            sensorManager.unregisterListener(this, accelSensor);
        }
        // Clears the listener list, so the next addListener sees size 0 and starts tracking again.
        listeners.clear();
        isRunning = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are forwarded, and listeners get the event's own values array.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDataReceived(event.values);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
