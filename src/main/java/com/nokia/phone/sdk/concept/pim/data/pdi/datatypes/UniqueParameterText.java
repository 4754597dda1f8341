package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * Text value with a parameter list in which each named parameter type appears at most once.
 */
public class UniqueParameterText 
{
	private int fieldId;
	private Vector parameters;
	private String value;
	
	public UniqueParameterText(int fieldId)
	{
		this.fieldId = fieldId;
		this.parameters = new Vector();
	}
	
	public int getFieldId()
	{
		return fieldId;
	}
	
	public void setFieldId(int fieldId)
	{
		this.fieldId = fieldId;
	}
	
	public String[] getParameters()
	{
		String[] parameters = new String[this.parameters.size()];
		this.parameters.copyInto(parameters);
		return parameters;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void addParameter(String parameter)
	{
		int equalSignIndex = parameter.indexOf("=");
		// A parameter without "=" or starting with "=" has no type and is always appended, so such
		// entries may repeat.
		String parameterType = equalSignIndex > 0 ? parameter.substring(0, equalSignIndex) : "";
		
		// each named parameter type may occur only once in the parameter list
		for(int i = 0; i < parameters.size(); i++)
		{
			String storedParameter = (String) parameters.elementAt(i);
			int storedEqualSignIndex = storedParameter.indexOf("=");
			String storedParameterType = storedEqualSignIndex > 0 ? storedParameter.substring(0, storedEqualSignIndex) : "";
			if(storedParameterType.length() > 0 && storedParameterType.equals(parameterType))
			{
				// if parameter of same type is already stored, replace the old one
				parameters.setElementAt(parameter, i);
				return;
			}
		}
		// if no parameter of same type is already stored, add it
		parameters.addElement(parameter);
	}
}
