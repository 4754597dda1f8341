package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Calendar field object which has a URI data type and may have parameters 
 * CN, DIR, SENT-BY or LANGUAGE.
 */
public class CalendarAddress
{
	/**
	 * Each parameter is a plain string holder that keeps null until it is set. No parameter name,
	 * format or value is checked here.
	 */
	private String cnParam;
	private String dirParam;
	private String sentbyParam;
	/**
	 * organizer and value are separate fields with separate setters. Setting one never changes the
	 * other.
	 */
	private String organizer;
	private String language;
	private String cutypeParam;
	private String memberParam;
	private String roleParam;
	private String partstatParam;
	private String rsvpParam;
	private String deltoParam;
	private String delfromParam;
	private String expectParam;
	private String value;
	
	/** Set the cn parameter. */
	public void setCNParam(String x){cnParam=x;}
	/** Get the cn parameter. @return Parameter value */
	public String getCNParam(){return cnParam;}	
	/** Set the dir parameter. */
	public void setDirParam(String x){dirParam=x;}
	/** Get the dir parameter. @return Parameter value */
	public String getDirParam(){return dirParam;}
	/** Set the sentby parameter. */
	public void setSentbyParam(String x){sentbyParam=x;}
	/** Get the sentby parameter. @return Parameter value */
	public String getSentbyParam(){return sentbyParam;}
	/** Set the language parameter. */
	public void setLanguageParam(String x){language=x;}
	/** Get the language parameter. @return Parameter value */
	public String getLanguageParam(){return language;}
	/** Set the organizer. */
	public void setOrganizer(String x){organizer=x;}
	/** Get the organizer. @return Parameter value */
	public String getOrganizer(){return organizer;}
	/** Set the value. */
	public void setValue(String x){value=x;}
	/** Get the value. @return value */
	public String getValue(){return value;}
	/** Set the cutypeParam parameter. */
	public void setCutypeParam(String x){cutypeParam=x;}
	/** Get the cutypeParam parameter. @return Parameter value */
	public String getCutypeParam(){return cutypeParam;}	
	/** Set the memberParam parameter. */
	public void setMemberParam(String x){memberParam=x;}
	/** Get the memberParam parameter. @return Parameter value */
	public String getMemberParam(){return memberParam;}
	/** Set the roleParam parameter. */
	public void setRoleParam(String x){roleParam=x;}
	/** Get the roleParam parameter. @return Parameter value */
	public String getRoleParam(){return roleParam;}
	/** Set the partstatParam parameter. */
	public void setPartstatParam(String x){partstatParam=x;}
	/** Get the partstatParam parameter. @return Parameter value */
	public String getPartstatParam(){return partstatParam;}
	/** Set the rsvpParam parameter. */
	public void setRsvpParam(String x){rsvpParam=x;}
	/** Get the rsvpParam parameter. @return Parameter value */
	public String getRsvpParam(){return rsvpParam;}
	/** Set the deltoParam parameter. */
	public void setDeltoParam(String x){deltoParam=x;}
	/** Get the deltoParam parameter. @return Parameter value */
	public String getDeltoParam(){return deltoParam;}
	/** Set the delfromParam parameter. */
	public void setDelfromParam(String x){delfromParam=x;}
	/** Get the delfromParam parameter. @return Parameter value */
	public String getDelfromParam(){return delfromParam;}
	/** Set the expectParam parameter. */
	public void setExpectParam(String x){expectParam=x;}
	/** Get the expectParam parameter. @return Parameter value */
	public String getExpectParam(){return expectParam;}
}
