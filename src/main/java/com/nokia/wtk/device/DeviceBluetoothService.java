package com.nokia.wtk.device;

/**
 * Device service: reports the Bluetooth traffic of a device to a DeviceBluetoothListener.
 */
public interface DeviceBluetoothService {
}
