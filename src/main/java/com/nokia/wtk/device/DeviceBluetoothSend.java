package com.nokia.wtk.device;

/**
 * Bluetooth data a device sends.
 */
public interface DeviceBluetoothSend extends java.io.Serializable {
    /**
     * Same as DeviceBluetoothReceive, with the recipient address in place of the sender.
     */
    String getToAddress();
    int getConnectionID();
    int getAttributes();
    int getMessageID();
    byte[] getData();
}
