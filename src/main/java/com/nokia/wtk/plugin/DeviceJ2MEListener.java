/*
 * Remote callback interface that reports changes in KVM memory as a MemoryData object.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.MemoryData;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceJ2MEListener extends Remote {

    public void KVMMemoryChanged(MemoryData data) throws RemoteException;
}
