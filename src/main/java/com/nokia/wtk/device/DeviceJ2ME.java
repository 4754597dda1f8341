package com.nokia.wtk.device;

/**
 * Device service: reports the Java VM memory of a device to a DeviceJ2MEListener.
 */
public interface DeviceJ2ME {
}
