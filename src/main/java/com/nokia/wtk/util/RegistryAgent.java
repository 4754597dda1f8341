package com.nokia.wtk.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.BindException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;

/**
 * The RegistryAgent provides services that start or stop an RMI registry
 * listening on a given port, bind and unbind remote objects, and keep the
 * bindings alive in the registry.
 */
public class RegistryAgent  {
	
	/*
	 * url formats include a port specification; the host name is constant
	 */
	private static final String LOCALHOST = "//localhost:"; //$NON-NLS-1$
    
    // datastructure mapping port numbers to hashtables which
    // are mappings of URLs to remote objects
    private static Hashtable bindings = new Hashtable();

    // datastructure mapping unique port numbers to threads responsible for
    // keeping the current remote object bindings in synch with the rmi registry
    private static Hashtable listeners = new Hashtable();
    
    private final static int INVALID_INST_ID = -1;

    /**
     * Cannot be instantiated
     */
	private RegistryAgent() {
		super();
	}
    
    /**
     * Checks to see if an instance id is available for use. IDs are
     * allocated in pairs.
     * @return unique instance id if one is available, otherwise, -1
     */
    public static int getUniqueInstanceID(String hostname, int port, 
                                          String phonenumber, int phoneType){

    	// Starts at -1 so a failed registry listing still falls through to the allocation loop
    	// below, which recomputes the candidate from the prefix.
    	int uniqueId = INVALID_INST_ID;
    	String contents[] = null;
    	// This local list shadows the static bindings table; it collects the distinct numeric IDs
    	// already registered under the phone number prefix.
    	List bindings = new ArrayList();
        try {
	    	// A non-numeric prefix is caught below and returns -1 before the registry is
	    	// contacted.
	    	int numericPrefix = Integer.parseInt(phonenumber);
	        // build a candidate ID based on the given prefix and type ID
	        int candid = (numericPrefix * 100) + phoneType;
	    	
			// Lists every name bound in the target registry; a RemoteException here leaves the ID
			// list empty, so the base candidate is returned.
			contents = Naming.list("//" + hostname + ":" + port + "/"); //$NON-NLS-1$ //$NON-NLS-2$

			String abbrid = ""; //$NON-NLS-1$
			int beginDevice = 0;
			int endDevice = 0;
			int lastColon = 0;			
			int phoneNumericPrefixPart = 0;
			
			// for each bound object
			for(int i = 0; i < contents.length; i++){
				//  we look for our instance id prefix in the bindings
				// begin at slash
				beginDevice = contents[i].lastIndexOf('/');
				if(beginDevice != -1){
					endDevice = contents[i].indexOf(':', beginDevice+1);
					// skip past the connection string part of the name
					if(endDevice != -1 && !Character.isDigit(contents[i].charAt(endDevice+1))){
						endDevice++;
					}
					// name piece starts after last colon
					lastColon = contents[i].lastIndexOf(':');
					// The ID lies between the colon found above and the last colon, so a name with
					// only one colon carries no ID and is ignored.
					if((endDevice != -1) && (lastColon != -1) && (endDevice < lastColon)){
						/* abbrv == characters between the two colons must be the
						 * device id where [endPos == separation of first two colons]
						 * and [lastColon == position of last colon]
						 */
						try {
							abbrid = contents[i].substring(endDevice+1,lastColon);

							// Only IDs whose text begins with the configured prefix take part;
							// with prefix "1000" and type 2, the candidate is 100002.
							if(abbrid.startsWith(phonenumber)){
								phoneNumericPrefixPart = 0;
								try {
									// An ID that starts with the prefix but is not a valid int is
									// recorded as 0 so it cannot collide with a real candidate.
									phoneNumericPrefixPart = Integer.parseInt(abbrid);
								}
								catch (NumberFormatException e) {
									// not numeric -- keep 0 and continue
								}
								if(!bindings.contains(new Integer(phoneNumericPrefixPart))){
									bindings.add(new Integer(phoneNumericPrefixPart));
								}
								
								/*  an ID at or above the candidate that ends in 100
								 *  means no ID is available
								 */
								if((phoneNumericPrefixPart >= candid) && abbrid.endsWith("100")){
									return -1;
								}
							}
						} 
						catch (NumberFormatException e) {
							// nothing more -- we'll skip to the next statement
						}
					}
				}
			}	
       	}
       	catch (NumberFormatException e) {
       		System.err.println("RegistryAgent:Cannot generate unique instance ID: phone number prefix is not numeric");
       		return -1;
       	}
        catch (RemoteException e) {
            Trace.printStackTrace(e);
        }
        catch (java.net.MalformedURLException e) {
            Trace.printStackTrace(e);
        }
		
		// Sorting ascending lets the walk below stop at the first gap.
		Collections.sort(bindings);

		/*
		 * Use the same numeric prefix as base, and step by two past the IDs already in use
		 */
		int proposed = (Integer.parseInt(phonenumber) * 100) + phoneType;
		int aloc = 0;
		for(int x = 0; x < bindings.size(); x++){
			// The first sorted entry above the current proposal means the proposal is free;
			// IDs below the current proposal are passed over.
			if(((Integer)bindings.get(x)).intValue() == proposed){
				proposed +=2;
			}
			else if(((Integer)bindings.get(x)).intValue() > proposed){
				return proposed;
			}
		}	
		return proposed;
    }

    /**
     * Given a <hostname, port>, this method iterates those bindings on the RMI
     * registry and returns one more than the highest ID bound under the given
     * object name, starting at 1.
     * @return unique identifier > 0
     */
    public static int getUniqueObjectID(String hostname, int port, String objectName){
    	String contents[] = null;
    	
    	// IDs start at 1, so an empty registry or no matching name yields 1.
    	int candid = 1;
    	
        try {
			contents = Naming.list("//" + hostname + ":" + port + "/"); //$NON-NLS-1$ //$NON-NLS-2$

			String abbrid = ""; //$NON-NLS-1$
			int beginObject = 0;
			int endObject = 0;
			int lastColon = 0;
			int currentIDNumber = 0;
			
			// for each bound object
			for(int i = 0; i < contents.length; i++){
				//  we look for the last instance of the ID
				// begin at slash
				beginObject = contents[i].lastIndexOf('/');
				if(beginObject != -1){
					// search for the object name
					if(contents[i].substring(beginObject+1).startsWith(objectName)){
						// nonspaced string begins at this index plus length of the object name
						endObject = beginObject + 1 + objectName.length();
						// name piece stops before last colon
						lastColon = contents[i].lastIndexOf(':');
						// valid number test
						if((endObject != -1) && (lastColon != -1) && (endObject < lastColon)){
							/* characters between the two colons must be a number
							 * that refers to the object id.
							 */
							try {
								currentIDNumber = Integer.parseInt(contents[i].substring(endObject+1,lastColon));

								// we have a valid number to work with
								if(currentIDNumber >= candid){
									// one next after the current max
									candid = currentIDNumber + 1;
									System.err.println("RMI SUBSYSTEM (getUniqueObjectID....) next ID is "+candid);
								}
							} 
							catch (NumberFormatException e) {
								// nothing more -- we'll skip to the next statement
							}
						}

			        }
			    }
			}

       	}
        catch (RemoteException e) {
            // no object with that name or connection refused at localhost
            // nothing to do here
        } catch (MalformedURLException e) {
            // nothing to do here
        } 
        return candid;
    }
    
	/**
	 * Attempts to lookup a registry entry of the form
	 * <pre>//host:port/prefix:id:suffix</pre>
	 * and return the instance ID. If several match, one is picked at random.
	 * @param host
	 * @param port
	 * @param prefix
	 * @param suffix
	 * @exception java.rmi.RemoteException
	 * @exception java.rmi.NotBoundException
	 */
	public static String lookupInstanceID(String host, int port, 
                                   String prefix, String suffix) 
    throws RemoteException, NotBoundException {
		
		/**
		 * first obtain entire contents of registry
		 */
		String url = "//" + host + ":" + port + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		String[] contents = null;
		try {
			contents = Naming.list(url);

			ArrayList resultList = null;

			int beginName = 0;
			int lastColon = 0;
			int lastSlash = 0;
			// for each registry entry
			for(int i = 0; i < contents.length; i++){
				// get index for last '/' char in URL (excludes maching '/' in
				// host name)
				lastSlash = contents[i].lastIndexOf('/');
				if(lastSlash != -1){
					// search for the prefix to the instance ID
					beginName = contents[i].indexOf(':', lastSlash);
					if(beginName != -1 && contents[i].substring(lastSlash + 1, beginName).equals(prefix)){
						// search for the suffix (the -object name) in the tail
						// of the URL
						if(contents[i].endsWith(suffix)){
							// prelim. validation done, now find name (bounded by
							// last two colons in the URL)
							lastColon = contents[i].lastIndexOf(':');
							// If the first and last colons coincide, the name has no ID field and
							// is skipped.
							if((lastColon != -1) && (lastColon != beginName)){
								if(resultList == null){
									resultList = new ArrayList();
								}
								resultList.add(contents[i].substring(beginName + 1, lastColon));
							}
						}
					}
				}
			}

			// return a single match
			if(resultList != null){
				// A random pick spreads clients across equivalent instances; callers must not
				// expect the same ID on repeated calls.
				Random r = new Random();
				return (String)resultList.get(r.nextInt(resultList.size()));
			}
		}
		catch (MalformedURLException e) {
			Trace.printStackTrace(e);
		}
		// Also reached when a malformed URL was only traced, so callers see NotBoundException
		// rather than the URL error.
		throw new NotBoundException(
		    "Unable to locate object " + prefix + " and interface " //$NON-NLS-1$ //$NON-NLS-2$
				+ suffix);
	}

	/**
	 * Lookup all of the objects bound to the RTK instance running on the
	 * designated host/port which match the given name
	 * @param host
	 * @param port
	 * @param name
	 * @exception java.rmi.RemoteException
	 * @exception java.rmi.NotBoundException
	 */
	public static String[] lookupInstancesByInterface(String host, int port, String name) 
	throws RemoteException, NotBoundException {
		/*
		 * Obtain RMI Registry Contents (URLs)
		 */
		String url = "//" + host + ":" + port + "/";
		String[] contents = null;
		try {
			contents = Naming.list(url);

			// An empty or absent listing falls through and returns null instead of throwing,
			// unlike the other lookups.
			if((contents != null) && (contents.length > 0)){
				/**
				 * ArrayList used for collecting matching objects
				 */
				ArrayList resultList = null;

				/**
				 * evaluate each URL
				 */
				for(int i = 0; i < contents.length; i++){

					/**
					 * tail of instance URL should contain the name of the
					 * interface/class on which the search is executing
					 */
					if(contents[i].endsWith(name)){
						if(resultList == null){
							resultList = new ArrayList();
						}
						resultList.add(contents[i]);
					}
				}

				/**
				 * return collected matches as a String[] or null
				 */
				if(resultList != null){
					return (String[])resultList.toArray(new String[resultList.size()]);
				}
				return null;
			}
		}
		catch (MalformedURLException e) {
			Trace.printStackTrace(e);
		}
		catch (Exception e){ // for safety
			Trace.printStackTrace(e);
		}
		return null;
	}
	
	/**
	 * Lookup all of the interface instances bound to the RTK instance running
	 * on the designated host/port which "belong" to a device of the designated
	 * type
	 * @param hostname
	 * @param port
	 * @param name
	 * @exception java.rmi.RemoteException
	 * @exception java.rmi.NotBoundException
	 */
	public static String[] lookupInstancesByDevice(String hostname, int port, String name)
        throws RemoteException, NotBoundException {
        /* build the URL for the query */
        String url = "//" + hostname + ":" + port + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		String[] contents = null;
		try {
			contents = Naming.list(url);
		
			/* ArrayList used for collecting matching objects */
			ArrayList resultList = null;
        
			int beginDevice = 0;
			int endDevice = 0;
			int lastColon = 0;
			String result = null;
        
			/* for each bound object */
			for(int i = 0; i < contents.length; i++){
            
				/*
				 * searching for the triad [colon][name][colon] illustrated below
				 * rmi://127.0.0.1:1099/Victor:12348291:RMIKeyboard
				 *                            ---^--- Begin:End ---^--- 
				 */
				beginDevice = contents[i].lastIndexOf('/');
				// Offset of the first colon relative to the slash; -1 when the name has no colon.
				endDevice = contents[i].substring(beginDevice + 1).indexOf(':');
				// Compares the device part, e.g. "Victor" in "/Victor:12348291:RMIKeyboard".
				if(endDevice != -1 && contents[i].substring(beginDevice + 1,beginDevice + endDevice + 1).equals(name)){

					// Moves beginDevice onto the first colon, so the instance name runs from there
					// to the last colon, "12348291" in the example.
					beginDevice = beginDevice + endDevice + 1;

					// name piece stops before last colon
					lastColon = contents[i].lastIndexOf(':');

					// collect the instance name as a possible match and continue to the next one  
					result = contents[i].substring(beginDevice + 1,lastColon);

					/* build the list of intance names */
					if(resultList == null){
						resultList = new ArrayList();
					}
					// Several interfaces can share one instance, so duplicates are dropped and
					// each instance appears once.
					if(!resultList.contains(result)){
						resultList.add(result);
					}
				}
			}

			/* return a set of matches as a String[] */
			if(resultList != null){
				Iterator it = resultList.iterator();
				String[] results = new String[resultList.size()];
				for(int i = 0; i < results.length; i++){
					results[i] = (String)it.next();
				}
				return results;
			}
		}
		catch (MalformedURLException e) {
			Trace.printStackTrace(e);
		}
		throw new NotBoundException("Unable to locate instances of " + name);
    }

	/**
	 * bind upcall -- bind this object to the RMI registry
	 * @param url
	 * @param object
	 * @exception java.rmi.AlreadyBoundException
	 * @exception java.rmi.RemoteException
	 * @exception java.net.MalformedURLException
	 */
	public static void bind(String url, Remote object)  
	throws AlreadyBoundException, RemoteException, MalformedURLException {

		// Taken before binding because the spawn and listener below are keyed by this port.
		int port = findPort(url);
		
		try{
			// attempt a bind
			Naming.bind(url, object);
			/*
			 * we don't need to try to bootstrap the registry. add the binding to
			 * the connection table and the connection table itself
			 */
			addBinding(url, object);

		} catch (java.rmi.ConnectException re) {
			/*
			 * A refused connection means the RMI registry is down: bootstrap it
			 * from here; any other RemoteException comes from a running registry
			 * and goes to the caller
			 */

			/* spawn the registy */
			Thread spawn = new RMISpawningThread(port);
			spawn.start();

			/* wait until that baby's up */
			try {
				// Waits until the spawned registry answers a list request, so the retried bind has
				// a live target; an interrupt skips the wait and the bind may fail.
				spawn.join();
			} catch (InterruptedException ie) {
			}

			/* now bind it, then add it */
			Naming.bind(url, object);
			// The binding is recorded only after a successful Naming.bind, so the table never
			// holds URLs that were never registered.
			addBinding(url, object);
		}
		
		/*
		 * maintain the registry: 
		 *     a) we know we've bound a port
		 *     b) we know the maintainer isn't running or has completed its lifecycle
		 *     c) ...so create/run it now
		 */
		synchronized(RegistryAgent.class){
			Thread listener = (Thread)listeners.get(String.valueOf(port));
			if((listener == null) || (!listener.isAlive())){
				listener = new RMIListeningThread(port);
				listeners.put(String.valueOf(port),listener);
				listener.setPriority(Thread.MIN_PRIORITY);
				listener.setDaemon(true);
				listener.start();
			}
		}
	}
	
	/**
	 * startRegistry upcall -- launch an RMI registry on the specified port
	 * @param port port number to launch
	 * @exception java.rmi.RemoteException
	 */
	public static void startRegistry(int port) throws RemoteException {

		// inform user about the delay
		// hold a reference here for use after registry is live
		JWindow wait = showWaitForRegistry(port);

		// examine the registry: see if it's alive or not
		try {
			// no exception? registry's alive (perhaps by luck, perhaps by a prior spawn)
			Naming.list(LOCALHOST+ port + "/"); //$NON-NLS-1$
			// The wait window is closed on every path before any spawning so it does not linger
			// while the registry starts.
			wait.dispose();
			wait = null;
		} catch (RemoteException re) {
			// remote exception (about time we spawned a registry?)
			wait.dispose();
			wait = null;
			
			/* spawn the registy */
			Thread spawn = new RMISpawningThread(port);
			spawn.start();

			/* wait until that baby's up */
			try {
				spawn.join();
			} catch (InterruptedException ie) {
			}
		} catch (MalformedURLException e) {
			// nothing we can do about this one -- shouldn't see it
			wait.dispose();
			wait = null;
			Trace.printStackTrace(e);
		} 
		
		/*
		 * maintain the registry:
		 *     a) we know we've bound a port
		 *     b) we know the maintainer isn't running
		 *     c) ...so create/run it now
		 */
		synchronized(RegistryAgent.class){
			Thread listener = (Thread)listeners.get(String.valueOf(port));
			// Unlike bind, a finished listener is not restarted here; only a missing entry starts
			// one.
			if(listener == null){
				listener = new RMIListeningThread(port);
				listeners.put(String.valueOf(port),listener);
				listener.setPriority(Thread.MIN_PRIORITY);
				listener.setDaemon(true);
				listener.start();
			}
		}
	}
	
	/**
	 * Show a message indicating that we will be contacting the registry.
	 */
	private static JWindow showWaitForRegistry(int port){
		JWindow win = new JWindow();
		String message = "Contacting RMI registry on port "+port+".\n"+
		                 "This may take a minute.";
		JTextArea textArea = new JTextArea(message);
		textArea.setEditable(false);
		textArea.setBorder(new EmptyBorder(10,10,10,10));

		win.getContentPane().add(textArea, BorderLayout.CENTER);

		win.pack();
		
		// center the window on the screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the packed window on the primary screen using half-size offsets.
		win.setLocation(new Point(dim.width/2 - win.getWidth()/2, dim.height/2 -
										win.getHeight()/2));
		win.setVisible(true);
		win.toFront();
		return win;
	}

	/**
	 * Stops the listeners and destroys the registry process spawned for the
	 * most recently used port.
	 * @param objectName
	 */
	public static void stopRegistryProcess(String objectName){
		try{
			// Uses the port of the most recently constructed spawning thread, not a port derived
			// from objectName, which is unused.
			Process p = RMISpawningThread.spawnedRegistryForPort(RMISpawningThread.port);
			if(p != null){
				// The stop flag is static, so this ends every listening thread, not just the one
				// for this port.
				RMIListeningThread.stop = true;
				p.destroy();
				p = null;
			}
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}

	/**
	 * stopRegistry upcall -- stop the RMI registry on the specified port if it
	 * was spawned by this agent, and stop its listener
	 * @param port port number of the registry
	 * @exception java.rmi.RemoteException
	 */
	public static void stopRegistry(int port) throws RemoteException {

		// spawned by this agent on behalf of a user AND must be intentionally stopped
		// term or kill the process
		Process pOldRegistry = RMISpawningThread.spawnedRegistryForPort(port);
		// Only registries this process spawned are stopped; an externally started registry on the
		// port is left running.
		if(pOldRegistry != null){
			// stop the listener if it's still in existence
			RMIListeningThread listener = (RMIListeningThread)listeners.remove(String.valueOf(port));
			if(listener != null){
				// The stop flag is shared, so stopping one listener stops the listeners for all
				// ports.
				listener.stopListening();
			}
			pOldRegistry.destroy();
		}
	}

	/**
	 * unbind upcall -- unbind this object to the RMI registry
	 */
	public static void unbind(String url) throws RemoteException, 
                                                 NotBoundException, 
                                                 MalformedURLException {
		// kill the no longer required memory relationship
		removeBinding(url);
		// standard RMI calls
		Naming.unbind(url);
	}
	
	/**
	 * add the bound and exported object to the memory of all live bindings
	 */
	private static synchronized void addBinding(String url, Remote r){
		String port = String.valueOf(findPort(url));
		Hashtable portRegistry = (Hashtable)bindings.get(port);
		if(portRegistry == null){
			portRegistry = new Hashtable();
			bindings.put(port,portRegistry);
		}
		// Keyed by full URL; a second bind of the same URL replaces the stored object.
		portRegistry.put(url,r);
	}

	/**
	 * removes memory of a bound and exported object to the memory of all live bindings
	 */
	private static synchronized void removeBinding(String url){
		String port = String.valueOf(findPort(url));
		Hashtable portRegistry = (Hashtable)bindings.get(port);
		if(portRegistry != null){
			if(portRegistry.remove(url) != null){
				// nothing now that the binding is removed from this table
			}
		}
	}
	
	/**
	 * examines a URL to see if it contains a port number. The port
	 * number lies between the first colon and the last slash of the
	 * URL. If the port component of the URL is not understood then
	 * return the default RMI registry port.
	 */
	private static int findPort(String url){
		final int DEFAULT_RMI_PORT = 1099; // magic rmi default port

		int port = DEFAULT_RMI_PORT;

		// Despite its name this holds the last slash; for "//localhost:2000/Name" the text between
		// the first colon and it is "2000".
		int lastColon = url.lastIndexOf('/'); // example: rmi:/host:port/name
		if (lastColon != -1) {
			int firstColon = url.indexOf(':');
			if ((firstColon != -1) && (firstColon < lastColon)) {
				try {
					port = Integer.parseInt(url.substring(firstColon + 1,
							lastColon));
				} catch (NumberFormatException nfe) {}
			}
		}
		return port;
	}
	
	/**
	 * Attempts to reregister all of the bindings on this port. 
	 * Called after an rmi registry has been spawned
	 */
	private static synchronized void reregister(int port){

		Hashtable portRegistry = (Hashtable)bindings.get(String.valueOf(port));

		if(portRegistry != null){
			Iterator it = portRegistry.keySet().iterator();
			while(it.hasNext()){
				try{
					String url = (String)it.next();
					Naming.bind(url,(Remote)portRegistry.get(url));
				}
				catch(java.rmi.RemoteException re){
					Trace.printStackTrace(re);
				}
				catch(AlreadyBoundException abe){}
				catch(java.net.MalformedURLException abe){}
			}
		}		
	}
	
	/**
	 * determine whether the registry described contains bindings
	 * @param port port number to test
	 * @param bindings list of bound URLs to reference
	 * @return true if this registry contains all of the bindings described
	 */
	private static synchronized boolean containsRegistrations(int port, String[] bindings){
		Hashtable portRegistry = (Hashtable)RegistryAgent.bindings.get(String.valueOf(port));
		if(portRegistry != null){
			int matches = 0;
			for(int i = 0; i < bindings.length; i++){
				if(portRegistry.containsKey(bindings[i]) || 
				   portRegistry.containsKey(bindings[i].substring(bindings[i].lastIndexOf('/')))){
				   	matches++;
				}
			}
			// Only the count is compared with the local table, so extra registry entries make
			// matches exceed the size and report false.
			if(matches == portRegistry.size()){
				return true;
			}
		}
		return false;
	}

	/**
	 * determine whether the registry described contains a binding
	 * @param port port number to test
	 * @param binding bound URL to reference
	 * @return true if this registry contains the binding described
	 */
	private static synchronized boolean containsRegistration(int port, String binding){
		Hashtable portRegistry = (Hashtable)RegistryAgent.bindings.get(String.valueOf(port));
		if(portRegistry != null){
			return (
				portRegistry.containsKey(binding) ||
				portRegistry.containsKey(binding.substring(binding.lastIndexOf('/')))
				);
		}
		return false;
	}
	
	/**
	 * Handle possible RMI registry problems.
	 */
	private static class RMIListeningThread extends Thread {
		Thread spawnThread = null;
		private static final int WAIT_TIME = 5000;
		private static final String RMI_LISTENING_THREAD = "RMI Listening Thread";
		private int port = 1099;
		private boolean needToSpawn = false;
		
		/**
		 * Static, so one stop request ends every listener, and a later listener starts already
		 * stopped.
		 */
		public static boolean stop = false;
		
		/**
		 * Constuct a new thread.
		 */
		public RMIListeningThread(int port) {
			super(RMI_LISTENING_THREAD);
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
			this.port = port;
		}
			
		public void stopListening(){
			stop = true;
		}

		/**
		 * Thread main.
		 */
		public void run() {
			String[] contents = null;
			while(!stop) {
				try{
					// list my bindings in the registry on this port
					contents = Naming.list(LOCALHOST+port);
					// A successful listing resets the pending spawn, so one isolated failure never
					// spawns a registry.
					needToSpawn = false;
					if(!containsRegistrations(port, contents) && !stop){
						reregister(port);
					}
					// sleep and do it again
					try {
						sleep(WAIT_TIME);
					} catch (InterruptedException ie) {}
				}catch(RemoteException re) {
					// Spawns only after a second consecutive failure, or when the listing held one
					// of our own bindings, which means the registry was ours and has gone.
					String recent = (contents != null) ? mostRecentRegistration(contents) : null;
					if(needToSpawn || (recent != null && containsRegistration(port, recent))){
						// things are bad. registered, but can't find them in the Naming listing
						spawnThread = new RMISpawningThread(port);
						spawnThread.start();
						// attempt a reregister after the spawn cool's down
						try {
							spawnThread.join();
							// The restarted registry is empty, so all known bindings are bound
							// again once it answers.
							reregister(port);
						} catch (InterruptedException ie) {}
					}
					else{
						// wait a bit and try to list
						needToSpawn = true;
						try {
							sleep(WAIT_TIME);
						} catch (InterruptedException e1) {
						}
					}
				} catch (MalformedURLException e) {
					Trace.printStackTrace(e);
				}
			}
		}
		
		private String mostRecentRegistration(String[] contents){
			int beginDevice = 0;
			int endDevice = 0;
			int lastColon = 0;
			int registrationNumber = 0;
			int registrationTarget = -1; // highest registration number found so far
			int mostRecent = -1; // index of the entry with the highest registration number

			// Scans from the end, but only a strictly greater number replaces the current one, so
			// among equal numbers the earliest entry wins.
			for(int i = contents.length - 1; i >= 0; i--){
				// strip off just the registration part of the URL
				beginDevice = contents[i].lastIndexOf('/');
				if(beginDevice != -1){
					endDevice = contents[i].indexOf(':', beginDevice);
					if(endDevice != -1){
						lastColon = contents[i].lastIndexOf(':');
						if((lastColon != -1) && (lastColon != endDevice)){
							// Same doubled-colon skip as in getUniqueInstanceID.
							if(!Character.isDigit(contents[i].charAt(endDevice+1))){
								endDevice++;
							}
							// An entry without a numeric ID is skipped.
							try {
								registrationNumber = Integer.parseInt(contents[i].substring(endDevice+1,lastColon));
							} catch (RuntimeException e) {
								continue;
							}
							if(registrationNumber > registrationTarget){
								registrationTarget = registrationNumber;
								mostRecent = i;
							}
						}
					}
				}
			}
			// Returns null if no entry held an ID, since mostRecent stays -1.
			return (mostRecent == -1) ? null : contents[mostRecent];
		}
	}
	
	/**
	 * Launch the registry
	 */
	private static class RMISpawningThread extends Thread {
		Process proc = null;
		private static final int WAIT_TIME = 1000;
		private static final String RMI_SPAWNING_THREAD = "RMI Spawning Thread";
		private static Hashtable registryProcesses = new Hashtable();
		/**
		 * Static and overwritten by each new spawning thread, so concurrent spawns for different
		 * ports share the latest port.
		 */
		public static int port = 1099;
		
		/**
		 * Constuct a new thread.
		 */
		public RMISpawningThread(int port) {
			super(RMI_SPAWNING_THREAD);
			RMISpawningThread.port = port;
		}
		
		/**
		 * Retrieve a spawned registry process -- if it exists
		 * @param port
		 * @return the {@link java.lang.Process} corresponding to this port
		 */
		public static Process spawnedRegistryForPort(int port){
			Object p = registryProcesses.get(String.valueOf(port));
			if(p == null){
				return null;
			}
			return (Process)p;
		}
        
		/**
		 * Thread main.
		 */
		public void run() {
			//
			// Spawn a registry
			spawnRegistry();
			
			// poll until the registry answers
			boolean registrySpawned = false;
			// Polls every second until the registry answers; there is no limit, so a registry that
			// never starts keeps the joining caller waiting.
			while(!registrySpawned){
				// attempt to contact the registry
				try{
					Naming.list(LOCALHOST+port);
					registrySpawned = true;
				}
				catch(Exception e){
					Trace.printStackTrace(e);
				}
				
				// wait a bit and ask again
				try {
					sleep(WAIT_TIME);
				} catch (InterruptedException e1) {}
			}
		}

		/**
		 * Determine if the port is in use.
		 * @return True if the port is already in use
		 */
		private boolean IsPortInUse() {
			try
			{
				// Binding the port succeeds only if nothing listens there; the socket is closed at
				// once.
				ServerSocket ss = new ServerSocket(port);
				if (ss == null)
						return false;
				ss.close();
				return false;
			}
			catch(Exception e) {
				Trace.printStackTrace(e);
				// Only a BindException counts as in use; other socket errors are treated as a free
				// port.
				if (e instanceof BindException)  
					return true;
				else
					return false;
			}       
		}
	
		/**
		 * Spawn a registry process
		 */
		 private void spawnRegistry() {
			String cmdarray[] = null;
			Object p = null;
			try {
				String errdesc = null;
				// Base errors on fact that no port is selected by user
				if (port == 0){
					errdesc = new String ("The internal RMI registry port " + port +
						" is invalid.\n " + "Select the Networking tab and enter "+ 
						"another internal RMI registry port number.");
				// Base errors on fact that the selected port is already in use
				}else {
					boolean isPortInUse = IsPortInUse();
					if (isPortInUse == true) {
						errdesc = new String ("The internal RMI registry port " + port +
							" may be in use by another application.\n " + "If the SDK does not start " +
							"select the Networking tab and enter " + "another internal RMI registry port number.");
					}
				}
				if (errdesc != null){
					JOptionPane.showMessageDialog(null, errdesc,
						"Error", JOptionPane.INFORMATION_MESSAGE, null);
					System.exit(0);
				}
				ArrayList cmdarraylist = new ArrayList();

				// get the path to the java command
		    	cmdarraylist.add(com.nokia.wtk.util.Utils.getJavaPath());
		    	// the registry loads the stubs and interfaces of what is bound in it
		    	cmdarraylist.add("-cp");
		    	cmdarraylist.add(System.getProperty("java.class.path"));
		    	// class
		    	cmdarraylist.add("sun.rmi.registry.RegistryImpl");

		    	/*
				 * build the registry w/ a port
		    	 */
		    	cmdarraylist.add(String.valueOf(port));

				/*
				 * convert the argument ArrayList to a String array to pass to Runtime.exec
				 */
		    	cmdarray = (String[])cmdarraylist.toArray(new String[cmdarraylist.size()]);

				/*
				 * exec the new registry spawning command
				 */
				proc = Runtime.getRuntime().exec(cmdarray);

				/*
				 *  Add the new registry process to a table
				 */
				registryProcesses.put(String.valueOf(port), proc);
				
			} catch (Exception e) {
				Trace.printStackTrace(e);
			}
		}
	}
}
