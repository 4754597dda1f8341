/*
 * Client-side RMI proxy for DeviceWTLSListener: each interface call is forwarded through the
 * inherited RemoteRef with its reflective Method, boxed arguments and a fixed method hash. The
 * static initializer resolves the three Methods once, using lazily loaded Class objects, and any
 * failure there aborts class initialization. Runtime and remote exceptions pass through unchanged.
 * Any other checked exception is wrapped in UnexpectedException, because the interface methods
 * declare only RemoteException.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.WTLSSessionInfo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIWTLSListener_Stub
        extends RemoteStub implements DeviceWTLSListener, Remote {
    /**
     * Changing this value breaks Java deserialization of stubs written with the current one.
     */
    private static final long serialVersionUID = 2;

    //--//

    private static Method $method_alert_0;
    private static Method $method_sessionClosed_1;
    private static Method $method_sessionOpened_2;

    //--//

    static {
        try {
            $method_alert_0 = deviceWTLSListenerClass().getMethod(
                    "alert", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    stringClass()});
            $method_sessionClosed_1 =
                    deviceWTLSListenerClass().getMethod(
                            "sessionClosed", new Class[]{Integer.TYPE});
            $method_sessionOpened_2 =
                    deviceWTLSListenerClass().getMethod(
                            "sessionOpened",
                            new Class[]{wtlsSessionInfoClass()});
        }
        catch (NoSuchMethodException e) {
            // Rethrown as an Error so the stub class fails to initialize instead of running with
            // null Methods.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    //--//

    public RMIWTLSListener_Stub(RemoteRef ref_) {
        super(ref_);
    }

    //--//

    public void alert(int int_1, int int_2, int int_3,
                      String string_4) throws RemoteException {
        try {
            // The long is the operation hash passed to RemoteRef.invoke; it must match what the
            // server expects for this exact signature.
            ref.invoke(this, $method_alert_0,
                    new Object[]{new Integer(int_1), new Integer(int_2),
                    new Integer(int_3), string_4},
                    -4665817385044625149L);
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
     * Performs a lookup for the specified class.
     *
     * @param name the name of the class to load
     * @return the Class object
     */
    static Class loadClass(String name) {
        try {
            // ClassNotFoundException becomes an unchecked error, so the static initializer can
            // call this without its own catch.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void sessionClosed(int int_1) throws RemoteException {
        try {
            ref.invoke(this, $method_sessionClosed_1,
                    new Object[]{new Integer(int_1)}, -5496379700527231528L);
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
     * These fields have no initializers, so although declared after the static block that fills
     * them, they are not reset to null when their declarations are reached.
     */
    static Class deviceWTLSListenerClass;

    static Class stringClass;

    static Class wtlsSessionInfoClass;

    static Class deviceWTLSListenerClass() {
        // Loads the class on the first call and returns the cached object afterwards.
        return (deviceWTLSListenerClass != null)
                ? deviceWTLSListenerClass
                : (deviceWTLSListenerClass =
                    loadClass("com.nokia.wtk.plugin.DeviceWTLSListener"));
    }

    static Class stringClass() {
        return (stringClass != null)
                ? stringClass
                : (stringClass = loadClass("java.lang.String"));
    }

    static Class wtlsSessionInfoClass() {
        return (wtlsSessionInfoClass != null)
                ? wtlsSessionInfoClass
                : (wtlsSessionInfoClass =
                    loadClass("com.nokia.wtk.data.WTLSSessionInfo"));
    }

    public void sessionOpened(com.nokia.wtk.data.WTLSSessionInfo
                              wtlsSessionInfo_1) throws RemoteException {
        try {
            // The WTLSSessionInfo argument is marshalled by RMI, so it has to be serializable or
            // remote.
            ref.invoke(this, $method_sessionOpened_2,
                    new Object[]{wtlsSessionInfo_1}, 7351857217653647227L);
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

}
