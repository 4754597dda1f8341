package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * This class represents a time period as specified in the 
 * RFC2445 property FREEBUSY (see RFC2445 page 99).
 * In the period specifcation, a time period is the period 
 * of time from a specified date/time for a specified duration, 
 * or the period of time between the start and end specified. 
 */
public class Period {  
    /** End of the period: a SingleDate or a Duration */
    Object periodEnd;
    
    /** Start of the period */
    SingleDate periodStart;

    /**
     * Constructor for the Period class.
     */
    public Period() {
    }

    /**
     * Constructor for the Period class.
     *
     * @param value - text of the Period
     */
    public Period(String value) {
        // A null value throws NullPointerException from indexOf.
        setPresentation(value);
    }

    /**
     * Constructor for Period class
     *
     * @param aPeriodStart starting of the time period
     * @param aPeriodEnd ending of the time period
     * @see SingleDate
     */    
    public Period(SingleDate aPeriodStart, SingleDate aPeriodEnd) {
        periodStart = aPeriodStart;
        periodEnd = aPeriodEnd;
    }
    
    /**
     * Constructor for Period class
     *
     * @param aPeriodStart starting of the period
     * @param aDurationPeriod duration of the period
     * @see SingleDate
     */
    public Period(SingleDate aPeriodStart, Duration aDurationPeriod) {
        periodStart = aPeriodStart;
        periodEnd = aDurationPeriod;
    }
        
    /**
     * Set starting of the period
     *
     * @param aValue - The starting date/time of the period
     * @see SingleDate
     */
    public void setPeriodStart(SingleDate aValue) {
        periodStart = aValue;
    }
    
    /**
     * Set ending of the period
     *
     * @param aValue - the ending date/time of the period
     * @see SingleDate
     */
    public void setPeriodEnd(SingleDate aValue) {
        periodEnd = aValue;
    }

    /**
     * Set duration of the period
     *
     * @param aValue - the duration of the period
     * @see Duration
     */
    public void setPeriodDuration(Duration aValue) {
        periodEnd = aValue;
    }

    /**
     * Get ending of the period
     *
     * @return The ending in SingleDate or null if it has a duration
     * @see SingleDate
     */
    public SingleDate getPediodEnd() {
        // A Duration end returns null here; getPediodDuration returns it instead.
        if (periodEnd instanceof SingleDate) {
            return (SingleDate) periodEnd;
        }

        return null;
    }

    /**
     * Get duration of the period
     *
     * @return The the duration of the period if any. 
     * If the period end is a <code>SingleDate</code> type this get returns 
     * <code>null</code>.
     * @see Duration
     */
    public Duration getPediodDuration() {
        if (periodEnd instanceof Duration) {
            return (Duration) periodEnd;
        }

        return null;
    }

    /**
     * Get the ICalendar presentation of the time period
     *
     * @return String format of the time period
     */
    public String getPresentation() 
     {
        String retValue = null;

        // null is returned unless both start and end are set.
        if ( periodStart != null && periodEnd != null ) {
            retValue = periodStart.getPresentation() + "/";
    
            // periodEnd holds either type, and setting one replaces the other, so end and duration
            // never exist together.
            if ( periodEnd instanceof Duration ) {
                retValue += (( Duration )periodEnd).getPresentation();
            }
            else {
                retValue += (( SingleDate )periodEnd).getPresentation();
    
            }
        }
        return retValue;
    }

    /**
     * Set the ICalendar presentation of the time period
     *
     * @param aValue String format of the time period
     */
    public void setPresentation(String aValue) {
        int nSplitPos = aValue.indexOf("/");

        // nSplitPos > 0 needs text before the '/'; with no '/' or a leading one, start and end
        // keep their previous values.
        if (nSplitPos > 0) {
            String strPeriodStart = aValue.substring(0, nSplitPos);
            String strPeriodEnd = aValue.substring(nSplitPos + 1);

            SingleDate singleDate = new SingleDate();
            singleDate.setPresentation(strPeriodStart);
            setPeriodStart(singleDate);

            // Any 'P' in the end part makes it a Duration, so "19970101T180000Z/PT5H30M" gives a
            // start plus a duration and "...Z/19970102T070000Z" gives two dates.
            if (strPeriodEnd.indexOf('P') >= 0) {
                Duration duration = new Duration();
                duration.setPresentation(strPeriodEnd);
                setPeriodDuration(duration);
            } else {
                SingleDate singleDateEnd = new SingleDate();
                singleDateEnd.setPresentation(strPeriodEnd);
                setPeriodEnd(singleDateEnd);
            }
        }
    }
}

//EOF
