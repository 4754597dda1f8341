package com.nokia.conn.p2p.util;

import java.io.File;

import org.doomdark.uuid.EthernetAddress;
import org.doomdark.uuid.NativeInterfaces;
import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;

/**
 * A class for generating UUIDs.
 * 
 */
public final class UUIDUtil {
	
	/**
	 * System property naming the directory of the native interface library.
	 * If unset, the current working directory is used.
	 */
	public static final String UUID_LIB_DIR_PROP = "nokia.uuid-lib.dir";
	
	private EthernetAddress ea = null;
	private EthernetAddress dea = null;
	 
    /**
     * Constructor.
     */ 
    public UUIDUtil() {
    	File libDirToUse = null;
    	
    	// The directory is read once per instance, when the constructor runs.
    	String uuidLibDirProp = System.getProperty(UUID_LIB_DIR_PROP);
    	if (uuidLibDirProp != null) {
    		libDirToUse = new File(uuidLibDirProp);
    	} else {
    		// default to current working dir
    		libDirToUse = new File(System.getProperty("user.dir"));
    	}

		// Sets the directory the native interface library is loaded from.
		NativeInterfaces.setLibDir(libDirToUse);
		
		try {
			ea = NativeInterfaces.getPrimaryInterface();
		} catch (Error e) {
			// No native interface library here: ea stays null and generateUUID uses dea.
		}
		// Kept as a fallback for when no primary interface address is available.
		dea = UUIDGenerator.getInstance().getDummyAddress();
    }

    /**
     * Generates a time based UUID using the primary interface's
     * ethernet address, falling back to a dummy address if that fails.
     * @return an UUID.
     */
    public String generateUUID() {
 		UUID uuid = null;

 		try {
 			// A null ea, when no primary interface was found, makes this throw and falls back to
 			// the dummy address.
 			uuid = UUIDGenerator.getInstance().generateTimeBasedUUID(ea);
			
		} catch (NullPointerException e) {
			uuid = UUIDGenerator.getInstance().generateTimeBasedUUID(dea);
		} catch (Exception e) {
			e.printStackTrace();
			uuid = UUIDGenerator.getInstance().generateTimeBasedUUID(dea);
		}
		
		// Throws NullPointerException only if the fallback call returned null.
		return uuid.toString();
    }

    /**
     * Main method, executed by default.
     * @param argv command line arguments (not used) 
     */
    public static void main(String [] argv) {
    	UUIDUtil uu = new UUIDUtil();
    	Log.debug("UUID is: " + uu.generateUUID());
    }
}
