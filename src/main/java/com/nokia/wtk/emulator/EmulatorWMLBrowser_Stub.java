/*
 * Client-side RMI proxy that forwards every DeviceBrowser and DeviceWMLBrowser call to a remote
 * object through the RemoteRef given at construction. The static initializer resolves one
 * reflective Method per remote operation from the interface that declares it. It stores the loaded
 * Class objects in static fields so each class is looked up once, and the resulting Methods are
 * shared by every stub instance. Each public method packs its arguments into an Object array, or
 * passes null when there are none, and calls ref.invoke with its Method and its own long method
 * hash. Runtime and remote exceptions reach the caller unchanged, while any other checked
 * exception is wrapped in UnexpectedException because the interface methods declare only
 * RemoteException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.plugin.DeviceContentListener;
import com.nokia.wtk.plugin.DeviceWMLBrowserContextListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implements both browser interfaces so one stub serves callers holding either type; apart from
 * the shared static lookups, its only state is the RemoteRef kept by RemoteStub.
 */
public final class EmulatorWMLBrowser_Stub extends RemoteStub implements DeviceWMLBrowser, DeviceBrowser, Remote {
    
    /**
     * Fixed serialization version for the stub, which is Serializable through RemoteStub, so a
     * stub instance can be passed between JVMs and still deserialize.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One reflective handle per public remote method below, set once in the static initializer and
     * read by every instance; renaming or re-typing an operation in DeviceBrowser or
     * DeviceWMLBrowser must be matched both here and in the initializer.
     */
    private static Method methodBack;
    private static Method methodCancel;
    private static Method methodForward;
    private static Method methodLoad;
    private static Method methodNewContext;
    private static Method methodRefresh;
    private static Method methodRegisterContentListener;
    private static Method methodRegisterHistoryListener;
    private static Method methodRegisterWMLContextListener;
    private static Method methodReload;
    private static Method methodSetContextVar;
    private static Method methodUnregisterContentListener;
    private static Method methodUnregisterHistoryListener;
    private static Method methodUnregisterWMLContextListener;
    /**
     * Class caches filled by the static initializer through loadClass; a null value only means the
     * class has not been looked up yet, and every later lookup reuses the stored object.
     */
    static Class deviceBrowserClass;
    static Class stringClass;
    static Class deviceWMLBrowserClass;
    static Class deviceContentListenerClass;
    static Class deviceBrowserHistoryListenerClass;
    static Class deviceWMLBrowserContextListenerClass;

    
    static {
        // Each Method comes from the interface that declares the operation: DeviceBrowser for
        // back, cancel, forward, load, reload and the content and history listener calls, and
        // DeviceWMLBrowser for newContext, refresh, setContextVar and the WML context listener
        // calls.
        try {
            Class declaringClass;
            Class paramType;
            Class secondParamType;
            // Only this first check can find deviceBrowserClass null, since static fields start
            // null and the initializer runs once; every repeat below finds the cached Class and
            // skips loadClass.
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            // An empty Class array selects the no-argument method; if the interface has no such
            // public method, getMethod throws NoSuchMethodException and initialization ends below.
            methodBack = declaringClass.getMethod("back", new Class[0]);
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            methodCancel = declaringClass.getMethod("cancel", new Class[0]);
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            methodForward = declaringClass.getMethod("forward", new Class[0]);
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            if (stringClass != null) {
                paramType = stringClass;
            } else {
                paramType = stringClass = loadClass("java.lang.String");
            }
            // The second parameter type is the primitive boolean.class, not Boolean, so the lookup
            // matches load(String, boolean) exactly; the load method below must still box the flag
            // when it builds the argument array.
            methodLoad = declaringClass.getMethod("load", new Class[] { 
                paramType, boolean.class });
            if (deviceWMLBrowserClass != null) {
                declaringClass = deviceWMLBrowserClass;
            } else {
                declaringClass = deviceWMLBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceWMLBrowser");
            }
            methodNewContext = declaringClass.getMethod("newContext", new Class[0]);
            if (deviceWMLBrowserClass != null) {
                declaringClass = deviceWMLBrowserClass;
            } else {
                declaringClass = deviceWMLBrowserClass =
                    loadClass("com.nokia.wtk.emulator.DeviceWMLBrowser");
            }
            methodRefresh = declaringClass.getMethod("refresh", new Class[0]);
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            // Listener parameter types come from the plugin package; Class.forName resolves them
            // with this class's own loader, so they must be visible to it or initialization stops
            // with NoClassDefFoundError.
            if (deviceContentListenerClass != null) {
                paramType = deviceContentListenerClass;
            } else {
                paramType = deviceContentListenerClass = 
                    loadClass("com.nokia.wtk.plugin.DeviceContentListener");
            }
            methodRegisterContentListener = 
                declaringClass.getMethod("registerContentListener", new Class[] { paramType });
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            if (deviceBrowserHistoryListenerClass != null) {
                paramType = deviceBrowserHistoryListenerClass;
            } else {
                paramType = deviceBrowserHistoryListenerClass = 
                    loadClass("com.nokia.wtk.plugin.DeviceBrowserHistoryListener");
            }
            methodRegisterHistoryListener = declaringClass.getMethod("registerHistoryListener", new Class[] { 
                paramType });
            if (deviceWMLBrowserClass != null) {
                declaringClass = deviceWMLBrowserClass;
            } else {
                declaringClass = deviceWMLBrowserClass =
                     loadClass("com.nokia.wtk.emulator.DeviceWMLBrowser");
            }
            if (deviceWMLBrowserContextListenerClass != null) 
                paramType = deviceWMLBrowserContextListenerClass;
            else {
                paramType = deviceWMLBrowserContextListenerClass =
                    loadClass("com.nokia.wtk.plugin.DeviceWMLBrowserContextListener");
            }
            methodRegisterWMLContextListener =
                declaringClass.getMethod("registerWMLContextListener", new Class[] { paramType});
            if (deviceBrowserClass != null) {
                declaringClass = deviceBrowserClass;
            } else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            methodReload = declaringClass.getMethod("reload", new Class[0]);
            if (deviceWMLBrowserClass != null) 
                declaringClass = deviceWMLBrowserClass;
            else {
                declaringClass = deviceWMLBrowserClass =
                    loadClass("com.nokia.wtk.emulator.DeviceWMLBrowser");
            }
            if (stringClass != null) 
                paramType = stringClass;
            else {
                paramType = stringClass = loadClass("java.lang.String");
            }
            // setContextVar takes two String parameters; both slots use the same cached String
            // class, and by this point the check above has already set it.
            if (stringClass != null) 
                secondParamType = stringClass;
            else {
                secondParamType = stringClass = loadClass("java.lang.String");
            }
            methodSetContextVar =
                declaringClass.getMethod("setContextVar", new Class[] { paramType, secondParamType});
            if (deviceBrowserClass != null) 
                declaringClass = deviceBrowserClass;
            else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            if (deviceContentListenerClass != null) 
                paramType = deviceContentListenerClass;
            else {
                paramType = deviceContentListenerClass = 
                    loadClass("com.nokia.wtk.plugin.DeviceContentListener");
            }
            methodUnregisterContentListener = 
                declaringClass.getMethod("unregisterContentListener", new Class[] { paramType });
            if (deviceBrowserClass != null) 
                declaringClass = deviceBrowserClass;
            else {
                declaringClass = deviceBrowserClass = 
                    loadClass("com.nokia.wtk.emulator.DeviceBrowser");
            }
            if (deviceBrowserHistoryListenerClass != null) 
                paramType = deviceBrowserHistoryListenerClass;
            else {
                paramType = deviceBrowserHistoryListenerClass = 
                    loadClass("com.nokia.wtk.plugin.DeviceBrowserHistoryListener");
            }
            methodUnregisterHistoryListener = 
                declaringClass.getMethod("unregisterHistoryListener", new Class[] { paramType });
            if (deviceWMLBrowserClass != null) 
                declaringClass = deviceWMLBrowserClass;
            else {
                declaringClass = deviceWMLBrowserClass =
                    loadClass("com.nokia.wtk.emulator.DeviceWMLBrowser");
            }
            if (deviceWMLBrowserContextListenerClass != null) 
                paramType = deviceWMLBrowserContextListenerClass;
            else {
                paramType = deviceWMLBrowserContextListenerClass =
                    loadClass("com.nokia.wtk.plugin.DeviceWMLBrowserContextListener");
            }
            methodUnregisterWMLContextListener =
                declaringClass.getMethod("unregisterWMLContextListener", new Class[] { paramType});
        }
        catch (NoSuchMethodException nosuchmethodexception) {
            // A missing or renamed interface method becomes NoSuchMethodError, an Error that
            // aborts class initialization; after that, any further use of this class fails with
            // NoClassDefFoundError instead of reaching a remote call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef is stored by RemoteStub in the inherited ref field, and every remote call
     * below goes through it.
     */
    public EmulatorWMLBrowser_Stub(RemoteRef remoteref) {
        super(remoteref);
    }

    public void back() throws RemoteException {
        try {
            // There are no arguments, so null is passed as the parameter array; the long literal
            // is the method hash that RemoteRef.invoke takes to name the operation, and each
            // method in this class passes its own value.
            ref.invoke(this, methodBack, null, 8494793575455012109L);
        }
        catch (RuntimeException runtimeexception) {
            // Runtime exceptions are caught first and rethrown so that the catch-all below does
            // not wrap them.
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            // RemoteException is declared by the interface method, so it propagates as it is.
            throw remoteexception;
        }
        catch (Exception exception) {
            // Any other checked exception from invoke is not in the throws clause, so it is
            // wrapped in UnexpectedException, which is itself a RemoteException, keeping the
            // declaration valid.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void cancel() throws RemoteException {
        try {
            // Same pattern as back: a null argument array, its own hash, and the same three-way
            // exception handling.
            ref.invoke(this, methodCancel, null, -5791435866744698102L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Called only from the static initializer to fill the Class caches; it turns the checked
     * ClassNotFoundException into an Error, because a static initializer cannot throw checked
     * exceptions.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            // Only the message carries over; the ClassNotFoundException is not attached as a
            // cause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


    public void forward() throws RemoteException {
        try {
            ref.invoke(this, methodForward, null, -706228037108329966L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void load(String s, boolean flag) throws RemoteException {
        try {
            // Arguments must follow the order of load(String, boolean), and the flag is boxed into
            // the shared Boolean constants because invoke takes an Object array; for example,
            // load(s, true) sends { s, Boolean.TRUE }.
            ref.invoke(this, methodLoad, new Object[] { 
                    s, flag ? Boolean.TRUE : Boolean.FALSE }, 8082457168258589906L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception; 
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }
    
    
    public void newContext() throws RemoteException {
        try {
            // Resolved on DeviceWMLBrowser rather than DeviceBrowser, like refresh, setContextVar
            // and the WML context listener calls.
            ref.invoke(this, methodNewContext, null, -202410828869187150L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void refresh() throws RemoteException {
        try {
            ref.invoke(this, methodRefresh, null, -1839555486148286050L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }


    public void registerContentListener(DeviceContentListener devicecontentlistener) throws RemoteException {
        try {
            // The listener goes in as the only element of the argument array; how that object
            // reaches the remote side is decided by RMI marshalling, not by this stub.
            ref.invoke(this, methodRegisterContentListener, new Object[] { 
                    devicecontentlistener }, 8333886250507761954L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void registerHistoryListener(DeviceBrowserHistoryListener devicebrowserhistorylistener) throws RemoteException {
        try {
            ref.invoke(this, methodRegisterHistoryListener, new Object[] { 
                    devicebrowserhistorylistener }, 447020249473600520L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void registerWMLContextListener(DeviceWMLBrowserContextListener devicewmlbrowsercontextlistener) throws RemoteException {
        try {
            ref.invoke(this, methodRegisterWMLContextListener, new Object[] { 
                devicewmlbrowsercontextlistener }, -8400758583865676033L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void reload() throws RemoteException {
        try {
            // Same no-argument pattern as back and cancel, with its own Method and hash.
            ref.invoke(this, methodReload, null, -4637225393465527331L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void setContextVar(String s, String s1) throws RemoteException {
        try {
            // Both strings are sent in declaration order, so swapping s and s1 here would swap
            // them at the remote end; null values go into the array as they are.
            ref.invoke(this, methodSetContextVar, new Object[] { s, s1 }, 5471515916454439526L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    public void unregisterContentListener(DeviceContentListener devicecontentlistener) throws RemoteException {
        try {
            // Mirrors registerContentListener, using its own Method and hash and the same
            // single-element argument array.
            ref.invoke(this, methodUnregisterContentListener, new Object[] { 
                    devicecontentlistener }, 6387702900417232059L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void unregisterHistoryListener(DeviceBrowserHistoryListener devicebrowserhistorylistener) throws RemoteException {
        try {
            ref.invoke(this, methodUnregisterHistoryListener, new Object[] { 
                devicebrowserhistorylistener }, 2600142388814482009L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void unregisterWMLContextListener(DeviceWMLBrowserContextListener devicewmlbrowsercontextlistener) throws RemoteException {
        try {
            // Last of the three listener pairs; like the other WML-specific calls, it uses a
            // Method resolved from DeviceWMLBrowser.
            ref.invoke(this, methodUnregisterWMLContextListener, new Object[] { 
                    devicewmlbrowsercontextlistener }, -1659223744837497301L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    

}
