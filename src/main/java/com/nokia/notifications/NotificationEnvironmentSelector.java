package com.nokia.notifications;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the chosen notification environment (0 Sandbox, 1 Global Production, 2 China
 * Production) in the first record of a record store.
 */
public class NotificationEnvironmentSelector {

    private static final String STORE_NAME = "NotificationEnvironment";

    /**
     * Returns the saved environment, or 0 when none has been saved or the store can't be read.
     */
    public static int getEnvironment() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() == 0) return 0;
            // Record 1 is the first record. Its first byte is sign-extended, and values 0 to 2
            // fit.
            return rs.getRecord(1)[0];
        }
        catch (RecordStoreException rse) {
            return 0;
        }
        finally {
            // Runs on every path, the early returns included.
            close(rs);
        }
    }

    public static void setEnvironment(int environment) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            byte[] data = new byte[] {(byte)environment};
            // A next id of 1 means no record was ever added, so addRecord creates record 1.
            // Otherwise record 1 is overwritten. Only the low byte of environment is kept.
            if (rs.getNextRecordID() == 1) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
        }
        finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        }
        catch (RecordStoreException rse) { ; }
    }
}
