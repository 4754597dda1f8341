/*
 * Remote callback interface for SMS traffic, reported both per fragment and per complete message,
 * in each direction, sent and received.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SMSMessage;
import com.nokia.wtk.data.SMSMessageFragment;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceMessageListener extends Remote {

    public void fragmentSent(SMSMessageFragment fragment) throws RemoteException;
    public void fragmentReceived(SMSMessageFragment fragment) throws RemoteException;
    public void messageSent(SMSMessage message) throws RemoteException;
    public void messageReceived(SMSMessage message) throws RemoteException;
}
