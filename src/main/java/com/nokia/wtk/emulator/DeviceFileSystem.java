package com.nokia.wtk.emulator;

import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.plugin.DeviceFileListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device File System interface.
 *
 */
public interface DeviceFileSystem extends Remote
{
    /**
     * RMI Naming name for the File System.
     */
    String RMI_FILE_SYSTEM = "RMIFileSystem";
    
    /**
     * Registers a DeviceFileListener with the file system.  This
     * listener will be called when a file is added, deleted or updated.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void registerFileListener(DeviceFileListener listener)
        throws RemoteException;
    
    /**
     * Unregisters a DeviceFileListener with the file system.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void unregisterFileListener(DeviceFileListener listener)
        throws RemoteException;
    
    /**
     * Gets the available root objects in this file system.
     *
     * @return the device file array.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    DeviceFile[] getRoots() throws RemoteException;

    /**
     * Gets the root J2ME file object in this file system.
     *
     * @return the device file root.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    DeviceFile getJ2MERoot() throws RemoteException;

    /**
     * Gets a file object in the file system.
     *
     * @param root the root to get the file from.
     * @param type the type of the file.
     * @param name the file name.
     * @param mode the file mode.
     * @param option the file open option.
     *
     * @return the device file object.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    DeviceFile getFileObject(int root, int type, String name,
            int mode, int option) throws RemoteException;
}
