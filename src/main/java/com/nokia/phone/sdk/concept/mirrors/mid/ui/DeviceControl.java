/*
 * Forwards device-control calls to the simulator's shared device state: each method fetches the
 * ConceptSimulator singleton's device state and passes its arguments on unchanged. The one
 * exception is setLights, which silently drops any request for a light index other than 0.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import com.nokia.phone.sdk.concept.ConceptSimulator;

////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * DeviceControl
 *
 * This class provides methods for controlling the physical device.
 */
////////////////////////////////////////////////////////////////////////////////////////////////
public class DeviceControl {

    public static void setLights(int l, int val) {
        // Only light 0 is supported
        if (l == 0)
            ConceptSimulator.getInstance().getDeviceState().setLight(l, val);
    }

    public static void flashLights(long duration) {
        ConceptSimulator.getInstance().getDeviceState().flashLights(duration);
    }

    public static void startVibra(int freq, long duration) {
        ConceptSimulator.getInstance().getDeviceState().startVibra(freq, duration);
    }

    public static void stopVibra() {
        ConceptSimulator.getInstance().getDeviceState().stopVibra();
    }
}
