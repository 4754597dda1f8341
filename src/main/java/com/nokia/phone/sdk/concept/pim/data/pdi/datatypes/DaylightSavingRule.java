package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * The Daylight Savings Rule, used to compute daylight savings changes.
 */
public class DaylightSavingRule
{
    /**
     * A plain holder. None of the values are checked against each other, for example that the
     * start comes before the end.
     */
    private boolean flag;
    /**
     * The unit of the offset is not set here. It is stored as given.
     */
    private int offset;
    private SingleDate startTime;
    private SingleDate endTime;
    private String standardDesignation;
    private String daylightDesignation;
    
    /**
     * Every field keeps its default until set: false, 0 or null.
     */
    public DaylightSavingRule(){}
    
    /**
     * Set the active flag. The field is <code>true</code> if the
     * rest of the fields are valid and false if they are not.
     * @param value the active flag.
     */
    public void setFlag(boolean value){flag=value;}
    /**
     * Gets the active flag.
     * @return the active flag.
     */
    public boolean getFlag(){return flag;}    
    
    /**
     * Set the time zone offset value.
     * @param value the time zone offset value.
     */
    public void setTimeOffset(int value){offset=value;}
    /**
     * Gets the time zone offset value.
     * @return the time zone offset value.
     */
    public int getTimeOffset(){return offset;}
    
    /**
     * <EM><b>Start Time</b></EM>.
     * Sets the date and time when this rule duration begins.
     * @param value the date and time this rule duration begins.
     */
    public void setStartTime(SingleDate value){startTime=value;}
    /**
     * <EM><b>Start Time</b></EM>.
     * Gets the date and time this rule duration begins.
     * @return the date and time this rule duration begins.
     */
    public SingleDate getStartTime(){return startTime;}
    
    /**
     * <EM><b>End Time</b></EM>.
     * Sets the date and time when this rule duration ends.
     * @param value the date and time this rule duration ends.
     */
    public void setEndTime(SingleDate value){endTime=value;}
    /**
     * <EM><b>End Time</b></EM>.
     * Gets the date and time this rule duration ends.
     * @return the date and time this rule duration ends.
     */
    public SingleDate getEndTime(){return endTime;}
    
    /**
     * <EM><b>Standard Time Designation</b></EM>.
     * Sets the standard time designation, for example CST.
     * @param value the Standard Time Designation.
     */
    public void setStandardTimeDesignation(String value){standardDesignation=value;}
    /**
     * <EM><b>Standard Time Designation</b></EM>.
     * This field returns standard time designation, for example CST.
     * @return the Standard Time Designation.
     */
    public String getStandardTimeDesignation(){return standardDesignation;}
    
    /**
     * <EM><b>Daylight Time Designation</b></EM>.
     * Sets the daylight time designation, for example CDT.
     * @param value the Daylight Time Designation.
     */
    public void setDaylightDesignation(String value){daylightDesignation=value;}
    /**
     * <EM><b>Daylight Time Designation</b></EM>.
     * This field returns daylight time designation, for example CDT.
     * @return the Daylight Time Designation.
     */
    public String getDaylightDesignation(){return daylightDesignation;}
}
