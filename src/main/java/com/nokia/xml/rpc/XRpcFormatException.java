package com.nokia.xml.rpc;

import java.io.IOException;

/**
 * A message, argument or value that does not follow the XRPC coding or a method's signature.
 */
public class XRpcFormatException extends IOException {

    public XRpcFormatException(String message) {
        super(message);
    }
}
