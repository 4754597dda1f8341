package com.nokia.wtk.plugin;

import com.nokia.wtk.device.DeviceFile;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Alerted when the file system changes.
 */
public interface DeviceFileListener extends Remote {

    /**
     * File added in file system.
     *
     * @param file The DeviceFile that was added.
     */
    public void fileAdded(DeviceFile file) throws RemoteException;

    /**
     * File deleted from file system.
     *
     * @param file The DeviceFile that was deleted.
     */
    public void fileDeleted(DeviceFile file) throws RemoteException;

    /**
     * File updated in file system.
     *
     * @param file The DeviceFile that was updated.
     */
    public void fileUpdated(DeviceFile file) throws RemoteException;

    /**
     * File moved from file system.
     *
     * @param source The DeviceFile that was moved from
     * @param target The DeviceFile that was moved to
     */
    public void fileMoved(DeviceFile source, DeviceFile target) throws RemoteException;

    /**
     * File renamed in file system.
     *
     * @param file The DeviceFile described in origin
     * @param target The new name of Device File
     */
    public void fileRenamed(DeviceFile file,String target) throws RemoteException;
}
