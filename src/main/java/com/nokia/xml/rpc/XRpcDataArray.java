/*
 * Keeps values in insertion order and writes them as an array element, with an optional name
 * attribute, whose children are each value's own XML.
 */
package com.nokia.xml.rpc;

import java.util.Vector;

/** An ordered list of values. */
public class XRpcDataArray extends XRpcDataElement {

    private final Vector elements = new Vector();

    public XRpcDataArray() {
        this(null);
    }

    public XRpcDataArray(String name) {
        super(name);
    }

    public void addElement(XRpcDataElement element) {
        elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    public XRpcDataElement elementAt(int i) {
        return (XRpcDataElement) elements.elementAt(i);
    }

    void write(StringBuffer sb) {
        openTag(sb, XRPC_ARRAY, null);
        // openTag leaves the tag open; an empty array writes "<array></array>".
        sb.append('>');
        for (int i = 0; i < elements.size(); i++)
            elementAt(i).write(sb);
        sb.append("</").append(XRPC_ARRAY).append('>');
    }
}
