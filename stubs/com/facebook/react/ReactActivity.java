// Stand-in for React Native's ReactActivity: onCreate sets the app's React host going and names
// the main component, as React Native does when it loads the JS app.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .createReactContextInBackground();
        Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
    }
}
