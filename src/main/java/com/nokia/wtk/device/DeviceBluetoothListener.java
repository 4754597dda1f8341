package com.nokia.wtk.device;

/**
 * Host service told of the Bluetooth data a device sends and receives.
 */
public interface DeviceBluetoothListener {
    /**
     * Sent and received data have separate types: one has a recipient, the other a sender.
     */
    void bluetoothSent(DeviceBluetoothSend data);
    void bluetoothReceived(DeviceBluetoothReceive data);
}
