/*
 * Registers the module with React Native: the framework calls createNativeModules with its context
 * and gets one DeliveryLivetrackModule, while no view managers are supplied.
 */
package com.veldalix.delivery.livetrack;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeliveryLivetrackPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Builds a new module instance on each call, handing it the given context.
    return Arrays.<NativeModule>asList(
        new DeliveryLivetrackModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
