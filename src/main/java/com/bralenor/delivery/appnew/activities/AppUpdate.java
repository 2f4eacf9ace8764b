/*
 * Hands the screen to the store's immediate update flow, or closes it at once when the flow cannot
 * start; the flow's result, matched by request code, closes it too.
 */
package com.bralenor.delivery.appnew.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;

/**
 * Started by checkforAppUpdate when an immediate update is available. It runs the store's
 * IMMEDIATE update flow and finishes when the flow returns.
 */
public class AppUpdate extends Activity {

    private static final String TAG = "AppUpdate";
    private static final int UPDATE_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // The info comes back asynchronously, so the flow starts only once this listener runs,
        // after onCreate has returned.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE)) {
                Log.i(TAG, "Immediate update flow started");
            } else {
                // A false return means no flow started and no result will ever come back, so the
                // screen closes here.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under other request codes leave the screen open.
        if (requestCode == UPDATE_REQUEST_CODE) {
            Log.i(TAG, "Update flow returned with result " + resultCode);
            finish();
        }
    }
}
