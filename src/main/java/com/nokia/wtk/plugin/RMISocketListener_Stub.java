/*
 * Client-side proxy for a remote DeviceSocketListener. Each of its seven methods packs its
 * arguments into an Object array and calls invoke on the inherited RemoteRef with a cached Method
 * and a long method hash, so a call here runs the matching method on the remote listener. The
 * Method objects are resolved once, when the class initializes, from DeviceSocketListener by name
 * and exact parameter types. class$ loads the Class objects for the interface, SocketData and
 * byte[] by name and keeps them in static fields. Runtime and remote exceptions pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SocketData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMISocketListener_Stub extends RemoteStub implements DeviceSocketListener, Remote {
    public RMISocketListener_Stub(RemoteRef ref) {
        // Stores the remote reference as the inherited ref field used by every method below.
        super(ref);
    }

    public void messageReceived(SocketData $param_SocketData_1, byte[] $param_arrayOf_byte_2) throws RemoteException {
        try {
            // SocketData and the byte array go in as they are, since both are already objects; the
            // long value is the method-hash argument RemoteRef.invoke takes for this method, and
            // it differs from method to method.
            ref.invoke(this, $method_messageReceived_0, new Object[]{$param_SocketData_1, $param_arrayOf_byte_2}, 4333339756591889535L);
        } catch (RuntimeException e) {
            // Unchecked exceptions are rethrown first so the final Exception clause doesn't wrap
            // them.
            throw e;
        } catch (RemoteException e) {
            // Remote failures keep their type, which the method's throws clause allows.
            throw e;
        } catch (Exception e) {
            // Only checked exceptions that are neither remote nor declared reach this clause;
            // wrapping keeps the cause while fitting the throws RemoteException signature.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void messageSent(SocketData $param_SocketData_1, byte[] $param_arrayOf_byte_2) throws RemoteException {
        try {
            // Same pattern as messageReceived, but with the Method resolved for messageSent and
            // its own hash.
            ref.invoke(this, $method_messageSent_1, new Object[]{$param_SocketData_1, $param_arrayOf_byte_2}, -5854334540815768525L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void socketAccepted(SocketData $param_SocketData_1, SocketData $param_SocketData_2) throws RemoteException {
        try {
            // Both SocketData values are sent in parameter order, first then second, matching the
            // getMethod lookup with two SocketData parameters.
            ref.invoke(this, $method_socketAccepted_2, new Object[]{$param_SocketData_1, $param_SocketData_2}, 4356965061014168708L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void socketClosed(SocketData $param_SocketData_1) throws RemoteException {
        try {
            // The single-argument methods from here on differ only in the Method field and hash
            // they pass.
            ref.invoke(this, $method_socketClosed_3, new Object[]{$param_SocketData_1}, -6424775170229636443L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void socketConnected(SocketData $param_SocketData_1) throws RemoteException {
        try {
            // As with every method here, a null SocketData is sent as a null element in the
            // argument array; nothing is checked before the call.
            ref.invoke(this, $method_socketConnected_4, new Object[]{$param_SocketData_1}, -7507186322557791075L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void socketCreated(SocketData $param_SocketData_1) throws RemoteException {
        try {
            // socketCreated uses the Method at index 5; the numbered Method fields follow the
            // alphabetical order of the method names.
            ref.invoke(this, $method_socketCreated_5, new Object[]{$param_SocketData_1}, 9165721903113723221L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void socketListening(SocketData $param_SocketData_1) throws RemoteException {
        try {
            // This is the last of the seven methods; each pairs one Method field with one hash, so
            // adding a method needs a new field, a lookup in the static initializer and its own
            // hash.
            ref.invoke(this, $method_socketListening_6, new Object[]{$param_SocketData_1}, 5202108565069114795L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fixes the stub's serialization version so serialized instances stay compatible with this
     * class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Set once by the static initializer and shared by every instance of the stub.
     */
    private static java.lang.reflect.Method $method_messageReceived_0;

    private static java.lang.reflect.Method $method_messageSent_1;

    private static java.lang.reflect.Method $method_socketAccepted_2;

    private static java.lang.reflect.Method $method_socketClosed_3;

    private static java.lang.reflect.Method $method_socketConnected_4;

    private static java.lang.reflect.Method $method_socketCreated_5;

    private static java.lang.reflect.Method $method_socketListening_6;

    /**
     * Lazily filled caches: each is null until class$ first loads the named class, and the later
     * lookups in the static initializer reuse it.
     */
    static Class class$com$nokia$wtk$plugin$DeviceSocketListener;

    static Class class$com$nokia$wtk$data$SocketData;

    /**
     * Holds byte[].class, loaded through its JVM name "[B".
     */
    static Class array$B;

    static {
        try {
            // getMethod looks up a public method by name and exact parameter types, so the lookup
            // fails if the interface changes a parameter type.
            $method_messageReceived_0 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("messageReceived", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData"))), ((array$B != null)
																																												 ? array$B
																																												 : (array$B = class$("[B")))});
            $method_messageSent_1 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("messageSent", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData"))), ((array$B != null)
																																												 ? array$B
																																												 : (array$B = class$("[B")))});
            // The same cached SocketData Class serves both parameter positions; the second check
            // finds the field already set.
            $method_socketAccepted_2 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("socketAccepted", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData"))), ((class$com$nokia$wtk$data$SocketData != null)
																																												 ? class$com$nokia$wtk$data$SocketData
																																												 : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData")))});
            $method_socketClosed_3 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("socketClosed", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData")))});
            $method_socketConnected_4 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("socketConnected", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData")))});
            $method_socketCreated_5 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("socketCreated", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData")))});
            $method_socketListening_6 = ((class$com$nokia$wtk$plugin$DeviceSocketListener != null)
										  ? class$com$nokia$wtk$plugin$DeviceSocketListener
										  : (class$com$nokia$wtk$plugin$DeviceSocketListener = class$("com.nokia.wtk.plugin.DeviceSocketListener"))).getMethod("socketListening", new Class[]{((class$com$nokia$wtk$data$SocketData != null)
                                                                                                                   ? class$com$nokia$wtk$data$SocketData
                                                                                                                   : (class$com$nokia$wtk$data$SocketData = class$("com.nokia.wtk.data.SocketData")))});
        } catch (NoSuchMethodException e) {
            // Converting the checked exception to an error means a missing method stops class
            // initialization, so the stub class can't be initialized or used.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    static Class class$ (String className) {
        try {
            // Class.forName loads with the caller's class loader and runs the class's static
            // initialization.
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and can't escape a static initializer, so it
            // becomes an error carrying the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
