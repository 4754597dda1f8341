package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceMessageListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device Message System interface.
 *
 */
public interface DeviceMessageSystem extends Remote
{
    /**
     * RMI Naming name for the Messaging Plugin.
     */
    public static final String RMI_MESSAGE_SYSTEM = "RMIMessageSystem";

    /**
     * Registers the specified DeviceMessageListener with the Message plugin.
     *
     * @param listener the listener to register
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerMessageListener(DeviceMessageListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceMessageListener with the Message plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterMessageListener(DeviceMessageListener listener)
        throws RemoteException;
}
