package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SMSMessage;
import com.nokia.wtk.data.SMSMessageFragment;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Class that provides remote callbacks from DeviceMessageListener
 */
public class RMIMessageListener extends RMIListener implements DeviceMessageListener {

	/** 
     * The method identifiers, with the id as key.
	 */
	private HashMap map;
	
    /**
     * Keys handed to addCallback. Each is a bare method name, matching how map is keyed.
     */
    private static final String FRAGMENT_SENT = "fragmentSent";
    private static final String FRAGMENT_RECEIVED = "fragmentReceived";
    private static final String MESSAGE_SENT = "messageSent";
    private static final String MESSAGE_RECEIVED = "messageReceived";
    
	/**
	 * Constructor constructs the method map keys.
	 */
	public RMIMessageListener() throws RemoteException
	{
		// Keys are method names only. For an overloaded name one Method survives, and which one is
		// unspecified.
		Method[] methods = com.nokia.wtk.device.DeviceMessageListener.class.getDeclaredMethods();
		map = new HashMap();
		for (int i = 0; i < methods.length; i++) {
			map.put(methods[i].getName(), methods[i]);
		}
    }

    /**
     * Constructor registers the listener.
     *
     * @param listener the listener receiving the callbacks
     */
    public RMIMessageListener(Object listener) throws RemoteException {
        // this() must stay first, so map exists before setListener runs.
        this();
        setListener(listener);
    }

    /* (non-Javadoc)
     * @see com.nokia.wtk.util.RMIListener#invokeMethod(java.lang.reflect.Method, java.lang.Object, java.lang.Object[])
     */
    protected void invokeMethod(Method method, Object listener, Object[] parameters) {
	}

	/* (non-Javadoc)
	 * @see com.nokia.wtk.util.RMIListener#methodForName(java.lang.String)
	 */
	protected Method methodForName(String methodName)
	{
		// Null when the scanned interface declares no method of that name.
		return (Method)map.get(methodName);
	}
	
	/**
	 * The fragmentSent call is invoked to indicate that an SMSMessageFragment
	 * has been sent.
	 * @param fragment the SMSMessageFragment sent.
	 */
	public void fragmentSent(SMSMessageFragment fragment) 
        throws RemoteException {
        // The fragment is the only argument passed on. The other three callbacks do the same with
        // their own key.
        addCallback(FRAGMENT_SENT, new Object[] {fragment});
    }
	
	/**
	 * This method is invoked to indicate that an SMSMessageFragment
	 * has been received.
	 * @param fragment the received SMSMessageFragment
	 */
	public void fragmentReceived(SMSMessageFragment fragment) 
        throws RemoteException {
        addCallback(FRAGMENT_RECEIVED, new Object[] {fragment});
    }		

	/**
	 * This method is invoked to indicate that an SMSMessage
	 * has been sent.
	 * @param message that has been transmitted.
	 */
	public void messageSent(SMSMessage message) 
        throws RemoteException {
        addCallback(MESSAGE_SENT, new Object[] {message});
    }		

	/**
	 * This method is invoked to indicate that an SMSMessage has been received.
	 * @param msg the message that has been received.
	 */
	public void messageReceived(SMSMessage msg) 
        throws RemoteException {
        addCallback(MESSAGE_RECEIVED, new Object[] {msg});
    }		
 

}
