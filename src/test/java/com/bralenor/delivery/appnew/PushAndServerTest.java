/*
 * Drives the app from outside the bridge: pushes delivered to the messaging service, alarm ticks,
 * the update check, and the token and advertising id helpers. Each test checks the service starts
 * and stops that Android is asked for and what reaches the shared backend, whose lists keep
 * entries from earlier tests. Tests that count permission reports therefore first take a random
 * device id of their own and count only the reports carrying it.
 */
package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.bralenor.delivery.AdInfoProvider;
import com.bralenor.delivery.appnew.activities.AppUpdate;
import com.bralenor.delivery.appnew.gateways.Callback;
import com.bralenor.delivery.appnew.interactors.Alarm;
import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.bralenor.delivery.appnew.services.TripService;
import com.bralenor.delivery.appnew.utils.ServiceProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.UUID;

public class PushAndServerTest extends AppTestBase {

    /** Delivers a push as FCM does: an intent to the messaging service, its extras the message. */
    private void push(String from, String eventType) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", from);
        // A null event type leaves the key out, as the topic push in the first test does.
        if (eventType != null) {
            message.putExtra("event_type", eventType);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Gives this test a device id of its own, so that the backend's answers start afresh. */
    private String ownDeviceId() throws InterruptedException {
        TripServiceSingleton trips = TripServiceSingleton.getInstance(app);
        // Startup sets the real id asynchronously; waiting for it first keeps it from replacing
        // the test's id later.
        await(() -> !"DEVICE_ID_NOT_FOUND".equals(trips.getDeviceID()));
        String deviceId = UUID.randomUUID().toString();
        trips.setDeviceID(deviceId);
        return deviceId;
    }

    private long reportsFrom(String deviceId) {
        return backend.permissionReports().stream().filter(r -> r.get("deviceId").getAsString().equals(deviceId)).count();
    }

    @Test
    public void pushCommandsStartAndStopTripsAndAskForThePermissionReport() throws Exception {
        String deviceId = ownDeviceId();
        TripServiceSingleton.getInstance(app).setDriverExternalID("driver-7");
        // The start request appears only once the looper has moved two seconds, while the stop
        // below is requested at once.
        push("sender-1", "startDataCollection");
        advance(2);
        assertEquals(TripService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        push("sender-1", "endDataCollection");
        assertNotNull(shadowOf(app).getNextStoppedService());
        advance(2);
        // Nothing restarts the service after the stop.
        assertNull(shadowOf(app).getNextStartedService());

        push("sender-1", "permissionStatus");
        await(() -> reportsFrom(deviceId) == 1);
        // The last report is this test's own; its yes and no values match AppTestBase granting
        // location only and the power manager's defaults.
        JsonObject report = backend.permissionReports().get(backend.permissionReports().size() - 1);
        assertEquals("driver-7", report.get("driverExternalId").getAsString());
        assertEquals("1.0", report.get("version").getAsString());
        assertEquals("yes", report.get("locationPermissionGranted").getAsString());
        assertEquals("no", report.get("readPhoneStatePermissionGranted").getAsString());
        assertEquals("no", report.get("isIgnoringBatteryOptimization").getAsString());
        // A message from the permissionStatus topic asks for a report with no event type at all.
        push("/topics/permissionStatus", null);
        await(() -> reportsFrom(deviceId) == 2);

        push("sender-1", "somethingElse");
        advance(2);
        assertNull(shadowOf(app).getNextStartedService());
        // The sleep and advance(0) give any report the unknown event might cause time to arrive
        // before the count is checked.
        Thread.sleep(300);
        advance(0);
        assertEquals(2, reportsFrom(deviceId));
    }

    @Test
    public void alarmPollsServerRequestsAndReportsPermissionsWhenAsked() throws Exception {
        String deviceId = ownDeviceId();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each receive schedules the next alarm and polls the backend for this device's server
        // requests; the first poll ends in a permission report.
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        await(() -> reportsFrom(deviceId) == 1);

        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        // The backend records each device id that polls; the second poll gets through but leads to
        // no second report.
        await(() -> backend.requestedDevices().stream().filter(deviceId::equals).count() == 2);
        Thread.sleep(300);
        advance(0);
        assertEquals(1, reportsFrom(deviceId));
    }

    @Test
    public void appUpdateCheckAnswersAndRunsTheImmediateUpdateFlow() throws Exception {
        RNTripTrackerModule tracker = module("RNTripTracker");
        JsPromise none = new JsPromise();
        // With the update switch reset in AppTestBase, the promise resolves rather than rejects,
        // and no AppUpdate screen starts.
        tracker.checkforAppUpdate(none);
        assertEquals("No Update available", none.<Map<String, Object>>get().get("result"));
        assertNull(shadowOf(app).getNextStartedActivity());

        AppUpdateManager.setFailure(new IllegalStateException("no store"));
        JsPromise failed = new JsPromise();
        tracker.checkforAppUpdate(failed);
        // A failed info request rejects with the failure itself; error is read directly because
        // get would throw on the rejection.
        await(() -> failed.error != null);
        assertEquals("no store", failed.error.getMessage());
        AppUpdateManager.setFailure(null);

        AppUpdateManager.setUpdateAvailable(AppUpdateType.IMMEDIATE);
        JsPromise available = new JsPromise();
        tracker.checkforAppUpdate(available);
        assertEquals("Update available", available.<Map<String, Object>>get().get("result"));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUpdate.class.getName(), update.getComponent().getClassName());

        AppUpdate screen = Robolectric.buildActivity(AppUpdate.class, update).setup().get();
        // advance(0) runs the info listener, which starts the flow for a result; until that result
        // returns, the screen stays open.
        advance(0);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult flow = shadow.getNextStartedActivityForResult();
        assertFalse(screen.isFinishing());
        shadow.receiveResult(flow.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tokenAndAdvertisingIdsAreRetrieved() throws Exception {
        String[] token = new String[2];
        Callback<String> callback = new Callback<String>() {
            @Override
            public void returnResult(String data) {
                // The first answer fills slot 0 and the second fills slot 1, so the two calls can
                // be compared.
                token[token[0] == null ? 0 : 1] = data;
            }

            @Override
            public void returnError(String error) {
                throw new AssertionError(error);
            }
        };
        MyFirebaseMessagingService.retrieveFirebaseToken(callback);
        MyFirebaseMessagingService.retrieveFirebaseToken(callback);
        // Lets any posted token callbacks run before the slots are read.
        advance(0);
        assertFalse(token[0].isEmpty());
        assertEquals(token[0], token[1]);

        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(advertisingId, MyFirebaseMessagingService.retrieveFirbaseAdvertisingId(app));
        assertEquals(advertisingId, AdInfoProvider.GetAdvertisingID(app));
        // Both helpers answer an empty string when ad tracking is limited and when Play services
        // are missing; the first switch is put back so that each case tests one cause.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        assertEquals("", MyFirebaseMessagingService.retrieveFirbaseAdvertisingId(app));
        assertEquals("", AdInfoProvider.GetAdvertisingID(app));
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        GoogleApiAvailability.setPlayServicesAvailable(false);
        assertEquals("", MyFirebaseMessagingService.retrieveFirbaseAdvertisingId(app));
        assertEquals("", AdInfoProvider.GetAdvertisingID(app));
    }

    @Test
    public void serviceProviderIsGoogleWithPlayServicesAndNoneWithout() {
        TripServiceSingleton trips = TripServiceSingleton.getInstance(app);
        assertEquals("google", ServiceProvider.getCurrentServiceProvider(app));
        assertTrue(trips.isGooglePlayServicesAvailable());
        // HMS counts as absent even with Play services present.
        assertFalse(trips.isHMSAvailable());
        GoogleApiAvailability.setPlayServicesAvailable(false);
        assertEquals("none", ServiceProvider.getCurrentServiceProvider(app));
        assertFalse(trips.isGooglePlayServicesAvailable());
    }
}
