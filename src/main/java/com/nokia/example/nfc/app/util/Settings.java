/*
 * Stores string settings by name in a static Hashtable and persists them to the "settings" record
 * store as one record. initialize() must run first, because it records the MIDlet and loads the
 * table that every getter and setter relies on. Each set rewrites the whole record. Lookups can
 * fall back to the MIDlet's application properties. The record holds an int pair count followed by
 * that many UTF-encoded key and value strings.
 */
package com.nokia.example.nfc.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Settings
{
    private static final String STORE_NAME = "settings";
    private static Hashtable settings;
    private static MIDlet midlet;

    public static synchronized void initialize(MIDlet midlet)
    {
        Settings.midlet = midlet;
        // load() always starts from a fresh table, so calling initialize again reloads from
        // storage.
        load();
    }
    
    public static synchronized void setSetting(String name, String value)
    {
        // Hashtable rejects null values, and this check reports the problem as an argument error
        // before anything is stored.
        if (value == null) throw new IllegalArgumentException("Null setting value");
        settings.put(name, value);
        // Save failures are only logged; the in-memory value stays set either way.
        save();
    }
    
    public static synchronized String getSetting(String name, boolean allowJad)
    {
        String value = (String)settings.get(name);
        // Stored values take precedence; the application property is read only when none is stored
        // and allowJad is true.
        if (value == null && allowJad) value = midlet.getAppProperty(name);
        return value;
    }
    
    public static int getIntSetting(String name, int defaultValue)
    {
        // Only stored values are parsed, never application properties. E.g. a stored "42" gives
        // 42, while "abc" or a missing name gives defaultValue.
        String strValue = getSetting(name, false);
        if (strValue != null)
        {
            try
            {
                return Integer.parseInt(strValue);
            }
            catch (NumberFormatException nfe)
            {
                return defaultValue;
            }
        }
        else return defaultValue;
    }
    
    public static void setIntSetting(String name, int value)
    {
        setSetting(name, Integer.toString(value));
    }
    
    private static void load()
    {
        settings = new Hashtable();
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] recordData = null;
            // An empty store leaves the table empty, and the finally block still closes the store
            // on this early return.
            if (rs.getNumRecords() == 0) return;
            recordData = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bais);
            int pairs = dis.readInt();
            // If reading fails partway, the pairs already read remain in the table.
            while (pairs > 0)
            {
                String key = dis.readUTF();
                String value = dis.readUTF();
                settings.put(key, value);
                pairs--;
            }
        }
        catch (Exception e)
        {
            if (LogLevel.level >= 2) Log.log("Failed to save settings to RMS", e);
        }
        finally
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
    
    private static void save()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (settings == null) throw new IllegalStateException("initialize() hasn't been called");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The count comes first so that load() knows how many key/value pairs follow.
            dos.writeInt(settings.size());
            Enumeration keys = settings.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                String value = (String)settings.get(key);
                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            dos.flush();
            byte[] recordData = baos.toByteArray();
            // getNextRecordID() is 1 only if no record has ever been added. The first save
            // therefore creates record 1 and later saves overwrite it.
            if (rs.getNextRecordID() == 1) rs.addRecord(recordData, 0, recordData.length);
            else rs.setRecord(1, recordData, 0, recordData.length);
        }
        catch (Exception e)
        {
            if (LogLevel.level >= 2) Log.log("Failed to save settings to RMS", e);
        }
        finally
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
}
