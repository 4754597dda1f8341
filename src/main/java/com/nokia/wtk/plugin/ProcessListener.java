/*
 * Remote callback interface through which a started device reports its name and ID.
 */
package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ProcessListener extends Remote {

	/**
	 * Name under which this listener is bound in an RMI registry.
	 */
	public static final String RMI_PROCESS_LISTENER = "RMIProcessListener";
	
	public void deviceStarted(String deviceName, String deviceID) throws RemoteException;
}
