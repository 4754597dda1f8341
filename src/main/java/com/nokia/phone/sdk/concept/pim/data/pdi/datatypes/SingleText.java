package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * A single text value of a vCard property (TEL, EMAIL, LABEL) with the TYPE
 * parameter values that go with it.
 */
public class SingleText
{
    // The field id of the property this text belongs to (e.g. 115 for TEL).
    private int fieldId;

    private String value;

    private Vector vectTypes;

    public SingleText(int fieldId)
    {
        this.fieldId = fieldId;
        vectTypes = new Vector();
    }

    /**
     * Replaces all current types; duplicates within source are kept, unlike addType. A null source
     * throws NullPointerException before anything is added.
     */
    public void setTypes(String[] source)
    {
        vectTypes.removeAllElements();
        for (int i = 0; i < source.length; i++) {
            vectTypes.addElement(source[i]);
        }
    }

    /**
     * Ignores a type already present (compared with equals), so each type appears once.
     */
    public void addType(String type)
    {
        if (!vectTypes.contains(type)) {
            vectTypes.addElement(type);
        }
    }

    /**
     * Returns a new array each time, so changing it does not change this text's types.
     */
    public String[] getTypes()
    {
        String[] types = new String[vectTypes.size()];
        vectTypes.copyInto(types);
        return types;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
