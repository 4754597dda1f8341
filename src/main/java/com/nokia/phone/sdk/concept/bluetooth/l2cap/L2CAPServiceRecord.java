/*
 * Builds the SDP record that advertises an L2CAP server so remote service searches can find it.
 * Each attribute is added in turn as a field holding a data element, and the record's handle is
 * drawn fresh when the record is built.
 */
package com.nokia.phone.sdk.concept.bluetooth.l2cap;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

/**
 * The service record of an L2CAP server: a new record handle, the service class, the protocol
 * descriptor (L2CAP on the PSM), the availability and the service name.
 */
public class L2CAPServiceRecord extends ServiceRecord {

    public L2CAPServiceRecord(UUID serviceClass, int availability, int psm, String name) {
        // The handle comes from a shared static counter, so two records built in one process never
        // get the same handle.
        super(SDPRegistry.nextRecordHandle());
        addField(new ServiceRecordField(ServiceRecordField.ServiceClassIDList,
                new DataElement(new DataElement[] { new DataElement(serviceClass) }, DataElement.TYPE_SEQUENCE)));
        // A single protocol entry: the L2CAP UUID followed by the PSM, wrapped once more in the
        // outer descriptor list below.
        DataElement l2cap = new DataElement(new DataElement[] {
                new DataElement(UUID.L2CAP_PROTOCOL), new DataElement(psm, false, 1) }, DataElement.TYPE_SEQUENCE);
        addField(new ServiceRecordField(ServiceRecordField.ProtocolDescriptorList,
                new DataElement(new DataElement[] { l2cap }, DataElement.TYPE_SEQUENCE)));
        addField(new ServiceRecordField(ServiceRecordField.ServiceAvailability, new DataElement(availability, false, 0)));
        if (name != null) {
            addField(new ServiceRecordField(ServiceRecordField.ServiceName, new DataElement(name, DataElement.TYPE_STRING)));
        }
    }
}
