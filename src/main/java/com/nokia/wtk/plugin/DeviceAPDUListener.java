/*
 * Remote callback interface through which a device reports ATR details and each APDU command with
 * its response, keyed by device name.
 */
package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceAPDUListener extends Remote {

    public void ATR(String deviceName, String atrID, String atrDescription)
                    throws RemoteException;

    public void APDU(String deviceName, String apduFormat, byte[] commandAPDU,
                     byte[] responseAPDU) throws RemoteException;
}
