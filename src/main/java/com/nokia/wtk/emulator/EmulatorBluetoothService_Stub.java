/*
 * Client-side RMI proxy for DeviceBluetoothService. Each interface method packs its arguments into
 * an Object array and sends them through the inherited RemoteRef to the remote object. The static
 * initializer resolves the four remote Method objects once, using loadClass and lazily filled
 * Class fields, so every later call just reuses them. All four calls share one exception rule:
 * runtime and remote exceptions pass through unchanged, and any other checked exception is wrapped
 * in UnexpectedException, since the interface declares only RemoteException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBluetoothListener;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EmulatorBluetoothService_Stub
    extends RemoteStub
    implements DeviceBluetoothService, Remote {
    /**
     * Fixed stream version so serialized stub instances stay compatible.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Resolved once in the static initializer and passed to RemoteRef.invoke so the remote side
     * knows which method to run.
     */
    private static java.lang.reflect.Method $method_bluetoothReceived_0;
    private static java.lang.reflect.Method $method_bluetoothSent_1;
    private static java.lang.reflect.Method $method_registerBluetoothListener_2;
    private static java.lang.reflect.Method $method_unregisterBluetoothListener_3;
    
    /**
     * Class caches filled on first use inside the static initializer; each ternary reuses the
     * cached Class instead of loading it again for every method lookup.
     */
    static Class deviceBluetoothServiceClass;
    
    static Class stringClass;
    
    static Class byteArrayClass;
    
    static Class deviceBluetoothListenerClass;
    
    static {
        try {
            // The parameter list must match the interface signature exactly (String, three int
            // primitives via Integer.TYPE, and byte[] named by its JVM descriptor "[B"), or
            // getMethod throws.
            $method_bluetoothReceived_0 = 
                ((deviceBluetoothServiceClass != null) ? deviceBluetoothServiceClass : (deviceBluetoothServiceClass = loadClass("com.nokia.wtk.emulator.DeviceBluetoothService"))).getMethod("bluetoothReceived", new Class[] { ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), Integer.TYPE, Integer.TYPE, Integer.TYPE, ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B"))) });
            $method_bluetoothSent_1 = 
                ((deviceBluetoothServiceClass != null) ? deviceBluetoothServiceClass : (deviceBluetoothServiceClass = loadClass("com.nokia.wtk.emulator.DeviceBluetoothService"))).getMethod("bluetoothSent", new Class[] { ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), Integer.TYPE, Integer.TYPE, Integer.TYPE, ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B"))) });
            $method_registerBluetoothListener_2 = 
                ((deviceBluetoothServiceClass != null) ? deviceBluetoothServiceClass : (deviceBluetoothServiceClass = loadClass("com.nokia.wtk.emulator.DeviceBluetoothService"))).getMethod("registerBluetoothListener", new Class[] { ((deviceBluetoothListenerClass != null) ? deviceBluetoothListenerClass : (deviceBluetoothListenerClass = loadClass("com.nokia.wtk.plugin.DeviceBluetoothListener"))) });
            $method_unregisterBluetoothListener_3 = 
                ((deviceBluetoothServiceClass != null) ? deviceBluetoothServiceClass : (deviceBluetoothServiceClass = loadClass("com.nokia.wtk.emulator.DeviceBluetoothService"))).getMethod("unregisterBluetoothListener", new Class[] { ((deviceBluetoothListenerClass != null) ? deviceBluetoothListenerClass : (deviceBluetoothListenerClass = loadClass("com.nokia.wtk.plugin.DeviceBluetoothListener"))) });
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so the stub class fails to initialize instead of
            // running with a null Method.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public EmulatorBluetoothService_Stub(RemoteRef ref) {
        // The RemoteRef supplied here is what every method below uses to reach the remote object.
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of bluetoothReceived(String, int, int, int, byte[])
    public void bluetoothReceived(String serviceName, int serviceId, int dataCode, int status, byte[] payload)
	throws RemoteException {
        try {
            // The int arguments are boxed into Integer because invoke takes an Object array; the
            // long is the operation hash RemoteRef.invoke uses to identify this method.
            ref.invoke(this, $method_bluetoothReceived_0, new java.lang.Object[] { serviceName, new Integer(serviceId), new Integer(dataCode), new Integer(status), payload }, 1987202512272077506L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of bluetoothSent(String, int, int, int, byte[])
    public void bluetoothSent(String serviceName, int serviceId, int dataCode, int status, byte[] payload)
	throws RemoteException {
        try {
            ref.invoke(this, $method_bluetoothSent_1, new java.lang.Object[] { serviceName, new Integer(serviceId), new Integer(dataCode), new Integer(status), payload }, -5709072836783467739L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    static Class loadClass(String _className) {
        Class _class = null;
        try {
            _class = Class.forName(_className);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an Error so it can be thrown from
            // the static initializer without a throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return _class;
    }
    
    // implementation of registerBluetoothListener(DeviceBluetoothListener)
    public void registerBluetoothListener(DeviceBluetoothListener devicebluetoothlistener)
	throws RemoteException {
        try {
            // The listener is passed as the only argument to the remote registerBluetoothListener;
            // a RemoteException from the transport reaches the caller unchanged.
            ref.invoke(this, $method_registerBluetoothListener_2, new java.lang.Object[] { devicebluetoothlistener }, 8846205888739426353L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of unregisterBluetoothListener(DeviceBluetoothListener)
    public void unregisterBluetoothListener(DeviceBluetoothListener devicebluetoothlistener)
	throws RemoteException {
        try {
            // Same call shape as registration, differing only in the Method and operation hash.
            ref.invoke(this, $method_unregisterBluetoothListener_3, new java.lang.Object[] { devicebluetoothlistener }, -4593601058029179364L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
