package com.nokia.xml.rpc;

import java.io.IOException;

/**
 * The core services of an XRPC end point: liveness and the protocols it offers.
 */
public interface XRpcCore {

    /** Description of a protocol. */
    interface ProtocolInfo {
        String getName();
        String getDescription();
        String getVendor();
        String getVendorURL();
        String getProtocolURL();
        /**
         * For the client's remote core, a missing version number reads 0.
         */
        int getMajorVersion();
        int getMinorVersion();
    }

    /** @throws IOException when the end point is not alive */
    void ping() throws IOException;

    /**
     * The client's remote core gives an empty array, never null, when the answer holds no list.
     */
    String[] listProtocols() throws IOException;

    /** @return the protocol's description, or null for an unknown name */
    ProtocolInfo getProtocolInfo(String name) throws IOException;
}
