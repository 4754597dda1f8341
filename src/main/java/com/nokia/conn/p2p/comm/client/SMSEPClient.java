/*
 * Sends one SMS payload to the endpoint at the other end of the session, with the to and from
 * addresses as message headers, and checks that the reply is OK. Any notification it receives is
 * answered with a P2PError.
 */
package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Client proxy for the SMS endpoint profile: delivers SMS datagrams to an endpoint.
 */
public class SMSEPClient extends XMLClientListener {

    /** URI for the SMS endpoint profile */
    public static final String URI = "http://nokia.com/beep-profiles/sms-endpoint";

    public SMSEPClient(P2PSession session) throws PeerException, P2PError {
        super(URI, session);
    }

    public void sendSMS(String to, String from, byte[] data) throws PeerException, P2PError {
        // The addresses travel as headers beside the binary data rather than inside the payload.
        P2PHeaders headers = new P2PHeaders();
        headers.setHeader(P2PHeaders.TO_ADDRESS, to);
        headers.setHeader(P2PHeaders.FROM_ADDRESS, from);
        // The payload is wrapped as binary content of the SMS content type from CommUtil.
        Object os = comm.buildBinaryRequest(CommUtil.SMS_CONTENT_TYPE, headers, data);
        InputStream reply = session.sendMSG(URI, os);
        Element root = parseRoot(reply);
        parseOKResponse(root);
    }

    Object handleNotification(Element notif, P2PMessage msg) throws P2PError {
        throw new P2PError("Notifications are not expected by SMSEndpoint.");
    }
}
