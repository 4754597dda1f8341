/*
 * Wraps a boxed int. write emits the int element with the decimal text, such as "<int>-5</int>",
 * which read turns back through Integer.parseInt.
 */
package com.nokia.xml.rpc;

/** A 32-bit integer value. */
public class XRpcInt extends XRpcDataElement {

    private final Integer value;

    public XRpcInt(int value) {
        this(value, null);
    }

    public XRpcInt(int value, String name) {
        super(name);
        this.value = Integer.valueOf(value);
    }

    public Integer getNumber() {
        return value;
    }

    void write(StringBuffer sb) {
        openTag(sb, XRPC_INT, null);
        sb.append('>').append(value).append("</").append(XRPC_INT).append('>');
    }

    public String toString() {
        return value.toString();
    }
}
