/*
 * Describes a named, typed device property, and a nested Set that finds properties by name, adds
 * them with a description and a default value, and loads a whole set from a reader.
 */
package com.nokia.wtk.device;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * A named, typed device property.
 */
public interface DeviceProperty {
    String getName();
    Class getType();
    Object getValue();
    void setValue(Object value);

    /** A set of device properties. */
    interface Set {
        DeviceProperty getProperty(String name);
        DeviceProperty addProperty(String name, Class type, String description, Object defaultValue, boolean archiveable);
        Iterator getProperties();
        Set loadPropertySet(Reader in) throws IOException;
    }
}
