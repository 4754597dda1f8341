/*
 * Remote callback interface that receives each Bluetooth send and receive as a data object; each
 * call may throw RemoteException.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BluetoothDataReceive;
import com.nokia.wtk.data.BluetoothDataSend;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceBluetoothListener extends Remote {

    public void bluetoothSent(BluetoothDataSend data) throws RemoteException;
    public void bluetoothReceived(BluetoothDataReceive data) throws RemoteException;
}
