/*
 * Checks the app as a JS bundle would meet it right after startup: the launch screen showing in a
 * dialog, and the native modules answering to their JS names.
 */
package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.bridge.NativeModule;
import com.veldalix.delivery.livetrack.DeliveryLivetrackModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsSplashAndRegistersModulesByJsName() {
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The launch layout is the content frame's first child, and its own first child must be an
        // image.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(launchScreen.getChildAt(0) instanceof ImageView);
        assertEquals("RNTripTracker", this.<NativeModule>module("RNTripTracker").getName());
        assertEquals("DeliveryLivetrack", this.<NativeModule>module("DeliveryLivetrack").getName());
    }

    @Test
    public void livetrackSampleMethodAnswersItsCallback() {
        Object[] answer = new Object[1];
        this.<DeliveryLivetrackModule>module("DeliveryLivetrack").sampleMethod("abc", 5, args -> answer[0] = args[0]);
        // No wait comes before the check, so sampleMethod must call back before returning.
        assertEquals("Received numberArgument: 5 stringArgument: abc", answer[0]);
    }
}
