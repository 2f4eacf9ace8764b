/*
 * Calls RNTripTrackerModule's methods as the bridge would, and checks what each promise settles
 * with, what the backend receives and what TripServiceSingleton stores. Events are read back from
 * the backend's list. Location and battery answers come from Robolectric's system service shadows.
 * The device id is checked both as the advertising id and as a random fallback.
 */
package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class RNTripTrackerModuleTest extends AppTestBase {

    private RNTripTrackerModule tracker() {
        return module("RNTripTracker");
    }

    private JsonObject lastEvent() {
        List<JsonObject> events = backend.events();
        // The backend appends each event, so the last one is the event posted by the call just
        // awaited.
        return events.get(events.size() - 1);
    }

    @Test
    public void shiftPostsEventsWithTokenAndAnswersIsDriverWorking() throws Exception {
        // The token saved first goes out as a Bearer authorization on the next event.
        tracker().saveUserToken("token-1", new JsPromise());
        JsPromise started = new JsPromise();
        tracker().startToWork("driver-7", started);
        Map<String, Object> result = started.get();
        assertEquals(true, result.get("success"));
        // The resolved map carries the backend's success flag and its data, whose event_name names
        // the event posted.
        assertEquals("startWork", ((Map<?, ?>) result.get("data")).get("event_name"));
        assertEquals("Bearer token-1", lastEvent().get("authorization").getAsString());
        JsPromise working = new JsPromise();
        tracker().isDriverWorking(working);
        // isDriverWorking resolves a plain boolean: true after startToWork, false after endWork.
        assertEquals(true, working.get());

        JsPromise ended = new JsPromise();
        tracker().endWork("driver-7", ended);
        assertEquals(true, ended.<Map<String, Object>>get().get("success"));
        assertEquals("endWork", lastEvent().get("event_name").getAsString());
        JsPromise notWorking = new JsPromise();
        tracker().isDriverWorking(notWorking);
        assertEquals(false, notWorking.get());
    }

    @Test
    public void startToWorkWithoutDriverIdResolvesTheBackendsRefusal() throws Exception {
        JsPromise started = new JsPromise();
        // An empty driver id still reaches the backend, and its refusal resolves the promise
        // rather than rejecting it, with the code and message under errorCode and errorMessage.
        tracker().startToWork("", started);
        Map<String, Object> result = started.get();
        assertEquals(false, result.get("success"));
        assertEquals(400, result.get("errorCode"));
        assertEquals("driver_external_id is required", result.get("errorMessage"));
    }

    @Test
    public void stopsPostTheirEventsWithTheStopNumber() throws Exception {
        JsPromise arrived = new JsPromise();
        tracker().arrived("driver-7", 3, arrived);
        arrived.get();
        assertEquals("arrived", lastEvent().get("event_name").getAsString());
        // The stop number travels as order_id_list in text form.
        assertEquals("3", lastEvent().get("order_id_list").getAsString());
        JsPromise delivered = new JsPromise();
        tracker().delivered("driver-7", 4, delivered);
        delivered.get();
        assertEquals("delivered", lastEvent().get("event_name").getAsString());
        assertEquals("4", lastEvent().get("order_id_list").getAsString());
    }

    @Test
    public void lastKnownLocationComesFromTheGpsFix() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0082);
        fix.setLongitude(28.9784);
        fix.setSpeed(8.5f);
        fix.setBearing(270f);
        fix.setTime(1700000000123L);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JsPromise location = new JsPromise();
        tracker().getLastKnownLocation(location);
        Map<String, Object> result = location.get();
        // Coordinates, speed and bearing come back as doubles, the floats 8.5 and 270 widened; the
        // millisecond time becomes whole seconds, 1700000000123 giving 1700000000.
        assertEquals(41.0082, result.get("lat"));
        assertEquals(28.9784, result.get("lon"));
        assertEquals(8.5, result.get("speed"));
        assertEquals(270.0, result.get("direction"));
        assertEquals(1700000000, result.get("timestamp"));

        // Without location permission no provider is read; the fix already known stays
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The network provider is enabled with a different fix, lat 40.0, so any read of it would
        // show in the answer.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(40.0);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        JsPromise withoutPermission = new JsPromise();
        tracker().getLastKnownLocation(withoutPermission);
        assertEquals(41.0082, withoutPermission.<Map<String, Object>>get().get("lat"));
    }

    @Test
    public void deviceIdIsTheAdvertisingIdOrARandomIdStoredOnce() throws Exception {
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        JsPromise deviceId = new JsPromise();
        // Until startup sets the real id, the singleton still holds DEVICE_ID_NOT_FOUND.
        await(() -> !"DEVICE_ID_NOT_FOUND".equals(TripServiceSingleton.getInstance(app).getDeviceID()));
        tracker().getDeviceIDFromNative(deviceId);
        assertEquals(advertisingId, deviceId.<Map<String, Object>>get().get("device_id"));

        TripServiceSingleton trips = TripServiceSingleton.getInstance(app);
        GoogleApiAvailability.setPlayServicesAvailable(false);
        trips.setDeviceID("");
        // Without Play services and with the id cleared, the check falls back to a 36-character
        // random id that is set asynchronously, hence the wait.
        trips.checkImeiAndAdId();
        await(() -> !trips.getDeviceID().isEmpty());
        String randomId = trips.getDeviceID();
        assertNotEquals(advertisingId, randomId);
        assertEquals(36, randomId.length());
        // A second check keeps the stored id rather than drawing a new one.
        trips.checkImeiAndAdId();
        assertEquals(randomId, trips.getDeviceID());
    }

    @Test
    public void savedTokenAndDriverIdAreStored() throws Exception {
        JsPromise token = new JsPromise();
        tracker().saveUserToken("token-2", token);
        // Both saves resolve success as the string true, not as a boolean.
        assertEquals("true", token.<Map<String, Object>>get().get("success"));
        JsPromise driver = new JsPromise();
        tracker().saveDriverExternalId("driver-9", driver);
        assertEquals("true", driver.<Map<String, Object>>get().get("success"));
        // The other tests rely on these stored values for their events and frames.
        assertEquals("token-2", TripServiceSingleton.getInstance(app).getUserToken());
        assertEquals("driver-9", TripServiceSingleton.getInstance(app).getDriverExternalID());
    }

    @Test
    public void batteryChecksAnswerFromThePowerManagerAndTheModalAsksToIgnoreOptimizations() throws Exception {
        tracker().openBatteryModal();
        Intent modal = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, modal.getAction());
        assertEquals("package:" + app.getPackageName(), modal.getDataString());
        // NEW_TASK is set, as Android requires when an activity is started from outside an
        // activity.
        assertTrue((modal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        JsPromise before = new JsPromise();
        tracker().isBatteryOptimizationEnabled(before);
        // Both checks start false under the default shadow power manager.
        assertEquals(false, before.get());
        JsPromise saving = new JsPromise();
        tracker().isPowerSaveModeEnabled(saving);
        assertEquals(false, saving.get());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(power).setIsPowerSaveMode(true);
        JsPromise after = new JsPromise();
        // isBatteryOptimizationEnabled answers whether the power manager reports the package as
        // ignoring optimizations, so true here means they are ignored.
        tracker().isBatteryOptimizationEnabled(after);
        assertEquals(true, after.get());
        JsPromise saved = new JsPromise();
        tracker().isPowerSaveModeEnabled(saved);
        assertEquals(true, saved.get());
    }
}
