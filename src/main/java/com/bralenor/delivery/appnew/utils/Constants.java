/*
 * Shared constants: collector state codes, notification channel IDs, buffer sizes and periods,
 * thresholds, and shared-preference keys and placeholder values read across the app.
 */
package com.bralenor.delivery.appnew.utils;

public class Constants {

    /**
     * Read once at class loading from the JVM system property api.url, falling back to the
     * built-in default when the property is unset.
     */
    public static final String API_URL = System.getProperty("api.url", "https://203.0.113.10/");
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * State codes compared with DataCollectorSingleton.CurrentState; TripService treats 1 as the
     * idle state, both for stopping itself and for starting work.
     */
    public final static int TRIP_DATACOLLECTOR_IDLE_STATE = 1;
    public final static int TRIP_DATACOLLECTOR_DATACOLLECTION_STATE = 2;
    public final static int TRIP_DATACOLLECTOR_CHECKING_MOTION_STATE = 3;

    /**
     * TripService uses this ID both to create the channel and to build its notification, so the
     * two must keep matching.
     */
    public static final String CHANNEL_ID_TRIP_SERVICE = "TRIP SERVICE CHANNEL";
    public static final String CHANNEL_ID_MOTION_DETECTION = "MOTION DETECTION SERVICE CHANNEL";

    public static final int kMaxGSensData = 300;
    public static final int kMaxGPSData = 30;
    public static final int kSensorDataCollectionPeriod = 100;

    public static final int kDataSendingPeriod = 6000;
    public static final int SERVER_TRANSMIT_BUFFER_SIZE = 60000;
    public static final String SHARED_PREFERENCES_KEY = "com.bralenor.delivery.dominos.PREFERENCE_FILE_KEY";

    /**
     * Evaluates to 300000 (5 × 60 × 1000).
     */
    public static final int GPS_IGN_OFF_DTC_TIME = 5 * 60 * 1000;
    public static final int GPS_IGN_DTC_THR_SPD = 10;
    public static final int GPS_IGN_DTC_THR_CNT = 5;

    public static final int COMPRESSED_DATA_INDICES_SIZE = 500;
    public static final int COMPRESSED_DATA_VALUE_SIZE = 101;

    /**
     * Arithmetic check: 2 × 2.0 / 0.04 + 1 = 101, the same as COMPRESSED_DATA_VALUE_SIZE.
     */
    public static final float SENSOR_DATA_MAX_VALUE = 2.0f;
    public static final float SENSOR_DATA_RESOLUTION = 0.04f;

    public static final String ADID_NOT_FOUND = "ADID_NOT_FOUND";
    public static final String IMEI_NOT_FOUND = "IMEI_NOT_FOUND";
    public static final String DEVICE_ID_NOT_FOUND = "DEVICE_ID_NOT_FOUND";
    public static final String DEVICE_IDS_NOT_FOUND = "DEVICE_IDS_NOT_FOUND";

    public static final String DEVICE_IDS_PREFERENCE_KEY = "DEVICE_IDS_PREFERENCE_KEY";
    public static final String DRIVER_EXTERNAL_ID_PREFERENCE_KEY = "DRIVER_EXTERNAL_ID_PREFERENCE_KEY";

    public static final String ADID_PREFERENCE_KEY = "ADID_PREFERENCE_KEY";
    public static final String IMEI_PREFERENCE_KEY = "IMEI_PREFERENCE_KEY";
    public static final String DEVICE_ID_PREFERENCE_KEY = "DEVICE_ID_PREFERENCE_KEY";
    public static final String WORKING_STATUS_NOT_FOUND = "WORKING_STATUS_NOT_FOUND";
    public static final String WORKING_STATUS_PREFERENCE_KEY = "ADID_PREFERENCE_KEY";
    public static final String USER_TOKEN_PREFERENCE_KEY = "USER_TOKEN_PREFERENCE_KEY";
    public static final String WORKING_STATUS_WORKING = "WORKING_STATUS_WORKING";
    public static final String WORKING_STATUS_NOTWORKING = "WORKING_STATUS_NOTWORKING";

}
