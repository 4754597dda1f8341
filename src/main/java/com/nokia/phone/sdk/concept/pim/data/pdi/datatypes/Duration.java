/*
 * Stores a signed duration as weeks, days, hours, minutes and seconds. Text in the form '-P1DT2H'
 * is parsed in by setPresentation and written back out by getPresentation. Each part is a nullable
 * Integer, so a part that was never set differs from one set to zero. The int getters report an
 * unset part as 0.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Stores and retrieves duration information.
 */
public class Duration
{
    //====================================================================
    // Constants
    //====================================================================
    
    /** A constant for one day. */
    public static final int DURATION_DAY = 1;
    
    public static final char CHAR_DURATION_TIME   = 'T';
    public static final char CHAR_DURATION_WEEK   = 'W';
    public static final char CHAR_DURATION_HOUR   = 'H';
    public static final char CHAR_DURATION_MINUTE = 'M';
    public static final char CHAR_DURATION_SECOND = 'S';
    public static final char CHAR_DURATION_DAY    = 'D';
    
	/**
	 * A null part is left out of getPresentation. Any part set explicitly, even to 0, is written.
	 */
	private Integer weeks;
	private Integer days;
	private Integer hours;
	private Integer minutes;
	private Integer seconds;
	private boolean negative;
	
	/**
     * Sets the duration minutes.
     * @param x Duration in minutes.
     */
	public void setMinutes(int x){this.minutes = new Integer(x);}
	
	/**
     * Gets the duration minutes.
     */
	public int getMinutes(){
		return minutes == null ? 0 : minutes.intValue();
	}
	
	public void setSeconds(int x){this.seconds = new Integer(x);}
	
	public int getSeconds(){
		return seconds == null ? 0 : seconds.intValue();
	}
	
	public void setHours(int x){this.hours = new Integer(x);}

	
	public int getHours(){
		return hours == null ? 0 : hours.intValue();
	}
	
	public void setDays(int x){this.days = new Integer(x);}

	public int getDays(){
		return days == null ? 0 : days.intValue();
	}
	
	public void setWeeks(int x){this.weeks = new Integer(x);}

	public int getWeek(){
		return weeks == null ? 0 : weeks.intValue();
	}
	
	public boolean isNegative()
	{
		return negative;
	}

	public void setNegative(boolean negative)
	{
		this.negative = negative;
	}

	/**
	 * Clears the sign and every part first, so a part absent from the new text ends up unset
	 * instead of keeping its old value.
	 */
	public void setPresentation(String presentation) {
		negative = false;
		days = null;
		hours = null;
		minutes = null;
		seconds = null;
		weeks = null;
		// A leading '-' sets negative; a leading '+' is dropped, the same as having no sign.
		if(presentation.startsWith("-")){
			negative = true;
			presentation = presentation.substring(1);
		}else if(presentation.startsWith("+")){
			presentation = presentation.substring(1);
		}
		// A value that is not a duration leaves all parts unset.
		if(presentation.startsWith("P")){
			presentation = presentation.substring(1);
			// temp holds the number built from the digits read since the last designator letter.
			int temp = 0;
			char ch;
			while(presentation.length() > 0){
				ch = presentation.charAt(0);
				// Check, if the char is number:
				if(ch >= '0' && ch <= '9'){
					// Digits build up in decimal: for '12H', '1' gives 1, then '2' is appended to
					// give 12. A leading zero is dropped.
					if(temp == 0){
						temp = Integer.parseInt(new
								StringBuffer().append(ch).append("").toString());
					}else{
						temp = Integer.parseInt(new
								StringBuffer().append(Integer.toString(temp)).append(ch).toString());
					}
				}else if(ch == CHAR_DURATION_DAY){
					days = new Integer(temp);
					temp = 0;
				}else if(ch == CHAR_DURATION_HOUR){
					hours = new Integer(temp);
					temp = 0;
				}else if(ch == CHAR_DURATION_MINUTE){
					minutes = new Integer(temp);
					temp = 0;
				}else if(ch == CHAR_DURATION_SECOND){
					seconds = new Integer(temp);
					temp = 0;
				}else if(ch == CHAR_DURATION_WEEK){
					weeks = new Integer(temp);
					temp = 0;
				}else if(ch == CHAR_DURATION_TIME){
					temp = 0;
				}
				// Any other character is skipped without resetting temp, and digits left over at
				// the end are discarded.
				presentation = presentation.substring(1);
			}
		}
	}

	/**
	 * Writes days, then 'T' with hours, minutes and seconds, and weeks last. For example, days 1,
	 * hours 2 and weeks 3 give 'P1DT2H3W'.
	 */
	public String getPresentation() {
		String out = "";
		if(isNegative()){
			out += "-";
		}
		out += "P";
		if(days != null){
			out += new StringBuffer().append(days.intValue())
				.append("").append(CHAR_DURATION_DAY).toString();
		}
		if(hours != null || minutes != null || seconds != null){
			out += "T";
			if(hours != null){
				out += new StringBuffer().append(hours.intValue())
					.append("").append(CHAR_DURATION_HOUR).toString();
			}
			if(minutes != null){
				out += new StringBuffer().append(minutes.intValue())
					.append("").append(CHAR_DURATION_MINUTE).toString();
			}
			if(seconds != null){
				out += new StringBuffer().append(seconds.intValue())
					.append("").append(CHAR_DURATION_SECOND).toString();
			}
		}
		if(weeks != null){
			out += new StringBuffer().append(weeks.intValue())
			.append("").append(CHAR_DURATION_WEEK).toString();
		}
		// In case of empty duration, return null:
		if((negative && out.length() == 2) || (!negative && out.length() == 1)){
			return null;
		}else{
			return out;
		}
	}
}
