/*
 * Base of the value types: holds the optional name and provides the XML writing and decoding
 * helpers. Each subclass's write uses openTag and escape to produce its element. read maps a DOM
 * element's tag to a subclass and recurses through readChildren for arrays and structs.
 */
package com.nokia.xml.rpc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the XRPC value types. A value may carry a name (a field or argument name).
 */
public abstract class XRpcDataElement implements XRpcConstants {

    private final String name;

    protected XRpcDataElement(String name) {
        this.name = name;
    }

    /** @return the value's name, or null */
    public String getName() {
        return name;
    }

    /** Appends the value's XML form. */
    abstract void write(StringBuffer sb);

    void openTag(StringBuffer sb, String tag, String extra) {
        sb.append('<').append(tag);
        // A null name writes no attribute, and read's hasAttribute check turns that absence back
        // into null.
        if (name != null)
            sb.append(' ').append(XRPC_ATTR_NAME).append("=\"").append(escape(name)).append('"');
        if (extra != null)
            sb.append(extra);
    }

    /**
     * Single quotes are not escaped because attribute values are always written in double quotes.
     * '\r' becomes "&#13;" because XML parsers turn a literal carriage return into '\n'.
     */
    static String escape(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\r': sb.append("&#13;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Decodes one value element. */
    static XRpcDataElement read(Element e) throws XRpcFormatException {
        String tag = e.getTagName();
        // getAttribute returns an empty string for an absent attribute, so hasAttribute is used to
        // tell absence apart.
        String name = e.hasAttribute(XRPC_ATTR_NAME) ? e.getAttribute(XRPC_ATTR_NAME) : null;
        if (XRPC_STRING.equals(tag)) {
            return new XRpcString(e.getTextContent(), name);
        }
        if (XRPC_INT.equals(tag)) {
            try {
                // Surrounding whitespace is trimmed, so " 12 " gives 12; text beyond int range
                // fails like any other non-number.
                return new XRpcInt(Integer.parseInt(e.getTextContent().trim()), name);
            } catch (NumberFormatException nfe) {
                throw new XRpcFormatException("Bad int value: " + e.getTextContent());
            }
        }
        if (XRPC_NULL.equals(tag)) {
            return new XRpcNull(name);
        }
        if (XRPC_ARRAY.equals(tag)) {
            XRpcDataArray array = new XRpcDataArray(name);
            XRpcDataElement[] items = readChildren(e);
            for (int i = 0; i < items.length; i++)
                array.addElement(items[i]);
            return array;
        }
        if (XRPC_STRUCT.equals(tag)) {
            XRpcDataStruct struct = new XRpcDataStruct(e.getAttribute(XRPC_ATTR_TYPE), name);
            XRpcDataElement[] items = readChildren(e);
            for (int i = 0; i < items.length; i++)
                struct.addField(items[i], items[i].getName());
            return struct;
        }
        throw new XRpcFormatException("Unknown value type: " + tag);
    }

    /** Decodes the value elements below e. */
    static XRpcDataElement[] readChildren(Element e) throws XRpcFormatException {
        NodeList nodes = e.getChildNodes();
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Only element children are decoded, in document order; whitespace text and comments
            // between them are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE)
                v.add(read((Element) n));
        }
        XRpcDataElement[] result = new XRpcDataElement[v.size()];
        v.copyInto(result);
        return result;
    }
}
