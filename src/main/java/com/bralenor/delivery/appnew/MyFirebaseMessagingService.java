package com.bralenor.delivery.appnew;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bralenor.delivery.appnew.gateways.Callback;
import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Intent intent;
    private Context appContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "### From: " + remoteMessage.getFrom());
        // A sender containing "permissionStatus" triggers a permission report and skips all
        // payload handling, including the notification log below.
        if (remoteMessage.getFrom().contains("permissionStatus")) {
            TripServiceSingleton.getInstance(getApplicationContext()).reportPermissions();
            return;
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "### Message data payload: " + data.get("event_type"));
            appContext = getApplicationContext();
            // event_type selects the trip command. Start and end map to remoteStart and
            // remoteStop, and permissionStatus reports permissions. A missing or unknown value
            // does nothing.
            String event_type = data.get("event_type");
            if ("startDataCollection".equals(event_type)) {
                TripServiceSingleton.getInstance(appContext).handleDominosEvent("remoteStart");
            } else if ("endDataCollection".equals(event_type)) {
                TripServiceSingleton.getInstance(appContext).handleDominosEvent("remoteStop");
            } else if ("permissionStatus".equals(event_type)) {
                TripServiceSingleton.getInstance(appContext).reportPermissions();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Fetches the instance ID token asynchronously. The callback gets exactly one of returnError
     * or returnResult, on the main thread since no executor is given.
     */
    public static void retrieveFirebaseToken(final Callback<String> callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            callback.returnError("getInstanceId failed");
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        callback.returnResult(token);
                    }
                });
    }

    /**
     * Same result as AdInfoProvider.GetAdvertisingID, but without logging: an empty string when
     * limit-ad-tracking is on or a lookup exception is caught. Blocks, so call it off the main
     * thread.
     */
    public static String retrieveFirbaseAdvertisingId(Context appContext) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            // check if user has opted out of tracking
            if (isLimitAdTrackingEnabled) {
                return "";
            } else {
                return adInfo.getId();
            }

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return  "";
    }
}
