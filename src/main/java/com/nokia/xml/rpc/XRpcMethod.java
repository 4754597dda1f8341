package com.nokia.xml.rpc;

/** A method of a protocol, invoked with the call's arguments. */
public interface XRpcMethod {

    /**
     * @return the reply value, or null for none
     * @throws Exception any failure; it reaches the caller as a fault
     */
    XRpcDataElement invoke(XRpcDataElement[] args) throws Exception;
}
