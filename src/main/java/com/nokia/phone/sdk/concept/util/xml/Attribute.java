package com.nokia.phone.sdk.concept.util.xml;

/**
 * A name and value pair of an XML element. Two attributes are equal when
 * their names are equal, so an element finds an attribute by its name.
 */
public class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object o) {
        // Only the name counts, so attributes with the same name but different values are equal.
        return o instanceof Attribute && name.equals(((Attribute) o).name);
    }

    public int hashCode() {
        // Hashes the name alone, which keeps it consistent with equals.
        return name.hashCode();
    }

    public String toString() {
        return name + "=\"" + value + "\"";
    }
}
