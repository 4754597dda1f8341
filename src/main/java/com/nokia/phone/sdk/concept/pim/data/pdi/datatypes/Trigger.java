package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Class representing the Alarm TRIGGER property value.
 */
public class Trigger 
{
	/**
	 * Value type "DURATION"
	 */
	public static final String VALUE_DURATION = "DURATION";
	/**
	 * Value type "DATE-TIME"
	 */
	public static final String VALUE_DATE_TIME = "DATE-TIME";
	/**
	 * Value type DURATION.
	 */
	public static final int VALUE_TYPE_DURATION = 1;
	/**
	 * Value type DATE-TIME.
	 */
	public static final int VALUE_TYPE_DATE_TIME = 2;
	
	
	private int type;
	private String value;
	private String relParam;
	
	/**
	 * Set Trigger type.
	 * @param type Type: VALUE_TYPE_DURATION or VALUE_TYPE_DATE_TIME
	 */
	public void setValueType(int type) 
	{
		this.type = type;
	}
	
	public int getValueType() 
	{
		return type;
	}
	
	/**
	 * Set Trigger as DURATION and it's value.
	 * @param duration The duration value of the Trigger
	 */
	public void setDurationValue(Duration duration) 
	{
		this.type = VALUE_TYPE_DURATION;
		// Stores only the text form; the duration and date objects are not kept, and a null
		// argument throws.
		this.value = duration.getPresentation();
	}
	
	/**
	 * Set Trigger as DATE-TIME and it's value.
	 * @param dateTime The date-time value of the Trigger
	 */
	public void setDateTimeValue(SingleDate dateTime) 
	{
		this.type = VALUE_TYPE_DATE_TIME;
		this.value = dateTime.getPresentation();
	}
	
	/**
	 * Sets the type and value of the Trigger at once.
	 * @param value Trigger value
	 * @param type Type: VALUE_TYPE_DURATION or VALUE_TYPE_DATE_TIME
	 */
	public void setValue(String value, int type) 
	{
		// The type is not checked against the value, so callers must keep them consistent.
		this.type = type;
		this.value = value;
	}
	
	/**
	 * Get the String representation of the Trigger value.
	 * @return The Triggger value as String
	 */
	public String getValue() 
	{
		return value;
	}
	
	/**
	 * Set the RELATED parameter.
	 * @param related The RELATED parameter.
	 */
	public void setRelatedParam(String related) 
	{
		this.relParam = related;
	}
	
	/**
	 * Get the RELATED parameter.
	 * @return The RELATED parameter.
	 */
	public String getRelatedParam() 
	{
		return relParam;
	}
}
