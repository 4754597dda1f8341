/*
 * Defines a message made of named string headers and a byte payload, with constants for common
 * header names and the BEEP XML content type. Each setter declares UnsupportedOperationException,
 * so an implementation may be read-only.
 */
package com.nokia.connect.p2p;

public interface Message {

    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_TO = "To";
    public static final String HEADER_FROM = "From";
    public static final String HEADER_MAC_ADDRESS = "MAC-Address";
    public static final String CONTENT_TYPE_BEEP_XML = "application/beep+xml";

    public String[] getHeaderNames();

    public String getHeader(String name);

    public String[] getHeaderAsArray(String name, String separator);

    public void setHeader(String name, String value) throws UnsupportedOperationException;

    public void setHeaderAsArray(String name, String[] value, String separator)
            throws UnsupportedOperationException;

    public byte[] getData();

    public void setData(byte[] data) throws UnsupportedOperationException;
}
