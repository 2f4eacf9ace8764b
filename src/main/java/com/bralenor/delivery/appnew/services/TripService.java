/*
 * Foreground service that turns start intents into commands for the shared DataCollectorSingleton.
 * On the main thread, onStartCommand reads the extras, arms a 15-second idle poll, enters the
 * foreground and posts one Message whose arg2 picks the action. ServiceHandler applies that action
 * on a background HandlerThread, starting either trip tracking or a timed motion check. The poll
 * stops the service once the collector is idle, and onDestroy stops both collector activities.
 */
package com.bralenor.delivery.appnew.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bralenor.delivery.appnew.MainActivity;
import com.bralenor.delivery.appnew.R;
import com.bralenor.delivery.appnew.interactors.Alarm;
import com.bralenor.delivery.appnew.interactors.DataCollectorSingleton;
import com.bralenor.delivery.appnew.utils.Constants;

public class TripService extends Service {

    private static final String TAG = "TripService";

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private Context appContext;
    private NotificationCompat.Builder notificationBuilder;
    private DataCollectorSingleton dc;
    private boolean serviceStarted, disableAlarm;
    private String driverExternalID, deviceID;
    /**
     * Built with the no-argument constructor on the thread that creates the service, which is the
     * main thread, so idle polls run there and not on the worker thread.
     */
    private final Handler idleCheckHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        serviceStarted = false;
        appContext = this.getApplicationContext();
        // Worker thread at background priority; its looper handles messages one at a time in
        // arrival order, so overlapping starts are applied in sequence.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        Log.i(TAG, "### Trip Service onCreate");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is needed on Android 12 and later, where every PendingIntent must declare
        // its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Constants.CHANNEL_ID_TRIP_SERVICE)
                .setContentTitle("Sürüş Analiz Servisi")
                .setContentText("Sürüş dinamiği verileriniz kontrol ediliyor")
                .setSmallIcon(R.drawable.img_dominoslogo)
          .setContentIntent(pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "### Trip service is started.");

        // A sticky service can be restarted with a null intent; with no extras to act on, the
        // service stops itself.
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }

       // timeout setting... (one poller a service: a new start replaces the earlier one)
        idleCheckHandler.removeCallbacksAndMessages(null);
        // Example: the first check runs at 15000 ms, and while the collector is not idle the
        // runnable reposts itself every 15000 ms.
        Runnable timeout = new ServiceRunnable( idleCheckHandler, 1000 * 15);
        idleCheckHandler.postDelayed(timeout, 1000 * 15);

        boolean forceStart = intent.getBooleanExtra("forceStart", false);
        boolean checkMotionForDuration = intent.getBooleanExtra("checkMotionActivityWithGPS", false);

        disableAlarm = intent.getBooleanExtra("disableAlarm", false);
        if (!disableAlarm) {
            new Alarm().setAlarm(appContext, 2);
        }
        // These fields are shared with the worker thread, which reads them when it handles the
        // message, and each new start overwrites them.
        driverExternalID = intent.getStringExtra("driverExternalID");
        deviceID = intent.getStringExtra("deviceID");

        serviceStarted = true;

        // The channel must exist before startForeground on Android 8 and later, and recreating it
        // with the same ID does no harm.
        this.createNotificationChannel();
        this.startForeground(1, notificationBuilder.build());
        Log.i(TAG, "### Started Foreground service!");

        // Forward the start extras and start ID to the handler thread
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        // If the intent has no extras this sets null, and getData later returns an empty Bundle,
        // so the handler reads false and zero defaults.
        msg.setData(intent.getExtras());
        // arg2 of 3 means force start and wins when both flags are set, and 2 means motion check.
        // With neither flag arg2 stays 0, and the handler only applies forceRestartAfterTrip.
        if (forceStart) {
            msg.arg2 = 3;
        } else if (checkMotionForDuration) {
            msg.arg2 = 2;
        }

        mServiceHandler.sendMessage(msg);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("INFO", "### going to die");
        // Removing callbacks first keeps a pending poll from calling stopSelf on a destroyed
        // service; quitSafely lets messages already queued finish before the worker thread ends.
        idleCheckHandler.removeCallbacksAndMessages(null);
        mServiceLooper.quitSafely();

        dc = DataCollectorSingleton.getInstance(appContext);
        if (dc != null) {
            dc.stopCheckForMotion();
            dc.stopTripTracking();
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Activity Logging Service Channel";
            NotificationChannel channel = new NotificationChannel(Constants.CHANNEL_ID_TRIP_SERVICE, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            NotificationManager manager = appContext.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            Log.i("INFO", "## notification channel is created");
        } else {
            Log.i("INFO", "## notification channel is created");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Runs on the worker thread; driverExternalID and deviceID hold the values last
            // written by onStartCommand.
            dc = DataCollectorSingleton.getInstance(appContext);

            Log.i("INFO", "### Called trip data collector --> TripDataCollectorState: " + dc.CurrentState);
            Bundle eventsBundle = msg.getData();

            boolean forceRestartAfterTrip = eventsBundle.getBoolean("forceRestartAfterTrip");
            long Duration = eventsBundle.getLong("Duration");
            int restartAfterTrip = eventsBundle.getInt("restartAfterTrip");

            if (forceRestartAfterTrip) {
                Log.i("INFO", "#### (BGService) Force Restart Trip Checking After Trip Ended ENABLED");
                dc.RestartCheckForMotion = 1;
            }

            // Force start: from idle it starts tracking, and from checking motion it stops the
            // check first and then starts. In any other state nothing changes.
            if (msg.arg2 == 3) {
                if (dc.CurrentState == Constants.TRIP_DATACOLLECTOR_IDLE_STATE) {
                    dc.startTripTracking(driverExternalID, deviceID);
                } else if (dc.CurrentState == Constants.TRIP_DATACOLLECTOR_CHECKING_MOTION_STATE) {
                    dc.stopCheckForMotion();
                    dc.startTripTracking(driverExternalID, deviceID);
                }
            } else if (msg.arg2 == 2) {
                // hareketi kontrol et
                if (dc.CurrentState == Constants.TRIP_DATACOLLECTOR_IDLE_STATE) {
                    // data collectorun durumu gözlem yapmaya uygun
                    if (Duration < 1000) {
                        Duration = (1000 * 15);
                    }
                    // Durations under 1000 become 15000: a missing Duration (0) or 500 becomes
                    // 15000, while 2000 stays 2000. The check only starts from the idle state.
                    dc.checkForMotionForDuration(Duration, restartAfterTrip);
                }

            }

        }
    }

    /**
     * Idle poll that reposts itself on the given handler with the same delay until the collector
     * is idle, then stops the service.
     */
    private class ServiceRunnable implements Runnable{


        private Handler handler;
        private long delay;



        public ServiceRunnable( Handler handler, long delay)
        {

            this.handler = handler;
            this.delay = delay;

        }

        public void run()
        {

            if (DataCollectorSingleton.getInstance(appContext).CurrentState == Constants.TRIP_DATACOLLECTOR_IDLE_STATE){

                // stopSelf with no start ID stops the service even if newer starts have arrived
                // since.
                TripService.this.stopSelf();
            }else {

                handler.postDelayed(this,delay);
            }

        }

    }
}
