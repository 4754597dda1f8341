/*
 * Client-side proxy for a remote DevicePushInboxListener. Each listener method boxes its arguments
 * into an Object array and sends them through the inherited RemoteRef, together with a Method
 * object and a long method hash. The Method objects are looked up once, in the static initializer,
 * from DevicePushInboxListener by name and parameter types, and class$ caches the Class objects in
 * static fields. Runtime and remote exceptions from the call keep their type, while other checked
 * exceptions are wrapped.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.PushData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIPushInboxListener_Stub extends RemoteStub implements DevicePushInboxListener, Remote {
    public RMIPushInboxListener_Stub(RemoteRef ref) {
        // The reference passed in becomes the inherited ref field that every method below invokes
        // through.
        super(ref);
    }

    public void messageActivated(int $param_int_1) throws RemoteException {
        try {
            // The int is wrapped in an Integer because the argument array holds only objects; the
            // long is the method-hash argument that RemoteRef.invoke takes for this operation.
            ref.invoke(this, $method_messageActivated_0, new Object[]{new Integer($param_int_1)}, 2523891536459626311L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // The interface methods declare only RemoteException, so any other checked exception
            // from invoke is wrapped in UnexpectedException rather than thrown as is.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void messageAdded(int $param_int_1, PushData $param_PushData_2) throws RemoteException {
        try {
            ref.invoke(this, $method_messageAdded_1, new Object[]{new Integer($param_int_1), $param_PushData_2}, -1540653701464433161L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void messageRemoved(int $param_int_1, int $param_int_2) throws RemoteException {
        try {
            ref.invoke(this, $method_messageRemoved_2, new Object[]{new Integer($param_int_1), new Integer($param_int_2)}, -696584229629178718L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method $method_messageActivated_0;

    private static java.lang.reflect.Method $method_messageAdded_1;

    private static java.lang.reflect.Method $method_messageRemoved_2;

    static Class class$com$nokia$wtk$plugin$DevicePushInboxListener;

    static Class class$com$nokia$wtk$data$PushData;

    static {
        try {
            // Each cache field is checked before loading, so the interface Class is loaded by name
            // once and reused for the later lookups; getMethod must find a public method with
            // exactly these parameter types.
            $method_messageActivated_0 = ((class$com$nokia$wtk$plugin$DevicePushInboxListener != null)
										   ? class$com$nokia$wtk$plugin$DevicePushInboxListener
										   : (class$com$nokia$wtk$plugin$DevicePushInboxListener = class$("com.nokia.wtk.plugin.DevicePushInboxListener"))).getMethod("messageActivated", new Class[]{int.class});
            $method_messageAdded_1 = ((class$com$nokia$wtk$plugin$DevicePushInboxListener != null)
										   ? class$com$nokia$wtk$plugin$DevicePushInboxListener
										   : (class$com$nokia$wtk$plugin$DevicePushInboxListener = class$("com.nokia.wtk.plugin.DevicePushInboxListener"))).getMethod("messageAdded", new Class[]{int.class, ((class$com$nokia$wtk$data$PushData != null)
                                                                                                        ? class$com$nokia$wtk$data$PushData
                                                                                                        : (class$com$nokia$wtk$data$PushData = class$("com.nokia.wtk.data.PushData")))});
            $method_messageRemoved_2 = ((class$com$nokia$wtk$plugin$DevicePushInboxListener != null)
										   ? class$com$nokia$wtk$plugin$DevicePushInboxListener
										   : (class$com$nokia$wtk$plugin$DevicePushInboxListener = class$("com.nokia.wtk.plugin.DevicePushInboxListener"))).getMethod("messageRemoved", new Class[]{int.class, int.class});
        } catch (NoSuchMethodException e) {
            // A missing method makes class initialization fail, so the stub can't be used at all.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    static Class class$ (String className) {
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
