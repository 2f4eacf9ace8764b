/*
 * Native module bridged to React Native JavaScript, reachable there under the name getName
 * returns, with one callable method that echoes its arguments back.
 */
package com.veldalix.delivery.livetrack;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeliveryLivetrackModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public DeliveryLivetrackModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "DeliveryLivetrack";
  }

  @ReactMethod
  public void sampleMethod(String stringArgument, int numberArgument, Callback callBack) {
    // Replies once through the callback; for example ("a", 3) yields "Received numberArgument: 3
    // stringArgument: a".
    callBack.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);
  }
}
