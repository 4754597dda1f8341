/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.transport.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;

/** A session over one TCP connection. */
public class TCPSession extends Session {
    private final Socket socket;

    TCPSession(Socket socket, ProfileRegistry registry, boolean initiator) throws BEEPException {
        super(registry, initiator);
        this.socket = socket;
        try {
            start(new BufferedInputStream(socket.getInputStream()),
                    new BufferedOutputStream(socket.getOutputStream()),
                    socket.getRemoteSocketAddress().toString());
        } catch (IOException e) {
            closeTransport();
            throw new BEEPException(e.getMessage());
        } catch (BEEPException e) {
            closeTransport();
            throw e;
        }
    }

    protected void closeTransport() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
