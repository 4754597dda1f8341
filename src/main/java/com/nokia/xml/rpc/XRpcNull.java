package com.nokia.xml.rpc;

/** The empty value: a reply that carries no data. */
public class XRpcNull extends XRpcDataElement {

    public XRpcNull() {
        this(null);
    }

    public XRpcNull(String name) {
        super(name);
    }

    /**
     * A null value writes a self-closing tag with no content.
     */
    void write(StringBuffer sb) {
        openTag(sb, XRPC_NULL, null);
        sb.append("/>");
    }
}
