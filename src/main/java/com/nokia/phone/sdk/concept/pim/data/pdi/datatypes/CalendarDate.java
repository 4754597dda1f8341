/*
 * Holds one date value or one period, along with its TZID, VALUE and RANGE parameters.
 * setPresentation chooses between building a Period and using the inherited SingleDate parsing,
 * and it records the chosen kind in the inherited type field. getPresentation reads that field
 * back.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates the functionality of a simple date field object.
 */
public class CalendarDate extends SingleDate
{
    //possible values for valueParam
    public static final String VALUE_PARAM_DATE_TIME = "DATE-TIME";
    public static final String VALUE_PARAM_DATE = "DATE";
    public static final String VALUE_PARAM_PERIOD = "PERIOD";
    
    /**
     * Marks a period in the inherited type field; the code below treats 0 as date-time and 1 as
     * date.
     */
    public static final int TYPE_PERIOD_VALUE=3;
    
    private String tzidParam;
    private String valueParam;
    private String rangeParam;
    private Period period;
    
    public String getRangeParam()
    {
		return rangeParam;
	}

	public void setRangeParam(String rangeParam)
	{
		this.rangeParam = rangeParam;
	}

	public String getValueParam()
	{
		return valueParam;
	}

	public void setValueParam(String valueParam)
	{
		this.valueParam = valueParam;
	}

	/** Gets the TZID-parameter */
	public String getTzidParam()
	{
		return tzidParam;
	}

	/** Sets the TZID-parameter */
	public void setTzidParam(String tzidParam)
	{
		this.tzidParam = tzidParam;
	}

	public void setPeriod(Period period)
	{
		this.period = period;
	}

	public Period getPeriod()
	{
		return period;
	}

	/**
	 * Returns the period text when type marks a period or VALUE is PERIOD; types 0 and 1 use the
	 * inherited presentation, and any other type returns null.
	 */
	public String getPresentation() {
		if((type == TYPE_PERIOD_VALUE && period != null)
				|| (valueParam != null && valueParam.equals(VALUE_PARAM_PERIOD))){
			System.out.println("Jee");
			return period.getPresentation();
		}else if(type == 0 || type == 1){
			// 0: date-time value, 1: date value
			return super.getPresentation();
		}else{
			return null;
		}
	}
	
	public void setPresentation(String presentation)
			throws IllegalArgumentException {
		if(presentation != null){
			// Any 'P' in the text, such as in 'PT1H', or a VALUE of PERIOD selects period parsing.
			if(presentation.indexOf("P") >= 0 || (valueParam != null && valueParam.equals(VALUE_PARAM_PERIOD))){
				type = TYPE_PERIOD_VALUE;
				if(valueParam == null){
					valueParam = VALUE_PARAM_PERIOD;
				}
				period = new Period();
				period.setPresentation(presentation);
			}else{
				super.setPresentation(presentation);
				
				// VALUE is derived from the type the inherited parser set, but only when no VALUE
				// was given.
				if(valueParam == null){
					if(type == 0)
						valueParam = VALUE_PARAM_DATE_TIME;
					else if(type == 1)
						valueParam = VALUE_PARAM_DATE;
				}	
			}
		}
	}
	
	}
