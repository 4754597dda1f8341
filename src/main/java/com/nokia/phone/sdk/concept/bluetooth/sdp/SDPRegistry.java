package com.nokia.phone.sdk.concept.bluetooth.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;

import java.util.Vector;

/**
 * SDP for the local host: the service record database, PSMs for L2CAP servers, client
 * connections to remote SDP servers and the SDP server that answers on PSM 1.
 * PDUs: id, transaction ID (16 bits), parameter length (16 bits), parameters; big-endian.
 */
public class SDPRegistry {

    /**
     * A response PDU ID is always the request ID + 1.
     */
    static final int ERROR_RESPONSE = 1, SERVICE_ATTRIBUTE_REQUEST = 4, SERVICE_SEARCH_ATTRIBUTE_REQUEST = 6;

    private static SDPRegistry instance;
    /**
     * Handles are pre-incremented, so the first one is 0x10001.
     */
    private static int nextHandle = 0x10000;

    private final ServiceDiscoveryDB sddb = new ServiceDiscoveryDB();
    private int nextPSM = 0x1001;

    public static synchronized SDPRegistry getInstance() {
        if (instance == null) {
            instance = new SDPRegistry();
        }
        return instance;
    }

    /** A new service record handle. */
    public static synchronized int nextRecordHandle() {
        return ++nextHandle;
    }

    public ServiceDiscoveryDB getSDDP() {
        return sddb;
    }

    /** The next free dynamic PSM: odd, with an even upper byte, from 0x1001. */
    public synchronized int reservePSM() {
        int psm = nextPSM;
        nextPSM += 2;
        // When adding 2 makes the upper byte odd, the value skips ahead: 0x10FF + 2 = 0x1101
        // becomes 0x1201.
        if ((nextPSM >> 8 & 1) != 0) {
            nextPSM += 0x100;
        }
        return psm;
    }

    /** An SDP connection to the host; null when the channel can not be opened. */
    public SDPClientConnection openConnection(byte[] addr) {
        L2CAPConnection con = L2CAPRegistry.getInstance().openConnection(addr, L2CAPRegistry.PSM_SDP,
                L2CAPRegistry.PROTOCOL_MTU, L2CAPRegistry.PROTOCOL_MTU);
        return con == null ? null : new SDPClientConnection(con, addr);
    }

    /**
     * The header is 5 bytes, and the parameter length must fit in 16 bits.
     */
    static byte[] pdu(int id, int tid, byte[] params) {
        byte[] b = new byte[5 + params.length];
        b[0] = (byte) id;
        b[1] = (byte) (tid >> 8);
        b[2] = (byte) tid;
        b[3] = (byte) (params.length >> 8);
        b[4] = (byte) params.length;
        System.arraycopy(params, 0, b, 5, params.length);
        return b;
    }

    /** The data element that starts at <code>off</code>, cut to its own length. */
    static DataElement parse(byte[] b, int off) {
        // The first element spans the rest of the array only to read its header. The second is cut
        // to its own length, so trailing bytes such as the byte count and continuation byte are
        // left out.
        DataElement de = new DataElement(b, off, b.length - off);
        return new DataElement(b, off, (int) (de.getHeaderLength() + de.getValueLength()));
    }

    /** Answers the requests arriving on an SDP channel, on a thread of its own, until it closes. */
    public void serve(final L2CAPConnection con) {
        // One daemon thread runs per channel. A request that throws gets no answer, but the loop
        // goes on with the next one.
        Thread t = new Thread("SDP server " + con.getChannelIdentifier()) {
            public void run() {
                byte[] req;
                while ((req = con.receive()) != null) {
                    try {
                        byte[] rsp = answer(req);
                        con.send(rsp, 0, rsp.length);
                    } catch (RuntimeException e) {
                        HCILog.warning("SDP server: " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** The answer PDU to one request PDU. */
    byte[] answer(byte[] req) {
        int id = req[0] & 0xFF;
        int tid = (req[1] & 0xFF) << 8 | req[2] & 0xFF;
        DataElement result;
        if (id == SERVICE_SEARCH_ATTRIBUTE_REQUEST) {
            DataElement pattern = parse(req, 5);
            // The attribute ID list follows the pattern and its 2-byte maximum byte count.
            DataElement ids = parse(req, 5 + pattern.getLength() + 2);
            ServiceRecord[] recs = sddb.getRecords();
            Vector lists = new Vector();
            for (int i = 0; i < recs.length; i++) {
                if (recs[i].hasAllUUIDs(pattern)) {
                    lists.addElement(new DataElement(recs[i].getAttributesInRange(ids), DataElement.TYPE_SEQUENCE));
                }
            }
            DataElement[] la = new DataElement[lists.size()];
            lists.copyInto(la);
            result = new DataElement(la, DataElement.TYPE_SEQUENCE);
        } else if (id == SERVICE_ATTRIBUTE_REQUEST) {
            // The handle is in bytes 5 to 8. The ID list starts at 11, after the 2-byte maximum
            // byte count.
            int handle = (req[5] & 0xFF) << 24 | (req[6] & 0xFF) << 16 | (req[7] & 0xFF) << 8 | req[8] & 0xFF;
            ServiceRecord rec = sddb.getRecord(handle);
            if (rec == null) {
                // Error code 2 answers an unknown handle. Code 3 answers any other PDU ID.
                return pdu(ERROR_RESPONSE, tid, new byte[] { 0, 2 });
            }
            result = new DataElement(rec.getAttributesInRange(parse(req, 11)), DataElement.TYPE_SEQUENCE);
        } else {
            return pdu(ERROR_RESPONSE, tid, new byte[] { 0, 3 });
        }
        // The parameters are a 2-byte byte count, the element and a zero continuation byte. A
        // 20-byte result gives 23 bytes of parameters and a 28-byte PDU.
        byte[] p = new byte[2 + result.getLength() + 1];
        p[0] = (byte) (result.getLength() >> 8);
        p[1] = (byte) result.getLength();
        System.arraycopy(result.getData(), result.getOffset(), p, 2, result.getLength());
        return pdu(id + 1, tid, p);
    }
}
