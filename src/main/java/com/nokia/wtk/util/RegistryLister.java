package com.nokia.wtk.util;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;

/**
 *    RegistryLister allows a developer to view the contents of either local remote
 *    RMI registries.  The contents are polled at a default rate of <code>SLEEP_TIME</code> ms.
 */
public class RegistryLister extends Thread {

	/**
	 * The default poll rate for the Registry lister 
	 */
	private static final int SLEEP_TIME = 2000;
	
	/**
	 * Where the registry is hosted.
	 */
	private String hostname;
	
	/**
	 * The port to lookup RMI Bindings
	 */
	private int port;
	
	/**
	 * User-defined sampling rate
	 */
	private int sleepTime = 0;
	
	/**
	 * Help Command
	 */
	private static final String HELP = "-help";
    
	/**
	 * Constructor, look up registry <hostname, port> period <code>sleepTime</code> 
	 * @param hostname host to access
	 * @param port rmi port
	 * @param sleepTime polling rate (in ms)
	 */
    public RegistryLister(String hostname, int port, int sleepTime) {
    	// A sleepTime of 0 selects the default two-second poll period.
    	this.hostname = hostname;
    	this.port = port;
    	this.sleepTime = sleepTime;
    }

	/**
	 * Retrieve a list of all of the bound interfaces
	 */
    public void run() {
    	// periodic - loop forever
        while(true){
	       try {
       		   // the whole String: Ex. server[1] - //127.0.0.1:1099/RMIDisplay::minimal
               String[] bindings = Naming.list("//" + hostname + ":" + port);
			   // print the URLs
               for (int i=0; i<bindings.length; i++) {
                   System.out.println("server "+i+" - "+bindings[i]);
               }
            } catch (RemoteException e) {
               // Failures are printed and polling continues, so the tool keeps retrying a registry
               // that is down.
               System.err.println(
					"RemoteException: " + e);
            } catch (MalformedURLException e) {
				System.err.println("MalformedURLException: " + e);
            }

			try {
				System.out.println("Sleeping");
				sleep(sleepTime());
			} catch (InterruptedException e) { }
        }      
    }

	/**
	 * Get the current polling rate (user-defined or default)
	 * @return ms value
	 */
    private int sleepTime(){
    	// Zero means unset; any other value, including a negative one, is used as given, and a
    	// negative one makes sleep throw.
    	if(sleepTime != 0){
    		return sleepTime;
    	}
    	return SLEEP_TIME;
    }
    
    /**
     *    class main() for the RegistryLister tool
     */
    public static void main (String[] args) {
    	
    	String host = "localhost";
    	int port = 1099;
    	int sleepTime = 0;

    	if(args.length > 0){
    		// Only "-help" as the first argument prints usage; any other first argument is taken
    		// as the host name.
    		if(args[0].equals(HELP)){
    			System.out.println("Usage: com.nokia.wtk.util.RegistryLister <hostname> <port> <sleepTime>");
    			return;
    		}
    		host = args[0];
    	
    		if(args.length > 1){
    			// Non-numeric port or sleep arguments throw NumberFormatException and end the tool
    			// before polling starts.
    			port = Integer.parseInt(args[1]);
							
    			if(args.length > 2){
    				sleepTime = Integer.parseInt(args[2]);
    			}
    		}
    	}
    	// The lister thread is not a daemon, so it keeps the JVM alive after main returns.
    	new RegistryLister(host,port,sleepTime).start();
    }
}
