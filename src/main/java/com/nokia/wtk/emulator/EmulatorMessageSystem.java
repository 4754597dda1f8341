package com.nokia.wtk.emulator;

import com.nokia.wtk.data.SMSMessage;
import com.nokia.wtk.data.SMSMessageFragment;
import com.nokia.wtk.plugin.DeviceMessageListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Implements a server side component of the RMIListener that
 * implements the DeviceMessageSystem interface.
 */

public class EmulatorMessageSystem
extends RMIListener
implements DeviceMessageSystem
{
    /** When the native layer sends in a received message, the messager
    name is MESSAGE_SYSTEM_RECEIVE. */

    protected static final String MESSAGE_SYSTEM_RECEIVE = "messageSystemReceive";
    
    /** When the native layer sends in a sent message, the messager
    name is MESSAGE_SYSTEM_SEND. */

    protected static final String MESSAGE_SYSTEM_SEND = "messageSystemSend";

    /** A container for all the native instance method and the local
    instance methods that received or sent messages. */

    protected HashMap methodMap;

    /** A helper class that takes care of distributing the callback
    notifications to all the listeners that are registered for such
    messages. */

    protected DeviceMessageDistributor deviceMessageDistributor;
    
    /**
     * Stamped onto every sent fragment as its source address.
     */
    private String instanceID;
    
    /**
     * Held per instance, so fragments sent from one instance are assembled into that instance's
     * own pending message.
     */
    private SMSMessage currentMessageSent = null;
    
    private SMSMessage currentMessageReceived = null;
    
    
    /**
     * Constructor initializes all the native methods for the given
     * instance, so they can be invoked as necessary.
     */
    public EmulatorMessageSystem() throws RemoteException {
        super();
        setListener(this);
        deviceMessageDistributor = new DeviceMessageDistributor();
        // Registers with the native layer before the method map below is built.
        registerMessageListener();
        
        // Collect the native methods and the methods named
        // MESSAGE_SYSTEM_RECEIVE and MESSAGE_SYSTEM_SEND.
        
        Method[] methods = EmulatorMessageSystem.class.getDeclaredMethods();
        methodMap = new HashMap();
        
        for(int i = 0; i < methods.length; i++) {
            if(Modifier.isNative(methods[i].getModifiers()) ||
               methods[i].getName().equals(MESSAGE_SYSTEM_RECEIVE) ||
               methods[i].getName().equals(MESSAGE_SYSTEM_SEND)) {
                methodMap.put(methods[i].getName(), methods[i]);
            }
        }
    }

    
    /**
     * This convenience method takes a method name and returns the Method
     * object for that method name (or null if it does not exist).
     */

    protected Method methodForName(String name)
    {
        return(Method) methodMap.get(name);
    }
    

    /**
     * Implementation of RMIListener's abstract method - the method
     * dispactches call backs from the native layer into the right
     * Java code.
     */

    protected void invokeMethod(Method m, Object obj, Object[] args)
    {
        try {
            // An exception from the callback is swallowed here, so a failing listener does not
            // stop the queue that RMIListener drives.
            m.invoke(obj, args);
        }
        catch(Exception e) {
            // Failures of a callback are ignored.
        }
    }
    

    /**
     * Registers a listener that will be notified when someone sends
     * or receives a message.
     */

    public void registerMessageListener(
        DeviceMessageListener dml)
        throws RemoteException
    {
        // Locking on the distributor serialises listener changes with the other add and remove
        // calls here.
        synchronized(deviceMessageDistributor) {
            deviceMessageDistributor.addListener(dml);
        }
    }


    /**
     * Removes the indicated message listener so it will no longer
     * be made aware of message activity.
     */
    
    public void unregisterMessageListener(
        DeviceMessageListener dml)
        throws RemoteException
    {
        synchronized(deviceMessageDistributor) {
            deviceMessageDistributor.removeListener(dml);
        }
    }
    
   void setInstanceID(String s){
   	instanceID = s;
   }
   
   /**
    * Reassembles received fragments into one message. A new message starts only on a fragment with
    * index 0 or 1; fragments arriving while nothing is pending and with a later index are dropped.
    * When the fragment's index equals the message length, a copy is delivered and the pending
    * message is cleared.
    */
   private synchronized void updateFullMessageReceived(SMSMessageFragment smsMessageFragment){
		if(currentMessageReceived == null){
			// Both 0 and 1 are accepted as a first index, so a single-fragment message with index
			// 0 or 1 and length equal to that index completes at once.
			if(smsMessageFragment.getIndexInMessage() == 1 || smsMessageFragment.getIndexInMessage() == 0)
		     		currentMessageReceived = new SMSMessage();
		}
		if(currentMessageReceived != null){
			currentMessageReceived.addFragment(smsMessageFragment);
			// Completion is decided only by this fragment's index, not by how many fragments were
			// added; with a length of 3 and fragments 1 and 3 arriving, the message is delivered
			// with two fragments.
			if(smsMessageFragment.getIndexInMessage() == smsMessageFragment.getMessageLength()){
				// A copy is delivered so that clearing the pending message does not change what
				// listeners hold. If the copy is null, the pending message stays and later
				// fragments keep being added to it.
				SMSMessage smsMessage = currentMessageReceived.getClone();
		    		if(smsMessage != null){
		    			deviceMessageDistributor.messageReceived(smsMessage);
		    			currentMessageReceived = null;
		    		}
			}
		}
	}
	
	 /**
	  * Same assembly rules as for received fragments, applied to sent fragments and delivered
	  * through messageSent.
	  */
	 private synchronized void updateFullMessageSent(SMSMessageFragment smsMessageFragment){
		if(currentMessageSent == null){
			if(smsMessageFragment.getIndexInMessage() == 1 || smsMessageFragment.getIndexInMessage() == 0)
		     		currentMessageSent = new SMSMessage();
		}
		if(currentMessageSent != null){
			currentMessageSent.addFragment(smsMessageFragment);
			if(smsMessageFragment.getIndexInMessage() == smsMessageFragment.getMessageLength()){
				SMSMessage smsMessage = currentMessageSent.getClone();
		    		if(smsMessage != null){
		    			deviceMessageDistributor.messageSent(smsMessage);
		    			currentMessageSent = null;
		    		}
			}
		}
	}
   
	/**
	 * This method notifies the clients when a SMS fragment is
	 * received.
	 *
	 * The signature of the method is defined at the native layer.
	 */

	public void SMSFragmentReceived(
		SMSMessageFragment smsMessageFragment)
	{
		// Listeners get each fragment first, before the complete message built from it is
		// delivered.
		deviceMessageDistributor.fragmentReceived(smsMessageFragment);
		updateFullMessageReceived(smsMessageFragment);
	}


	/**
	 * This method notifies the clients when a SMS fragment is
	 * sent.
	 *
	 * The signature of the method is defined at the native layer.
	 */

	public void SMSFragmentSent(
		SMSMessageFragment smsMessageFragment)
	{
		// The source address is set before listeners see the fragment, so both the fragment and
		// the assembled message carry this instance's id; it is null until setInstanceID has been
		// called.
		smsMessageFragment.setSourceAddress(instanceID);
		deviceMessageDistributor.fragmentSent(smsMessageFragment);
		updateFullMessageSent(smsMessageFragment);
	}
	
	

    /**
     * Calls through to the native layer so that the native layer may
     * initialize its contract to send us the relevant messages.
     */

    protected native void registerMessageListener();
    
    
    /**
     * Calls through to the native layer so that the native layer can
     * tear down any links that request information from us.
     */

    protected native void unregisterMessageListener();
}
