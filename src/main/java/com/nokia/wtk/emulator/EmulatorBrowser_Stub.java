/*
 * Client-side proxy for the DeviceBrowser remote interface that turns each browser call into a
 * RemoteRef.invoke on the reference given to the constructor. A static initializer looks up each
 * DeviceBrowser Method once, by name and parameter types, and keeps it in a static field. Each
 * call passes the matching Method, its arguments and a fixed long that names the operation to the
 * remote side. Every method handles exceptions the same way: runtime and remote exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException. None of
 * the methods returns a value.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.plugin.DeviceContentListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The only per-instance state is the inherited RemoteRef; the Method and Class fields are static
 * and shared by all instances.
 */
public final class EmulatorBrowser_Stub extends RemoteStub
    implements DeviceBrowser, Remote
{

    /**
     * Takes no arguments, so null is passed as the argument array and whatever invoke returns is
     * ignored.
     */
    public void back()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_back_0, null, 8494793575455012109L);
            return;
        }
        catch(RuntimeException e)
        {
            // Caught before the broader Exception clause so unchecked failures are rethrown as
            // they are and not wrapped.
            throw e;
        }
        catch(RemoteException e)
        {
            // RemoteException is declared by the interface, so failures such as a lost connection
            // reach the caller as they are.
            throw e;
        }
        catch(Exception e)
        {
            // A method that declares only RemoteException cannot throw other checked exceptions,
            // so they are wrapped; UnexpectedException is itself a RemoteException, so callers
            // still need to catch only that.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same call pattern as back, with cancel's own Method and operation number.
     */
    public void cancel()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_cancel_1, null, -5791435866744698102L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by name for the static initializer and turns a missing class into
     * NoClassDefFoundError; the message is kept but the original exception is not attached as the
     * cause.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Same call pattern as back, with forward's own Method and operation number.
     */
    public void forward()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_forward_2, null, -706228037108329966L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void load(String url, boolean forced)
        throws RemoteException
    {
        try
        {
            // The boolean is boxed to Boolean.TRUE or Boolean.FALSE because the argument array
            // holds objects; the order url then forced matches the (String, boolean) signature
            // looked up for $method_load_3.
            ref.invoke(this, $method_load_3, new Object[] {
                url, forced ? Boolean.TRUE : Boolean.FALSE
            }, 8082457168258589906L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Passes the listener as a one-element argument array, matching the single
     * DeviceContentListener parameter found in the static block.
     */
    public void registerContentListener(DeviceContentListener listener)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_registerContentListener_4, new Object[] {
                listener
            }, 8333886250507761954L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as registerContentListener, but for history listeners, using
     * $method_registerHistoryListener_5.
     */
    public void registerHistoryListener(DeviceBrowserHistoryListener listener)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_registerHistoryListener_5, new Object[] {
                listener
            }, 447020249473600520L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same call pattern as back, with reload's own Method and operation number.
     */
    public void reload()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_reload_6, null, -4637225393465527331L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Mirrors registerContentListener, sending the listener to the remote unregister method.
     */
    public void unregisterContentListener(DeviceContentListener listener)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_unregisterContentListener_7, new Object[] {
                listener
            }, 6387702900417232059L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Mirrors registerHistoryListener, sending the listener to the remote unregister method.
     */
    public void unregisterHistoryListener(DeviceBrowserHistoryListener listener)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, $method_unregisterHistoryListener_8, new Object[] {
                listener
            }, 2600142388814482009L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The RemoteRef given here is the only link to the remote object; every method reaches it
     * through the inherited ref field.
     */
    public EmulatorBrowser_Stub(RemoteRef remoteRef)
    {
        super(remoteRef);
    }

    private static final long serialVersionUID = 2L;
    /**
     * Each is set once in the static block and passed on every call, so the reference knows which
     * interface method to run.
     */
    private static Method $method_back_0;
    private static Method $method_cancel_1;
    private static Method $method_forward_2;
    private static Method $method_load_3;
    private static Method $method_registerContentListener_4;
    private static Method $method_registerHistoryListener_5;
    private static Method $method_reload_6;
    private static Method $method_unregisterContentListener_7;
    private static Method $method_unregisterHistoryListener_8;
    /**
     * Class objects cached on first use: a null field is filled by class$ the first time the
     * static block needs it and reused by the lookups that follow.
     */
    static Class class$com$nokia$wtk$emulator$DeviceBrowser;
    static Class class$java$lang$String;
    static Class class$com$nokia$wtk$plugin$DeviceContentListener;
    static Class class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener;

    static 
    {
        try
        {
            // Every lookup reuses the cached DeviceBrowser class or loads it; back takes no
            // parameters, hence the empty Class array.
            $method_back_0 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("back", new Class[0]);
            $method_cancel_1 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("cancel", new Class[0]);
            $method_forward_2 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("forward", new Class[0]);
            // load is matched by exact signature; Boolean.TYPE is the primitive boolean class, so
            // a method taking the Boolean wrapper would not match.
            $method_load_3 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("load", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Boolean.TYPE
            });
            $method_registerContentListener_4 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("registerContentListener", new Class[] {
                class$com$nokia$wtk$plugin$DeviceContentListener != null ? class$com$nokia$wtk$plugin$DeviceContentListener : (class$com$nokia$wtk$plugin$DeviceContentListener = class$("com.nokia.wtk.plugin.DeviceContentListener"))
            });
            $method_registerHistoryListener_5 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("registerHistoryListener", new Class[] {
                class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener != null ? class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener : (class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener = class$("com.nokia.wtk.plugin.DeviceBrowserHistoryListener"))
            });
            $method_reload_6 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("reload", new Class[0]);
            $method_unregisterContentListener_7 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("unregisterContentListener", new Class[] {
                class$com$nokia$wtk$plugin$DeviceContentListener != null ? class$com$nokia$wtk$plugin$DeviceContentListener : (class$com$nokia$wtk$plugin$DeviceContentListener = class$("com.nokia.wtk.plugin.DeviceContentListener"))
            });
            $method_unregisterHistoryListener_8 = (class$com$nokia$wtk$emulator$DeviceBrowser != null ? class$com$nokia$wtk$emulator$DeviceBrowser : (class$com$nokia$wtk$emulator$DeviceBrowser = class$("com.nokia.wtk.emulator.DeviceBrowser"))).getMethod("unregisterHistoryListener", new Class[] {
                class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener != null ? class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener : (class$com$nokia$wtk$plugin$DeviceBrowserHistoryListener = class$("com.nokia.wtk.plugin.DeviceBrowserHistoryListener"))
            });
        }
        catch(NoSuchMethodException e)
        {
            // If any interface method is missing, class initialization fails with this error and
            // no instance can be created; the NoSuchMethodException detail is dropped.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
