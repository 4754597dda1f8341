package com.nokia.conn.p2p.util;

import com.nokia.connect.p2p.LogUtil;

/**
 * Static helper methods that forward log messages and the logging switch
 * to <code>LogUtil</code>.
 * 
 */
public final class Log {
	/**
	 * Private constructor. No objects intantiated
	 */
	private Log() {
    }
	
	/**
	 * @param message the debug message to be written to the Log output stream. 
	 */
    public static void debug(String message) {
    	// Each call fetches the shared LogUtil, so a message is written or dropped according to
    	// its current switch.
    	LogUtil.getLogUtil().log(message);
    }
    
    /**
     * @return true if logging is currently enabled.  False otherwise.
     */
    public static boolean enabled() {
    	// Reports the state held by LogUtil, so this reflects changes made through either class.
    	return LogUtil.getLogUtil().isEnabled();
    }
    
    /**
     * @param enabled set this to true if you want to enable logging, and false otherwise.
     */
    public static void setEnabled(boolean enabled) {
    	// The switch lives in LogUtil and applies to every caller of these helpers.
    	LogUtil.getLogUtil().enable(enabled);
    }
}
