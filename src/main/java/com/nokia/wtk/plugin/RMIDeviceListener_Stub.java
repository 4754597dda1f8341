package com.nokia.wtk.plugin;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
* RMI implementation for stub to register a listener
*/
public final class RMIDeviceListener_Stub
extends RemoteStub
implements DeviceListener, Remote 
{

/**
 * Must match the serialized stub class seen by the other end.
 */
private static final long serialVersionUID = 2L;

private static Method $method_deviceStateChanged_0;

static {
    try {
	// Primitive int.class is required here; Integer.class would not find the method.
	$method_deviceStateChanged_0 = DeviceListener.class.getMethod("deviceStateChanged", new Class [] {int.class});
    } catch (NoSuchMethodException e) {
	throw new NoSuchMethodError(
	    "stub class initialization failed");
    }
}

/**
 * Create a stub using the specified remote reference
 */
public RMIDeviceListener_Stub(RemoteRef ref)
{
    super(ref);
}


/**
 * Forwards the new device state to the remote listener
 */
public void deviceStateChanged(int $param_int_1)
    throws java.rmi.RemoteException
{
    try {
	// The int is boxed for invoke and unboxed on the remote side before dispatch.
	ref.invoke(this, $method_deviceStateChanged_0, new Object[] {new Integer($param_int_1)}, 963771714604988037L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


}
