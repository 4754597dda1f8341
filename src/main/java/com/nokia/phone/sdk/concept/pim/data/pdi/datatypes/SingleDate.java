/*
 * Holds a Date, an optional TimeZone and a value type, and converts them to and from text of three
 * shapes: date-time, date only or time only. getPresentation reads the date's fields through a
 * Calendar and builds "YYYY-MM-DD", "hh:mm:ss" or both joined by 'T', with or without separators,
 * plus an optional zone suffix. setPresentation goes the other way: it guesses the shape from
 * where 'T', '-', ':' and 'Z' sit and from the length, then hands the pieces to parseDate,
 * parseTime and parseTimezone. The separators flag has no setter, so output keeps the separator
 * style of the last parsed text.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SingleDate 
{
	/**
	 * Type date value
	 */
	public static final int TYPE_DATE_VALUE = 1;
	/**
	 * Type time value
	 */
	public static final int TYPE_TIME_VALUE = 2;
	/**
	 * Type date & time value
	 */
	public static final int TYPE_DATE_TIME_VALUE = 0;
	
	
	/**
	 * Starts at 0, which is TYPE_DATE_TIME_VALUE, and only setPresentation changes it.
	 */
	int type;
	private boolean separators = true;
	private boolean tzPresentationEnabled = true;
	/**
	 * Must be set before getPresentation, which passes it straight to Calendar.setTime.
	 */
	private Date date;
	private TimeZone tz;
	
	/**
	 * UTC offset used or offset from local TZ.
	 * Default value is UTC offset (true).
	 */
	protected boolean usesUTCOffset = true;
	
	/**
	 * Set a TimeZone for date presentation.
	 * If TimeZone is not set, UTC presentation is used.
	 * @param tz Valid Timezone
	 */
	public void setTimezone(TimeZone tz) 
	{
		this.tz = tz;
	}
	
	public TimeZone getTimeZone() 
	{
		return tz;
	}
	
	public void setDate(Date date) 
	{
		this.date = date;
	}
	
	public Date getDate() 
	{
		return date;
	}
	
	/**
	 * Get value type.
	 * @return int Value type (TYPE_DATE_TIME_VALUE, TYPE_DATE_VALUE or TYPE_TIME_VALUE)
	 */
	public int getValueType() 
	{
		return type;
	}
	
	/**
	 * Set time zone presentation enabled.
	 * @param tzPresentationEnabled true - enabled, false - disabled
	 */
	public void setTZPresentationEnabled(boolean tzPresentationEnabled) 
	{
		this.tzPresentationEnabled = tzPresentationEnabled;
	}
	
	/**
	 * Is time zone presentation enabled.
	 * @return boolean true - enabled, false - disabled
	 */
	public boolean isTZPresentationEnabled() 
	{
		return tzPresentationEnabled;
	}
	
	/**
	 * Get String presentation of date.
	 * @return String format of date
	 */
	public String getPresentation() 
	{
		// Without tz the fields are read in the default zone of Calendar.getInstance.
		Calendar calendar = Calendar.getInstance();
		
		if(tz != null) 
		{
			calendar.setTimeZone(tz);
		}
		
		calendar.setTime(date);
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so the third month comes back as 2 and becomes "03" below.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		
		String yearS = Integer.toString(year);
		
		String dayS = Integer.toString(day);
		// Each field except the year is padded to two digits, so 7 becomes "07".
		if(dayS.length() == 1) 
		{
			dayS = new StringBuffer().append("0").append(dayS).toString();
		}
		
		String monS = Integer.toString(month);
		if(monS.length() == 1) 
		{
			monS = new StringBuffer().append("0").append(monS).toString();
		}

		String hourS = Integer.toString(hour);
		if(hourS.length() == 1) 
		{
			hourS = new StringBuffer().append("0").append(hourS).toString();
		}
		
		String minS = Integer.toString(min);
		if(minS.length() == 1) 
		{
			minS = new StringBuffer().append("0").append(minS).toString();
		}
		
		String secS = Integer.toString(sec);
		if(secS.length() == 1) 
		{
			secS = new StringBuffer().append("0").append(secS).toString();
		}
		
		String value = "";
		
		if(type == TYPE_DATE_TIME_VALUE || type == TYPE_DATE_VALUE) 
		{
			if(separators) 
			{
				value = new StringBuffer().append(yearS).append("-").append(monS).append("-").append(dayS).toString();
			} 
			else 
			{
				value = new StringBuffer().append(yearS).append(monS).append(dayS).toString();
			}
			
			// The 'T' goes in here so the time part below follows it directly.
			if(type == TYPE_DATE_TIME_VALUE) 
			{
				value = new StringBuffer().append(value).append("T").toString();
			}	
		}

		if(type == TYPE_DATE_TIME_VALUE || type == TYPE_TIME_VALUE) 
		{
			if(separators) 
			{
				value = new StringBuffer().append(value).append(hourS).append(":").append(minS).append(":").append(secS).toString();
			} 
			else 
			{
				value = new StringBuffer().append(value).append(hourS).append(minS).append(secS).toString();
			}
			
			// A zone suffix is written only for types that carry a time.
			if(tzPresentationEnabled) 
			{
				String tzID = "Z";
				if(tz != null) 
				{
					tzID = tz.getID();
				}	
				
				// Strips the "GMT" prefix of custom IDs, so "GMT+02:00" becomes "+02:00" and "GMT"
				// becomes "".
				if(tzID.startsWith("GMT")) 
				{
					tzID = tzID.substring(3);
				}
				// An empty ID or an offset starting "00" after its sign, such as "+00:00", is
				// written as "Z"; any other ID, the default "Z" among them, is appended only when
				// usesUTCOffset is true.
				if(tzID.length() == 0 || (tzID.length() > 1 && tzID.substring(1).startsWith("00"))) 
				{
					value = new StringBuffer().append(value).append("Z").toString();
					
				} 
				else if(usesUTCOffset) 
				{
					value = new StringBuffer().append(value).append(tzID).toString();
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Set String presentaiton of date.
	 * @param value String presentaiton of date
	 * @exception Exception Illegal format
	 */
	public void setPresentation(String value) throws IllegalArgumentException 
	{
		// Stays -1 if classification fails, so the error message below names no specific type.
		int valueType = -1;
		int offset = 0;
		try 
		{
			int tPosition = value.indexOf('T');
			int tzPosition = value.indexOf('Z');
			int dash = value.indexOf('-');
			int average = value.indexOf(':');
			int length = value.length();
			
			// Tests run in order: a 'T' after index 0 means date-time; a dash at index 4, or 8
			// characters with no colon, means date; otherwise a colon at 2, length 6, 'Z' at 6 or
			// a dash at 6 means time, as in "143000Z" with its 'Z' at 6.
			if(tPosition > 0) 
			{
				valueType = TYPE_DATE_TIME_VALUE;
			} 
			else if(dash == 4 || (length == 8 && average < 0)) 
			{
				valueType = TYPE_DATE_VALUE;
			} 
			else if(average == 2 || length == 6 || tzPosition == 6 || dash == 6) 
			{
				valueType = TYPE_TIME_VALUE;
			} 
			else 
			{
				throw new IllegalArgumentException(new StringBuffer().append("Illegal date-time|date|time value:").append(value).toString());
			}
			
			if(valueType == TYPE_DATE_TIME_VALUE) 
			{
				String date = value.substring(0, tPosition);
				String time = value.substring(tPosition + 1, length);
				
				// A dash at index 4 sets the separator style for both the date and the time part.
				boolean separators = (dash == 4);
				
				int[] dateExt = parseDate(date, separators);
				int[] timeTZ = parseTime(time, separators);
				// Index in time where zone text starts, or 0 when none follows the seconds.
				int timezoneStartPosition = timeTZ[3];
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, dateExt[0]);
				calendar.set(Calendar.MONTH, dateExt[1] - 1);
				calendar.set(Calendar.DAY_OF_MONTH, dateExt[2]);
				calendar.set(Calendar.HOUR_OF_DAY, timeTZ[0]);
				calendar.set(Calendar.MINUTE, timeTZ[1]);
				calendar.set(Calendar.SECOND, timeTZ[2]);
				calendar.set(Calendar.MILLISECOND, 0);
				
				// When the text carries no zone, any tz already held is still applied.
				if(tzPresentationEnabled) 
				{
					if(timezoneStartPosition > 0 && timezoneStartPosition < time.length()) 
					{
						tz = parseTimezone(time.substring(timezoneStartPosition));
					}
					
					if(tz != null) 
					{
						calendar.setTimeZone(tz);
					}
				}
				
				type = valueType;
				this.separators = separators;
				this.date = calendar.getTime();

			} 
			else if(valueType == TYPE_DATE_VALUE) 
			{
				boolean separators = (dash == 4);
				
				int[] dateExt = parseDate(value, separators);

				// Only year, month and day are set, on a cleared calendar: the date starts at midnight.
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.set(Calendar.YEAR, dateExt[0]);
				calendar.set(Calendar.MONTH, dateExt[1] - 1);
				calendar.set(Calendar.DAY_OF_MONTH, dateExt[2]);
				
				type = valueType;
				this.separators = separators;
				this.date = calendar.getTime();
				
			} 
			else 
			{
				// The time-only style is chosen by a colon at index 2.
				boolean separators = (average == 2 ? true : false );
				
				int[] timeTZ = parseTime(value, separators);
				int timezoneStartPosition = timeTZ[3];
				if(tzPresentationEnabled) 
				{
					// This local shadows the field, so when the text has no zone the calendar
					// below keeps its default zone even if tz was set earlier.
					TimeZone tz = null;
					if(timezoneStartPosition > 0 && timezoneStartPosition < value.length()) 
					{
						this.tz = tz = parseTimezone(value.substring(timezoneStartPosition));
					}
				}
				
				// Only hour, minute and second are set, so the day and milliseconds keep the
				// values of the moment of the call.
				Calendar cal = Calendar.getInstance();
				if(tzPresentationEnabled && tz != null) 
				{
					cal.setTimeZone(tz);
				}
				cal.set(Calendar.HOUR_OF_DAY, timeTZ[0]);
				cal.set(Calendar.MINUTE, timeTZ[1]);
				cal.set(Calendar.SECOND, timeTZ[2]);
				
				type = valueType;
				this.separators = separators;
				this.date = cal.getTime();
			}
		} 
		catch(Exception e) 
		{
			// Any failure inside the try, such as a short string or non-digit field, surfaces as
			// one IllegalArgumentException naming the detected type.
			String valueTypeS = "date-time/date/time";
			
			if(valueType == TYPE_DATE_TIME_VALUE) 
			{
				valueTypeS = "date-time";
			} 
			else if(valueType == TYPE_DATE_VALUE) 
			{
				valueTypeS = "date";
			} 
			else if(valueType == TYPE_TIME_VALUE) 
			{
				valueTypeS = "time";
			}
			
			throw new IllegalArgumentException(
					new StringBuffer().append("Illegal ").append(valueTypeS).append(" value: ").append(value).toString());
		}
	}


	/**
	 * Reads fixed-width fields: 4-digit year, then 2-digit month and day, skipping one character
	 * after year and month when separators is true, so fields start at 0, 5, 8 or at 0, 4, 6
	 * without separators. Values are not range-checked.
	 */
	private int[] parseDate(String date, boolean separators) 
	{
		int year, month, day;
		
		int offset = 0;
		String yearValue = date.substring(offset, offset + 4);
		year = Integer.parseInt(yearValue);
		offset = offset + 4;
		
		if(separators) 
		{
			offset++;
		}
		
		String monthValue = date.substring(offset, offset + 2);
		month = Integer.parseInt(monthValue);
		offset = offset + 2;
		
		if(separators) 
		{
			offset++;
		}
		
		String dayValue = date.substring(offset, offset + 2);
		day = Integer.parseInt(dayValue);
		offset = offset + 2;
		
		return new int[] 
		                {
						year, month, day			
		                };
	}
	

	/**
	 * Reads up to three 2-digit fields, skipping one character after hour and minute when
	 * separators is true. For "14:30:00+02:00" fields start at 0, 3, 6, and the loop stops at
	 * offset 8, stored in slot 3 as the zone start. If the text ends after the seconds, slot 3
	 * stays 0; with only "1430", the seconds stay 0.
	 */
	private int[] parseTime(String time, boolean separators) 
	{
		int offset = 0;
		int timeOffset = 0;
		int[] timeTZ = new int[4];
		
		while(offset < time.length()) 
		{
			if(timeOffset < 3) 
			{
				String subValueS = time.substring(offset, offset + 2);
				offset = offset + 2;
				switch(timeOffset) 
				{
					case 0:
						timeTZ[0] = Integer.parseInt(subValueS);
						timeOffset++;
						if(separators) 
						{
							offset++;
						}
						break;
					case 1:
						timeTZ[1] = Integer.parseInt(subValueS);
						timeOffset++;
						if(separators) 
						{
							offset++;
						}
						break;
					case 2:
						timeTZ[2] = Integer.parseInt(subValueS);
						timeOffset++;
						break;
				}
            }
            else
            {
            	timeTZ[3] = offset;
            	break;
            }
        }
        
        return timeTZ;
}

	/**
	 * "Z" maps to GMT+0; any other text gets a "GMT" prefix, so "+02:00" becomes "GMT+02:00".
	 * Callers pass only non-empty text, since the zone start lies below the length.
	 */
	private TimeZone parseTimezone(String timezone) 
	{
		if(timezone.charAt(0) == 'Z') 
		{
			return TimeZone.getTimeZone("GMT+0");
		} 
		else 
		{
			return TimeZone.getTimeZone(new StringBuffer().append("GMT").append(timezone).toString());
		}
	}

}
