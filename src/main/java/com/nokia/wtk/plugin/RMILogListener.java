package com.nokia.wtk.plugin;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Class that provides remote callbacks from the device profiling Log.
 */
public class RMILogListener extends RMIListener
	implements DeviceLogListener 
{
	/** 
     * The method identifiers, with the id as key.
	 */
	private HashMap map;
	
	/**
	 * String identifiers.
	 */
	private static final String ERROR = "error";
	private static final String WARNING = "warning";
	private static final String DEBUG = "debug";
	private static final String CONSOLE = "console";	
	
	/**
	 * Constructor constructs the method map keys.
	 */
	public RMILogListener() throws RemoteException
	{
		// Built from DeviceMessageHandler's declared methods, keyed by name only. An overloaded
		// name keeps just one Method, and which one is unspecified.
		Method[] methods = DeviceMessageHandler.class.getDeclaredMethods();
		map = new HashMap();
		for (int i = 0; i < methods.length; i++) {
			map.put(methods[i].getName(), methods[i]);
		}
	}

    /**
     * Provide a listener to handle the callbacks
     *
     * @param listener
     */
    public RMILogListener(Object listener) throws RemoteException {
        // this() must come first, so map is filled before setListener runs.
        this();
        setListener(listener);
    }
	
	/**
	 * Called to report a (run time) critical error. 
	 * @param message The string describing the problem.
	 * @param t The Throwable that caused the Exception (useful for debugging).
	 */	
	public void deviceError(String message, Throwable t) throws RemoteException {
        // Hands message and t to addCallback in that order under the ERROR key. The other three
        // log methods have the same shape, each with its own key.
        addCallback(ERROR, new Object[] { message, t } );
    }
	
	/**
	 *  Called to report a (run time) non-critical error. 
	 * @param message The string describing the problem.
	 * @param t The Throwable that caused the Exception (useful for debugging).
	 */	
	public void deviceWarning(String message, Throwable t) throws RemoteException {
        addCallback(WARNING, new Object[] { message, t } );
    }
	
	/**
	 *  Called to report debugging messages.
	 * @param message The string describing the problem.
	 * @param t The Throwable that caused the message (useful for debugging).
	 */	
	public void deviceDebug(String message, Throwable t) throws RemoteException	{
        addCallback(DEBUG, new Object[] { message, t } );
	}
	
	/**
	 *  Called to report messages from the MIDlet (ie printing to the console).
	 * @param message The string sent from the MIDlet
	 * @param t The Throwable that caused the message (useful for debugging).
	 */	
	public void deviceConsole(String message, Throwable t) throws RemoteException {
        addCallback(CONSOLE, new Object[] { message, t } );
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
		// Returns null for any name DeviceMessageHandler does not declare.
		return (Method)map.get(methodName);
	}
	
}
