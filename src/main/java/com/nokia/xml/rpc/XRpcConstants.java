package com.nokia.xml.rpc;

/**
 * Names used by the XRPC message coding and the built-in core protocol.
 */
public interface XRpcConstants {

    /** Name of the core protocol every server offers. */
    String XRPC_CORE_PROTOCOL = "xrpc.core";
    String XRPC_CORE_PING = "ping";
    String XRPC_CORE_LIST_PROTOCOLS = "listProtocols";
    String XRPC_CORE_GET_PROTOCOL_INFO = "getProtocolInfo";

    /* message elements */
    String XRPC_CALL = "call";
    /**
     * Every call is answered by exactly one reply or fault element carrying the call's id.
     */
    String XRPC_REPLY = "reply";
    String XRPC_FAULT = "fault";
    String XRPC_ATTR_ID = "id";
    String XRPC_ATTR_PROTOCOL = "protocol";
    String XRPC_ATTR_METHOD = "method";

    /* value elements */
    String XRPC_STRING = "string";
    String XRPC_INT = "int";
    String XRPC_NULL = "null";
    String XRPC_ARRAY = "array";
    String XRPC_STRUCT = "struct";
    String XRPC_ATTR_NAME = "name";
    String XRPC_ATTR_TYPE = "type";

    /** Largest message accepted, in bytes. */
    int XRPC_MAX_MESSAGE = 1 << 20;
}
