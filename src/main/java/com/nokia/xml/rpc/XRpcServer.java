/*
 * Runs a call server bound to loopback on a port the system picks. Each accepted connection gets
 * its own daemon thread, which reads call elements and writes back the coded reply or fault.
 * `dispatch` looks up the call's protocol by name in the shared table, then asks that protocol for
 * the method and invokes it with the call's decoded child values; any exception becomes a fault
 * carrying the call's id. `stop` closes the listening socket and every open connection, so blocked
 * reads fail and the threads end.
 */
package com.nokia.xml.rpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * XRPC server on a free TCP port of this machine (loopback). Each connection is served by its
 * own thread, so calls from several clients run concurrently.
 */
public class XRpcServer implements XRpcConstants {

    /**
     * Keyed by protocol name. Hashtable is synchronized, so `addProtocol` and the lookups on
     * connection threads need no extra lock; it also rejects a null key, so a protocol whose name
     * is null throws NullPointerException here.
     */
    private final Hashtable protocols = new Hashtable();
    /**
     * Open connection sockets, kept so `stop` can close them; each connection thread removes its
     * own socket when it ends.
     */
    private final Vector connections = new Vector();
    private ServerSocket serverSocket;
    private Thread acceptThread;

    /** Offers a protocol; a protocol of the same name is replaced. */
    public void addProtocol(XRpcProtocol protocol) {
        if (protocol != null)
            protocols.put(protocol.getName(), protocol);
    }

    public synchronized void start() throws IOException {
        // A second start while running is a no-op, so the port stays the same.
        if (serverSocket != null)
            return;
        // Port 0 lets the system choose a free port, with a backlog of 50; binding to loopback
        // means only this machine can connect.
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The accept loop holds its own reference, because `stop` sets the field to null and a
        // later `start` may create another socket.
        final ServerSocket ss = serverSocket;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                // `accept` blocks; when `stop` closes the socket it throws, the exception is
                // swallowed, and the closed check ends the loop. Other accept failures just retry.
                while (!ss.isClosed()) {
                    try {
                        serve(ss.accept());
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "XRpcServer.Accept:" + ss.getLocalPort());
        // Daemon, so a server that is never stopped does not keep the JVM alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** @return the listening port, or -1 when the server is not running */
    public synchronized int getServerPort() {
        return (serverSocket != null) ? serverSocket.getLocalPort() : -1;
    }

    public synchronized void stop() {
        if (serverSocket == null)
            return;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        // Clearing the field lets `start` open a new socket and makes `getServerPort` return -1.
        serverSocket = null;
        // Vector's add and remove lock the same monitor, so connection threads cannot change the
        // list while it is walked. A thread whose socket is closed here reaches its finally block
        // and waits, then its remove finds nothing after the clear.
        synchronized (connections) {
            for (int i = 0; i < connections.size(); i++) {
                try {
                    ((Socket) connections.elementAt(i)).close();
                } catch (IOException e) {
                }
            }
            connections.clear();
        }
    }

    private void serve(final Socket socket) {
        // Registered before the thread starts, so a `stop` that comes in between still closes this
        // socket.
        connections.add(socket);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    // Calls on one connection are handled strictly in turn, each reply written
                    // before the next read; only an IOException from reading or writing ends the
                    // loop.
                    while (true) {
                        Element call = XRpcMessage.read(in);
                        XRpcMessage.write(out, dispatch(call));
                    }
                } catch (IOException e) {
                    // peer closed or the server stopped
                } finally {
                    // Runs on every exit path, so a dropped peer leaves no entry in the list and
                    // no open socket.
                    connections.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }, "XRpcServer.Connection:" + socket.getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Runs one call and codes its reply or fault. */
    String dispatch(Element call) {
        // Read before the try, so even a fault for a malformed call echoes the call's id; DOM
        // returns an empty string when the attribute is absent.
        String id = call.getAttribute(XRPC_ATTR_ID);
        try {
            if (!XRPC_CALL.equals(call.getTagName()))
                throw new XRpcFormatException("Not a call: " + call.getTagName());
            String protocolName = call.getAttribute(XRPC_ATTR_PROTOCOL);
            String methodName = call.getAttribute(XRPC_ATTR_METHOD);
            // An unknown or missing name gives null here, which is turned into a fault. For
            // example, protocol "p" with none registered gives the fault "Unknown protocol: p".
            XRpcProtocol protocol = (XRpcProtocol) protocols.get(protocolName);
            if (protocol == null)
                throw new XRpcFormatException("Unknown protocol: " + protocolName);
            XRpcMethod method = protocol.getMethod(methodName);
            if (method == null)
                throw new XRpcFormatException("Unknown method: " + protocolName + "." + methodName);
            return XRpcMessage.reply(id, method.invoke(XRpcDataElement.readChildren(call)));
        } catch (Exception e) {
            // Some exceptions, such as a bare NullPointerException, have no message, so the fault
            // falls back to toString, which at least names the exception class.
            String msg = e.getMessage();
            return XRpcMessage.fault(id, (msg != null) ? msg : e.toString());
        }
    }
}
