/*
 * Session that starts channels bound to listeners, sends content to a URI and returns a stream,
 * and lists its profiles.
 */
package com.nokia.conn.p2p.comm;

import java.io.InputStream;
import java.util.Iterator;

public interface P2PSession {

    void startChannel(String URI, P2PMessageListener listener) throws P2PError, P2PException;

    InputStream sendMSG(String uri, Object content) throws P2PException;
    
    Iterator getProfiles();
}
