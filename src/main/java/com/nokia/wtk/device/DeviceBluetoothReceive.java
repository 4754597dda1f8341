package com.nokia.wtk.device;

/**
 * Bluetooth data a device receives.
 */
public interface DeviceBluetoothReceive extends java.io.Serializable {
    /**
     * getFromAddress is the sender; DeviceBluetoothSend has getToAddress in its place.
     */
    String getFromAddress();
    int getConnectionID();
    int getAttributes();
    int getMessageID();
    byte[] getData();
}
