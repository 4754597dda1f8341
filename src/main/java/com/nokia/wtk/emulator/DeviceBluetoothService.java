package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBluetoothListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device Bluetooth service plugin API.
 *
 */
public interface DeviceBluetoothService extends Remote
{
	/**
	 * RMI Naming name for the Device Bluetooth service plugin interface.
	 */
	String RMI_BLUETOOTH_SERVICE = "RMIBluetoothService";
	
    /**
     * Registers the specified DeviceBluetoothListener with the plugin.
     * @param listener the listener to register
     */    
	void registerBluetoothListener(DeviceBluetoothListener listener) throws
	RemoteException;

	/**
	 * Unregisters the specified DeviceBluetoothListener with the plugin.
	 * @param listener the listener to unregister
	 */    
	void unregisterBluetoothListener(DeviceBluetoothListener listener) throws
	RemoteException;

	/**
	 * Used to send user data through Bluetooth from the WTK to the device.
	 * @param addr [String] , consists of NAP and LAP information as in xxxxNAP:xx:xx:LAP
	 * @param protocol [int], net ,comm or tp
	 * @param uuid [int], uuid as described in specification
	 * @param port [int], comm, obex or sys
	 * @param data [byte[]], data sent from the WTK (from the data layer) to the device
	 */	
	void bluetoothSent(String addr, int protocol, int uuid, int port, byte[] data) throws
	RemoteException;	
	
	/**
	 * Used to receive user data through Bluetooth from the device to the WTK.
	 * @param addr [String] , consists of NAP and LAP information as in xxxxNAP:xx:xx:LAP
	 * @param protocol [int], net ,comm or tp
	 * @param uuid [int], uuid as described in specification
	 * @param port [int], comm, obex or sys
	 * @param data [byte[]], data sent from the device to the WTK (to the data layer)
	 */	
	void bluetoothReceived(String addr, int protocol, int uuid, int port, byte[] data) throws
	RemoteException;	
}
