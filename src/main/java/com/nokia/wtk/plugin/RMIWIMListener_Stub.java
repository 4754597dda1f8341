/*
 * Client-side proxy for a remote DeviceWIMListener. statusMessage and wimEvent box their int
 * arguments, send them with a cached Method and a long method hash through the inherited
 * RemoteRef, and pass runtime and remote exceptions through while wrapping other checked ones.
 * Both Method objects are resolved once at class initialization from DeviceWIMListener, and class$
 * loads the interface and String classes by name and keeps them in static fields.
 */
package com.nokia.wtk.plugin;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIWIMListener_Stub extends RemoteStub implements DeviceWIMListener, Remote {
    public RMIWIMListener_Stub(RemoteRef ref) {
        super(ref);
    }

    public void statusMessage(int $param_int_1, String $param_String_2) throws RemoteException {
        try {
            // The String goes in as is, so a null message becomes a null array element.
            ref.invoke(this, $method_statusMessage_0, new Object[]{new Integer($param_int_1), $param_String_2}, 9145337138134414211L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only undeclared checked exceptions reach here, wrapped so they fit the throws
            // RemoteException signature.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void wimEvent(int $param_int_1, int $param_int_2, int $param_int_3) throws RemoteException {
        try {
            ref.invoke(this, $method_wimEvent_1, new Object[]{new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3)}, 5405227549673914378L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method $method_statusMessage_0;

    private static java.lang.reflect.Method $method_wimEvent_1;

    static Class class$com$nokia$wtk$plugin$DeviceWIMListener;

    /**
     * Caches String.class; it stays null until the first lookup that needs it loads it.
     */
    static Class class$java$lang$String;

    static {
        try {
            $method_statusMessage_0 = ((class$com$nokia$wtk$plugin$DeviceWIMListener != null)
										   ? class$com$nokia$wtk$plugin$DeviceWIMListener
										   : (class$com$nokia$wtk$plugin$DeviceWIMListener = class$("com.nokia.wtk.plugin.DeviceWIMListener"))).getMethod("statusMessage", new Class[]{int.class, ((class$java$lang$String != null)
                                                                                                                       ? class$java$lang$String
                                                                                                                       : (class$java$lang$String = class$("java.lang.String")))});
            // Reuses the interface Class cached by the previous lookup; wimEvent must be public
            // with exactly three int parameters.
            $method_wimEvent_1 = ((class$com$nokia$wtk$plugin$DeviceWIMListener != null)
										   ? class$com$nokia$wtk$plugin$DeviceWIMListener
										   : (class$com$nokia$wtk$plugin$DeviceWIMListener = class$("com.nokia.wtk.plugin.DeviceWIMListener"))).getMethod("wimEvent", new Class[]{int.class, int.class, int.class});
        } catch (NoSuchMethodException e) {
            // A missing method is turned into an error, so the class fails to initialize and the
            // stub can't be used.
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
