/*
 * BroadcastReceiver acting as a self-rearming timer: each delivery holds a partial wake lock while
 * it asks TripServiceSingleton to check server requests, then schedules the next delivery two
 * minutes out. setAlarm and cancelAlarm build matching PendingIntents (same component, request
 * code 0), so cancelAlarm removes the alarm setAlarm registered.
 */
package com.bralenor.delivery.appnew.interactors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class Alarm extends BroadcastReceiver {
    private static final String TAG = "Alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "###: Trial wake lock");

        //Acquire the lock
        wl.acquire();

        Log.i(TAG, "### Alarm received.");

        //Check for pending server requests, then schedule the next alarm.
        TripServiceSingleton.getInstance(context).checkServerRequest();
        new Alarm().setAlarm(context,2);

        //Release the lock
        wl.release();
    }

    public void setAlarm(Context context, long min) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
        // min is in minutes, so min = 2 fires 120000 ms from now; RTC_WAKEUP with the
        // allow-while-idle call lets it wake the device even in idle mode.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 1000 * min), pi);
        Log.i(TAG, "### Alarm set for " + min + " minute(s).");

    }


    public void cancelAlarm(Context context) {
        Log.i("INFO", "### Alarm cancelled");
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

}
