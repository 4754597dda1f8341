package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 *  This class is used to represent all the occurrences specified 
 *  in the RFC2445 rule FREEBUSY (see RFC2445 page 99).
 */
public class FreeBusy {

    /** Constants for all possible values for the FreeBusy time type */
    
    /** Free time */
    public static final String FBTYPE_FREE = "FREE";
    /** busy time */
    public static final String FBTYPE_BUSY = "BUSY";
    /** busy unavailable time */
    public static final String FBTYPE_BUSY_UNAVAILABLE = "BUSY-UNAVAILABLE";
    /** busy tentative time */
    public static final String FBTYPE_BUSY_TENTATIVE = "BUSY-TENTATIVE";

    private String        fbtype;
    /**
     * The list is public, so anything added directly skips addPeriod; getPeriodAt casts each
     * element to Period and throws ClassCastException on other types.
     */
    public Vector         vectPeriods = new Vector(); // of <Period>

    /**
     * Set FreeBusy time type
     *
     * @param value - can be any one of FBTYPE_FREE, FBTYPE_BUSY, 
     * FBTYPE_BUSY_UNAVAILABLE, FBTYPE_BUSY_TENTATIVE, or a private value type.
     */
    public void setFBType(String value) {
        // The value is stored as is, with no check against the FBTYPE constants and no null check.
        fbtype = value;
    }
    
    /**
     * Get the FreeBusy time type.
     *
     * @return string value
     * @see #setFBType
     */
    public String getFBType() {
        return fbtype;
    }

    /**
     * Add a FreeBusy time period
     *
     * @param value - The time period to be added
     * @see Period
     */
    public void addPeriod(Period value) {
        vectPeriods.addElement(value);
    }

    /**
     * Remove a FreeBusy time period
     *
     * @param value - The specified time period to be removed
     * @see Period
     */
    public void removePeriod(Period value) {
        // Removal uses equals and drops only the first matching element.
        vectPeriods.removeElement(value);
    }

    /**
     * Get the number of FreeBusy time periods in this object.
     *
     * @return int value
     * @see Period
     */
    public int getPeriodCount() {
        return vectPeriods.size();
    }

    /**
     * Get a FreeBusy time period at the specified index
     *
     * @param index of the time period
     * @return Period
     * @see Period
     */
    public Period getPeriodAt(int index) {
        return (Period) vectPeriods.elementAt(index);
    }

    /**
     * Get all of the FreeBusy time periods from this object
     *
     * @return Period[]
     * @see Period
     */
    public Period[] getPeriods() {
        Period arr[] = new Period[vectPeriods.size()];
        // The array is a fresh copy, but it holds the same Period objects as the list.
        vectPeriods.copyInto(arr);
        return arr;
    }

    /**
     * Set all of the FreeBusy time periods
     *
     * @param aValue of Period[]
     * @see Period
     */
    public void setPerionds(Period[] aValue) {
        // Clearing first makes this a full replacement, not an append; a null array throws
        // NullPointerException only after the old periods are already gone.
        vectPeriods.removeAllElements();
        for (int i = 0; i < aValue.length; i++) {
            vectPeriods.addElement(aValue[i]);
        }
    }

    /**
     * Set presentation string for the FreeBusy time periods
     *
     * @param aValue as string to be parsed for Periods
     * @see Period
     */
    public void setPresentation(String aValue) {
        // Split comma delimited periods into Period objects
        String arrStrPeriods[] = parsePeriods(aValue);

        // Each piece goes to the Period(String) constructor, which throws NullPointerException on
        // null but leaves a piece without a '/' with no start and no end.
        Period arrayPeriods[] = new Period[arrStrPeriods.length];
        for (int i = 0; i < arrStrPeriods.length; i++) {
            arrayPeriods[i] = new Period(arrStrPeriods[i]);
        }
        // This replaces all existing periods, so parsing an empty string leaves the list empty.
        setPerionds(arrayPeriods);
    }

    /**
     * Get presentation string from the FreeBusy time periods
     *
     * @return string with all the concatenated Periods
     * @see Period
     */
    public String getPresentation() {
        String retValue = "";
        Period[] arrayPeriods = getPeriods();

        for (int i = 0; i < arrayPeriods.length; i++) {
            if (i > 0) {
                // The separator comes before every element but the first, so no trailing comma is
                // written; a period with no start or end adds the text "null".
                retValue += ",";
            }

            retValue += arrayPeriods[i].getPresentation();
        }
        return retValue;
    }

    /**
     * Splits string of comma delimited period elements into the string array.
     *
     * @param strValue The string value to be parsed.
     * @return String array of parsed period string values.
     */
    private String[] parsePeriods(String strValue) {
        // nIdx > 0 stops the loop at a leading comma, so ",a,b" is kept whole as one element;
        // "a,,b" gives "a" and ",b" for the same reason.
        int nIdx = strValue.indexOf(",");

        Vector vectResults = new Vector();

        while (nIdx > 0) {
            String c = strValue.substring(0, nIdx);
            strValue = strValue.substring(nIdx + 1);
            nIdx = strValue.indexOf(",");
            vectResults.addElement(c);
        }

        // the last period has no trailing comma
        if (strValue.length() > 0) {
            // An empty remainder is dropped, so "a," yields just "a" and an empty input yields a
            // zero-length array.
            vectResults.addElement(strValue);
        }

        String[] arrayResults = new String[vectResults.size()];
        vectResults.copyInto(arrayResults);
        return arrayResults;
    }
}

//EOF
