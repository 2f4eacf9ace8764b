/*
 * Runs trips end to end. A module call or event asks Android to start TripService; the test
 * creates and starts it, then feeds GPS fixes and accelerometer readings while moving the looper's
 * clock, and reads the frames the backend receives. DataCollectorSingleton's CurrentState and
 * GPSTrackerSingleton's isRunning show when collection is up. Frames are sent off the main thread,
 * so tests wait for real replies with settle and framesAfter. Tests index frames from a count
 * taken before the trip, since the backend's list keeps earlier tests' frames.
 */
package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.bralenor.delivery.appnew.interactors.DataCollectorSingleton;
import com.bralenor.delivery.appnew.interactors.GPSTrackerSingleton;
import com.bralenor.delivery.appnew.interactors.SensorTrackerSingleton;
import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.bralenor.delivery.appnew.services.TripService;
import com.bralenor.delivery.appnew.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Android's part is done here: fixes and readings fed, the started service created and started. */
public class TripTrackingTest extends AppTestBase {
    private SensorManager sensors;
    private RNTripTrackerModule tracker;

    @Before
    public void addAccelerometer() {
        // This @Before runs after AppTestBase's startApp; the accelerometer gives readings a
        // sensor to come from, and the saved driver id puts driver-7 in every frame.
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        tracker = module("RNTripTracker");
        tracker.saveDriverExternalId("driver-7", new JsPromise());
    }

    /** Creates and starts the service that the app asked Android to start. */
    private ServiceController<TripService> startRequestedService(int collectorState) throws InterruptedException {
        // Taking the request consumes it, so a later check sees only new ones.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TripService.class.getName(), started.getComponent().getClassName());
        // The service is built with the intent the app sent, so its extras reach onStartCommand.
        ServiceController<TripService> service = Robolectric.buildService(TripService.class, started).create().startCommand(0, 1);
        // Startup finishes across looper tasks, so the wait holds until the collector has reached
        // the expected state and GPS is running.
        await(() -> DataCollectorSingleton.getInstance(app).CurrentState == collectorState
                && GPSTrackerSingleton.getInstance(app).isRunning);
        return service;
    }

    private void feedFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(12f);
        fix.setBearing(90f);
        // The fix's age follows the clock that advance moves, so each fix carries the time it was
        // fed.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Each feed costs one second of clock, so five feeds add five seconds to whatever else a
        // test advances.
        advance(1);
    }

    private void feedReading(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, z}).build());
        advance(1);
    }

    /** Lets a send's answer, which comes on another thread, reach the collector. */
    private void settle() throws InterruptedException {
        // 50 rounds of 20 ms give a second of real time while the clock stays put, so no timer
        // falls due meanwhile.
        for (int i = 0; i < 50; i++) {
            advance(0);
            Thread.sleep(20);
        }
    }

    /** Starts collecting as JS does and runs the service Android starts; returns frames sent. */
    private int startTrip() throws InterruptedException {
        tracker.startDataCollecting(new JsPromise());
        advance(2);
        startRequestedService(Constants.TRIP_DATACOLLECTOR_DATACOLLECTION_STATE);
        // The count after startup marks where this trip's frames begin.
        return backend.frames().size();
    }

    private static double firstLat(Map<String, Object> frame) {
        return (Double) ((Map<?, ?>) ((List<?>) frame.get("gps")).get(0)).get("lat");
    }

    /**
     * Of the two frames from first on (a new frame and a resent one, which go out together and may
     * arrive in either order), the one whose first fix isn't the new frame's.
     */
    private static Map<String, Object> resentOf(List<Map<String, Object>> frames, int first, double newLat) {
        // With first = 10: if frame 10's first fix has newLat, frame 10 is the new frame and frame
        // 11 is the resent one; otherwise frame 10 is the resent one.
        return frames.get(firstLat(frames.get(first)) == newLat ? first + 1 : first);
    }

    private List<Map<String, Object>> framesAfter(int count) throws InterruptedException {
        await(() -> backend.frames().size() >= count);
        // The whole list is returned, so indices count from the start of all frames, not from
        // count.
        return backend.frames();
    }

    @Test
    public void clockOutSendsFramesOfFixesAndReadingsAndClockInSendsTheLastOne() throws Exception {
        int before = backend.frames().size();
        JsPromise clockedOut = new JsPromise();
        // clockOut resolves at once; the service request shows up two seconds later, and an alarm
        // is scheduled along with it.
        tracker.clockOut("driver-7", "order-1", clockedOut);
        assertEquals(true, clockedOut.<Map<String, Object>>get().get("success"));
        advance(2);
        ServiceController<TripService> service = startRequestedService(Constants.TRIP_DATACOLLECTOR_DATACOLLECTION_STATE);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        feedFix(41.0082, 28.9784);
        feedReading(0f, 0f, 9.81f);
        feedReading(4.9f, 0f, 9.81f);
        advance(5);
        // Five seconds after the first fix comes this second one, and the frame that follows holds
        // both fixes.
        feedFix(-33.4489, -70.6693);
        Map<String, Object> frame = framesAfter(before + 1).get(before);
        assertEquals("RT", frame.get("header"));
        assertEquals("driver-7", frame.get("driverExternalId"));
        assertEquals(TripServiceSingleton.getInstance(app).getDeviceID(), frame.get("deviceId"));
        List<?> gps = (List<?>) frame.get("gps");
        assertEquals(2, gps.size());
        assertEquals(41.0082, (Double) ((Map<?, ?>) gps.get(0)).get("lat"), 1e-6);
        // Speed is sent as a whole number: the 12 that feedFix sets comes out as 43.
        assertEquals(43L, ((Map<?, ?>) gps.get(0)).get("speed"));
        assertEquals(-33.4489, (Double) ((Map<?, ?>) gps.get(1)).get("lat"), 1e-6);
        assertEquals(-70.6693, (Double) ((Map<?, ?>) gps.get(1)).get("lon"), 1e-6);
        assertTrue(((List<?>) frame.get("accelerometerLevels")).size() >= 3);

        feedFix(41.0100, 28.9800);
        JsPromise clockedIn = new JsPromise();
        // clockIn posts an event carrying the return code and asks for the service to stop.
        tracker.clockIn("driver-7", "order-1", "12345", clockedIn);
        clockedIn.get();
        assertEquals("12345", backend.events().get(backend.events().size() - 1).get("return_code").getAsString());
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Destroying the service, as Android would after the stop, sends one last frame led by the
        // latest fix, with ignition 0.
        service.destroy();
        Map<String, Object> last = framesAfter(before + 2).get(before + 1);
        Map<?, ?> lastFix = (Map<?, ?>) ((List<?>) last.get("gps")).get(0);
        assertEquals(41.01, (Double) lastFix.get("lat"), 1e-6);
        assertEquals(0L, lastFix.get("ignition"));
        advance(2);
        // Two seconds later nothing has restarted it.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void frameThatFailedToSendIsResentOnceTheBackendAnswersAgainEvenIfItsFirstResendFails() throws Exception {
        int before = startTrip();
        // While the backend is down each send fails; settle lets the failure come back before the
        // backend restarts.
        backend.stop();
        feedFix(41.0, 29.0);
        advance(6);
        feedFix(41.1, 29.1);
        settle();
        // Restarting on the same port keeps the app's api.url valid.
        backend.start(backendPort);
        advance(6);
        feedFix(41.2, 29.2);
        framesAfter(before + 1);
        settle();
        // Only one frame arrives after the first restart, so the failed frame was not sent with it
        // this time.
        assertEquals(before + 1, backend.frames().size());
        // A second outage makes the next send fail as well.
        backend.stop();
        advance(6);
        feedFix(41.3, 29.3);
        settle();
        backend.start(backendPort);
        advance(6);
        feedFix(41.4, 29.4);
        framesAfter(before + 2);
        settle();
        advance(6);
        feedFix(41.5, 29.5);
        // Two frames arrive from the last send: a new one and a resent one.
        List<Map<String, Object>> frames = framesAfter(before + 4);
        Map<String, Object> resentFrame = resentOf(frames, before + 2, 41.5);
        int resent = Integer.parseInt((String) resentFrame.get("transactionCode"));
        // The resent frame's transaction code is the one just below that of the first frame
        // delivered after the outage, e.g. 16 against 17, and its first fix, lat 41.0, is that of
        // the first frame that failed.
        assertEquals(Integer.parseInt((String) frames.get(before).get("transactionCode")) - 1, resent);
        assertEquals(41.0, firstLat(resentFrame), 1e-6);
    }

    @Test
    public void aFullResendBufferKeepsTheFramesItHolds() throws Exception {
        int before = startTrip();
        backend.stop();
        // 100 frames fail, one more than the ring of 100 holds
        for (int i = 0; i <= 100; i++) {
            // Each loop spends six seconds, one in feedFix and five in advance; lats climb from
            // 10.000 to 10.100, so every failed frame stays below 11.
            feedFix(10 + i / 1000.0, 29.0);
            advance(5);
        }
        settle();
        backend.start(backendPort);
        feedFix(20.0, 29.0);
        framesAfter(before + 1);
        settle();
        advance(5);
        feedFix(20.1, 29.0);
        List<Map<String, Object>> frames = framesAfter(before + 3);
        // A first fix below 11 marks a frame from the outage, not one of the 20.x frames fed after
        // it.
        assertTrue(firstLat(resentOf(frames, before + 1, 20.1)) < 11);
    }

    @Test
    public void readingsMovingToAnEmptyLevelKeepTheFirstIndexOfTheirRun() throws Exception {
        int before = startTrip();
        // x: 0 g for readings 0 to 2, then 0.48 g for 3 to 5; y stays 0 g and z 1 g
        for (float x : new float[]{0f, 0f, 0f, 4.7088f, 4.7088f}) {
            feedReading(x, 0f, 9.81f);
        }
        advance(1);
        feedReading(4.7088f, 0f, 9.81f);
        Map<String, Object> frame = framesAfter(before + 1).get(before);
        assertEquals(List.of(50, 62, 75), frame.get("accelerometerLevels"));
        // Each run keeps its first and last index: x 0, 2 and 3, 5; y 0, 5; z 0, 5
        assertEquals(8, frame.get("accelerometerIndices"));
    }

    @Test
    public void trackersGiveEachListenerAnIdOfItsOwn() {
        GPSTrackerSingleton gps = GPSTrackerSingleton.getInstance(app);
        SensorTrackerSingleton sensor = SensorTrackerSingleton.getInstance(app);
        Set<Integer> gpsIds = new HashSet<>();
        Set<Integer> sensorIds = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // 200 adds on each tracker, with no removal, must all get distinct ids.
            gpsIds.add(gps.addListener(location -> { }));
            sensorIds.add(sensor.addListener(values -> { }));
        }
        assertEquals(200, gpsIds.size());
        assertEquals(200, sensorIds.size());

        gps.stopGPSTracking();
        // After stopGPSTracking, an add followed by its removal must leave GPS stopped.
        int id = gps.addListener(location -> { });
        gps.removeListener(id);
        assertFalse(gps.isRunning);
    }

    @Test
    public void gpsStartsWithTheFirstListenerAddedOnceLocationIsAllowed() {
        GPSTrackerSingleton gps = GPSTrackerSingleton.getInstance(app);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.addListener(location -> { });
        assertFalse(gps.isRunning);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is checked on each add, so this second add, now allowed, starts GPS even
        // though a listener was already registered.
        gps.addListener(location -> { });
        assertTrue(gps.isRunning);
    }

    @Test
    public void fiveMinutesWithoutASendStopsTrackingWithTheLastKnownLocation() throws Exception {
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(40.5);
        known.setLongitude(29.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        int before = startTrip();
        // Five minutes plus 15 s pass with no fix fed; collection times out and the collector goes
        // back to idle.
        advance(5 * 60 + 15);
        await(() -> DataCollectorSingleton.getInstance(app).CurrentState == Constants.TRIP_DATACOLLECTOR_IDLE_STATE);
        // The closing frame holds just the last known location set before the trip.
        List<?> gps = (List<?>) framesAfter(before + 1).get(before).get("gps");
        assertEquals(1, gps.size());
        assertEquals(40.5, (Double) ((Map<?, ?>) gps.get(0)).get("lat"), 1e-6);
    }

    @Test
    public void motionCheckFedAFixGoesOnToTripTracking() throws Exception {
        int before = backend.frames().size();
        // This event starts the service in motion-checking mode for 3600000 ms, one hour.
        TripServiceSingleton.getInstance(app).handleDominosEvent("TBD1");
        advance(2);
        // Peeking leaves the request queued for startRequestedService to take.
        Intent started = shadowOf(app).peekNextStartedService();
        assertTrue(started.getBooleanExtra("checkMotionActivityWithGPS", false));
        assertEquals(3600000L, started.getLongExtra("Duration", 0));
        startRequestedService(Constants.TRIP_DATACOLLECTOR_CHECKING_MOTION_STATE);
        feedFix(41.0, 29.0);
        // One fix is enough to move the collector from checking motion to data collection.
        assertEquals(Constants.TRIP_DATACOLLECTOR_DATACOLLECTION_STATE, DataCollectorSingleton.getInstance(app).CurrentState);
        advance(6);
        feedFix(41.1, 29.1);
        Map<String, Object> frame = framesAfter(before + 1).get(before);
        // Frames from this path carry the saved driver id and the device id, as JS-started trips
        // do.
        assertEquals("driver-7", frame.get("driverExternalId"));
        assertEquals(TripServiceSingleton.getInstance(app).getDeviceID(), frame.get("deviceId"));
    }

    @Test
    public void collectionStartsAndStopsWithoutEvents() throws Exception {
        int events = backend.events().size();
        JsPromise collecting = new JsPromise();
        tracker.startDataCollecting(collecting);
        assertEquals(true, collecting.get());
        advance(2);
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("forceStart", false));
        assertEquals("driver-7", started.getStringExtra("driverExternalID"));
        // Clearing the started list and draining earlier stop records leaves the checks below
        // seeing only what the two stop calls cause.
        shadowOf(app).clearStartedServices();
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // Both stop calls request a stop; only stopDataCollecting answers JS, with true.
        tracker.stopDataCollection();
        assertNotNull(shadowOf(app).getNextStoppedService());
        JsPromise stopped = new JsPromise();
        tracker.stopDataCollecting(stopped);
        assertEquals(true, stopped.get());
        assertNotNull(shadowOf(app).getNextStoppedService());
        advance(2);
        assertNull(shadowOf(app).getNextStartedService());
        // Collection starts and stops without posting any event, unlike clockOut and startToWork.
        assertEquals(events, backend.events().size());
    }

    @Test
    public void withoutLocationPermissionNothingStarts() {
        // Without location permission, neither the JS start nor the event gets a service started.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.startDataCollecting(new JsPromise());
        TripServiceSingleton.getInstance(app).handleDominosEvent("TBD1");
        advance(2);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
