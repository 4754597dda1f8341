/*
 * Client-side RMI proxy that exposes a remote content listener as a local DeviceContentListener. A
 * static block resolves the three interface Method objects when the class loads, and the
 * constructor passes the RemoteRef to RemoteStub. Each forwarding method wraps its one argument in
 * an array and calls ref.invoke with the matching Method and a fixed method hash, so the event is
 * delivered to the remote object.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BrowserRequest;
import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
* RMI implementaion for stub to register listener
*/
public final class RMIContentListener_Stub
extends RemoteStub
implements DeviceContentListener, Remote 
{

/**
 * Stubs are serialized when they are passed over RMI, and this fixed value is the version that
 * serialization checks.
 */
private static final long serialVersionUID = 2L;

private static Method $method_browserRequestSent_0;
private static Method $method_browserResponseReceived_1;
private static Method $method_pushReceived_2;

static {
    // Every lookup uses exact parameter types. A missing signature ends class initialization with
    // NoSuchMethodError, so none of the methods can be called.
    try {
	$method_browserRequestSent_0 = DeviceContentListener.class.getMethod("browserRequestSent", new Class [] {BrowserRequest.class});
	$method_browserResponseReceived_1 = DeviceContentListener.class.getMethod("browserResponseReceived", new Class [] {BrowserResponse.class});
	$method_pushReceived_2 = DeviceContentListener.class.getMethod("pushReceived", new Class [] {PushData.class});
    } catch (NoSuchMethodException e) {
	throw new NoSuchMethodError(
	    "stub class initialization failed");
    }
}

/**
 * Create a stub using the specified remote reference
 */
public RMIContentListener_Stub(RemoteRef ref)
{
    // The reference is kept in the inherited ref field, which each forwarding method reads.
    super(ref);
}

/**
 * Forwards the sent request to the remote listener
 */
public void browserRequestSent(com.nokia.wtk.data.BrowserRequest $param_BrowserRequest_1)
    throws java.rmi.RemoteException
{
    try {
	// The long identifies the method to the remote side through RemoteRef.invoke, so it must stay
	// paired with this Method.
	ref.invoke(this, $method_browserRequestSent_0, new Object[] {$param_BrowserRequest_1}, 482631936802207884L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	// RuntimeException and RemoteException are caught before Exception, so they are rethrown
	// unwrapped; only other checked exceptions become UnexpectedException.
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


/**
 * Forwards the received response to the remote listener
 */
public void browserResponseReceived(com.nokia.wtk.data.BrowserResponse $param_BrowserResponse_1)
    throws java.rmi.RemoteException
{
    try {
	ref.invoke(this, $method_browserResponseReceived_1, new Object[] {$param_BrowserResponse_1}, 4102791691467497741L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


/**
 * Forwards the received push data to the remote listener
 */
public void pushReceived(com.nokia.wtk.data.PushData $param_PushData_1)
    throws java.rmi.RemoteException
{
    try {
	ref.invoke(this, $method_pushReceived_2, new Object[] {$param_PushData_1}, -6004339864461871875L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}


}
