package com.nokia.wtk.util;

import com.nokia.wtk.device.DeviceProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A set of typed properties kept in insertion order. It loads from and saves to the properties
 * text format: loaded values are text until a typed addProperty for the same name turns them into
 * that type. Only archiveable properties are saved, and only when the set itself is archiveable.
 */
public class PropertySet implements DeviceProperty.Set {
    /**
     * LinkedHashMap keeps the properties in the order they were first added. getProperties and
     * save walk them in that order.
     */
    private Map properties = new LinkedHashMap();
    private boolean archiveable = false;

    public PropertySet() {
    }

    public synchronized Property getProperty(String name) {
        return (Property)properties.get(name);
    }

    public Property addProperty(String name, Class type, boolean archiveable) {
        // The five-argument addProperty always returns a Property, so this cast holds.
        return (Property)addProperty(name, type, null, null, archiveable);
    }

    /**
     * Adds a property, or gives an existing one of that name the type (its text value is turned
     * into it) and, if it has none, the default value.
     */
    public synchronized DeviceProperty addProperty(String name, Class type, String description,
                                                   Object defaultValue, boolean archiveable) {
        Property p = (Property)properties.get(name);
        if (p == null) {
            p = new Property(name, type, description, defaultValue, archiveable);
            properties.put(name, p);
        } else {
            // A property created by loading has type String. A typed addProperty converts its text
            // here.
            if (type != null && type != p.getType()) {
                p.setType(type);
            }
            // The default only fills a missing value. A value that was loaded or set wins over it.
            if (p.getValue() == null) {
                p.setValue(defaultValue);
            }
        }
        return p;
    }

    public synchronized Iterator getProperties() {
        // Iterates over a copy, so callers can walk the properties without holding the lock while
        // other threads add to the set.
        return new java.util.ArrayList(properties.values()).iterator();
    }

    public String getStringValue(String name) {
        DeviceProperty p = getProperty(name);
        // Null both when the property is absent and when it has no value.
        return (p == null || p.getValue() == null) ? null : p.getValue().toString();
    }

    public void setArchiveable(boolean archiveable) {
        this.archiveable = archiveable;
    }

    public boolean isArchiveable() {
        return archiveable;
    }

    public void load(InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(in);
        // Properties first created by this load are not archiveable.
        addAll(props, false);
    }

    /** Loads the file; its properties are archiveable as given. Errors are reported and skipped. */
    public void load(File file, boolean archiveable) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties props = new Properties();
            props.load(in);
            // The archiveable flag applies only to properties this file creates. Existing ones
            // keep their flag and only take the text.
            addAll(props, archiveable);
        } catch (IOException e) {
            System.err.println("Unable to load " + file + ": " + e);
        } finally {
            // The file is closed even when reading it fails.
            close(in);
        }
    }

    /**
     * The loaded properties go into a new set. This set is not changed.
     */
    public DeviceProperty.Set loadPropertySet(Reader in) throws IOException {
        Properties props = new Properties();
        props.load(in);
        PropertySet set = new PropertySet();
        set.addAll(props, false);
        return set;
    }

    private synchronized void addAll(Properties props, boolean archiveable) {
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String name = (String)it.next();
            String text = props.getProperty(name);
            Property p = (Property)properties.get(name);
            if (p == null) {
                // A name not seen before becomes a String property holding the raw text.
                properties.put(name, new Property(name, String.class, null, text, archiveable));
            } else {
                // An existing typed property converts the text. Text it cannot convert leaves its
                // value unchanged.
                p.setValue(text);
            }
        }
    }

    /** Writes the archiveable properties that have a value; the header may be null. */
    public void save(File file, String header) {
        // A set that is not archiveable writes nothing and does not even create the file.
        if (!archiveable) {
            return;
        }
        Properties props = new Properties();
        for (Iterator it = getProperties(); it.hasNext();) {
            Property p = (Property)it.next();
            if (p.isArchiveable() && p.getValue() != null) {
                // Values are saved through toString, so they load back as text until a typed
                // addProperty converts them.
                props.setProperty(p.getName(), p.getValue().toString());
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Properties.store writes the entries in hash-table order, not insertion order.
            props.store(out, header);
        } catch (IOException e) {
            System.err.println("Unable to save " + file + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null for a stream that was never opened. Errors on close are ignored.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // nothing more to do
        }
    }

    public String toString() {
        return properties.values().toString();
    }
}
