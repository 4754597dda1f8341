package com.nokia.wtk.plugin;

import com.nokia.wtk.data.MemoryData;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * RMI Listener for KVM watching.
 * DeviceJ2MEListener.
 */
public class RMIJ2MEListener extends RMIListener 
    implements DeviceJ2MEListener {

	/** 
     * The method identifiers, with the id as key.
	 */
	private HashMap map;
	
    /**
     * Handed to addCallback. It is the bare method name, the same form the map is keyed by.
     */
    private static final String KVM_MEMORY_CHANGED = "KVMMemoryChanged";
	
	/**
	 * Constructor constructs the method map keys.
	 */
	public RMIJ2MEListener() throws RemoteException
	{
		// Keys are method names only. Of overloaded methods just one survives, and which one
		// depends on the unspecified order of getDeclaredMethods.
		Method[] methods = com.nokia.wtk.device.DeviceJ2MEListener.class.getDeclaredMethods();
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
    public RMIJ2MEListener(Object listener) throws RemoteException {
        // Must stay first, so map is filled before setListener runs.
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
		// Returns null for any name the scanned interface does not declare.
		return (Method)map.get(methodName);
	}
	
	public void KVMMemoryChanged(MemoryData data) 
        throws RemoteException {
        addCallback(KVM_MEMORY_CHANGED, new Object[] {data});
    }
	
}
