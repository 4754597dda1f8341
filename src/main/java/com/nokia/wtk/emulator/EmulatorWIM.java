package com.nokia.wtk.emulator;

import com.nokia.wtk.data.WIMCertificate;
import com.nokia.wtk.data.WIMKey;
import com.nokia.wtk.data.WIMPIN;
import com.nokia.wtk.data.WTLSSessionInfo;
import com.nokia.wtk.plugin.DeviceWIMListener;
import com.nokia.wtk.plugin.DeviceWTLSListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * <code>EmulatorWIM</code> implements the <code>DeviceWIM</code> interface using
 * native methods.
 */
public class EmulatorWIM extends RMIListener implements DeviceWIM 
{
    /**
     * Maps method names to the native methods declared on the runtime class. It is keyed by name
     * alone, so native methods need distinct names: with an overload, one entry would replace the
     * other.
     */
    private HashMap methodMap;
    private WIMDistributor wimDistributor;
    private WTLSDistributor wtlsDistributor;

    /**
     * Creates an instance of <code>EmulatorWIM</code>.
     * 
     * @exception java.rmi.RemoteException
     */
    public EmulatorWIM() throws RemoteException 
    {
        super();

        // The RMI-facing calls below are served by this same object.
        setListener(this);
        
        // The distributors are the Java-side listener lists. Native registration follows whether
        // each list is empty.
        wimDistributor = new WIMDistributor();
        wtlsDistributor = new WTLSDistributor();

        // cache the native methods by name
        Method methodArray[] = getClass().getDeclaredMethods();
        methodMap = new HashMap();
        for ( int i = 0; i < methodArray.length; i++ )
        {
            // Only native methods are cached, so methodForName returns null for any other name.
            if ( Modifier.isNative( methodArray[ i ].getModifiers() ) )
                methodMap.put( methodArray[ i ].getName(), methodArray[ i ] );
        }
    }

    //
    // protected interface
    //
    
    /**
     * Invokes the specified method.
     * 
     * @param method the method to invoke.
     * @param object the object on which to invoke the method.
     * @param args the argument list.
     */
    protected void invokeMethod(Method method, Object object, Object args[]) 
    {
        // Failures such as a bad argument list, access denied on a private method, or an exception
        // thrown by the target are printed and swallowed. The caller gets no signal, and any
        // return value is discarded.
        try 
        {
            method.invoke( object, args );
        }
        catch ( Exception e ) 
        {
            System.err.println( "Exception in invokeMethod: " + e );
        }
    }

    /**
     * Returns the <code>Method</code> instance corresponding
     * to the given method name.
     * 
     * @param methodName The method name.
     * 
     * @return the <code>Method</code> instance corresponding
     * to the given method name.
     * 
     */
    protected Method methodForName(String methodName) 
    {
        // Returns null when the name is unknown or is not a native method of the runtime class.
        return ((Method) methodMap.get( methodName ));
    }
    
    /**
     * Registers the <code>DeviceWIMListener</code> with this
     * <code>DeviceWIM</code>.
     * 
     * @param listener The listener to be registered.
     * @exception java.rmi.RemoteException
     */
    public void registerWIMListener(DeviceWIMListener listener) 
        throws RemoteException
    {
        // Holding the distributor lock makes the empty check, native registration and add one step
        // relative to unregisterWIMListener. Native registration happens only on the zero-to-one
        // transition, before the listener is added.
        synchronized( wimDistributor )
        {
            if( wimDistributor.numberOfListeners() == 0 )
                registerWIMListener();

            wimDistributor.addListener( listener );
        }
    }

    /**
     * Removes the specified <code>DeviceWIMListener</code> from 
     * this <code>DeviceWIM</code>'s internal list of listeners.  
     * 
     * @param listener The listener to be unregistered.
     * @exception java.rmi.RemoteException
     */
    public void unregisterWIMListener(DeviceWIMListener listener) 
        throws RemoteException
    {
        // Uses the same lock as registration, so a concurrent register cannot slip between the
        // removal and the native unregister.
        synchronized( wimDistributor )
        {
            // Native unregistration happens only when removeListener reports true and the list is
            // then empty. Removing a listener that was never added changes nothing.
            if( wimDistributor.removeListener( listener ) )
                if( wimDistributor.numberOfListeners() == 0 )
                    unregisterWIMListener();
        }
    }

    /**
     * Registers the <code>DeviceWTLSListener</code> with this
     * <code>DeviceWIM</code>.
     * 
     * @param listener The listener to be registered.
     * @exception java.rmi.RemoteException
     */
    public void registerWTLSListener(DeviceWTLSListener listener) 
        throws RemoteException
    {
        // Same pattern as registerWIMListener, but on its own lock and list. WIM and WTLS
        // listeners are counted separately.
        synchronized( wtlsDistributor )
        {
            if( wtlsDistributor.numberOfListeners() == 0 )
                registerWTLSListener();

            wtlsDistributor.addListener( listener );
        }
    }
    
    /**
     * Removes the specified <code>DeviceWTLSListener</code> from 
     * this <code>DeviceWIM</code>'s internal list of listeners.  
     * 
     * @param listener The listener to be unregistered.
     * @exception java.rmi.RemoteException
     */
    public void unregisterWTLSListener(DeviceWTLSListener listener) 
        throws RemoteException
    {
        synchronized( wtlsDistributor )
        {
            // Native WTLS unregistration happens only after the last WTLS listener is removed. WIM
            // listeners do not affect it.
            if( wtlsDistributor.removeListener( listener ) )
                if( wtlsDistributor.numberOfListeners() == 0 )
                    unregisterWTLSListener();
        }
    }

    //
    // rpc interface
    //
    
    /**
     * Checks the availability of the wim service.
     * <br>
     * 
     * @return <code>true</code> if the wim service is
     * started, otherwise, <code>false</code> is returned.
     * @exception java.rmi.RemoteException
     */
    public boolean isServiceStarted() 
        throws RemoteException
    {
        // This and each rpc method below hands its arguments straight to the matching native
        // method. No checks or translation happen in Java, so zero, -1 and error codes reach the
        // caller exactly as the native layer returns them.
        return wimIsServiceStarted();
    }

    /**
     * Enables or disables the specified WIM reader.  Returns zero on 
     * success, otherwise a standard WIM error code is returned.
     * 
     * @param readerId The identifier of the WIM reader to be
     * enabled(disabled).
     * @param enabled <code>true</code> for enabled; <code>false</code>
     * for disabled.
     * @return zero on success, otherwise, a standard WIM error code will 
     * be returned.
     * @exception java.rmi.RemoteException
     */
    public int setWIMEnabled(int readerId, boolean enabled) 
        throws RemoteException
    {
        return wimSetWIMEnabled( readerId, enabled );
    }
    
    /**
     * Returns the array of identifiers associated with the current set 
     * of WIM-compliant smart cards available to the emulator.
     * 
     * @return the array of WIM-compliant smart card identifiers available
     * to the emulator.
     * @exception java.rmi.RemoteException
     */
    public int[] getWimReaders() 
        throws RemoteException
    {
        return wimGetWimReaders();
    }
    
    /**
     * Returns the array of strings describing the specified reader.
     * 
     * @param readerId The reader identifier.
     * @return the array of strings describing the reader.
     * @exception java.rmi.RemoteException
     */
    public String[] getWimInfo(int readerId) 
        throws RemoteException
    {
        return wimGetWimInfo( readerId ); 
    }

    /** 
     * Returns the identifiers of the certificates contained on the specified reader.
     *
     * @param readerId The reader identifier.
     * @return the identifiers of the certificates contained on the specified reader
     * device.
     * @exception java.rmi.RemoteException
     */
    public int[] getCertificates(int readerId) 
        throws RemoteException
    {
        return wimGetCertificates( readerId );
    }
    
    /** 
     * Returns the specified certificate on the specified reader.
     * 
     * @param readerId The reader identifier.
     * @param certificateId The certificate identifier.
     * @return the specified certificate on the specified reader.
     * @exception java.rmi.RemoteException
     */
    public WIMCertificate getCertificate(int readerId, int certificateId) 
        throws RemoteException
    {
        return wimGetCertificate( readerId, certificateId );
    }
    
    /**
     * Returns the identifiers of the keys contained on the specified reader
     * device.
     * 
     * @param readerId the reader identifier.
     * @return the identifiers of the keys contained on the specified reader
     * device.
     * @exception java.rmi.RemoteException
     */
    public int[] getKeys(int readerId) 
        throws RemoteException
    {
        return wimGetKeys( readerId );
    }

    /** 
     * Returns the specified key on the specified reader.
     * 
     * @param readerId The reader identifier.
     * @param keyId The key identifier.
     * @return the specified key from the specified reader.
     * @exception java.rmi.RemoteException
     */
    public WIMKey getKey(int readerId, int keyId) 
        throws RemoteException
    {
        return wimGetKey( readerId, keyId );
    }
    
    /**
     * Returns the array of PIN identifiers on the specified reader
     * device.
     * 
     * @param readerId The reader identifier.
     * @return the array of PIN identifiers on the specified reader
     * device.
     * @exception java.rmi.RemoteException
     */
    public int[] getPINs(int readerId) 
        throws RemoteException
    {
        return wimGetPINs( readerId );
    }
    
    /**
     * Returns the specified PIN on the specified reader device.
     * 
     * @param readerId The reader identifier.
     * @param pinId The PIN identifier.
     * @return the specified PIN from the specified reader.
     * @exception java.rmi.RemoteException
     */
    public WIMPIN getPIN(int readerId, int pinId) 
        throws RemoteException
    {
        return wimGetPIN( readerId, pinId );
    }

    /**
     * Returns the general PIN identifier from the specified reader
     * device.
     * 
     * @param readerId The reader identifier.
     * @return the general PIN identifier for the specified reader.
     * -1 is returned if no general PIN identifier is available.
     * @exception java.rmi.RemoteException
     */
    public int getGeneralPIN(int readerId) 
        throws RemoteException
    {
        return wimGetGeneralPIN( readerId );
    }

    /** 
     * Adds the provided certificate to the specified reader's
     * certificate database.   Returns the newly assigned certificate
     * identifier or -1 on error.
     * 
     * @param readerId The reader identifier.
     * @param certData The certificate data.
     * @return the newly-assigned certificate identifier, -1 will be
     * returned on error.
     * @exception java.rmi.RemoteException
     */
    public int addCertificate(int readerId, WIMCertificate certData) 
        throws RemoteException
    {
        return wimAddCertificate( readerId, certData );
    }
    
    /** 
     * Removes the specified certificate from the specified reader.
     * 
     * @param readerId The reader identifier.
     * @param certificateId The identifier returned by addCertificate.
     * @return zero on success, otherwise, the standard certificate
     * error code is returned.
     * @exception java.rmi.RemoteException
     */
    public int removeCertificate(int readerId, int certificateId) 
        throws RemoteException
    {
        return wimRemoveCertificate( readerId, certificateId );
    }
    
    /** 
     * Adds the specified key to the specified reader's key database.
     * 
     * @param readerId The reader identifier.
     * @param keyData The key data.
     * @return the newly assigned key identifier; -1 is returned on error.
     * @exception java.rmi.RemoteException
     */
    public int addKey(int readerId, WIMKey keyData) 
        throws RemoteException
    {
        return wimAddKey( readerId, keyData );
    }

    /**
     * Removes the key for the specified key identifier and reader device.
     * 
     * @param readerId The reader identifier.
     * @param keyId The key identifier, returned from addKey.
     * @return zero on success, otherwise, a standard WIM error code 
     * is returned.
     * @exception java.rmi.RemoteException
     */
    public int removeKey(int readerId, int keyId)
        throws RemoteException
    {
        return wimRemoveKey( readerId, keyId );
    }

    /** 
     * Changes the specified PIN.  Returns zero on success, otherwise 
     * a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param pinId The id of the PIN.
     * @param oldPin The previous PIN.
     * @param newPin The new PIN.
     * @param unblock <code>true</code> to unblock.
     * @exception java.rmi.RemoteException
     */
    public int changePIN(int readerId, int pinId, int oldPin, int newPin, 
        boolean unblock)
        throws RemoteException
    {
        // PIN values travel as int. If a PIN is entered as digits, leading zeros are lost: 0012
        // and 12 both arrive as 12.
        return wimChangePIN( readerId, pinId, oldPin, newPin, unblock );
    }

    /**
     * Enables or disables the specified PIN.  Returns zero on success, 
     * otherwise a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param pinId The id of the PIN.
     * @param pin The PIN.
     * @param enable <code>true</code> to enable the PIN, otherwise
     * it is disabled.
     * @exception java.rmi.RemoteException
     */
    public int enablePIN(int readerId, int pinId, int pin, 
        boolean enable) 
        throws RemoteException
    {
        return wimEnablePIN( readerId, pinId, pin, enable );
    }

    /**
     * Verifies the specified PIN reference.  Returns zero if the PIN 
     * is verified, otherwise a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param reference The PIN reference to verify.
     * @param pinValue the PIN's value.
     * @exception java.rmi.RemoteException
     */
    public int verifyPIN(int readerId, int reference, int pinValue) 
        throws RemoteException
    {
        return wimVerifyPIN( readerId, reference, pinValue );
    }
    
    //
    // callbacks
    //
        
    /**
     * Indicates that an asynchronous WIM event has occurred.
     * 
     * @param readerId The reader ID.
     * @param eventId The event ID
     * @param eventCode The event code.
     */
    protected void wimEvent(int readerId, int eventId, int eventCode) 
    {
        // Callbacks take no distributor lock here. They go straight to the distributor, whatever
        // listeners it currently holds.
        wimDistributor.wimEvent( readerId, eventId, eventCode );
    }

    /**
     * Indicates that a status message change has occurred.
     * 
     * @param _wim WIM instance.
     * @param message Status message.
     */
    protected void statusMessage(int _wim, String message)
    {
        // Status messages go to WIM listeners, while alerts and session events below go to WTLS
        // listeners.
        wimDistributor.statusMessage( _wim, message );
    }    
    
    /**
     * Indicates that an alert has been issued.
     * 
     * @param _level WTLS alert level.
     * @param alertId WTLS alert ID.
     * @param errCode WTLS internal error code.
     * @param message Alert message string.
     */
    protected void alert(int _level, int alertId, int errCode,
        String message)
    {
        // The level, alert id and internal error code are passed on unchanged and in the same
        // order.
        wtlsDistributor.alert( _level, alertId, errCode, message );
    }
    
    /**
     * Indicates that a WTLS session has been opened.
     * 
     * @param _sessionInfo the WTLS session information.
     */
    protected void sessionOpened(WTLSSessionInfo _sessionInfo)
    {
        wtlsDistributor.sessionOpened( _sessionInfo );
    }

    /**
     * Indicates that a WTLS session has been closed.
     * 
     * @param sessionId WTLS session ID.
     */
    protected void sessionClosed(int sessionId)
    {
        wtlsDistributor.sessionClosed( sessionId );
    }
    
    //
    // native interface
    //
    
    private native void registerWIMListener();
    /**
     * These native register/unregister methods are called only while holding the matching
     * distributor lock, and only on transitions between zero and one listener.
     */
    private native void unregisterWIMListener();
    private native void registerWTLSListener();
    private native void unregisterWTLSListener();
         
    /**
     * @return <code>true</code> for the WIM service
     * already started; otherwise <code>false</code>
     */
    private native boolean wimIsServiceStarted();
    
    /**
     * Enables or disables the specified WIM reader.  Returns zero on 
     * success, otherwise a standard WIM error code is returned.
     * 
     * @param readerId The WIM reader identifier.
     * @param bEnabled <code>true</code> if the WIM reader is
     * enabled; <code>false</code> otherwise.
     * @return zero on success; a standard WIM error code 
     * otherwise.
     */
    private native int wimSetWIMEnabled(int readerId, boolean bEnabled);
    
    /**
     * Returns the list of WIM-compliant smartcards available to the emulator.
     * 
     * @return the list of WIM-compliant smartcards available to the 
     * emulator.
     */
    private native int[] wimGetWimReaders();
    
    /**
     * Returns the array of strings describing the specified reader.
     * 
     * @param readerId The reader identifier.
     * @return the array of strings corresponding to a particular reader.
     */
    private native String[] wimGetWimInfo(int readerId);
    
    /** 
     * @param readerId The reader identifier.
     * @return the identifiers of the certificates contained on the specified reader
     * device.
     */
    private native int[] wimGetCertificates(int readerId);
    
    /** 
     * @param readerId The reader identifier.
     * @param certificateId The certificate identifier.
     * @return the specified certificate
     */
    private native WIMCertificate wimGetCertificate(int readerId, int certificateId);
    
    /**
     * @param readerId The reader identifier.
     * @return the identifiers of the keys contained on the specified reader
     * device.
     */
    private native int[] wimGetKeys(int readerId);
    
    /** 
     * Returns the specified key
     * 
     * @param readerId The reader identifier.
     * @param keyId The key identifier.
     * @return the specified key.
     */
    private native WIMKey wimGetKey(int readerId, int keyId);
    
    /**
     * @param readerId The reader identifier.
     * @return the set of PIN identifiers the reader device has.
     */
    private native int[] wimGetPINs(int readerId);
    
    /** 
     * @param readerId The reader identifier.
     * @param pinId The PIN identifier.
     * @return the specified PIN.
     */
    private native WIMPIN wimGetPIN(int readerId, int pinId);
    
    /**
     * @param readerId The reader identifier.
     * @return the general PIN identifier; -1 if no general PIN is available.
     */
    private native int wimGetGeneralPIN(int readerId);
    
    /** 
     * Adds the provided certificate to the reader's certificate database.  
     * Returns the newly assigned certificate identifier or -1 on error.
     * 
     * @param readerId The reader identifier.
     * @param certData The certificate data.
     * @return the newly assigned certificate identifier on success, 
     * otherwise, -1 will be returned on error.
     */
    private native int wimAddCertificate(int readerId, WIMCertificate certData);
    
    /** 
     * Removes the specified certificate.  
     * Returns zero on success.
     * 
     * @param readerId The reader identifier.
     * @param certificateId The certificate identifier.
     * @return zero on success, otherwise a standard WIM error code
     */
    private native int wimRemoveCertificate(int readerId, int certificateId);
    
    /** 
     * Adds the specified key to the specified reader's key database.  
     * Returns the newly assigned key identifier or -1 on error.
     * 
     * @param readerId The reader identifier.
     * @param keyData The key data.
     * @return the key identifier, -1 on error.
     */
    private native int wimAddKey(int readerId, WIMKey keyData);
    
    /** 
     * Removes the specified key. 
     * Returns zero on success.
     * 
     * @param readerId The reader identifier.
     * @param keyId The key identifier.
     * @return zero on success, otherwise a standard error code.
     */
    private native int wimRemoveKey(int readerId, int keyId);
    
    /** 
     * Changes the specified PIN.  Returns zero on success, otherwise 
     * a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param pinId The id of the PIN.
     * @param oldPin The previous PIN.
     * @param newPin The new PIN.  
     * @param unblock <code>true</code> to unblock.
     * @return zero on success, otherwise a standard WIM error code
     */
    private native int wimChangePIN(int readerId, int pinId, int oldPin, 
        int newPin, boolean unblock);

    /**
     * Enables or disables the specified PIN.  Returns zero on success, 
     * otherwise a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param pinId The id of the PIN.
     * @param pin the PIN.
     * @param enable <code>true</code> to enable the PIN, otherwise
     * it is disabled.
     * @return zero on success, otherwise a standard WIM error code
     */
    private native int wimEnablePIN(int readerId, int pinId, int pin, 
        boolean enable);

    /**
     * Verifies the specified PIN reference.  Returns zero if the PIN 
     * is verified, otherwise a standard WIM error code is returned.
     * 
     * @param readerId The reader identifier.
     * @param pinId The id of the PIN to be verified.
     * @param value The value of the PIN.
     * @return zero on success, otherwise a standard error code.
     */
    private native int wimVerifyPIN(int readerId, int pinId, int value);

}
