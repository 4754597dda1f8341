package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Class representing a relation to another supported PDI data item.
 * A relation to another data items are represented by the
 * Related To class.
 *
 */

public class RelatedTo {
    /**
     * Both fields stay null until they are set.
     */
    private String reltypeParam;
    private String value;

    /**
     * Set the relation type parameter.
     *
     * @param reltypeParam The relation type
     */
    public void setReltypeParam(String reltypeParam) {
        // The relation type is stored as given, with no check on its value.
        this.reltypeParam = reltypeParam;
    }

    /**
     * Return the relation type parameter.
     *
     * @return The relation type set within this instance
     */
    public String getReltypeParam() {
        return reltypeParam;
    }

    /**
     * Set the value of the relation.
     *
     * @param value The value of the relation
     */
    public void setValue(String value) {
        // The value is stored as given; null and empty strings are accepted.
        this.value = value;
    }

    /**
     * Return the value of the relation.
     *
     * @return The value of the relation
     */
    public String getValue() {
        return value;
    }
}
