/*
 * Maps int keys to strings and returns a fixed default for any absent key, storing only
 * non-default values.
 */
package com.nokia.phone.ri.global;

import java.util.Hashtable;

/**
 * This class is a wrapper that provides additional functionality to
 * <code>java.util.Hashtable</code>..
 */
public class IntegerToStringHashtable{

	private String defaultValue;

    private Hashtable table;

    public IntegerToStringHashtable(String defaultValue) {
        table = new Hashtable();
        this.defaultValue = defaultValue;
    }

    public void put(int key, String value) {
        // This compares identity, so passing the very default object removes the key. An equal but
        // distinct string is stored instead.
        if(value == defaultValue) {
            table.remove(new Integer(key));
        } else {
            table.put(new Integer(key), value);
        }
    }

    public String get(int key) {
        Object obj = table.get(new Integer(key));
        if(obj == null) {
            return defaultValue;
        } else {
            return (String)obj;
        }
    }

}
