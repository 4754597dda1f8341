/*
 * Sends XRPC calls over one loopback socket and checks each reply against the call's id.
 * invokeAndWait is synchronized on the client, so each call writes its framed message and reads
 * the next frame before another call can start. The id counter and both streams are shared by all
 * calls. getCore lazily creates a RemoteCore whose methods call invokeAndWait with the core
 * protocol name and turn the replies into Java values.
 */
package com.nokia.xml.rpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.w3c.dom.Element;

/**
 * Connection to an XRPC server on this machine. Calls on one client are sent one at a time.
 */
public class XRpcClient implements XRpcConstants {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Counts up by one per call and is guarded by the client's lock.
     */
    private int nextId = 1;
    private XRpcCore core;

    private XRpcClient(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** Connects to the server listening on that port of this machine. */
    public static XRpcClient connect(int port) throws IOException {
        // The loopback address means only a server on this machine can be reached.
        return new XRpcClient(new Socket(InetAddress.getLoopbackAddress(), port));
    }

    /**
     * Calls a method and waits for its reply.
     * @return the reply value, or null when the method returned none
     * @throws IOException when the connection fails or the call ends in a fault
     */
    public synchronized XRpcDataElement invokeAndWait(String protocol, String method, XRpcDataElement[] args)
            throws IOException {
        // isClosed turns true only after close() on this socket; a peer that closes shows up as an
        // EOFException from read.
        if (socket.isClosed())
            throw new IOException("XRpcClient: Connection Closed");
        // Past Integer.MAX_VALUE calls the id wraps to negative values; it only has to match the
        // one outstanding reply.
        int id = nextId++;
        XRpcMessage.write(out, XRpcMessage.call(id, protocol, method, args));
        Element answer = XRpcMessage.read(in);
        // Ids are compared as text, so id 7 must come back as id="7"; a missing attribute reads as
        // an empty string and fails.
        if (!String.valueOf(id).equals(answer.getAttribute(XRPC_ATTR_ID)))
            throw new XRpcFormatException("Reply to another call: " + answer.getAttribute(XRPC_ATTR_ID));
        // The fault's text becomes the exception message, prefixed with protocol and method, such
        // as "xrpc.core.ping: ...".
        if (XRPC_FAULT.equals(answer.getTagName()))
            throw new IOException(protocol + "." + method + ": " + answer.getTextContent());
        if (!XRPC_REPLY.equals(answer.getTagName()))
            throw new XRpcFormatException("Not a reply: " + answer.getTagName());
        // Only the first decoded child is returned; an XRpcNull child comes back as an object, not
        // as null.
        XRpcDataElement[] values = XRpcDataElement.readChildren(answer);
        return (values.length > 0) ? values[0] : null;
    }

    /** @return the server's core protocol as an XRpcCore */
    public synchronized XRpcCore getCore() {
        // Creation happens under the client's lock, so each client has at most one RemoteCore.
        if (core == null)
            core = new RemoteCore();
        return core;
    }

    public void close() {
        try {
            // A failure while closing is ignored; later calls fail with "Connection Closed".
            socket.close();
        } catch (IOException e) {
        }
    }

    private class RemoteCore implements XRpcCore {

        public void ping() throws IOException {
            invokeAndWait(XRPC_CORE_PROTOCOL, XRPC_CORE_PING, new XRpcDataElement[0]);
        }

        public String[] listProtocols() throws IOException {
            XRpcDataElement reply = invokeAndWait(XRPC_CORE_PROTOCOL, XRPC_CORE_LIST_PROTOCOLS, new XRpcDataElement[0]);
            // A null reply or any reply that is not an array gives an empty result.
            if (!(reply instanceof XRpcDataArray))
                return new String[0];
            XRpcDataArray array = (XRpcDataArray) reply;
            String[] names = new String[array.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = array.elementAt(i).toString();
            return names;
        }

        public ProtocolInfo getProtocolInfo(String name) throws IOException {
            XRpcDataElement reply = invokeAndWait(XRPC_CORE_PROTOCOL, XRPC_CORE_GET_PROTOCOL_INFO,
                    new XRpcDataElement[] { new XRpcString(name, "name") });
            if (!(reply instanceof XRpcDataStruct))
                return null;
            final XRpcDataStruct info = (XRpcDataStruct) reply;
            XRpcDataElement v = info.getField("version");
            // A missing or non-struct version becomes an empty struct, so major and minor read as
            // 0.
            final XRpcDataStruct version = (v instanceof XRpcDataStruct) ? (XRpcDataStruct) v : new XRpcDataStruct("");
            return new ProtocolInfo() {
                // Each getter reads the reply struct on every call; a missing or non-string field
                // gives null.
                public String getName() { return info.getStringField("name"); }
                public String getDescription() { return info.getStringField("description"); }
                public String getVendor() { return info.getStringField("vendor"); }
                public String getVendorURL() { return info.getStringField("vendorURL"); }
                public String getProtocolURL() { return info.getStringField("protocolURL"); }
                public int getMajorVersion() { return version.getIntField("major"); }
                public int getMinorVersion() { return version.getIntField("minor"); }
            };
        }
    }
}
