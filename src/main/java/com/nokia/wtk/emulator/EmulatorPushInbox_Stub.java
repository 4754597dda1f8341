/*
 * Acts as the client-side proxy for DevicePushInbox: each of its five methods sends the call to
 * the remote inbox over an RMI remote reference and returns what the server answers. The static
 * initializer looks up one Method per interface operation, and every forwarding method passes that
 * Method, its arguments and an identifying hash to RemoteRef.invoke. Runtime and remote exceptions
 * reach the caller unchanged, while any other exception is wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

public final class EmulatorPushInbox_Stub extends java.rmi.server.RemoteStub implements com.nokia.wtk.emulator.DevicePushInbox, java.rmi.Remote {
    /**
     * The stub itself is serialized when handed to a client, so this value must stay the same on
     * both sides.
     */
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_clearMessages_0;
    private static java.lang.reflect.Method $method_getMessage_1;
    private static java.lang.reflect.Method $method_getMessageIDs_2;
    private static java.lang.reflect.Method $method_registerInboxListener_3;
    private static java.lang.reflect.Method $method_unregisterInboxListener_4;
    
    static {
        // The parameter type arrays must match the interface exactly, for example int.class rather
        // than Integer.class for getMessage; a mismatch raises NoSuchMethodError while the class
        // initializes.
        try {
            $method_clearMessages_0 = (com.nokia.wtk.emulator.DevicePushInbox.class).getMethod("clearMessages", new java.lang.Class[] {});
            $method_getMessage_1 = (com.nokia.wtk.emulator.DevicePushInbox.class).getMethod("getMessage", new java.lang.Class[] {int.class});
            $method_getMessageIDs_2 = (com.nokia.wtk.emulator.DevicePushInbox.class).getMethod("getMessageIDs", new java.lang.Class[] {});
            $method_registerInboxListener_3 = (com.nokia.wtk.emulator.DevicePushInbox.class).getMethod("registerInboxListener", new java.lang.Class[] {com.nokia.wtk.plugin.DevicePushInboxListener.class});
            $method_unregisterInboxListener_4 = (com.nokia.wtk.emulator.DevicePushInbox.class).getMethod("unregisterInboxListener", new java.lang.Class[] {com.nokia.wtk.plugin.DevicePushInboxListener.class});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public EmulatorPushInbox_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of clearMessages()
    public void clearMessages() throws java.rmi.RemoteException {
        try {
            // Null stands for an empty argument list, since clearMessages takes no parameters.
            ref.invoke(this, $method_clearMessages_0, null, -5287128509321186661L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getMessage(int)
    public com.nokia.wtk.data.PushData getMessage(int param_int_1) throws java.rmi.RemoteException {
        try {
            // The int index is boxed because the arguments travel as an Object array; for example
            // index 3 is sent as Integer 3 and unboxed again on the server side.
            java.lang.Object $result = ref.invoke(this, $method_getMessage_1, new java.lang.Object[] {java.lang.Integer.valueOf(param_int_1)}, 5749663706073555619L);
            // The result is cast to PushData; a result of another type would throw
            // ClassCastException, which is a RuntimeException and so escapes through the first
            // catch unchanged.
            return ((com.nokia.wtk.data.PushData) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getMessageIDs()
    public int[] getMessageIDs() throws java.rmi.RemoteException {
        try {
            java.lang.Object $result = ref.invoke(this, $method_getMessageIDs_2, null, -5948830876189506436L);
            // The answer arrives as a plain Object and is cast back to the int array of message
            // IDs.
            return ((int[]) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of registerInboxListener(DevicePushInboxListener)
    public void registerInboxListener(com.nokia.wtk.plugin.DevicePushInboxListener param_DevicePushInboxListener_1) throws java.rmi.RemoteException {
        try {
            // The listener is sent as the only argument; following RMI rules it crosses the
            // connection as a remote reference if it is an exported remote object, otherwise as a
            // serialized copy.
            ref.invoke(this, $method_registerInboxListener_3, new java.lang.Object[] {param_DevicePushInboxListener_1}, 1551066781144167220L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of unregisterInboxListener(DevicePushInboxListener)
    public void unregisterInboxListener(com.nokia.wtk.plugin.DevicePushInboxListener param_DevicePushInboxListener_1) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_unregisterInboxListener_4, new java.lang.Object[] {param_DevicePushInboxListener_1}, -2749925126877480916L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
