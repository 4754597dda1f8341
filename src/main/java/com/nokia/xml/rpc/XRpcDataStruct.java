/*
 * A record with a type name and named fields. Fields sit in a Vector and are found by a linear
 * scan that returns the first match, so a duplicate name is stored but only the first one is
 * reachable by name. addField goes through rename, which builds a copy carrying the new name
 * because the base class name is final.
 */
package com.nokia.xml.rpc;

import java.util.Vector;

/** A typed record of named fields, kept in the order they were added. */
public class XRpcDataStruct extends XRpcDataElement {

    private final String typeName;
    private final Vector fields = new Vector();

    public XRpcDataStruct(String typeName) {
        this(typeName, null);
    }

    XRpcDataStruct(String typeName, String name) {
        super(name);
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void addStringField(String value, String name) {
        fields.add(new XRpcString(value, name));
    }

    public void addIntField(int value, String name) {
        fields.add(new XRpcInt(value, name));
    }

    /** Adds a value as a field; the field takes the given name. */
    public void addField(XRpcDataElement value, String name) {
        fields.add(rename(value, name));
    }

    /** @return the first field of that name, or null */
    public XRpcDataElement getField(String name) {
        for (int i = 0; i < fields.size(); i++) {
            XRpcDataElement f = (XRpcDataElement) fields.elementAt(i);
            // An unnamed field never matches; a null name argument throws NullPointerException.
            if (name.equals(f.getName()))
                return f;
        }
        return null;
    }

    public String getStringField(String name) {
        XRpcDataElement f = getField(name);
        return (f instanceof XRpcString) ? ((XRpcString) f).getString() : null;
    }

    public int getIntField(String name) {
        XRpcDataElement f = getField(name);
        // A missing or non-int field reads as 0, the same as a real 0.
        return (f instanceof XRpcInt) ? ((XRpcInt) f).getNumber().intValue() : 0;
    }

    private static XRpcDataElement rename(XRpcDataElement value, String name) {
        // A null name or an unchanged name returns the value itself, not a copy.
        if (name == null || name.equals(value.getName()))
            return value;
        if (value instanceof XRpcString)
            return new XRpcString(((XRpcString) value).getString(), name);
        if (value instanceof XRpcInt)
            return new XRpcInt(((XRpcInt) value).getNumber().intValue(), name);
        if (value instanceof XRpcNull)
            return new XRpcNull(name);
        if (value instanceof XRpcDataArray) {
            // The copy is a new container that shares the same element objects.
            XRpcDataArray a = (XRpcDataArray) value, copy = new XRpcDataArray(name);
            for (int i = 0; i < a.size(); i++)
                copy.addElement(a.elementAt(i));
            return copy;
        }
        // Every remaining value is cast to a struct. The copied field list is separate, so later
        // addField calls on either struct do not reach the other, but the field objects themselves
        // are shared.
        XRpcDataStruct s = (XRpcDataStruct) value, copy = new XRpcDataStruct(s.typeName, name);
        copy.fields.addAll(s.fields);
        return copy;
    }

    void write(StringBuffer sb) {
        // A null type name is written as type="", so read gives back an empty string, not null.
        openTag(sb, XRPC_STRUCT, " " + XRPC_ATTR_TYPE + "=\"" + escape(typeName != null ? typeName : "") + "\"");
        sb.append('>');
        for (int i = 0; i < fields.size(); i++)
            ((XRpcDataElement) fields.elementAt(i)).write(sb);
        sb.append("</").append(XRPC_STRUCT).append('>');
    }
}
