/*
 * A message handed to a listener, giving its request stream, reply sending, session and headers.
 */
package com.nokia.conn.p2p.comm;

import java.io.InputStream;

public interface P2PMessage {

    InputStream getRequest();

    void sendReply(Object responseContent);

    P2PSession getSession();

    P2PHeaders getHeaders();
}
