/*
 * Holds a comma-separated list of dates or periods, plus TZID and VALUE parameters.
 * setPresentation splits the text at commas and builds Period or SingleDate entries, depending on
 * VALUE or on a '/' in the text. getPresentation joins the entries back with commas, keeping only
 * those whose class matches VALUE. Entries can also be added one at a time through addDate.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * Encapsulates the functionality of a complex date field object.
 */
public class CalendarMultiDate
{
    //possible values for valueParam
    public static final String VALUE_PARAM_DATE_TIME = "DATE-TIME";
    public static final String VALUE_PARAM_DATE = "DATE";
    public static final String VALUE_PARAM_PERIOD = "PERIOD";
    
    public static final int TYPE_PERIOD_VALUE=3;
    
    private String tzidParam;
    private String valueParam;
    /**
     * Entries are kept in insertion order; both addDate and setPresentation append here, and
     * nothing clears the list.
     */
    private Vector vectValues;
    
    public CalendarMultiDate(){
		vectValues = new Vector();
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
	
	public void addDate(SingleDate date){
		// contains compares by equals, so an entry equal to one already held is skipped;
		// setPresentation appends without this check.
		if(!vectValues.contains(date)){
			vectValues.addElement(date);
		}
	}
	
	public SingleDate[] getDates(){
		SingleDate[] dates = new SingleDate[vectValues.size()];
		vectValues.copyInto(dates);
		return dates;
	}
	
	public void setPresentation(String presentation) {
		String[] values = parseValues(presentation);
		
		// A VALUE of PERIOD in any letter case selects periods. With no VALUE, a '/' anywhere
		// after the first character does instead, so 'a/b,c/d' yields two Periods.
		if((valueParam != null && valueParam.toUpperCase().equals(VALUE_PARAM_PERIOD))
		|| (valueParam == null && presentation.indexOf("/") > 0)){
			for(int i = 0 ; i < values.length ; i++){
				Period period = new Period();
				period.setPresentation(values[i]);
				vectValues.addElement(period);
			}
		}else if((valueParam != null && (valueParam.toUpperCase().equals(VALUE_PARAM_DATE_TIME)
				|| valueParam.toUpperCase().equals(VALUE_PARAM_DATE)))
		|| valueParam == null){
			// This branch runs for VALUE DATE-TIME or DATE, or for no VALUE and no '/'; any other
			// VALUE adds nothing.
			for(int i = 0 ; i < values.length ; i++){
				SingleDate date = new SingleDate();		
				date.setPresentation(values[i]);
				vectValues.addElement(date);
			}
		}
	}
	
	/**
	 * VALUE is compared here with its case kept. The comma is written before the class check, so
	 * an entry that matches no branch still leaves its separator; two such entries yield ','.
	 */
	public String getPresentation() {
		String out = "";
		int count = vectValues.size();
		for(int i = 0 ; i < count ; i++){
			if(i > 0){out+=",";}
			Object date = vectValues.elementAt(i);
			if(valueParam != null && valueParam.equals(VALUE_PARAM_PERIOD)){
				if(date instanceof Period){
					out+=((Period)date).getPresentation();
				}		
			}else if(valueParam != null && (valueParam.equals(VALUE_PARAM_DATE_TIME) 
					|| valueParam.equals(VALUE_PARAM_DATE))){
				if(date instanceof SingleDate){
					out+=((SingleDate)date).getPresentation();
				}		
			}else if(valueParam == null){
				if(date instanceof SingleDate){
					out+=((SingleDate)date).getPresentation();
				}else if(date instanceof Period){
					out+=((Period)date).getPresentation();
				}
			}
		}
		return out;
	}
	
	private String[] parseValues(String presentation){
		Vector vect = new Vector();
		// index > 0 stops the loop at a comma in first place, so 'a,,b' splits into 'a' and ',b'.
		int index = presentation.indexOf(",");
		while(index > 0){
			String temp = presentation.substring(0,index);
			presentation = presentation.substring(index+1);
			index = presentation.indexOf(",");
			vect.addElement(temp);
		}
		// The text after the last comma, or the whole text if there is no comma, always becomes
		// the final value.
		vect.addElement(presentation);
		String[] out = new String[vect.size()];
		vect.copyInto(out);
		return out;
	}
}
