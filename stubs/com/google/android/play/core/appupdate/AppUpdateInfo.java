// Stand-in for Play Core's AppUpdateInfo: what the app store says of an update.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Allows at most one update type, unlike Play Core, which may allow both.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int allowedUpdateType;

    AppUpdateInfo(int updateAvailability, int allowedUpdateType) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateType = allowedUpdateType;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateType == allowedUpdateType;
    }
}
