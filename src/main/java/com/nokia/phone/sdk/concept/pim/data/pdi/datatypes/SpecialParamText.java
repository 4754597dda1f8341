/*
 * Holds a text value together with optional language, alternate-representation and encoding
 * strings, each readable and replaceable on its own. The shorter constructors delegate to the
 * four-argument one, passing null for every part they omit.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

public class SpecialParamText 
{
	private String value;
	private String language;
	private String altrep;
	private String encoding;
	
	public SpecialParamText(String value) 
	{
		this(value, null, null, null);
	}
	
	public SpecialParamText(String value, String language) 
	{
		this(value, language, null, null);
	}
	
	public SpecialParamText(String value, String language, String altrep, String encoding) 
	{
		this.value = value;
		this.language = language;
		this.altrep = altrep;
		this.encoding = encoding;
	}
	
	public void setEncoding(String encoding) 
	{
		this.encoding = encoding;
	}
	
	public String getEncoding() 
	{
		return encoding;
	}
	
	public String getText() 
	{
		return value;
	}
	
	public void setText(String value)
	{
		this.value = value;
	}

	public String getAltrepParam() 
	{
		return altrep;
	}
	
	public void setAltrepParam(String altrep) 
	{
		this.altrep = altrep;
	}
	
	public String getLanguage() 
	{
		return language;
	}
	
	public void setLanguage(String language) 
	{
		this.language = language;
	}
}
