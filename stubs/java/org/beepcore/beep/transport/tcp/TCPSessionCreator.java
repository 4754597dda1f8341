/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.transport.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;

/** Opens TCP sessions; one server socket per port is kept for repeated listen calls. */
public class TCPSessionCreator {
    private static final Hashtable servers = new Hashtable();

    /** Waits for one connection on the port and returns its session once greetings are done. */
    public static TCPSession listen(int port, ProfileRegistry registry) throws BEEPException {
        ServerSocket ss;
        try {
            synchronized (servers) {
                ss = (ServerSocket) servers.get(Integer.valueOf(port));
                if (ss == null || ss.isClosed()) {
                    ss = new ServerSocket();
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(port));
                    servers.put(Integer.valueOf(port), ss);
                }
            }
            return new TCPSession(ss.accept(), registry, false);
        } catch (IOException e) {
            throw new BEEPException("Cannot listen on port " + port + ": " + e.getMessage());
        }
    }

    public static TCPSession initiate(InetAddress host, int port, ProfileRegistry registry)
            throws BEEPException {
        try {
            return new TCPSession(new Socket(host, port), registry, true);
        } catch (IOException e) {
            throw new BEEPException("Cannot connect to " + host + ":" + port + ": " + e.getMessage());
        }
    }
}
