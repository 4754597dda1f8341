/*
 * Keeps the local service records in a Hashtable keyed by each record's own handle attribute, so
 * lookup and removal need only the integer handle.
 */
package com.nokia.phone.sdk.concept.bluetooth.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;

import java.util.Hashtable;
import java.util.Vector;

/** The local service records, by record handle. */
public class ServiceDiscoveryDB {
    private final Hashtable records = new Hashtable();

    public void addRecord(ServiceRecord rec) {
        // A record whose handle is already stored replaces the old record.
        records.put(new Integer(rec.getServiceRecordHandle().getAttributeValue().getIntValue().intValue()), rec);
    }

    public ServiceRecord getRecord(int handle) {
        return (ServiceRecord) records.get(new Integer(handle));
    }

    public void removeRecord(int handle) {
        records.remove(new Integer(handle));
    }

    public ServiceRecord[] getRecords() {
        // Returns a fresh array in the table's unspecified order.
        Vector v = new Vector(records.values());
        ServiceRecord[] r = new ServiceRecord[v.size()];
        v.copyInto(r);
        return r;
    }
}
