package com.nokia.phone.sdk.concept.gateway;

import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;

import java.util.Hashtable;

/**
 * Device-side pool of mirror connections. Every connection type gets one
 * shared connection to the simulator's mirror port (system property
 * "mirrorPort"); callers serialize their use of it with reserve/release.
 */
public class MEMirrorConnectionPool {

	/** Connection type of the mirror (method call) channel. */
	public static final int MIRROR = 1;

	private static MEMirrorConnectionPool instance;

	private Hashtable connections = new Hashtable();

	private MEMirrorConnectionPool() {
	}

	/**
	 * Synchronized so two threads asking at once still share one pool.
	 */
	public static synchronized MEMirrorConnectionPool getInstance() {
		if (instance == null) {
			instance = new MEMirrorConnectionPool();
		}
		return instance;
	}

	/**
	 * Returns the shared connection of the given type, made on first use.
	 * 
	 * @param type connection type (1: mirror calls)
	 * @return the connection
	 */
	public synchronized MirrorConnection getConnection(int type) {
		// Keys compare by value, so each type gets one connection for the pool's life; none is
		// ever removed.
		Integer key = new Integer(type);
		MirrorConnection connection = (MirrorConnection) connections.get(key);
		if (connection == null) {
			// mirrorPort is read only when a type is first used; later changes to it don't affect
			// existing connections.
			connection = new MirrorConnection(System.getProperty("mirrorPort"));
			connections.put(key, connection);
		}
		return connection;
	}
}
