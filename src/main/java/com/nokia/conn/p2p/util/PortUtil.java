package com.nokia.conn.p2p.util;

import java.util.Random;

/**
 * This class provides a mechanism for generating local port numbers
 * in the range MIN_PORT_NUMBER..MAX_PORT_NUMBER.
 * 
 */
public class PortUtil {
    /**
     * Ports are drawn from 49200..65535, the dynamic/private range.
     */
    private static final int MIN_PORT_NUMBER = 49200;
    private static final int MAX_PORT_NUMBER = 65535;
    
    /**
     * Private constructor; use getPortUtil().
     */
    private PortUtil() {
    }
    
    private static PortUtil util = null;
    
    /**
     * @return the shared port util, created on first use.
     */
    public synchronized static PortUtil getPortUtil() {
        if (util == null) {
            util = new PortUtil();
        }
        return util;
    }
    
    /**
     * Generate a port number on the local host within
     * MIN_PORT_NUMBER..MAX_PORT_NUMBER.
     * @return - a port number for the local host
     */
    public int generatePortNumber() {
        int portNumber = 0;
        // loop until a valid port number is generated
        while (true) {
            // Loops until the value is in range; starting at 0 forces at least one draw.
            if (portNumber < MIN_PORT_NUMBER || portNumber > MAX_PORT_NUMBER) {
                portNumber = generateNextInt();
                // A draw of 0..65535 is shifted into range when low; e.g. 100 becomes 49300.
                if (portNumber < MIN_PORT_NUMBER) portNumber = portNumber + MIN_PORT_NUMBER;
                // Values pushed above the top are folded back down; e.g. 65000 becomes 114200,
                // then 65535-48665=16870, which is low again and causes another draw.
                if (portNumber > MAX_PORT_NUMBER) portNumber = MAX_PORT_NUMBER - (portNumber - MAX_PORT_NUMBER);
            } else {
                return portNumber;
            }
        }
    }

    /**
     * Generates a 16-bit integer.
     * @return a random 16-bit integer
     */
    private int generateNextInt() {
        // Uniform in 0..65535 inclusive, since nextInt excludes 1<<16.
        return gen.nextInt(1<<16);
    }

    private Random gen = new Random();

    /**
     * Main method  - used for testing purposes.
     * @param argv the arguments are not used
     */        
    public static void main(String [] argv) {
        PortUtil util = new PortUtil();
        Log.debug("" + util.generatePortNumber());
        Log.debug("" + util.generatePortNumber());
    }
}
