/*
 * Event list that creates Event_Impl items bound to itself, reports which repeat-rule fields it
 * accepts for each frequency, and copies events from elsewhere into new ones. The mode and name go
 * to PIMList_Impl, and the mode is also kept here so the ranged items query can refuse write-only
 * lists. An import copies the repeat rule first, then the categories, then the first value of each
 * field.
 */
package com.nokia.phone.sdk.concept.pim.data.shared;

import java.util.Enumeration;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.RepeatRule;

public class EventList_Impl extends PIMList_Impl implements EventList{
	
	/**
	 * Copy of the constructor's mode, read only by items(int, long, long, boolean).
	 */
	private int list_mode=PIMConstants.READ_ONLY;
	
	public EventList_Impl(int mode) {
		super(mode);
		this.list_mode = mode;		
	}
	
	public EventList_Impl(int mode, String name) {
		super(mode, name);		
		this.list_mode = mode;
	}

	public Event createEvent() {
		return new Event_Impl(this);
	}

	/**
	 * Only WEEKLY reports a field (INTERVAL). DAILY, MONTHLY and YEARLY give an empty array, and
	 * any other frequency throws IllegalArgumentException.
	 */
	public int[] getSupportedRepeatRuleFields(int freq) {
		int[] fields = new int[0];
		switch (freq) {
		case RepeatRule.DAILY:
			fields = new int[]{};
			break;
		case RepeatRule.WEEKLY:
			fields = new int[]{RepeatRule.INTERVAL};
			break;
		case RepeatRule.MONTHLY:
			fields = new int[]{};
			break;
		case RepeatRule.YEARLY:
			fields = new int[]{};
			break;
		default:
			throw new IllegalArgumentException("Frequency not valid."); 			
		}

		return fields;
	}
	
	public void removeEvent(Event event) throws PIMException {
	} 
	
	public Enumeration items(int scheduleType, long startTime, long endTime, boolean compareEndTime) throws PIMException {
		
		// The schedule type is checked before the mode, so a bad type on a write-only list raises
		// IllegalArgumentException rather than SecurityException.
		if (scheduleType != EventList.STARTING
				&& scheduleType != EventList.OCCURRING
				&& scheduleType != EventList.ENDING ){
			throw new IllegalArgumentException();
		}
		
		if (list_mode == PIMConstants.WRITE_ONLY) {			
			throw new SecurityException();
		}			
		
        return null;
		
	}
	
	public Event importEvent(Event event){
		
		Event event_new = createEvent();
		
		RepeatRule rule = event.getRepeat();

		// The new event holds the same RepeatRule object as the source, because setRepeat stores
		// the reference. Later changes to either rule show in both events.
		event_new.setRepeat(rule);

		String[] categories = event.getCategories();
		if (categories == null) {
			categories = new String[0];
		}
		// A null category array counts as empty, and a category that cannot be added is printed
		// and skipped.
		for (int i = 0; i < categories.length; i++) {
			try {
				event_new.addToCategory(categories[i]);
			} catch (PIMException e) {
				e.printStackTrace();
			}
		}

		int[] fields = event.getFields();
		
		
	

		// For each field only index 0 is copied, with its attributes. The branch is chosen by the
		// data type this list reports for the field, and a type with no matching case is not
		// copied.
		for (int i = 0; i < fields.length; i++) {

			int id = fields[i];
			int dataType = getFieldDataType(id);

			switch (dataType) {
			case Event.BINARY:
				byte[] binaryValue = event.getBinary(id, 0);				
				event_new.addBinary(id, event.getAttributes(id, 0),
						binaryValue, 0, binaryValue.length);				
				break;

			case Event.BOOLEAN:
				boolean booleanValue = event.getBoolean(id, 0);				
				event_new.addBoolean(id, event.getAttributes(id, 0),
						booleanValue);
				break;

			case Event.DATE:
				long dateValue = event.getDate(id, 0);				
				event_new.addDate(id, event.getAttributes(id, 0),
						dateValue);
				break;
			case Event.START:
				long dateValue2 = event.getDate(Event.START, 0);				
				event_new.addDate(id, event.getAttributes(id, 0),
						dateValue2);
				break;
				
				
			case Event.END:				
				long dateValue3 = event.getDate(Event.END, 0);				
				event_new.addDate(id, event.getAttributes(id, 0),
						dateValue3);
				break;

			case Event.INT:				
				int intValue = event.getInt(id, 0);				
				event_new.addInt(id, event.getAttributes(id, 0),
						intValue);
				break;

			case Event.STRING:
				String stringValue = event.getString(id, 0);			
				event_new.addString(id, event.getAttributes(id, 0),
						stringValue);
				break;

			case Event.STRING_ARRAY:
				String[] stringArrayValue = event.getStringArray(
						id, 0);				
				event_new.addStringArray(id, event
						.getAttributes(id, 0), stringArrayValue);
				break;
				
			}
		}
		
		
		return event_new;
	}
}
