// Stand-in for react-native-splash-screen (its Android part builds only inside React Native's
// Gradle toolchain): shows the app's own launch_screen layout in a full-screen dialog.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(Activity activity) {
        int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
        mSplashDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        mSplashDialog.setContentView(layout);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }
}
