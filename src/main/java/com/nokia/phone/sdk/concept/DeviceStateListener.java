/*
 * Receives each DeviceEvent that DeviceState fires, synchronously on the firing thread.
 */
package com.nokia.phone.sdk.concept;

public interface DeviceStateListener extends java.util.EventListener {
    public void deviceStateChanged(com.nokia.phone.sdk.concept.DeviceEvent de);
}
