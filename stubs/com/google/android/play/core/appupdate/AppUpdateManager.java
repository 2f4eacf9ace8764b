// Stand-in for Play Core's AppUpdateManager. It answers "no update" unless a test's own call to
// setUpdateAvailable gives one, or to setFailure makes the check fail as without the store; the
// update flow opens the app's store page for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private static int availableUpdateType = -1;
    private static Exception failure;
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** Makes an update of the given AppUpdateType available; -1 takes it back. */
    public static void setUpdateAvailable(int appUpdateType) {
        availableUpdateType = appUpdateType;
    }

    /** Makes getAppUpdateInfo fail with the exception; null takes it back. */
    public static void setFailure(Exception exception) {
        failure = exception;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (failure != null) {
            return new Task<>(null, failure);
        }
        int availability = availableUpdateType < 0 ? UpdateAvailability.UPDATE_NOT_AVAILABLE : UpdateAvailability.UPDATE_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, availableUpdateType), null);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), requestCode);
        return true;
    }
}
