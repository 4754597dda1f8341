/*
 * Listens on a multicast group in one background thread and turns each received datagram into a
 * parsed peer address and uuid for the registered listeners. startPeerDiscovery creates that
 * thread at most once, and received runs on it for each packet. The parser is shared state, and it
 * stays locked while a message is parsed and its results are read, so the address and the uuid
 * come from the same message. Listeners are copied under the object lock and called outside it.
 */
package com.nokia.conn.p2p.disc;

import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PeerAddress;
import com.nokia.wtk.util.ArrayUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

/**
 * Joins a (multicast) group address and hands every announcement received
 * there to the parser, then tells the listeners the parsed peer address and uuid.
 */
public class Discoverer {

    private final DiscoveryMessageParser parser;
    /**
     * Each add replaces this with a new, larger array, so the copy taken in received does not
     * change while it is iterated.
     */
    private DiscoveryListener[] listeners = new DiscoveryListener[0];
    private Thread thread;

    Discoverer(DiscoveryMessageParser parser) {
        this.parser = parser;
    }

    public synchronized void addDiscoveryListener(DiscoveryListener l) {
        listeners = (DiscoveryListener[]) ArrayUtils.add(listeners, l);
    }

    public synchronized void startPeerDiscovery(final PeerAddress group) {
        // Once the thread exists, a second call is ignored even for another group. The field is
        // never cleared, even after the thread has ended.
        if (thread != null) {
            return;
        }
        thread = new Thread("Discoverer") {
            public void run() {
                MulticastSocket socket = null;
                try {
                    socket = new MulticastSocket(group.getPeerPort());
                    socket.joinGroup(group.getPeerHost());
                    // Datagrams longer than 1024 bytes are cut to the buffer size.
                    byte[] buf = new byte[1024];
                    while (true) {
                        // A fresh packet resets the length to the full buffer each time, because
                        // receive shrinks it to the size of the datagram it got.
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        received(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                    }
                } catch (IOException e) {
                    Log.debug("Discoverer: " + e.getMessage());
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        };
        // As a daemon, the thread's endless blocking receive does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void received(String msg) {
        PeerAddress address;
        String uuid;
        synchronized (parser) {
            try {
                parser.parseDiscoveryMessage(msg);
            } catch (Exception e) {
                // A message the parser rejects is logged and dropped, and no listener hears of it.
                Log.debug("Discoverer: ignored announcement: " + e.getMessage());
                return;
            }
            address = parser.getPeerAddress();
            uuid = parser.getUUID();
        }
        DiscoveryListener[] ls;
        synchronized (this) {
            ls = listeners;
        }
        for (int i = 0; i < ls.length; i++) {
            ls[i].discoveredPeer(address, uuid);
        }
    }
}
