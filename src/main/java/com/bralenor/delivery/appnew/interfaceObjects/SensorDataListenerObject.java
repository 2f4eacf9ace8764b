/*
 * Holds one callback that takes a float array of readings; setCustomObjectListener replaces any
 * earlier one.
 */
package com.bralenor.delivery.appnew.interfaceObjects;

public class SensorDataListenerObject {

    public interface Listener{
        void onDataReceived(float[] values);
    }

    private Listener listener = null;

    public void setCustomObjectListener(Listener listener){
        this.listener = listener;
    }
}
