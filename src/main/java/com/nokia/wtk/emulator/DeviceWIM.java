package com.nokia.wtk.emulator;

import com.nokia.wtk.data.WIMCertificate;
import com.nokia.wtk.data.WIMKey;
import com.nokia.wtk.data.WIMPIN;
import com.nokia.wtk.plugin.DeviceWIMListener;
import com.nokia.wtk.plugin.DeviceWTLSListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the device WIM readers; ids returned by list calls are passed back to the
 * matching get and remove calls.
 */
public interface DeviceWIM extends Remote {

	/**
	 * Name under which this service is bound in the RMI registry.
	 */
	public static final String RMI_WIM = "RMIWIM";

	void registerWIMListener(DeviceWIMListener listener) throws RemoteException;
    void unregisterWIMListener(DeviceWIMListener listener) throws RemoteException;

    void registerWTLSListener(DeviceWTLSListener listener) throws RemoteException;

    void unregisterWTLSListener(DeviceWTLSListener listener) throws RemoteException;
    
    /**
     * Check this before the other calls, which depend on the WIM service running.
     */
    public boolean isServiceStarted() throws RemoteException;

    // returns <= 0 on error 
    int setWIMEnabled(int readerNum, boolean enabled) throws RemoteException;

    // returns array of reader ids
    int []getWimReaders() throws RemoteException;

    /**
     * Readers are addressed by ids from getWimReaders, not by position.
     */
    String []getWimInfo(int readerId) throws RemoteException;
    
    int [] getCertificates(int readerId) throws RemoteException;
    WIMCertificate getCertificate(int readerId, int certId) throws RemoteException;
    
    int [] getKeys(int readerId) throws RemoteException;
    WIMKey getKey(int readerId, int keyId) throws RemoteException;
    
    // returns list of PIN-ids if readerId != 0
    int [] getPINs(int readerId) throws RemoteException;
    // return actual PIN if readerId != 0 and pinId > 0
    WIMPIN getPIN(int readerId, int pinId) throws RemoteException;
    // return General PIN if readerId != 0
    int getGeneralPIN(int readerId) throws RemoteException;
    
    // returns >= 0 on success and negative on error
    int addCertificate(int readerId, WIMCertificate cert) throws RemoteException;
    
    //  returns >= 0 on success (certificate id deleted); negative on error
    int removeCertificate(int readerId, int certId) throws RemoteException;
    
    // returns >= 0 on success and negative on error
    int addKey(int readerId, WIMKey key) throws RemoteException;
    
    //  returns >= 0 on success (key id deleted); negative on error
    int removeKey(int readerId, int keyId) throws RemoteException;
    
    // confirmed pin change; return 0 success, negative on needing of unblock, positive on error
    int changePIN(int readerId, int pinId, int old_pin_size, int new_pin_size, boolean unblock) throws RemoteException;
    
    // returns >= 0 on success and negative on error
    int enablePIN(int readerId, int pinId, int pin_size, boolean enabled) throws RemoteException;
    
    /**
     * Only the PIN length crosses the interface, never the PIN value; unlike the other PIN calls,
     * the meaning of the result is not stated.
     */
    int verifyPIN(int readerId, int pinId, int pin_size) throws RemoteException;
}
