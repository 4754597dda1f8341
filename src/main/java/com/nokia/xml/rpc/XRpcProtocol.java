package com.nokia.xml.rpc;

/** A named set of methods that a server offers. */
public interface XRpcProtocol {

    /**
     * XRpcServer files the protocol under this name, and calls select it by that name.
     */
    String getName();

    /** @return the method of that name, or null when the protocol has none */
    XRpcMethod getMethod(String name);
}
