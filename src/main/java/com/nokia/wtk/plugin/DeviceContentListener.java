/*
 * Remote callback interface notified of each browser request sent, each browser response received
 * and each push message received, every one carried as a data object.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BrowserRequest;
import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceContentListener  extends Remote {

    public void browserResponseReceived(BrowserResponse response) throws RemoteException;
    public void browserRequestSent(BrowserRequest request) throws RemoteException;
    public void pushReceived(PushData data) throws RemoteException;
}
