/*
 * Client-side RMI proxy for DeviceSocketMonitor: each interface method packs its arguments into an
 * Object array, boxing ints, and forwards the array with a matching reflected Method through the
 * RemoteRef given at construction. The static initializer resolves the eleven Method objects once
 * when the class loads. It caches the looked-up Class objects in static fields so each type name
 * is resolved only once. Runtime and remote exceptions reach the caller unchanged, while any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceSocketListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implementing Remote as well as DeviceSocketMonitor lets an instance stand in for the remote
 * monitor wherever that interface is expected.
 */
public final class EmulatorSocketMonitor_Stub extends RemoteStub implements DeviceSocketMonitor, Remote 
{
	/**
	 * The stub itself is serialized when passed through RMI, so this value must agree between the
	 * sending and receiving sides or deserialization fails.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * Each Method field is set only in the static initializer and is read only by the stub method
	 * of the same name; the suffix follows the lookup order.
	 */
	private static Method $method_registerSocketListener_0;
	private static Method $method_socketAccept_1;
	private static Method $method_socketClose_2;
	private static Method $method_socketConnect_3;
	private static Method $method_socketCreate_4;
	private static Method $method_socketListening_5;
	private static Method $method_socketReceive_6;
	private static Method $method_socketReceiveFrom_7;
	private static Method $method_socketSend_8;
	private static Method $method_socketSendTo_9;
	private static Method $method_unregisterSocketListener_10;
	
	// class state for method types
	static Class deviceSocketMonitorClass;
	/**
	 * These Class caches start null and are filled by the first ternary that needs them, so later
	 * lookups reuse the same Class object instead of calling classForName again.
	 */
	static Class deviceSocketListenerClass;
	static Class stringClass;
	static Class byteArrayClass;
	
	/**
	 * Runs once at class load, before any stub method can be called, so every Method field is
	 * non-null by the time ref.invoke uses it.
	 */
	static
	{
		try
		{
			// getMethod matches on name plus exact parameter list, so this array must mirror the
			// interface declaration; here it is a single DeviceSocketListener parameter.
			$method_registerSocketListener_0 = 
			( deviceSocketMonitorClass != null ? deviceSocketMonitorClass : 
				( deviceSocketMonitorClass = 
					classForName("com.nokia.wtk.emulator.DeviceSocketMonitor") ) ).getMethod( "registerSocketListener", new Class[] { 
						deviceSocketListenerClass != null ? deviceSocketListenerClass : 
							( deviceSocketListenerClass = 
								classForName("com.nokia.wtk.plugin.DeviceSocketListener") ) }
				);
			
			// Integer.TYPE is the primitive int class; using Integer.class instead would not match
			// the int parameters and getMethod would throw NoSuchMethodException.
			$method_socketAccept_1 = 
			( deviceSocketMonitorClass != null ? deviceSocketMonitorClass : 
				( deviceSocketMonitorClass = 
					classForName("com.nokia.wtk.emulator.DeviceSocketMonitor") ) ).getMethod( "socketAccept", new Class[] {
						Integer.TYPE, Integer.TYPE }
				);
			
			$method_socketClose_2 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketClose", new Class[] {
					Integer.TYPE }
			);
			$method_socketConnect_3 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketConnect", new Class[] {
					Integer.TYPE }
			);
			// The six types follow socketCreate(int, int, String, int, String, int) position by
			// position; reordering them makes the lookup fail.
			$method_socketCreate_4 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketCreate", new Class[] {
					Integer.TYPE, Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
					Integer.TYPE }
			);
			$method_socketListening_5 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketListening", new Class[] {
					Integer.TYPE }
			);
			// "[B" is the JVM name of byte[], so classForName returns the byte array class used
			// for the data parameter.
			$method_socketReceive_6 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketReceive", new Class[] {
					Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) }
			);
			// Same leading five types as socketCreate, but the last parameter is byte[] rather
			// than int.
			$method_socketReceiveFrom_7 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketReceiveFrom", new Class[] {
					Integer.TYPE, Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
					byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) }
			);
			$method_socketSend_8 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketSend", new Class[] {
					Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) }
			);
			// Identical parameter list to socketReceiveFrom; only the method name differs.
			$method_socketSendTo_9 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("socketSendTo", new Class[] {
					Integer.TYPE, Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
					byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) }
			);
			$method_unregisterSocketListener_10 = (deviceSocketMonitorClass != null ? deviceSocketMonitorClass : (deviceSocketMonitorClass = classForName("com.nokia.wtk.emulator.DeviceSocketMonitor"))).getMethod("unregisterSocketListener", new Class[] {
					deviceSocketListenerClass != null ? deviceSocketListenerClass : (deviceSocketListenerClass = classForName("com.nokia.wtk.plugin.DeviceSocketListener")) }
			);
		}
		catch (NoSuchMethodException e) {
			// NoSuchMethodError is an Error, so it propagates out of the initializer as is and the
			// class fails to initialize; the original exception and its message are not kept.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
	
	// constructors
	public EmulatorSocketMonitor_Stub(RemoteRef ref) {
		// RemoteStub stores the reference in its ref field, through which every remote call below
		// is sent.
		super(ref);
	}
	
	// methods from remote interfaces
	
	/**
	 * Implementation of the
	 * <code>registerSocketListener</code> method defined in <code>
	 * DeviceSocketMonitor</code>
	 */
	public void registerSocketListener(DeviceSocketListener param1) throws RemoteException {
		try {
			// RMI requires the listener argument to be serializable or a remote object, otherwise
			// marshalling fails and surfaces as a RemoteException.
			this.ref.invoke(this, $method_registerSocketListener_0, new Object[] {
					param1 }
			, 327845781028304844L);
			// The remote method is void, so the invoke result is discarded.
			return;
		}
		catch (RuntimeException e) {
			// Runtime exceptions are rethrown first so the broad Exception clause below does not
			// wrap them.
			throw e;
		}
		catch (RemoteException e) {
			// RemoteException is declared by the interface, so it passes through unchanged.
			throw e;
		}
		catch (Exception e) {
			// Any checked exception the interface does not declare is wrapped, since the method
			// may only throw RemoteException.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketAccept(int param1, int param2) throws RemoteException {
		try {
			// Object[] holds only objects, so each int is boxed; for example socketAccept(3, 7)
			// sends {Integer(3), Integer(7)}. The long argument is the method hash
			// RemoteRef.invoke takes for this exact signature.
			this.ref.invoke(this, $method_socketAccept_1, new Object[] {
					new Integer(param1), new Integer(param2) }
			, -7069434935507882121L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	/**
	 * Implementation of the
	 * <code>
	 * socketClose</code> method defined in <code>DeviceSocketMonitor
	 * </code>
	 */
	public void socketClose(int param1) throws RemoteException {
		try {
			this.ref.invoke(this, $method_socketClose_2, new Object[] {
					new Integer(param1) }
			, -7879819737147765369L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketConnect(int param1) throws RemoteException {
		try {
			this.ref.invoke(this, $method_socketConnect_3, new Object[] {
					new Integer(param1) }
			, 8901771470485020354L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	/**
	 * Implementation of the
	 * <code>
	 * socketCreate</code> method defined in <code>DeviceSocketMonitor
	 * </code>
	 */
	public void socketCreate(int param1, int param2, String param3, int param4, String param5, int param6) throws RemoteException {
		try {
			// Boxed ints and Strings sit in the same positions as the parameter types resolved for
			// socketCreate; the order must match that Method.
			this.ref.invoke(this, $method_socketCreate_4, new Object[] {
					new Integer(param1), new Integer(param2), param3, new Integer(param4), param5, new Integer(param6) }
			, -3051681558769533144L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketListening(int param1) throws RemoteException {
		try {
			this.ref.invoke(this, $method_socketListening_5, new Object[] {
					new Integer(param1) }
			, 2316498433455653788L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketReceive(int param1, byte[] param2) throws RemoteException {
		try {
			// The byte array travels as a single element next to the boxed socket identifier, in
			// the order byte[] was placed in the lookup list.
			this.ref.invoke(this, $method_socketReceive_6, new Object[] {
					new Integer(param1), param2 }
			, 4708196536054377655L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketReceiveFrom(int param1, int param2, String param3, int param4, String param5, byte[] param6) throws RemoteException {
		try {
			// Six arguments in the order int, int, String, int, String, byte[], matching the
			// Method resolved for socketReceiveFrom.
			this.ref.invoke(this, $method_socketReceiveFrom_7, new Object[] {
					new Integer(param1), new Integer(param2), param3, new Integer(param4), param5, param6 }
			, 7004864390588296669L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketSend(int param1, byte[] param2) throws RemoteException {
		try {
			this.ref.invoke(this, $method_socketSend_8, new Object[] {
					new Integer(param1), param2 }
			, -3536452963975419722L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void socketSendTo(int param1, int param2, String param3, int param4, String param5, byte[] param6) throws RemoteException {
		try {
			// Same argument layout as socketReceiveFrom, sent with the socketSendTo Method and its
			// own hash.
			this.ref.invoke(this, $method_socketSendTo_9, new Object[] {
					new Integer(param1), new Integer(param2), param3, new Integer(param4), param5, param6 }
			, -7120383381978811785L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	/**
	 * Implementation of the
	 * <code>unregisterSocketListener</code> method defined in <code>
	 * DeviceSocketMonitor</code> 
	 */
	public void unregisterSocketListener(DeviceSocketListener param1) throws RemoteException {
		try {
			// The same listener object must be passed here as was registered, since the remote
			// side receives only this marshalled argument to identify it.
			this.ref.invoke(this, $method_unregisterSocketListener_10, new Object[] {
					param1 }
			, 4088726190551191353L);
			return;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// private static methods
	/**
	 * Returns the <code>java.lang.Class</code> instance object for the named <code>
	 * java.lang.Class</code> object.
	 */
	static Class classForName(String s) {
		try {
			// Lets the static initializer call this inside field expressions, because it throws no
			// checked ClassNotFoundException.
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			// The message is kept but the original exception is not attached as a cause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
