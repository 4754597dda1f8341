/*
 * Checks conversions between the HCI-side SDP types (DataElement, ServiceRecord) and the JSR-side
 * implementations through HCI2JSRConverter's toDataElement and convert methods, and checks
 * BluetoothURL parameter rules. Most tests build a JSR-side value, convert it to the HCI side and
 * back, then compare the type and value. The record test also passes through toByteArray and the
 * ServiceRecordImpl byte constructor. The tests share no state.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import static org.junit.Assert.*;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.BluetoothURL;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.DataElementImpl;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.ServiceRecordImpl;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMServiceRecord;

import java.util.Vector;
import org.junit.Test;

public class HCI2JSRConverterTest {

    @Test(timeout = 5000)
    public void wideAndSignedIntegersRoundTrip() {
        // INT_8 carries -2, so the value must keep its sign through the conversion rather than
        // come back as a large unsigned number.
        DataElement i8 = HCI2JSRConverter.toDataElement(new DataElementImpl(DataElementImpl.INT_8, new Long(-2)));
        assertEquals(-2, i8.getIntValue().longValue());
        DataElement u16 = HCI2JSRConverter.toDataElement(new DataElementImpl(DataElementImpl.U_INT_16, new Long(7)));
        assertNotNull(u16);
        // The expected 17 bytes is a one-byte header plus the sixteen bytes that a U_INT_16 value
        // holds, and converting back must restore the same type code.
        assertEquals(17, u16.getLength());
        assertEquals(DataElementImpl.U_INT_16, HCI2JSRConverter.convert(u16).getDataType());
        DataElement i1 = HCI2JSRConverter.toDataElement(new DataElementImpl(DataElementImpl.INT_1, new Long(5)));
        assertEquals(5, i1.getIntValue().intValue());
        assertEquals(0, new DataElement(0, true, 2).getIntValue().intValue());
    }

    @Test(timeout = 5000)
    public void booleanStaysABoolean() {
        DataElement bool = HCI2JSRConverter.toDataElement(new DataElementImpl(DataElementImpl.BOOL, Boolean.TRUE));
        assertEquals(Boolean.TRUE, bool.getBooleanValue());
        assertEquals(DataElementImpl.BOOL, HCI2JSRConverter.convert(bool).getDataType());
    }

    @Test(timeout = 5000)
    public void nilElementKeepsItsPlaceInASequence() {
        Vector items = new Vector();
        // The NULL element comes first, so a dropped nil would shift the 7 to index 0 and make the
        // size 1.
        items.addElement(new DataElementImpl(DataElementImpl.NULL, null));
        items.addElement(new DataElementImpl(DataElementImpl.U_INT_1, new Long(7)));
        DataElement seq = HCI2JSRConverter.toDataElement(new DataElementImpl(DataElementImpl.DATSEQ, items));
        Vector back = (Vector) HCI2JSRConverter.convert(seq).getValue();
        assertEquals(2, back.size());
        assertEquals(7, ((DataElementImpl) back.elementAt(1)).getLong());
    }

    @Test(timeout = 5000)
    public void recordBytesRoundTrip() {
        // The service name "Serial" and the 5 are what the later assertions look up after the byte
        // round trip.
        ServiceRecord rec = new RFCOMMServiceRecord(new UUID("1101"), 0, 5, "Serial");
        ServiceRecordImpl impl = HCI2JSRConverter.convert(rec);
        // The host address is set after conversion and must survive toByteArray and the byte-array
        // constructor.
        impl.setHostAddress("0002C7000001");
        ServiceRecordImpl back = new ServiceRecordImpl(impl.toByteArray());
        assertEquals("0002C7000001", back.getHostAddress());
        assertArrayEquals(impl.getAttributeIDs(), back.getAttributeIDs());
        // Attribute 4 is the SDP protocol descriptor list; its second entry is the RFCOMM
        // descriptor, whose second element is the channel, 5 here.
        DataElementImpl protocols = (DataElementImpl) back.getAttributeValue(4);
        Vector rfcomm = (Vector) ((DataElementImpl) ((Vector) protocols.getValue()).elementAt(1)).getValue();
        assertEquals(5, ((DataElementImpl) rfcomm.elementAt(1)).getLong());
        ServiceRecord again = HCI2JSRConverter.convert(back);
        // The service name is read back from attribute 0x100 after the rebuilt record is converted
        // to the HCI side again.
        assertEquals("Serial", again.getField(0x100).getAttributeValue().getStringValue());
    }

    @Test(timeout = 5000)
    public void urlParametersAreChecked() {
        BluetoothURL u = new BluetoothURL("btspp://0002C7000001:3;encrypt=true", BluetoothURL.VALID_RFCOMM_CLIENT_PARAMS, "btspp");
        assertEquals("0002C7000001", u.getHost());
        assertEquals("3", u.getTargetSpecifier());
        assertEquals("true", u.getParameter("encrypt"));
        try {
            // name is not in VALID_RFCOMM_CLIENT_PARAMS, so the constructor must reject the URL
            // with IllegalArgumentException.
            new BluetoothURL("btspp://0002C7000001:3;name=x", BluetoothURL.VALID_RFCOMM_CLIENT_PARAMS, "btspp");
            fail("name is not a client parameter");
        } catch (IllegalArgumentException expected) {
        }
    }
}
