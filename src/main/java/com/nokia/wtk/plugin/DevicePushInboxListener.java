/*
 * Remote callback interface tracking the push inbox by index: items added, a run of items removed,
 * and an item activated.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.PushData;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DevicePushInboxListener extends Remote {

    public void messageAdded(int index, PushData data) throws RemoteException;
    public void messageRemoved(int index, int count) throws RemoteException;
    public void messageActivated(int index) throws RemoteException;
}
