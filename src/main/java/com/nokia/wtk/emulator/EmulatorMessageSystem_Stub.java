/*
 * Forwards the two listener-registration calls of DeviceMessageSystem to a remote object through
 * an RMI remote reference, so a client holds this proxy instead of the server object. Each method
 * hands its argument and a Method looked up once in the static initializer to RemoteRef.invoke,
 * and lets only runtime and remote exceptions escape.
 */
package com.nokia.wtk.emulator;

public final class EmulatorMessageSystem_Stub extends java.rmi.server.RemoteStub implements com.nokia.wtk.emulator.DeviceMessageSystem, java.rmi.Remote {
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_registerMessageListener_0;
    private static java.lang.reflect.Method $method_unregisterMessageListener_1;
    
    static {
        // Methods are resolved on the interface, not on the server class; if a name or parameter
        // type stops matching, class initialization fails with NoSuchMethodError and no stub can
        // be created.
        try {
            $method_registerMessageListener_0 = (com.nokia.wtk.emulator.DeviceMessageSystem.class).getMethod("registerMessageListener", new java.lang.Class[] {com.nokia.wtk.plugin.DeviceMessageListener.class});
            $method_unregisterMessageListener_1 = (com.nokia.wtk.emulator.DeviceMessageSystem.class).getMethod("unregisterMessageListener", new java.lang.Class[] {com.nokia.wtk.plugin.DeviceMessageListener.class});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public EmulatorMessageSystem_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of registerMessageListener(DeviceMessageListener)
    public void registerMessageListener(com.nokia.wtk.plugin.DeviceMessageListener param_DeviceMessageListener_1) throws java.rmi.RemoteException {
        try {
            // The long argument is the hash that identifies this method to the server side; it
            // stays valid only while the method's signature is unchanged.
            ref.invoke(this, $method_registerMessageListener_0, new java.lang.Object[] {param_DeviceMessageListener_1}, 3964314261073556049L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception is not declared by the interface, so it is wrapped
            // rather than passed on.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of unregisterMessageListener(DeviceMessageListener)
    public void unregisterMessageListener(com.nokia.wtk.plugin.DeviceMessageListener param_DeviceMessageListener_1) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_unregisterMessageListener_1, new java.lang.Object[] {param_DeviceMessageListener_1}, 814731810194754661L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
