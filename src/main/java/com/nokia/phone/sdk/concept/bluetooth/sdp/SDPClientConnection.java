/*
 * Sends SDP requests to a remote server over one L2CAP channel and turns the answers into data
 * elements or records. Each public query builds its parameter bytes, then request wraps them in a
 * PDU with a new transaction ID, waits for one answer and checks the answer's ID. The transaction
 * counter is the only state the connection changes.
 */
package com.nokia.phone.sdk.concept.bluetooth.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The client side of SDP on an L2CAP channel to PSM 1: Service Search Attribute and Service
 * Attribute requests. Answers are taken whole (no continuation state).
 */
public class SDPClientConnection {

    /** How long a request waits for its answer. */
    static final long ANSWER_TIMEOUT = 10000;

    private final L2CAPConnection channel;
    private final byte[] address;
    /**
     * Counter for transaction IDs; only its low 16 bits are sent.
     */
    private int transaction;

    SDPClientConnection(L2CAPConnection channel, byte[] address) {
        this.channel = channel;
        this.address = address;
    }

    private static DataElement idList(int[] attrIDs) {
        DataElement[] ids = new DataElement[attrIDs.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new DataElement(attrIDs[i], false, 1);
        }
        return new DataElement(ids, DataElement.TYPE_SEQUENCE);
    }

    /** Sends a request and returns the data element the answer carries after its byte count. */
    private DataElement request(int pduId, byte[] params) {
        // Masked to 16 bits so the ID wraps: after 65535 the next one is 0.
        int tid = ++transaction & 0xFFFF;
        channel.send(SDPRegistry.pdu(pduId, tid, params), 0, params.length + 5);
        byte[] answer = channel.receive(ANSWER_TIMEOUT);
        // Fewer than 7 bytes cannot hold the 5-byte header plus the 2-byte byte count, so such an
        // answer counts as none.
        if (answer == null || answer.length < 7) {
            HCILog.warning("SDP: no answer");
            return null;
        }
        // A matching response carries the request's ID plus one (4 is answered by 5, 6 by 7), so
        // an error response fails this test.
        if ((answer[0] & 0xFF) != pduId + 1) {
            HCILog.warning("SDP: error answer " + (answer[0] & 0xFF));
            return null;
        }
        // The element starts after the header and the byte count; any continuation state after it
        // is ignored.
        return SDPRegistry.parse(answer, 7);
    }

    /** The attribute ID/value list of the record with <code>handle</code>. */
    public DataElement fetchRecordAttributes(int handle, int[] attrIDs) {
        DataElement ids = idList(attrIDs);
        // Parameters: a 4-byte big-endian handle, the maximum attribute byte count 0xFFFF, the ID
        // list, then a zero byte for empty continuation state. Handle 0x10002 is sent as 00 01 00
        // 02.
        byte[] p = new byte[6 + ids.getLength() + 1];
        p[0] = (byte) (handle >> 24);
        p[1] = (byte) (handle >> 16);
        p[2] = (byte) (handle >> 8);
        p[3] = (byte) handle;
        p[4] = (byte) 0xFF;
        p[5] = (byte) 0xFF;
        System.arraycopy(ids.getData(), ids.getOffset(), p, 6, ids.getLength());
        return request(SDPRegistry.SERVICE_ATTRIBUTE_REQUEST, p);
    }

    /** The records that hold all the UUIDs, with the attributes asked for. */
    public ServiceRecord[] searchRecords(UUID[] uuids, int[] attrIDs) {
        Vector pattern = new Vector();
        // Null UUIDs are skipped, so they do not narrow the search.
        for (int i = 0; i < uuids.length; i++) {
            if (uuids[i] != null) {
                pattern.addElement(new DataElement(uuids[i]));
            }
        }
        DataElement[] pa = new DataElement[pattern.size()];
        pattern.copyInto(pa);
        DataElement search = new DataElement(pa, DataElement.TYPE_SEQUENCE);
        DataElement ids = idList(attrIDs);
        // Same layout as the attribute request, but it starts with the UUID pattern instead of a
        // handle; the array's final byte stays zero.
        byte[] p = new byte[search.getLength() + 2 + ids.getLength() + 1];
        System.arraycopy(search.getData(), search.getOffset(), p, 0, search.getLength());
        p[search.getLength()] = (byte) 0xFF;
        p[search.getLength() + 1] = (byte) 0xFF;
        System.arraycopy(ids.getData(), ids.getOffset(), p, search.getLength() + 2, ids.getLength());
        DataElement lists = request(SDPRegistry.SERVICE_SEARCH_ATTRIBUTE_REQUEST, p);
        if (lists == null) {
            return new ServiceRecord[0];
        }
        Vector records = new Vector();
        for (Enumeration e = lists.getSequenceValue(); e.hasMoreElements();) {
            DataElement list = (DataElement) e.nextElement();
            ServiceRecord rec = new ServiceRecord();
            // Each record's list alternates attribute ID and value, so two elements are taken for
            // each field.
            for (Enumeration f = list.getSequenceValue(); f.hasMoreElements();) {
                DataElement id = (DataElement) f.nextElement();
                rec.addField(new ServiceRecordField(id, (DataElement) f.nextElement()));
            }
            rec.setTargetHostAddress(address);
            records.addElement(rec);
        }
        ServiceRecord[] r = new ServiceRecord[records.size()];
        records.copyInto(r);
        return r;
    }

    public int getState() {
        return channel.getState();
    }

    public void close() {
        channel.close();
    }

    public int getChannelIdentifier() {
        return channel.getChannelIdentifier();
    }
}
