/*
 * Starts, at most once, a daemon thread that sends the packet's message as a UTF-8 datagram to the
 * packet's address. It then sleeps getFrequency() seconds and repeats until an I/O error or an
 * interrupt ends it.
 */
package com.nokia.conn.p2p.disc;

import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PeerAddress;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

/**
 * Sends a packet's message as a UDP datagram to the packet's (multicast)
 * address, again every getFrequency() seconds.
 */
public class Distributor {

    private Thread thread;

    Distributor() {
    }

    public synchronized void startDistribution(final DistributorPacket packet) {
        if (thread != null) {
            return;
        }
        thread = new Thread("Distributor") {
            public void run() {
                MulticastSocket socket = null;
                try {
                    socket = new MulticastSocket();
                    socket.setTimeToLive(packet.getTTL());
                    while (true) {
                        // The packet is read again each round, so a changed message or address
                        // takes effect on the next send, while the TTL is set only once.
                        PeerAddress to = packet.getPeerAddress();
                        byte[] data = packet.getMessage().getBytes("UTF-8");
                        socket.send(new DatagramPacket(data, data.length,
                                to.getPeerHost(), to.getPeerPort()));
                        // Seconds are multiplied as a long into milliseconds, so a frequency of 30
                        // sleeps 30000 ms and a frequency of 0 sends again without pause.
                        Thread.sleep(packet.getFrequency() * 1000L);
                    }
                } catch (IOException e) {
                    // Any send error stops the announcements for good, because the thread field is
                    // never reset.
                    Log.debug("Distributor: " + e.getMessage());
                } catch (InterruptedException e) {
                    // distribution ended
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
