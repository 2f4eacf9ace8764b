package com.bralenor.delivery.appnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsSplashAndRegistersModulesByJsName() {
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(launchScreen.getChildAt(0) instanceof ImageView);
        assertEquals("RNTripTracker", this.<NativeModule>module("RNTripTracker").getName());
        assertEquals("DeliveryLivetrack", this.<NativeModule>module("DeliveryLivetrack").getName());
    }

    @Test
    public void startToWorkPostsEventWithTokenAndStoresWorkingStatus() throws Exception {
        RNTripTrackerModule tracker = module("RNTripTracker");
        tracker.saveUserToken("token-1", new JsPromise());
        JsPromise started = new JsPromise();
        tracker.startToWork("driver-7", started);
        Map<String, Object> result = started.get();
        assertEquals(true, result.get("success"));
        assertEquals("startWork", ((Map<?, ?>) result.get("data")).get("event_name"));
        assertEquals("Bearer token-1", backend.events().get(backend.events().size() - 1).get("authorization").getAsString());
    }
}
