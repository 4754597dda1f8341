package com.nokia.example.nfc.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps lists of previously used strings, one list per group ID, in a record store. Each group
 * is one record holding the ID, the value count and the values, newest first.
 */
public class StringValuesManager
{
    private static final String STORE_NAME = "StringValues";
    
    private StringValuesManager()
    {
    }
    
    /**
     * Returns the stored values of the group; a group with nothing stored yet gets the initial
     * values (which may be null) stored and returned.
     */
    public static synchronized String[] loadGroupValues(String id, String[] initialValues)
    {
        // Initial values are saved only when load returns null. A record that fails to read also
        // gives null, so it is overwritten with the initial values. A group emptied by
        // removeAllGroupValues loads as an empty array and keeps no initial values.
        String[] values = load(id);
        if (values == null && initialValues != null)
        {
            save(id, initialValues);
            values = initialValues;
        }
        return values;
    }
    
    /**
     * Puts the value first in the group's list, dropping an earlier copy of it, and returns the
     * new list.
     */
    public static synchronized String[] addPreviousValue(String id, String value, boolean ignoreCase)
    {
        String[] old = load(id);
        Vector v = new Vector();
        // The new value goes first, then the old values in order, minus the copies equal to it.
        // For example, old {"b","a","c"} plus "a" gives {"a","b","c"}. The list has no length
        // limit.
        v.addElement(value);
        for (int i = 0; old != null && i < old.length; i++)
        {
            boolean same = ignoreCase ? old[i].equalsIgnoreCase(value) : old[i].equals(value);
            if (!same) v.addElement(old[i]);
        }
        String[] values = new String[v.size()];
        v.copyInto(values);
        save(id, values);
        return values;
    }
    
    /**
     * Removes the value from the group and returns the new list, or null if the group didn't
     * hold the value.
     */
    public static synchronized String[] removeGroupValue(String id, String value)
    {
        String[] old = load(id);
        if (old == null) return null;
        Vector v = new Vector();
        for (int i = 0; i < old.length; i++)
        {
            // Matching here is case-sensitive, even for groups filled with ignoreCase, and every
            // equal copy is removed.
            if (!old[i].equals(value)) v.addElement(old[i]);
        }
        // If nothing was removed, there is no save and the result is null.
        if (v.size() == old.length) return null;
        String[] values = new String[v.size()];
        v.copyInto(values);
        save(id, values);
        return values;
    }
    
    /**
     * Empties the group and returns the (empty) new list.
     */
    public static synchronized String[] removeAllGroupValues(String id)
    {
        // The record is kept with a count of zero rather than deleted.
        String[] values = new String[0];
        save(id, values);
        return values;
    }
    
    private static String[] load(String id)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            int recordId = find(rs, id);
            if (recordId == -1) return null;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordId)));
            // The ID is skipped, because find already matched it.
            dis.readUTF();
            String[] values = new String[dis.readInt()];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = dis.readUTF();
            }
            return values;
        }
        catch (Exception e)
        {
            // Any failure, a malformed record included, is reported to the caller as a group with
            // no values.
            if (LogLevel.level >= 2) Log.log("Failed to load values of " + id, e);
            return null;
        }
        finally
        {
            // The store is closed on every path, including the returns inside the try block.
            close(rs);
        }
    }
    
    /**
     * Record layout: the UTF ID, an int count, then count UTF values. load and find read exactly
     * this order. Failures are only logged, so the callers still return their lists even though
     * those lists were never stored.
     */
    private static void save(String id, String[] values)
    {
        RecordStore rs = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(id);
            dos.writeInt(values.length);
            for (int i = 0; i < values.length; i++)
            {
                dos.writeUTF(values[i]);
            }
            dos.flush();
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            int recordId = find(rs, id);
            // There is one record per ID; an existing record is rewritten in place.
            if (recordId == -1) rs.addRecord(data, 0, data.length);
            else rs.setRecord(recordId, data, 0, data.length);
        }
        catch (Exception e)
        {
            if (LogLevel.level >= 2) Log.log("Failed to save values of " + id, e);
        }
        finally
        {
            close(rs);
        }
    }
    
    /**
     * A linear scan that reads the leading UTF ID of every record. It returns the first match, or
     * -1 when none is found.
     */
    private static int find(RecordStore rs, String id) throws RecordStoreException, IOException
    {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        try
        {
            while (re.hasNextElement())
            {
                int recordId = re.nextRecordId();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordId)));
                if (dis.readUTF().equals(id)) return recordId;
            }
            return -1;
        }
        finally
        {
            // The enumeration is destroyed even when reading a record throws.
            re.destroy();
        }
    }
    
    private static void close(RecordStore rs)
    {
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                // Fall through.
            }
        }
    }
}
