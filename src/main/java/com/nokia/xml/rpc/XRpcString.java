/*
 * Holds a string value that is never null and writes it, escaped, as the text of its element.
 */
package com.nokia.xml.rpc;

/** A string value. */
public class XRpcString extends XRpcDataElement {

    private final String value;

    public XRpcString(String value) {
        this(value, null);
    }

    public XRpcString(String value, String name) {
        super(name);
        // Null becomes "", so `getString`, `toString` and the written text never see null.
        this.value = (value != null) ? value : "";
    }

    public String getString() {
        return value;
    }

    void write(StringBuffer sb) {
        openTag(sb, XRPC_STRING, null);
        sb.append('>').append(escape(value)).append("</").append(XRPC_STRING).append('>');
    }

    public String toString() {
        return value;
    }
}
