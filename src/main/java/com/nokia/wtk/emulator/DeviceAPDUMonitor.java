package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceAPDUListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device APDU Monitor inteface.
 *
 */
public interface DeviceAPDUMonitor extends Remote
{
    /**
     * RMI Naming name for the APDU monitor.
     */
    String RMI_APDU_MONITOR = "RMIAPDUMonitor";
    
    /**
     * Registers a DeviceAPDUListener with the monitor.  This
     * listener will be called when an APDU is sent between
     * the device and an MIDlet.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void registerListener(DeviceAPDUListener listener)
        throws RemoteException;
    
    /**
     * Unregisters a DeviceAPDUListener with the monitor.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void unregisterListener(DeviceAPDUListener listener)
        throws RemoteException;
    
    /**
     * Registers  the ATR sent from the smart card.
     *
     * @param card the card name.
     * @param atr the ATR.
     * @param protocol the first protocol reported for the ATR.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void ATR(String card, String atr, String protocol)
        throws RemoteException;
    
    /**
     * Register an APDU that has been communicated between the
     * MIDlet and the device.
     *
     * @param applicationId the application ID that the APDU was sent to.
     * @param apduId the APDU identifier.
     * @param command the APDU command.
     * @param response the APDU response.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void APDU(String applicationId, String apduId, byte[] command,
            byte[] response) throws RemoteException;
}
