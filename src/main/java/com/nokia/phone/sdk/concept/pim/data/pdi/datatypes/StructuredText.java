package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * Text made of components joined by one separator byte; some field IDs force the separator, see
 * getSeparator.
 */
public class StructuredText 
{
	private int fieldId;
	private String value;
	private byte separator;
	private String language;
	
	/**
	 * Create Structured Text item with specified field Id.
	 * Word separator will be get from the field Id.
	 * @param fieldId	field Id of Structured Text
	 */
	public StructuredText(int fieldId)
	{
		this.fieldId = fieldId;
	}
	
	/**
	 * Create Structured Text item with specified field Id
	 * and word separator.
	 * @param fieldId	field Id of Structured Text
	 * @param separator	word separator
	 * @see #getSeparator()
	 */
	public StructuredText(int fieldId, byte separator)
	{
		this.fieldId = fieldId;
		this.separator = separator;
	}
	
	/**
	 * Sets formatted value from String.
	 * 
	 * @param value	formated value
	 * @see #getFormattedValue()
	 */
	public void setFormattedValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * Returns formatted value from String.
	 * 
	 * @return	formated value
	 * @see #setFormattedValue(String)
	 */
	public String getFormattedValue()
	{
		return value;
	}
	
	/**
	 * Sets language of Structured Text value.
	 * 
	 * @param language	language code
	 * @see #getLanguage()
	 */
	public void setLanguage(String language)
	{
		this.language = language;
	}
	
	/**
	 * Returns language of Structured Text value.
	 * 
	 * @return	language code
	 * @see #setLanguage(String)
	 */
	public String getLanguage()
	{
		return language;
	}
	
	public void setValues(String[] values)
	{
		// Stored as the joined string, so a component that contains the separator splits into more
		// parts on getValues.
		value = parseFromArray(values, getSeparator());
	}
	
	public String[] getValues()
	{
		return parseToArray(value, getSeparator());
	}

	protected String parseFromArray(String[] components, byte separator)
	{
		if((components == null) || (components.length == 0))
		{
			// Null or empty input clears the value to null rather than to an empty string.
			return null;
		}
		
		String valueS = "";
		for(int counter = 0; counter < components.length; counter++)
		{
			if(counter > 0)
			{
				valueS = new StringBuffer().append(valueS).append("").append((char)separator).toString();
			}
			valueS = new StringBuffer().append(valueS).append(components[counter]).toString();
		}
		
		return valueS;
	}
	
	protected String[] parseToArray(String value, byte separator)
	{
		if(value == null)
		{
			return null;
		}
		
		String separatorS = new String(new StringBuffer().append("").append((char)separator).toString());
		
		// separate value
		Vector vectValues = new Vector();

		// Empty components between adjacent separators are kept, but a trailing separator adds no
		// empty last element, e.g. "a;;b;" gives {"a", "", "b"}.
		for(int counter = 0; counter < value.length();)
		{
			int currCharPos = value.indexOf(separatorS, counter);
			if(currCharPos < 0)
			{
				// no more separator here
				vectValues.addElement(value.substring(counter));
				break;
			}
			vectValues.addElement(value.substring(counter, currCharPos));
			counter = currCharPos + 1;
		}
		
		// convert to array
		String[] stringValues = new String[vectValues.size()];
		vectValues.copyInto(stringValues);
		
		return stringValues;
	}

	/**
	 * Sets word separator for parsing of value to String array.
	 * 
	 * @param separator	word separator
	 * @see #getSeparator()
	 */
	public void setSeparator(byte separator)
	{
		this.separator = separator;
	}
	
	/**
	 * Returns word separator for parsing of String array to formatted value.
	 * 
	 * @see #setSeparator(byte)
	 */
	public byte getSeparator()
	{
		// some field Ids have a fixed separator
		if((fieldId == 107) || (fieldId == 126))
		{
			return ',';
		}
		else if((fieldId == 121) || (fieldId == 109) || (fieldId == 106))
		{
			return ';';
		}
		else
		{
			return separator;
		}
	}
	
	/**
	 * Returns formatted value is returned.
	 * 
	 * @see #getFormattedValue()
	 */
	public String toString()
	{
		return value;
	}
}
