/*
 * Picks random port numbers from 49200 to 65535 through one shared instance holding a single
 * Random generator.
 */
package com.nokia.connect.p2p.util;

import com.nokia.connect.p2p.LogUtil;

import java.util.Random;

public class PortUtil {

	private final static int MIN_PORT_NUMBER = 49200;

	private final static int MAX_PORT_NUMBER = 65535;

	private Random gen = new Random();

	private static PortUtil util = null;
	
	private PortUtil() {
		
	}
	
	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized PortUtil getPortUtil() {
		if(util == null) {
			util = new PortUtil();
		}
		return util;
	}
	
	public int generatePortNumber() {
		int port = 0;
		// shift low values up and fold values above the maximum back down until the port is in range
		while (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
			port = generateNextInt();
			if (port < MIN_PORT_NUMBER) {
				port = port + MIN_PORT_NUMBER;
			}
			if (port > MAX_PORT_NUMBER) {
				// Folding can drop below the minimum, so the loop draws again: 20000 becomes
				// 69200, then 61870, kept; 40000 becomes 89200, then 41870, retried.
				port = MAX_PORT_NUMBER - (port - MAX_PORT_NUMBER);
			}
		}
		return port;
	}

	private int generateNextInt() {
		// The bound is exclusive, so draws span 0 to 65535.
		int number = gen.nextInt(MAX_PORT_NUMBER + 1);
		return number;
	}
	
	public  static void main(String[] argc) {
		PortUtil util = new PortUtil();
		LogUtil.getLogUtil().log(util.generatePortNumber() + "");
		LogUtil.getLogUtil().log(util.generatePortNumber() + "");
	}
}
