/*
 * Creates sessions by listening on a port or by connecting to an address and port, each with a
 * profile registry.
 */
package com.nokia.conn.p2p.comm;

import java.io.IOException;
import java.net.InetAddress;

public interface P2PSessionCreator {
    P2PSession listen(int port, P2PProfileRegistry registry) throws IOException;
    P2PSession initiate(InetAddress addr, int port, P2PProfileRegistry registry) throws IOException;
}
