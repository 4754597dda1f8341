/*
 * Presents a device-side push inbox, reached over Java RMI, through DevicePushInbox. It lists
 * message IDs, fetches one message, clears all messages, and registers DevicePushInboxListener
 * host services. The inbox field is set by the constructor or by setInstanceID, and each
 * forwarding method checks it first. When it is null, every method but unregistration reports
 * NO_INBOX. The two query methods return null both when the inbox is missing and when the remote
 * call throws.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceContentReceived;
import com.nokia.wtk.device.DevicePushInbox;
import com.nokia.wtk.plugin.DevicePushInboxListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), used as the device part of the RMI name.
 */
public abstract class PushInbox extends Service 
    implements DevicePushInbox {
    
    // -------------------------------------------------------------------------
    // constructors
    // -------------------------------------------------------------------------    
    
    public PushInbox() {
    }

    public PushInbox( com.nokia.wtk.emulator.DevicePushInbox inbox ) {
	// The given inbox stays in use until a later setInstanceID lookup succeeds.
	this.inbox = inbox;
    }

    // -------------------------------------------------------------------------
    // DevicePushInbox
    // -------------------------------------------------------------------------    

    public void setInstanceID( String deviceInstanceID ) {
	// Set before the lookup, so the ID is updated even when the lookup fails.
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // With port 1099, base name "sim" and ID "3", the lookup name is
	    // "//localhost:1099/sim:3:RMIPushInbox". A failed lookup or cast skips the assignment and
	    // keeps any earlier inbox.
	    inbox = ( com.nokia.wtk.emulator.DevicePushInbox )
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIPushInbox" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device push inbox", e );
	}
    }

    /**
     * Each element goes through the type filter in registerHostService; a null list registers
     * nothing.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    /**
     * Objects that are not DevicePushInboxListener instances, including null, are ignored.
     */
    public void registerHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DevicePushInboxListener ) ) {
	    registerInboxListener( ( DevicePushInboxListener)service );
	}
    }

    public void removeRegisteredHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DevicePushInboxListener ) ) {
	    unregisterInboxListener( ( DevicePushInboxListener ) service );
	}
    }

    // -------------------------------------------------------------------------
    // DevicePushInbox
    // -------------------------------------------------------------------------    

    public int[] getMessageIDs() {
	// On a missing inbox or a RemoteException this falls through to return null, not an empty
	// array, so callers must check for null before iterating.
	if ( inbox != null ) {
	    try {
		return inbox.getMessageIDs();
	    } catch ( RemoteException e ) {
		error( "Exception during getMessageIDs()", e );
	    }
	} else {
	    error( NO_INBOX, null );
	}

	return null;
    }


    public DeviceContentReceived getMessage( int messageID ) {
	if ( inbox != null ) {
	    try {
		// messageID is passed unchanged and appears in the error text if the remote call throws; a
		// null result covers both failure cases.
		return inbox.getMessage( messageID );
	    } catch ( RemoteException e ) {
		error( "Exception during getMessage( " + messageID + " )", e );
	    }
	} else {
	    error( NO_INBOX, null );
	}

	return null;
    }

    /**
     * Unlike the queries, this returns nothing, so a missing inbox or a remote failure is visible
     * only through error().
     */
    public void clearMessages() {
	if ( inbox != null ) {
	    try {
		inbox.clearMessages();
	    } catch ( RemoteException e ) {
		error( "Exception during clearMessages()", e );
	    }
	} else {
	    error( NO_INBOX, null );
	}
    }

    // -------------------------------------------------------------------------
    // implementation
    // -------------------------------------------------------------------------    

    protected abstract String getBaseName();

    protected void registerInboxListener( DevicePushInboxListener listener ) {
	if ( inbox != null ) {
	    try {
		inbox.registerInboxListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerInboxListener()", e );
	    }
	} else {
	    error( NO_INBOX, null );
	}
    }
    
    protected void unregisterInboxListener( DevicePushInboxListener listener ) {
	if ( inbox != null ) {
	    try {
		inbox.unregisterInboxListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures are passed to debug(), not error(), and a missing inbox is not
		// reported.
		debug( "Exception during unregisterInboxListener()", e );
	    }
	}
    }

    // -------------------------------------------------------------------------
    // ivars
    // -------------------------------------------------------------------------    

    // the actual back-end inbox
    protected com.nokia.wtk.emulator.DevicePushInbox inbox = null;

    /**
     * Holds the ID last given to setInstanceID.
     */
    protected String deviceInstanceID;

    /**
     * Reported by the queries, clearMessages and registerInboxListener when inbox is null.
     */
    protected static final String NO_INBOX = "No connection to the device push inbox";
}
