/*
 * Message contract: content type, named headers, a body stream, a reply path and its Channel.
 */
package com.nokia.conn.p2p;

import java.io.InputStream;

public interface Message {
    String getContentType();
    String[] getHeaderNames();
    String getHeaderValue(String name);

    InputStream getInputStream(); 

    void sendRelpy(Message reply) throws PeerException;

    Channel getChannel();
}
