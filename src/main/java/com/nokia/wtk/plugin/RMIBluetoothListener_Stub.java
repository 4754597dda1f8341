/*
 * Client-side RMI proxy that lets a caller use a remote Bluetooth listener as a local
 * DeviceBluetoothListener. A static block resolves both interface Method objects once, when the
 * class loads. The constructor hands the RemoteRef to RemoteStub. Each listener call then passes
 * its Method, its single argument and a fixed method hash to that ref, so the call runs on the
 * remote object.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BluetoothDataReceive;
import com.nokia.wtk.data.BluetoothDataSend;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
* RMI implementation for stub to register a listener
*/
public final class RMIBluetoothListener_Stub
extends RemoteStub
implements DeviceBluetoothListener, Remote 
{

private static final long serialVersionUID = 2L;

private static Method $method_bluetoothReceived_0;
private static Method $method_bluetoothSent_1;

static {
    // The lookup needs the exact parameter types; if the interface lacks either signature, class
    // initialization fails and the stub cannot be used.
    try {
    	$method_bluetoothReceived_0 = DeviceBluetoothListener.class.getMethod("bluetoothReceived", new Class [] {BluetoothDataReceive.class});
    	$method_bluetoothSent_1 = DeviceBluetoothListener.class.getMethod("bluetoothSent", new Class [] {BluetoothDataSend.class});
    } catch (NoSuchMethodException e) {
	throw new NoSuchMethodError(
	    "stub class initialization failed");
    }
}

/**
 * Create a stub using the specified remote reference
 */
public RMIBluetoothListener_Stub(RemoteRef ref)
{
    super(ref);
}


/**
 * Forwards the received data to the remote listener
 */
public void bluetoothReceived(com.nokia.wtk.data.BluetoothDataReceive $param_BluetoothDataReceive_1)
    throws java.rmi.RemoteException
{
    try {
	// The long is the method hash that RemoteRef.invoke uses to pick the remote method. Unchecked
	// and RemoteException failures pass through unchanged; any other checked exception is wrapped,
	// because the interface method may throw only RemoteException.
	ref.invoke(this, $method_bluetoothReceived_0, new Object[] {$param_BluetoothDataReceive_1}, 4532681802280272479L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


/**
 * Forwards the sent data to the remote listener
 */
public void bluetoothSent(com.nokia.wtk.data.BluetoothDataSend $param_BluetoothDataSend_1)
    throws java.rmi.RemoteException
{
    try {
	ref.invoke(this, $method_bluetoothSent_1, new Object[] {$param_BluetoothDataSend_1}, 5394323553974615962L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


}
