package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.UEIConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Represents information read from the Nokia SDK configuration
 * files, as well as some useful related functions on the data.
 * <P>
 * The configuration file data is parsed to the device level on load.
 *
 */
public class UEIProperties {
    /// Raw properties.
    private Properties m_prop = null;
    /// Designates which device is used by default when running the emulator.
    private String m_defaultDevice = null;
    /// Key: device name<BR>Value: Device object.
    private TreeMap m_devices = null;
    /// Name of the file that this data was loaded from.
    private String m_fileName = null;
    /// Approximate length of a line in the output file.
    private final int APPROX_LINE_LENGTH = 60;


    /**
     * Basic constructor.
     */
    public UEIProperties() {
        m_prop = new Properties();
        m_devices = new TreeMap();
    }

    /**
     * Loads a properties file into this object.
     *
     * @param filename Properties file (.ini) to load.
     *
     * @exception IOException If the file cannot be loaded.
     */
    public void load(String filename) throws IOException {
        m_prop.load(new FileInputStream(filename));
        // The file name is stored only after parsing, so a failed load leaves getContent()
        // reflecting the previous state.
        m_devices = parseContents(m_prop);
        m_fileName = filename;
    }

    /**
     * @return a human readable representation of <b>all</b> of the properties data.
     */
    public String getContent() {
        // No file loaded yet, so there is nothing to show and null is returned.
        if (m_fileName != null) {
            MessageFormat mf = new MessageFormat("{0}: {1}");
            // Only an initial capacity hint; the buffer grows as needed.
            StringBuffer buf = new StringBuffer(APPROX_LINE_LENGTH + m_devices.size());
            String[] args = null;
            Iterator it = m_prop.keySet().iterator();

            while (it.hasNext()) {
                args = new String[2];
                args[0] = (String)it.next();
                args[1] = m_prop.getProperty(args[0]);
                mf.format(args, buf, null);
                buf.append(UEIConstants.NEWLINE);
            }
            args = null;
            it = m_devices.values().iterator();

            while (it.hasNext()) {
                buf.append(((Device)it.next()).toString());
                buf.append(UEIConstants.NEWLINE);
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * Human readable representation of only one device's data. Not what
     * was in the original .ini file.
     *
     * @param deviceName Device name.
     *
     * @return Device data, or null if not found.
     */
    public String getContent(String deviceName) {
        Device dev = (Device)m_devices.get(deviceName);
        return ((dev != null) ? dev.toString() : null);
    }

    /**
     * @return name of the default device, or null if none defined.
     */
    public String getDefaultDevice() {
        return m_defaultDevice;
    }

    /**
     * @return true if this object contains data for the specified device.
     */
    public boolean containsDevice(String dev) {
        return m_devices.containsKey(dev);
    }

    /**
     * @return device's bootclasspath, or null if none is declared.
     */
    public String getBootClassPath(String dev) {
        Device device = (Device)m_devices.get(dev);
        String bootClasspath = null;
        if (device != null) {
            bootClasspath = device.getBootClassPath();
        }
        return bootClasspath;
    }

    /**
     * Retrieves valid device names, and associated information.
     */
    private TreeMap parseContents(Properties props) {
        try {
            String devices = props.getProperty("device.list");
            return parseDevices(devices, props);
        }
        catch (NullPointerException npe) {
            System.err.println("Invalid properties file");
            return new TreeMap();
        }
    }

    /**
     * Retreives the devices from the emulator's configuration file.
     */
    private TreeMap parseDevices(String devList, Properties props) {
        TreeMap map = new TreeMap();
        StringTokenizer tokenizer = new StringTokenizer(devList, ",");
        String key;

        while (tokenizer.hasMoreTokens()) {
            // Trimming lets the list be written as "a, b" as well as "a,b".
            key = tokenizer.nextToken().trim();
            map.put(key, new Device(key, props));
            // The first name in device.list becomes the default. A default set by an earlier
            // load() is kept.
            if (m_defaultDevice == null) {
                m_defaultDevice = key;
            }
        }
        return map;
    }

    /**
     * Represents all properties for a single device from the emulator's .ini file.
     */
    private class Device {
        private final String m_name;
        private final Properties m_data;

        /**
         * Basic constructor.
         */
        public Device(String name, Properties data) {
            m_name = name;
            m_data = new Properties();

            // Gather keys and resolve their values
            String emulatorHome = System.getProperty("emulator.home");
            final String homepath = "%HOMEPATH%";
            String key, value, real;
            int idx;
            Enumeration e = data.propertyNames();

            while (e.hasMoreElements()) {
                key = (String)e.nextElement();
                // Matching on the name plus a dot keeps device "a" from claiming keys of device
                // "ab".
                if (key.startsWith(m_name + ".")) {
                    value = data.getProperty(key);
                    // Replaces every occurrence of %HOMEPATH% with the emulator.home system
                    // property. If that property is unset, string concatenation inserts the text
                    // "null".
                    while ((idx = value.indexOf(homepath)) > -1) {
                        value = value.substring(0, idx) + emulatorHome + value.substring(idx + homepath.length());
                    }
                    // Separators are turned into '/' so paths look the same on every platform.
                    real = value.replace(File.separatorChar, '/');
                    m_data.setProperty(key, real);
                    // Claimed keys are taken out of the shared properties, so getContent() lists
                    // them once, under their device, not as raw entries. It also means a name
                    // repeated in device.list builds a second Device that finds no keys and
                    // replaces the first in the map.
                    data.remove(key);
                }
            }
        }

        /**
         * @return the bootclasspath for this device.
         */
        public String getBootClassPath() {
            // Trimmed because .ini values may carry trailing spaces that would corrupt a
            // classpath.
            String value = m_data.getProperty(m_name + "." + "bootclasspath");
            if (value != null) {
                value = value.trim();
            }
            return value;
        }

        /**
         * Prints all properties for the device.
         *
         * @return a human readable representation of this device.
         */
        @Override
        public String toString() {
            MessageFormat mf = new MessageFormat("{0}: {1}");
            StringBuffer buf = new StringBuffer(APPROX_LINE_LENGTH);
            String[] args = null;
            Iterator it = m_data.keySet().iterator();

            while (it.hasNext()) {
                args = new String[2];
                args[0] = (String)it.next();
                args[1] = m_data.getProperty(args[0]);
                mf.format(args, buf, null);
                buf.append(UEIConstants.NEWLINE);
            }
            return buf.toString();
        }
    }

}
