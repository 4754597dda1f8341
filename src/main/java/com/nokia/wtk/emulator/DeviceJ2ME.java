package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceJ2MEListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device J2ME interface.
 *
 */
public interface DeviceJ2ME extends Remote
{
    /**
     * RMI Naming name for the J2ME plugin.
     */
    String RMI_J2ME = "RMIJ2ME";
    
    /**
     * Registers the specified DeviceJ2MEListener with the J2ME plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerJ2MEListener(DeviceJ2MEListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceJ2MEListener with the J2ME plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterJ2MEListener(DeviceJ2MEListener listener)
        throws RemoteException;
    
    
    /**
     * Update the KVM memory status.
     *
     * @param total the total memory.
     * @param free the free memory.
     *
     * @throws RemoteException if an error occurs with RMI.
     */
    void updateKVMMemoryStatus(int total, int free) throws RemoteException;
}
