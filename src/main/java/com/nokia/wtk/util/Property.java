/*
 * Holds one named value bound to a type. setValue stores a null, a value already of that type, or
 * any value when the type is null. Otherwise it turns a String into the type through the type's
 * public one-String constructor applied to the trimmed text. Conversion failures and mismatched
 * values are logged and leave the current value unchanged.
 */
package com.nokia.wtk.util;

import com.nokia.wtk.device.DeviceProperty;

import java.lang.reflect.Constructor;

/**
 * A named, typed property of a PropertySet. A value given as text is turned into the property's
 * type through that type's (String) constructor; a value that cannot be turned keeps the old one.
 */
public class Property implements DeviceProperty {
    private String name;
    private Class type;
    private String description;
    private Object value;
    private boolean archiveable;

    Property(String name, Class type, String description, Object value, boolean archiveable) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.archiveable = archiveable;
        // setValue runs after type is assigned, so a text default is converted on construction.
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Object getValue() {
        return value;
    }

    public boolean isArchiveable() {
        return archiveable;
    }

    void setArchiveable(boolean archiveable) {
        this.archiveable = archiveable;
    }

    void setType(Class type) {
        this.type = type;
        // Reapplying the value converts text loaded earlier: "42" becomes Integer 42 after
        // setType(Integer.class).
        setValue(value);
    }

    public void setValue(Object newValue) {
        if (newValue == null || type == null || type.isInstance(newValue)) {
            value = newValue;
        } else if (newValue instanceof String) {
            try {
                Constructor c = type.getConstructor(new Class[] {String.class});
                // A NumberFormatException from the constructor arrives wrapped in
                // InvocationTargetException and is caught below.
                value = c.newInstance(new Object[] {((String)newValue).trim()});
            } catch (Exception e) {
                Trace.Debug.println("Property " + name + ": cannot read \"" + newValue + "\" as " + type.getName());
            }
        } else {
            Trace.Debug.println("Property " + name + ": " + newValue.getClass().getName() + " is not a " + type.getName());
        }
    }

    public String toString() {
        return name + "=" + value;
    }
}
