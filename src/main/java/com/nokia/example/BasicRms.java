package com.nokia.example;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RecordStore example of how to operate with the MIDP persistence mechanism. The data is kept
 * in the first record of a RecordStore.
 */
public class BasicRms implements RmsConnection {

    private String rmsName = "BasicRms";
    RecordStore rms;

    public void open() {
        try {
            // Creates the store if it is missing.
            rms = RecordStore.openRecordStore(rmsName,true);
        }
        catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    public byte[] get() {
        byte[] b = null;
        try {
            // Always reads record ID 1, the first record added to the store.
            b = rms.getRecord(1);
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        return b;
    }

    public void set(byte[] b) {
        try {
            // Appends a new record on every call, but get still returns only record 1.
            rms.addRecord(b,0,b.length);
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
    }

    public void close() {
        try {
            if (rms != null) rms.closeRecordStore();
        }
        catch (RecordStoreException rse) { ; }
    }
}
