package com.nokia.phone.sdk.util;

import java.net.ServerSocket;

public class PortAllocator {
    
    private static int MIN_PORT = 49200;
    private static int MAX_PORT = 65535;
    
    
    /**
     *     Reserve a next available port between 49200 and 65535 inclusive
     */
    public static ServerSocket reservePort() {
        return reservePort(MIN_PORT, MAX_PORT);
    }
    
    /**
     *     Reserve a next available port between low and high
     */
    public static ServerSocket reservePort(int low, int high) {

        // A start below 1 or an empty range gives null.
        if (low<1 || high<low)
        	return null;

        ServerSocket listenSocket = null;
        
        // The first port that binds wins; null when none does. The caller owns the returned socket
        // and must close it to free the port.
        for (int i=low; i<=high; i++) {
	        try {
	            listenSocket = new ServerSocket(i);	
	            break;
	        } catch (Exception e) {
	        }
        }
        
        return listenSocket;
    }
    
    

}
