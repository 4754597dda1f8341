package com.nokia.phone.sdk;

/**
 * Constants used by Nokia Emulator Wrappers.
 */
public class Constants {
	/**
	 * Wrapper version number.
	 */
	public static final String PROP_WRAPPER_VERSION = "0.1.2";
	
    /** 
     * Property: Emulator home directory. 
     */
    public static final String PROP_ROOT = "emulator.home";

    /**
     * Property: Emulator home directory (legacy name).
     */
    public static final String PROP_ROOT_OLD = "kvem.home";

    /**
     * Property: Emulator binary.
     */
    public static final String PROP_EMUL_BINARY = "emulator.binary";

	/**
	 * Property: Emulator class.
	 */
	public static final String PROP_EMUL_CLASS = "emulator.class";

    /**
     * Property: Emulator library.
     */
    public static final String PROP_EMUL_LIBRARY = "emulator.library";

    /**
     * Property: pre-verifier binary.
     */
    public static final String PROP_PREVERIFIER_BINARY = "preverifier.binary";
}
