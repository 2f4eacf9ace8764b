/*
 * Holds one callback that takes a Location; setCustomObjectListener replaces any earlier callback,
 * and passing null clears it.
 */
package com.bralenor.delivery.appnew.interfaceObjects;

import android.location.Location;

public class GPSDataListenerObject {

    public interface Listener{
        void onDataReceived(Location location);
    }

    private Listener listener = null;

    public void setCustomObjectListener(Listener listener){
        this.listener = listener;
    }


}
