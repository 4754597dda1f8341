/*
 * Builds the SDP record that advertises an RFCOMM server channel. The fields are added in the same
 * order as for an L2CAP server, but the protocol descriptor names two layers instead of one.
 */
package com.nokia.phone.sdk.concept.bluetooth.rfcomm;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

/**
 * The service record of an RFCOMM (SPP) server: a new record handle, the service class, the
 * protocol descriptor (L2CAP, RFCOMM on the server channel), the availability and the name.
 */
public class RFCOMMServiceRecord extends ServiceRecord {

    public RFCOMMServiceRecord(UUID serviceClass, int availability, int channel, String name) {
        // The handle comes from the shared counter, so it is unique within the process.
        super(SDPRegistry.nextRecordHandle());
        addField(new ServiceRecordField(ServiceRecordField.ServiceClassIDList,
                new DataElement(new DataElement[] { new DataElement(serviceClass) }, DataElement.TYPE_SEQUENCE)));
        // The L2CAP layer carries only its UUID here, with no PSM.
        DataElement l2cap = new DataElement(new DataElement[] { new DataElement(UUID.L2CAP_PROTOCOL) }, DataElement.TYPE_SEQUENCE);
        DataElement rfcomm = new DataElement(new DataElement[] {
                new DataElement(UUID.RFCOMM_PROTOCOL), new DataElement(channel, false, 0) }, DataElement.TYPE_SEQUENCE);
        // The lower layer comes first: the L2CAP entry, then the RFCOMM entry holding the channel
        // a client must connect to.
        addField(new ServiceRecordField(ServiceRecordField.ProtocolDescriptorList,
                new DataElement(new DataElement[] { l2cap, rfcomm }, DataElement.TYPE_SEQUENCE)));
        addField(new ServiceRecordField(ServiceRecordField.ServiceAvailability, new DataElement(availability, false, 0)));
        // A null name leaves the ServiceName attribute out entirely rather than adding an empty
        // one.
        if (name != null) {
            addField(new ServiceRecordField(ServiceRecordField.ServiceName, new DataElement(name, DataElement.TYPE_STRING)));
        }
    }
}
