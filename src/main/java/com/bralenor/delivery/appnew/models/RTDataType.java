/*
 * Batch of samples for one driver and device. The constructor fills fixed arrays of kMaxGSensData
 * (300) sensor objects and kMaxGPSData (30) GPS objects, so every slot is non-null from the start.
 * It also zeroes both counters and all three axis offsets.
 */
package com.bralenor.delivery.appnew.models;

import com.bralenor.delivery.appnew.utils.Constants;

public class RTDataType {
    public GSensType[] gSensor;
    public GPSType[] gps;
    public int gSensCounter;
    public int gpsCounter;
    public long timestamp;
    public String driverExternalID;
    public String deviceID;

    public double gSensXOffset, gSensYOffset, gSensZOffset;

    public RTDataType(String driverExternalID, String deviceID) {
        gSensor = new GSensType[Constants.kMaxGSensData];
        for (int i = 0; i < Constants.kMaxGSensData; i++) {
            gSensor[i] = new GSensType();
        }
        gps = new GPSType[Constants.kMaxGPSData];
        for (int i = 0; i < Constants.kMaxGPSData; i++) {
            gps[i] = new GPSType();
        }
        gSensCounter = 0;
        gpsCounter = 0;
        gSensXOffset = gSensYOffset = gSensZOffset = 0;

        // Creation time in epoch milliseconds, read once here.
        timestamp = System.currentTimeMillis();
        this.driverExternalID = driverExternalID;
        this.deviceID = deviceID;
    }

}
