package com.nokia.example;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RecordStore used the slow way: the store is opened and closed again for every read and
 * write, instead of once per session as BasicRms does. The data is kept in the first record.
 */
public class BadRms implements RmsConnection {

    private String rmsName = "BadRms";

    public void open() {}

    public byte[] get() {
        byte[] b = null;
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore(rmsName,true);
            // Record id 1 is the first record added; before any set this throws, and get returns
            // null.
            b = rms.getRecord(1);
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        finally { close(rms); }
        return b;
    }

    public void set(byte[] b) {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore(rmsName,true);
            // Adds a new record on every call, so get keeps returning the first value written.
            rms.addRecord(b,0,b.length);
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        finally { close(rms); }
    }

    public void close() {}

    /**
     * A null store, left by a failed open, is skipped; close failures are ignored.
     */
    private void close(RecordStore rms) {
        try {
            if (rms != null) rms.closeRecordStore();
        }
        catch (RecordStoreException rse) { ; }
    }
}
