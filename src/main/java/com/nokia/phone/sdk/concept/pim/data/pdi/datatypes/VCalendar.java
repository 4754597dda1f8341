package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * vCalendar or iCalendar item holding its calendar and time zone components in insertion order.
 */
public class VCalendar implements MIMEItem 
{
	/**
	 * vCalendar format version 1.0.
	 */
	public static final int VERSION_1_0 = 1;
	/**
	 * iCalendar format version 2.0.
	 */
	public static final int VERSION_2_0 = 2;

	private Vector vectComponents = new Vector();
	
	private int version;

	/**
	 * Create new vCalendar item.
	 * 
	 * @param version	vCalendar version
	 */
	public VCalendar(int version)
	{
		this.version = version;
	}
	
	/**
	 * Sets vCalendar version.
	 * 
	 * @param version	vCalendar version
	 * @see #getVersion()
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	/**
	 * Returns vCalendar version.
	 * 
	 * @see #setVersion(int)
	 */
	public int getVersion()
	{
		return version;
	}
	
	/**
	 * Add new Calendar or TimeZone component.
	 * 
	 * @param component		Calendar or TimeZone component
	 * @see #getCalendarComponents()
	 */
	public void addCalendarComponent(VCalendarComponent component)
	{
		vectComponents.addElement(component);
	}
	
	public int getCalendarComponentCount()
	{
		return vectComponents.size();
	}
	
	/**
	 * Returns all Calendar or TimeZone components.
	 * Order of components is the same as in MIME item.
	 * 
	 * @see #addCalendarComponent(VCalendarComponent)
	 * @see #setCalendarComponents(VCalendarComponent[])
	 */
	public VCalendarComponent[] getCalendarComponents()
	{
		// convert to array
		VCalendarComponent[] arrComponents = new VCalendarComponent[vectComponents.size()];
		vectComponents.copyInto(arrComponents);
		return arrComponents;
	}

	/**
	 * Sets all Calendar or TimeZone components. 
	 * 
	 * @see #getCalendarComponents()
	 */
	public void setCalendarComponents(VCalendarComponent[] components)
	{
		// Replaces the whole list; a null array throws after the old components have already been
		// removed.
		vectComponents.removeAllElements();
		for(int i = 0; i < components.length; i++)
		{
			vectComponents.addElement(components[i]);
		}
	}
}
