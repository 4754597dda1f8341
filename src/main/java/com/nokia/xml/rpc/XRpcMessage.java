/*
 * Builds the three message texts and moves them over streams. call, reply and fault produce XML
 * strings with escaped attributes and text. write encodes a string as UTF-8 and sends its length
 * and bytes as one unit. read takes one frame, checks its length and parses it into a DOM element
 * whose tag and id callers inspect.
 */
package com.nokia.xml.rpc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Framing of XRPC messages on a stream: a 4-byte length, then that many bytes of UTF-8 XML.
 * A call is &lt;call id protocol method&gt;args&lt;/call&gt;, the answer &lt;reply id&gt;value?&lt;/reply&gt;
 * or &lt;fault id&gt;message&lt;/fault&gt;.
 */
final class XRpcMessage implements XRpcConstants {

    private XRpcMessage() {
    }

    static String call(int id, String protocol, String method, XRpcDataElement[] args) {
        StringBuffer sb = new StringBuffer();
        // The int id needs no escaping; protocol and method do.
        sb.append('<').append(XRPC_CALL).append(' ').append(XRPC_ATTR_ID).append("=\"").append(id).append("\" ")
          .append(XRPC_ATTR_PROTOCOL).append("=\"").append(XRpcDataElement.escape(protocol)).append("\" ")
          .append(XRPC_ATTR_METHOD).append("=\"").append(XRpcDataElement.escape(method)).append("\">");
        // Null args are sent as a call with no arguments.
        for (int i = 0; args != null && i < args.length; i++)
            args[i].write(sb);
        return sb.append("</").append(XRPC_CALL).append('>').toString();
    }

    static String reply(String id, XRpcDataElement value) {
        StringBuffer sb = new StringBuffer();
        sb.append('<').append(XRPC_REPLY).append(' ').append(XRPC_ATTR_ID).append("=\"").append(XRpcDataElement.escape(id)).append("\">");
        // A null value yields an empty reply, which the client reads as a null result.
        if (value != null)
            value.write(sb);
        return sb.append("</").append(XRPC_REPLY).append('>').toString();
    }

    static String fault(String id, String message) {
        return "<" + XRPC_FAULT + " " + XRPC_ATTR_ID + "=\"" + XRpcDataElement.escape(id) + "\">"
                + XRpcDataElement.escape(message != null ? message : "") + "</" + XRPC_FAULT + ">";
    }

    static void write(DataOutputStream out, String xml) throws IOException {
        // The length counts bytes, not characters: "é" takes 2 bytes in UTF-8.
        byte[] data = xml.getBytes("UTF-8");
        // Locking the stream keeps one writer's length and body from mixing with another thread's.
        synchronized (out) {
            out.writeInt(data.length);
            out.write(data);
            // out is buffered, so without the flush the message could sit unsent.
            out.flush();
        }
    }

    /** Reads one message; an EOFException tells that the peer closed. */
    static Element read(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Lengths below zero or above 1,048,576 bytes (1 << 20) are refused before the buffer is
        // allocated.
        if (length < 0 || length > XRPC_MAX_MESSAGE)
            throw new XRpcFormatException("Bad message length " + length);
        byte[] data = new byte[length];
        // Blocks until all bytes arrive; a stream that ends mid-message raises EOFException.
        in.readFully(data);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            // Any document with a DOCTYPE declaration fails to parse and is reported below as a
            // format error.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            return b.parse(new ByteArrayInputStream(data)).getDocumentElement();
        } catch (Exception e) {
            throw new XRpcFormatException("Bad message: " + e.getMessage());
        }
    }
}
