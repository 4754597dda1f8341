/*
 * Holds a service record's attributes, keyed by integer ID, together with its host address,
 * connection URL and local-populated flag. Converts the record to and from the byte form described
 * in the class comment. The byte constructor reads exactly what write produces, so the two must
 * change together. toByteArray runs write into an in-memory stream.
 */
package com.nokia.phone.sdk.concept.bluetooth.jsrio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The JSR-82 form of a service record as it travels between the simulator and the device.
 * Byte form: UTF host address, boolean local-device-populated, UTF connection URL ("" for none),
 * int attribute count, then for each attribute an int ID and the element
 * ({@link DataElementImpl#write}), in increasing ID order.
 */
public class ServiceRecordImpl {
    /**
     * Integer attribute ID to DataElementImpl. A null value removes the key, so no entry maps to
     * null.
     */
    private final Hashtable attributes = new Hashtable();
    private String connectionURL;
    private String hostAddress = "";
    private boolean localDevPopulated;

    public ServiceRecordImpl() {
    }

    public ServiceRecordImpl(byte[] bytes) {
        try {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
            hostAddress = is.readUTF();
            localDevPopulated = is.readBoolean();
            String url = is.readUTF();
            // An empty string stands for no URL, matching write, which writes "" for null. A URL
            // set to "" therefore reads back as null.
            connectionURL = url.length() == 0 ? null : url;
            int n = is.readInt();
            for (int i = 0; i < n; i++) {
                int id = is.readInt();
                // A repeated ID in the input overwrites the earlier value.
                setAttributeValue(id, DataElementImpl.read(is));
            }
        } catch (IOException e) {
            // Truncated or corrupt input, including the EOFException of a short array, surfaces as
            // IllegalArgumentException, so callers see no IOException.
            throw new IllegalArgumentException("Malformed service record: " + e);
        }
    }

    public void setAttributeValue(int id, DataElementImpl value) {
        if (value == null) {
            attributes.remove(new Integer(id));
        } else {
            attributes.put(new Integer(id), value);
        }
    }

    public int[] getAttributeIDs() {
        int[] ids = new int[attributes.size()];
        int i = 0;
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            ids[i++] = ((Integer) e.nextElement()).intValue();
        }
        // Sorting gives the increasing ID order the byte form promises, since Hashtable key
        // enumeration has no defined order.
        java.util.Arrays.sort(ids);
        return ids;
    }

    public Object getAttributeValue(int id) {
        return attributes.get(new Integer(id));
    }

    public void setConnectionURL(String url) {
        connectionURL = url;
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public void setHostAddress(String address) {
        hostAddress = address;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setLocalDevPopulated(boolean populated) {
        localDevPopulated = populated;
    }

    public boolean isLocalDevPopulated() {
        return localDevPopulated;
    }

    public void write(DataOutputStream os) throws IOException {
        // A null host address is written as "", so it reads back as "" rather than null.
        os.writeUTF(hostAddress == null ? "" : hostAddress);
        os.writeBoolean(localDevPopulated);
        os.writeUTF(connectionURL == null ? "" : connectionURL);
        int[] ids = getAttributeIDs();
        os.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            os.writeInt(ids[i]);
            ((DataElementImpl) getAttributeValue(ids[i])).write(os);
        }
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            DataOutputStream os = new DataOutputStream(bs);
            write(os);
            // Flushes the DataOutputStream so everything written reaches bs before its bytes are
            // taken.
            os.flush();
        } catch (IOException e) {
        }
        return bs.toByteArray();
    }
}
