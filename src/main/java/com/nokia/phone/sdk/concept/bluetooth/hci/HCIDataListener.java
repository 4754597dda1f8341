package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;

/** Receives the ACL data packets a gateway reads. */
public interface HCIDataListener {
    /**
     * Called once for each ACL data packet the gateway reads.
     */
    void dataReceived(ACLPacket packet);
}
