/*
 * Holds one calendar component as an integer type code plus an ordered list of FieldObject
 * entries, and supplies static tables that translate between property names and integer field ids
 * and between component names and type codes. The id from fieldTypeToInt is the key that getField
 * and isSupportedField test, and fieldTypeToString and componentTypeToString turn ids and codes
 * back into names. Each instance keeps its own field list and type, while the static methods keep
 * no state. Names are matched case-insensitively, and unknown input gives 0, -1 or null rather
 * than an exception. The one exception is a null name, which throws.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * This is a class for handling a vCalendar v1.0 and iCal v2.0 subcomponent with it's fields.
 */
public class VCalendarComponent {
	/** Value of location is URL */
	public static final String VALUE_LOCATION_URL = "URL";
	/** Value of location is Content-ID */
	public static final String VALUE_LOCATION_CONTENT_ID_LONG = "CONTENT-ID";
	/** Same as above. TODO: Dont know if this is correct value for location. */
	public static final String VALUE_LOCATION_CONTENT_ID_SHORT = "CID";

	// Values of properties in string format.
	public static final String FIELD_TYPE_CALSCALE = "CALSCALE";
	/**
	 * Each FIELD_TYPE_ name pairs with the FIELD_ID_ constant of the same suffix, and
	 * fieldTypeToInt and fieldTypeToString both depend on these pairs. A new property needs a
	 * name, an id and a branch in both methods, or it will only convert one way.
	 */
	public static final String FIELD_TYPE_METHOD = "METHOD";
	public static final String FIELD_TYPE_PRODID = "PRODID";
	public static final String FIELD_TYPE_VERSION = "VERSION";

	public static final String FIELD_TYPE_ATTACH = "ATTACH";
	public static final String FIELD_TYPE_CATEGORIES = "CATEGORIES";
	public static final String FIELD_TYPE_CLASS = "CLASS";
	public static final String FIELD_TYPE_COMMENT = "COMMENT";
	public static final String FIELD_TYPE_DESCRIPTION = "DESCRIPTION";
	public static final String FIELD_TYPE_GEO = "GEO";
	public static final String FIELD_TYPE_LOCATION = "LOCATION";
	public static final String FIELD_TYPE_PERCENT_COMPLETE = "PERCENT-COMPLETE";
	public static final String FIELD_TYPE_PRIORITY = "PRIORITY";
	public static final String FIELD_TYPE_RESOURCES = "RESOURCES";
	public static final String FIELD_TYPE_STATUS = "STATUS";
	public static final String FIELD_TYPE_SUMMARY = "SUMMARY";

	public static final String FIELD_TYPE_COMPLETED = "COMPLETED";
	public static final String FIELD_TYPE_DTEND = "DTEND";
	public static final String FIELD_TYPE_DUE = "DUE";
	public static final String FIELD_TYPE_DTSTART = "DTSTART";
	public static final String FIELD_TYPE_DURATION = "DURATION";
	public static final String FIELD_TYPE_FREEBUSY = "FREEBUSY";
	public static final String FIELD_TYPE_TRANSP = "TRANSP";
	public static final String FIELD_TYPE_TZID = "TZID";
	public static final String FIELD_TYPE_TZNAME = "TZNAME";
	public static final String FIELD_TYPE_TZOFFSETFROM = "TZOFFSETFROM";
	public static final String FIELD_TYPE_TZOFFSETTO = "TZOFFSETTO";
	public static final String FIELD_TYPE_TZURL = "TZURL";

	public static final String FIELD_TYPE_ATTENDEE = "ATTENDEE";
	public static final String FIELD_TYPE_CONTACT = "CONTACT";
	public static final String FIELD_TYPE_ORGANIZER = "ORGANIZER";
	public static final String FIELD_TYPE_RECURRENCE_ID = "RECURRENCE-ID";
	public static final String FIELD_TYPE_RELATED_TO = "RELATED-TO";
	/**
	 * This is the same text as VALUE_LOCATION_URL, so the name "URL" always resolves to
	 * FIELD_ID_URL in fieldTypeToInt, whatever context it came from.
	 */
	public static final String FIELD_TYPE_URL = "URL"; // TODO must be in different class in details....
	public static final String FIELD_TYPE_UID = "UID";

	public static final String FIELD_TYPE_EXDATE = "EXDATE";
	public static final String FIELD_TYPE_EXRULE = "EXRULE";
	public static final String FIELD_TYPE_RDATE = "RDATE";
	public static final String FIELD_TYPE_RRULE = "RRULE";

	public static final String FIELD_TYPE_ACTION = "ACTION";
	public static final String FIELD_TYPE_REPEAT = "REPEAT";
	public static final String FIELD_TYPE_TRIGGER = "TRIGGER";

	public static final String FIELD_TYPE_CREATED = "CREATED";
	public static final String FIELD_TYPE_DTSTAMP = "DTSTAMP";
	public static final String FIELD_TYPE_LAST_MODIFIED = "LAST-MODIFIED";
	public static final String FIELD_TYPE_SEQUENCE = "SEQUENCE";

	public static final String FIELD_TYPE_REQUEST_STATUS = "REQUEST-STATUS";

	// These are not part of InetCalendarFormat but they are defined in sources for Nokia and
	// there
	// for are added here so that they are properly parsed
	public static final String FIELD_TYPE_DAYLIGHT = "DAYLIGHT";
	/**
	 * Besides its place in the chain below, "TZ" is also tested near the top of fieldTypeToInt,
	 * and both tests give the same id.
	 */
	public static final String FIELD_TYPE_TZ = "TZ";
	public static final String FIELD_TYPE_AALARM = "AALARM";
	public static final String FIELD_TYPE_DCREATED = "DCREATED";
	public static final String FIELD_TYPE_DALARM = "DALARM";
	public static final String FIELD_TYPE_MALARM = "MALARM";
	public static final String FIELD_TYPE_RNUM = "RNUM";
	public static final String FIELD_TYPE_PALARM = "PALARM";

	// Values of properties in integer format.
	public static final int FIELD_ID_CALSCALE = 1;
	public static final int FIELD_ID_METHOD = 2;
	public static final int FIELD_ID_PRODID = 3;
	public static final int FIELD_ID_VERSION = 4;

	public static final int FIELD_ID_ATTACH = 5;
	public static final int FIELD_ID_CATEGORIES = 6;
	public static final int FIELD_ID_CLASS = 7;
	public static final int FIELD_ID_COMMENT = 8;
	public static final int FIELD_ID_DESCRIPTION = 9;
	public static final int FIELD_ID_GEO = 10;
	public static final int FIELD_ID_LOCATION = 11;
	public static final int FIELD_ID_PERCENT_COMPLETE = 12;
	public static final int FIELD_ID_PRIORITY = 13;
	public static final int FIELD_ID_RESOURCES = 14;
	public static final int FIELD_ID_STATUS = 15;
	public static final int FIELD_ID_SUMMARY = 16;

	public static final int FIELD_ID_COMPLETED = 17;
	public static final int FIELD_ID_DTEND = 18;
	public static final int FIELD_ID_DUE = 19;
	public static final int FIELD_ID_DTSTART = 20;
	public static final int FIELD_ID_DURATION = 21;
	public static final int FIELD_ID_FREEBUSY = 22;
	public static final int FIELD_ID_TRANSP = 23;
	public static final int FIELD_ID_TZID = 24;
	public static final int FIELD_ID_TZNAME = 25;
	public static final int FIELD_ID_TZOFFSETFROM = 26;
	public static final int FIELD_ID_TZOFFSETTO = 27;
	public static final int FIELD_ID_TZURL = 28;

	public static final int FIELD_ID_ATTENDEE = 29;
	public static final int FIELD_ID_CONTACT = 30;
	public static final int FIELD_ID_ORGANIZER = 31;
	public static final int FIELD_ID_RECURRENCE_ID = 32;
	public static final int FIELD_ID_RELATED_TO = 33;
	public static final int FIELD_ID_URL = 34;
	/**
	 * The UID id, 108, lies outside the 1 to 55 run used by every other property id. This class
	 * only ever matches it through case labels and equality, so here it only needs to differ from
	 * the others.
	 */
	public static final int FIELD_ID_UID = 108;

	public static final int FIELD_ID_EXDATE = 35;
	public static final int FIELD_ID_EXRULE = 36;
	public static final int FIELD_ID_RDATE = 37;
	public static final int FIELD_ID_RRULE = 38;

	public static final int FIELD_ID_ACTION = 39;
	public static final int FIELD_ID_REPEAT = 40;
	public static final int FIELD_ID_TRIGGER = 41;

	public static final int FIELD_ID_CREATED = 42;
	public static final int FIELD_ID_DTSTAMP = 43;
	public static final int FIELD_ID_LAST_MODIFIED = 44;
	public static final int FIELD_ID_SEQUENCE = 45;
	public static final int FIELD_ID_REQUEST_STATUS = 46;

	/**
	 * Ids 47 to 54 have no case in the journal branch of isSupportedField. They are therefore
	 * reported as supported only for non-journal component types.
	 */
	public static final int FIELD_ID_DAYLIGHT = 47;
	public static final int FIELD_ID_TZ = 48;
	public static final int FIELD_ID_AALARM = 49;
	public static final int FIELD_ID_DCREATED = 50;
	public static final int FIELD_ID_DALARM = 51;
	public static final int FIELD_ID_MALARM = 52;
	public static final int FIELD_ID_RNUM = 53;
	public static final int FIELD_ID_PALARM = 54;

	// This can be used to identify fields that wouldnt match any property.
	// This is done so
	// that they wont be added as standard property but as own/own extended property.
	public static final int FIELD_ID_EXTENDED_FIELD = 55;

	// Tags to identify where a component on a list started and where it ended.
	public static final int FIELD_ID_BEGIN = 400;
	/**
	 * BEGIN (400) and END (401) are never returned by fieldTypeToInt and have no name in
	 * fieldTypeToString, which gives null for them. isSupportedField accepts them only for
	 * journals.
	 */
	public static final int FIELD_ID_END = 401;

	/**
	 * Type codes start at 0, which is also the default value of componentType. A component built
	 * with the no-arg constructor therefore reports itself as an event until setComponentType is
	 * called.
	 */
	public static final int COMPONENT_TYPE_EVENT = 0;
	public static final int COMPONENT_TYPE_TODO = 1;
	public static final int COMPONENT_TYPE_JOURNAL = 2;
	public static final int COMPONENT_TYPE_FREEBUSY = 3;
	public static final int COMPONENT_TYPE_TIMEZONE = 4;

	// With start and end tags that indicate start and end of component definition
	public static final String COMPONENT_NAME_VEVENT = "VEVENT";
	/**
	 * componentNameToInt compares these names case-insensitively, and componentTypeToString
	 * returns them exactly as written here.
	 */
	public static final String COMPONENT_NAME_TODO = "VTODO";
	public static final String COMPONENT_NAME_JOURNAL = "VJOURNAL";
	public static final String COMPONENT_NAME_FREEBUSY = "VFREEBUSY";
	public static final String COMPONENT_NAME_TIMEZONE = "VTIMEZONE";

	/**
	 * Holds FieldObject instances in the order they were added. addField skips an entry equal to
	 * one already held, and getFieldAt indexes into this same order.
	 */
	private Vector vectFields = new Vector();
	/**
	 * Any int is stored without checking it against the COMPONENT_TYPE_ codes.
	 */
	private int componentType;

	/**
	 * Constructor with no type defined.
	 */
	public VCalendarComponent() {

	}

	/**
	 * Constructor with type defined.
	 * 
	 * @param componentType Type of this calendar component.
	 */
	public VCalendarComponent(int componentType) {
		this.componentType = componentType;
	}

	/**
	 * Sets type of this calendar component.
	 * 
	 * @param type Type of this calendar component.
	 */
	public void setComponentType(int type) {
		// No range check is made. A value outside 0 to 4 is kept, but componentTypeToString
		// returns null for it.
		componentType = type;
	}

	/**
	 * Returns type of this calendar component.
	 * 
	 * @return Type of this calendar component.
	 */
	public int getComponentType() {
		return componentType;
	}

	/**
	 * Adds a FieldObject to this component.
	 * 
	 * @param newField FieldObect to add.
	 */
	public void addField(FieldObject newField) {
		// Vector.contains compares with FieldObject's equals, so whether a second field with the
		// same id and value is kept depends on that method. Under identity equality, only
		// re-adding the very same instance is ignored. The check scans the whole list, so each add
		// costs time in proportion to the field count.
		if (!vectFields.contains(newField)) {
			vectFields.addElement(newField);
		}
	}

	/**
	 * Returns amount of FieldObjects in this component.
	 * 
	 * @return amount of FieldObjects in this component.
	 */
	public int getFieldCount() {
		return vectFields.size();
	}

	/**
	 * Returns FieldObject for a given index.
	 * 
	 * @param index Index of needed FieldObject.
	 * @return FieldObject for a given index.
	 */
	public FieldObject getFieldAt(int index) {
		// The valid range is 0 to getFieldCount() - 1. Any other index makes Vector.elementAt
		// throw ArrayIndexOutOfBoundsException.
		return (FieldObject) vectFields.elementAt(index);
	}

	/**
	 * Returns FieldObject from this component which has given id.
	 * 
	 * @param id Id of needed field.
	 * @return FieldObject from this component which has given id.
	 */
	public FieldObject getField(int id) {
		// The scan runs in insertion order and stops at the first match. When several fields share
		// an id, such as two ATTENDEE entries, only the earliest is returned, and the rest must be
		// reached with getFieldCount and getFieldAt.
		for (int i = 0; i < vectFields.size(); i++) {
			FieldObject field = (FieldObject) vectFields.elementAt(i);
			if (field.getFieldId() == id) {
				return field;
			}
		}
		// Null is returned when no field carries the id, which is always the case on an empty
		// component, so callers must check before using the result.
		return null;
	}

	/**
	 * Converts integer format id of a field into string.
	 * 
	 * @param fieldType Field id in integer format.
	 * @return Field id in string format.
	 */
	public static String fieldTypeToString(int fieldType) {
		// Starting from null means any id without a case returns null. That covers
		// FIELD_ID_EXTENDED_FIELD (55), BEGIN (400), END (401), the 0 that fieldTypeToInt gives
		// for unknown names, and any other number. For example, 20 gives "DTSTART" but 55 gives
		// null.
		String str = null;

		switch (fieldType) {
		case FIELD_ID_CALSCALE:
			str = VCalendarComponent.FIELD_TYPE_CALSCALE;
			break;
		case FIELD_ID_METHOD:
			str = VCalendarComponent.FIELD_TYPE_METHOD;
			break;
		case FIELD_ID_PRODID:
			str = VCalendarComponent.FIELD_TYPE_PRODID;
			break;
		case FIELD_ID_VERSION:
			str = VCalendarComponent.FIELD_TYPE_VERSION;
			break;
		case FIELD_ID_ATTACH:
			str = VCalendarComponent.FIELD_TYPE_ATTACH;
			break;
		case FIELD_ID_CATEGORIES:
			str = VCalendarComponent.FIELD_TYPE_CATEGORIES;
			break;
		case FIELD_ID_CLASS:
			str = VCalendarComponent.FIELD_TYPE_CLASS;
			break;
		case FIELD_ID_COMMENT:
			str = VCalendarComponent.FIELD_TYPE_COMMENT;
			break;
		case FIELD_ID_DESCRIPTION:
			str = VCalendarComponent.FIELD_TYPE_DESCRIPTION;
			break;
		case FIELD_ID_GEO:
			str = VCalendarComponent.FIELD_TYPE_GEO;
			break;
		case FIELD_ID_LOCATION:
			str = VCalendarComponent.FIELD_TYPE_LOCATION;
			break;
		case FIELD_ID_PERCENT_COMPLETE:
			str = VCalendarComponent.FIELD_TYPE_PERCENT_COMPLETE;
			break;
		case FIELD_ID_PRIORITY:
			str = VCalendarComponent.FIELD_TYPE_PRIORITY;
			break;
		case FIELD_ID_RESOURCES:
			str = VCalendarComponent.FIELD_TYPE_RESOURCES;
			break;
		case FIELD_ID_STATUS:
			str = VCalendarComponent.FIELD_TYPE_STATUS;
			break;
		case FIELD_ID_SUMMARY:
			str = VCalendarComponent.FIELD_TYPE_SUMMARY;
			break;
		case FIELD_ID_COMPLETED:
			str = VCalendarComponent.FIELD_TYPE_COMPLETED;
			break;
		case FIELD_ID_DTEND:
			str = VCalendarComponent.FIELD_TYPE_DTEND;
			break;
		case FIELD_ID_DUE:
			str = VCalendarComponent.FIELD_TYPE_DUE;
			break;
		case FIELD_ID_DTSTART:
			str = VCalendarComponent.FIELD_TYPE_DTSTART;
			break;
		case FIELD_ID_DURATION:
			str = VCalendarComponent.FIELD_TYPE_DURATION;
			break;
		case FIELD_ID_FREEBUSY:
			str = VCalendarComponent.FIELD_TYPE_FREEBUSY;
			break;
		case FIELD_ID_TRANSP:
			str = VCalendarComponent.FIELD_TYPE_TRANSP;
			break;
		case FIELD_ID_TZID:
			str = VCalendarComponent.FIELD_TYPE_TZID;
			break;
		case FIELD_ID_TZNAME:
			str = VCalendarComponent.FIELD_TYPE_TZNAME;
			break;
		case FIELD_ID_TZOFFSETFROM:
			str = VCalendarComponent.FIELD_TYPE_TZOFFSETFROM;
			break;
		case FIELD_ID_TZOFFSETTO:
			str = VCalendarComponent.FIELD_TYPE_TZOFFSETTO;
			break;
		case FIELD_ID_TZURL:
			str = VCalendarComponent.FIELD_TYPE_TZURL;
			break;
		case FIELD_ID_ATTENDEE:
			str = VCalendarComponent.FIELD_TYPE_ATTENDEE;
			break;
		case FIELD_ID_CONTACT:
			str = VCalendarComponent.FIELD_TYPE_CONTACT;
			break;
		case FIELD_ID_ORGANIZER:
			str = VCalendarComponent.FIELD_TYPE_ORGANIZER;
			break;
		case FIELD_ID_RECURRENCE_ID:
			str = VCalendarComponent.FIELD_TYPE_RECURRENCE_ID;
			break;
		case FIELD_ID_RELATED_TO:
			str = VCalendarComponent.FIELD_TYPE_RELATED_TO;
			break;
		case FIELD_ID_URL:
			str = VCalendarComponent.FIELD_TYPE_URL;
			break;
		// This case sits by name among its neighbours although its id is 108. Case order in a
		// switch has no effect on the result.
		case FIELD_ID_UID:
			str = VCalendarComponent.FIELD_TYPE_UID;
			break;
		case FIELD_ID_EXDATE:
			str = VCalendarComponent.FIELD_TYPE_EXDATE;
			break;
		case FIELD_ID_EXRULE:
			str = VCalendarComponent.FIELD_TYPE_EXRULE;
			break;
		case FIELD_ID_RDATE:
			str = VCalendarComponent.FIELD_TYPE_RDATE;
			break;
		case FIELD_ID_RRULE:
			str = VCalendarComponent.FIELD_TYPE_RRULE;
			break;
		case FIELD_ID_ACTION:
			str = VCalendarComponent.FIELD_TYPE_ACTION;
			break;
		case FIELD_ID_REPEAT:
			str = VCalendarComponent.FIELD_TYPE_REPEAT;
			break;
		case FIELD_ID_TRIGGER:
			str = VCalendarComponent.FIELD_TYPE_TRIGGER;
			break;
		case FIELD_ID_CREATED:
			str = VCalendarComponent.FIELD_TYPE_CREATED;
			break;
		case FIELD_ID_DTSTAMP:
			str = VCalendarComponent.FIELD_TYPE_DTSTAMP;
			break;
		case FIELD_ID_LAST_MODIFIED:
			str = VCalendarComponent.FIELD_TYPE_LAST_MODIFIED;
			break;
		case FIELD_ID_SEQUENCE:
			str = VCalendarComponent.FIELD_TYPE_SEQUENCE;
			break;
		case FIELD_ID_REQUEST_STATUS:
			str = VCalendarComponent.FIELD_TYPE_REQUEST_STATUS;
			break;
		case FIELD_ID_DAYLIGHT:
			str = VCalendarComponent.FIELD_TYPE_DAYLIGHT;
			break;
		case FIELD_ID_TZ:
			str = VCalendarComponent.FIELD_TYPE_TZ;
			break;
		case FIELD_ID_AALARM:
			str = VCalendarComponent.FIELD_TYPE_AALARM;
			break;
		case FIELD_ID_DALARM:
			str = VCalendarComponent.FIELD_TYPE_DALARM;
			break;
		case FIELD_ID_MALARM:
			str = VCalendarComponent.FIELD_TYPE_MALARM;
			break;
		case FIELD_ID_PALARM:
			str = VCalendarComponent.FIELD_TYPE_PALARM;
			break;
		case FIELD_ID_DCREATED:
			str = VCalendarComponent.FIELD_TYPE_DCREATED;
			break;
		case FIELD_ID_RNUM:
			str = VCalendarComponent.FIELD_TYPE_RNUM;
			break;
		}
		return str;
	}

	/**
	 * Converts given string format id into integer format id.
	 * 
	 * @param fieldType Field type in string format.
	 * @return Field id in integer format.
	 */
	public static int fieldTypeToInt(String fieldType) {
		// This prefix test runs first, on the string as given and before any upper-casing.
		// "X-MYFIELD" yields 55, while "x-myfield" does not match here and goes on through the
		// name comparisons below. A null argument throws NullPointerException at this point.
		if ((fieldType.startsWith("X-"))) {
			return FIELD_ID_EXTENDED_FIELD;
		}
		// This early "TZ" test returns the same id as the later FIELD_TYPE_TZ comparison. It just
		// reaches that result before the other names are tried.
		if (fieldType.toUpperCase().equals("TZ")) {
			return FIELD_ID_TZ;
		}

		// Each test upper-cases the input and compares the whole string with an upper-case
		// constant, so case is ignored but nothing is trimmed. For example, "dtstart" becomes
		// "DTSTART" and gives 20. " DTSTART", or a name with text attached after it, matches none
		// of the constants and ends at the final return.
		if (fieldType.toUpperCase().equals(FIELD_TYPE_CALSCALE)) {
			return FIELD_ID_CALSCALE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_METHOD)) {
			return FIELD_ID_METHOD;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_PRODID)) {
			return FIELD_ID_PRODID;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_VERSION)) {
			return FIELD_ID_VERSION;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_ATTACH)) {
			return FIELD_ID_ATTACH;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_CATEGORIES)) {
			return FIELD_ID_CATEGORIES;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_CLASS)) {
			return FIELD_ID_CLASS;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_COMMENT)) {
			return FIELD_ID_COMMENT;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DESCRIPTION)) {
			return FIELD_ID_DESCRIPTION;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_GEO)) {
			return FIELD_ID_GEO;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_LOCATION)) {
			return FIELD_ID_LOCATION;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_PERCENT_COMPLETE)) {
			return FIELD_ID_PERCENT_COMPLETE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_PRIORITY)) {
			return FIELD_ID_PRIORITY;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RESOURCES)) {
			return FIELD_ID_RESOURCES;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_STATUS)) {
			return FIELD_ID_STATUS;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_SUMMARY)) {
			return FIELD_ID_SUMMARY;
		}

		if (fieldType.toUpperCase().equals(FIELD_TYPE_COMPLETED)) {
			return FIELD_ID_COMPLETED;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DTEND)) {
			return FIELD_ID_DTEND;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DUE)) {
			return FIELD_ID_DUE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DTSTART)) {
			return FIELD_ID_DTSTART;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DURATION)) {
			return FIELD_ID_DURATION;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_FREEBUSY)) {
			return FIELD_ID_FREEBUSY;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TRANSP)) {
			return FIELD_ID_TRANSP;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZID)) {
			return FIELD_ID_TZID;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZNAME)) {
			return FIELD_ID_TZNAME;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZOFFSETFROM)) {
			return FIELD_ID_TZOFFSETFROM;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZOFFSETTO)) {
			return FIELD_ID_TZOFFSETTO;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZURL)) {
			return FIELD_ID_TZURL;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_ATTENDEE)) {
			return FIELD_ID_ATTENDEE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_CONTACT)) {
			return FIELD_ID_CONTACT;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_ORGANIZER)) {
			return FIELD_ID_ORGANIZER;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RECURRENCE_ID)) {
			return FIELD_ID_RECURRENCE_ID;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RELATED_TO)) {
			return FIELD_ID_RELATED_TO;
		}
		// Any "URL" name maps to 34 here, including one that was meant as the location value of
		// the same spelling.
		if (fieldType.toUpperCase().equals(FIELD_TYPE_URL)) {
			return FIELD_ID_URL;
		}
		// UID is the only name in the chain whose id falls outside the 1 to 55 run; "uid" gives
		// 108.
		if (fieldType.toUpperCase().equals(FIELD_TYPE_UID)) {
			return FIELD_ID_UID;
		}

		if (fieldType.toUpperCase().equals(FIELD_TYPE_EXDATE)) {
			return FIELD_ID_EXDATE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_EXRULE)) {
			return FIELD_ID_EXRULE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RDATE)) {
			return FIELD_ID_RDATE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RRULE)) {
			return FIELD_ID_RRULE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_ACTION)) {
			return FIELD_ID_ACTION;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_REPEAT)) {
			return FIELD_ID_REPEAT;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TRIGGER)) {
			return FIELD_ID_TRIGGER;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_CREATED)) {
			return FIELD_ID_CREATED;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DTSTAMP)) {
			return FIELD_ID_DTSTAMP;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_LAST_MODIFIED)) {
			return FIELD_ID_LAST_MODIFIED;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_SEQUENCE)) {
			return FIELD_ID_SEQUENCE;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_REQUEST_STATUS)) {
			return FIELD_ID_REQUEST_STATUS;
		}

		// The additional names, DAYLIGHT through RNUM, are tested last and give ids 47 to 54.
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DAYLIGHT)) {
			return FIELD_ID_DAYLIGHT;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_TZ)) {
			return FIELD_ID_TZ;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_AALARM)) {
			return FIELD_ID_AALARM;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DALARM)) {
			return FIELD_ID_DALARM;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_MALARM)) {
			return FIELD_ID_MALARM;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_PALARM)) {
			return FIELD_ID_PALARM;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_DCREATED)) {
			return FIELD_ID_DCREATED;
		}
		if (fieldType.toUpperCase().equals(FIELD_TYPE_RNUM)) {
			return FIELD_ID_RNUM;
		}

		// A name that matches nothing, and does not start with "X-", gives 0. No FIELD_ID_
		// constant has that value, so fieldTypeToString(0) returns null and isSupportedField(0, t)
		// returns false for every t.
		return 0;
	}

	/**
	 * Converts name of a component into integer format. Name tag in vCalendar file looks like
	 * "BEGIN:VEVENT"
	 * 
	 * @param name Name of the component which can be found in vCalendar file after "BEGIN:".
	 * @return Component type in integer format, or -1 if the name is unknown.
	 */
	public static int componentNameToInt(String name) {
		// The comparison ignores case, so "vevent" and "VEVENT" both give 0. The names are all
		// distinct, so the order of the tests does not change the result. A null name throws
		// NullPointerException.
		if (name.toUpperCase().equals(COMPONENT_NAME_VEVENT)) {
			return COMPONENT_TYPE_EVENT;
		} else if (name.toUpperCase().equals(COMPONENT_NAME_FREEBUSY)) {
			return COMPONENT_TYPE_FREEBUSY;
		} else if (name.toUpperCase().equals(COMPONENT_NAME_TIMEZONE)) {
			return COMPONENT_TYPE_TIMEZONE;
		} else if (name.toUpperCase().equals(COMPONENT_NAME_TODO)) {
			return COMPONENT_TYPE_TODO;
		} else if (name.toUpperCase().equals(COMPONENT_NAME_JOURNAL)) {
			return COMPONENT_TYPE_JOURNAL;
		}

		// -1 is returned for a name outside the five known ones, for example "VALARM". Passing -1
		// to componentTypeToString gives null.
		return -1;
	}

	/**
	 * Convert integer format id of a component into string.
	 * 
	 * @param componentType Component id in integer format.
	 * @return Component id in string format.
	 */
	public static String componentTypeToString(int componentType) {
		// Starting from null means codes outside 0 to 4 return null. For a round trip,
		// componentNameToInt("vtodo") is 1, and componentTypeToString(1) is "VTODO", always in
		// upper case whatever case the input had.
		String str = null;

		switch (componentType) {
		case COMPONENT_TYPE_EVENT:
			str = VCalendarComponent.COMPONENT_NAME_VEVENT;
			break;
		case COMPONENT_TYPE_FREEBUSY:
			str = VCalendarComponent.COMPONENT_NAME_FREEBUSY;
			break;
		case COMPONENT_TYPE_TIMEZONE:
			str = VCalendarComponent.COMPONENT_NAME_TIMEZONE;
			break;
		case COMPONENT_TYPE_TODO:
			str = VCalendarComponent.COMPONENT_NAME_TODO;
			break;
		case COMPONENT_TYPE_JOURNAL:
			str = VCalendarComponent.COMPONENT_NAME_JOURNAL;
			break;
		}

		return str;
	}

	/**
	 * Checks whether given component type and field are supported.
	 * 
	 * @param fieldId Field id in integer format.
	 * @param componentType Component type in integer format.
	 * @return Whether given component type and field are supported.
	 */
	public static boolean isSupportedField(int fieldId, int componentType) {

		// Two tables are used: one for journals, and one shared by every other code. The shared
		// one covers events, to-dos, free/busy, time zones and unknown codes such as -1 alike. For
		// example, DURATION (21) is true for a journal but false for an event (0).
		if (componentType == VCalendarComponent.COMPONENT_TYPE_JOURNAL) {
			// The journal table accepts ids 1 through 46, UID 108, the extended id 55, and BEGIN
			// and END (400 and 401). It has no cases for 47 to 54, so those fall to the default
			// and give false.
			switch (fieldId) {
			case FIELD_ID_CALSCALE:
				return true;
			case FIELD_ID_METHOD:
				return true;
			case FIELD_ID_PRODID:
				return true;
			case FIELD_ID_VERSION:
				return true;
			case FIELD_ID_ATTACH:
				return true;
			case FIELD_ID_CATEGORIES:
				return true;
			case FIELD_ID_CLASS:
				return true;
			case FIELD_ID_COMMENT:
				return true;
			case FIELD_ID_DESCRIPTION:
				return true;
			case FIELD_ID_GEO:
				return true;
			case FIELD_ID_LOCATION:
				return true;
			case FIELD_ID_PERCENT_COMPLETE:
				return true;
			case FIELD_ID_PRIORITY:
				return true;
			case FIELD_ID_RESOURCES:
				return true;
			case FIELD_ID_STATUS:
				return true;
			case FIELD_ID_SUMMARY:
				return true;
			case FIELD_ID_COMPLETED:
				return true;
			case FIELD_ID_DTEND:
				return true;
			case FIELD_ID_DUE:
				return true;
			case FIELD_ID_DTSTART:
				return true;
			case FIELD_ID_DURATION:
				return true;
			case FIELD_ID_FREEBUSY:
				return true;
			case FIELD_ID_TRANSP:
				return true;
			case FIELD_ID_TZID:
				return true;
			case FIELD_ID_TZNAME:
				return true;
			case FIELD_ID_TZOFFSETFROM:
				return true;
			case FIELD_ID_TZOFFSETTO:
				return true;
			case FIELD_ID_TZURL:
				return true;
			case FIELD_ID_ATTENDEE:
				return true;
			case FIELD_ID_CONTACT:
				return true;
			case FIELD_ID_ORGANIZER:
				return true;
			case FIELD_ID_RECURRENCE_ID:
				return true;
			case FIELD_ID_RELATED_TO:
				return true;
			case FIELD_ID_URL:
				return true;
			case FIELD_ID_UID:
				return true;
			case FIELD_ID_EXDATE:
				return true;
			case FIELD_ID_EXRULE:
				return true;
			case FIELD_ID_RDATE:
				return true;
			case FIELD_ID_RRULE:
				return true;
			case FIELD_ID_ACTION:
				return true;
			case FIELD_ID_REPEAT:
				return true;
			case FIELD_ID_TRIGGER:
				return true;
			case FIELD_ID_CREATED:
				return true;
			case FIELD_ID_DTSTAMP:
				return true;
			case FIELD_ID_LAST_MODIFIED:
				return true;
			case FIELD_ID_SEQUENCE:
				return true;
			case FIELD_ID_REQUEST_STATUS:
				return true;
			case FIELD_ID_EXTENDED_FIELD:
				return true;
			case FIELD_ID_BEGIN:
				return true;
			case FIELD_ID_END:
				return true;
			// This default also catches the 0 that fieldTypeToInt gives for unknown names.
			default:
				return false;
			}
		} else {
			// The non-journal table accepts the additional ids 47 to 54 and the extended id 55. It
			// rejects BEGIN and END and a set of standard ids, including CALSCALE, METHOD,
			// COMMENT, PERCENT-COMPLETE, DURATION, FREEBUSY, the TZID to TZURL group, CONTACT,
			// ORGANIZER, RECURRENCE-ID, ACTION, REPEAT, TRIGGER, CREATED, DTSTAMP and
			// REQUEST-STATUS.
			switch (fieldId) {
			case FIELD_ID_CALSCALE:
				return false;
			case FIELD_ID_METHOD:
				return false;

			case FIELD_ID_PRODID:
				return true;
			case FIELD_ID_VERSION:
				return true;
			case FIELD_ID_ATTACH:
				return true;
			case FIELD_ID_CATEGORIES:
				return true;
			case FIELD_ID_CLASS:
				return true;
			case FIELD_ID_COMMENT:
				return false;
			case FIELD_ID_DESCRIPTION:
				return true;
			case FIELD_ID_GEO:
				return true;
			case FIELD_ID_LOCATION:
				return true;
			case FIELD_ID_PERCENT_COMPLETE:
				return false;
			case FIELD_ID_PRIORITY:
				return true;
			case FIELD_ID_RESOURCES:
				return true;
			case FIELD_ID_STATUS:
				return true;
			case FIELD_ID_SUMMARY:
				return true;
			case FIELD_ID_COMPLETED:
				return true;
			case FIELD_ID_DTEND:
				return true;
			case FIELD_ID_DUE:
				return true;
			case FIELD_ID_DTSTART:
				return true;
			case FIELD_ID_DURATION:
				return false;
			case FIELD_ID_FREEBUSY:
				return false;
			case FIELD_ID_TRANSP:
				return true;
			case FIELD_ID_TZID:
				return false;
			case FIELD_ID_TZNAME:
				return false;
			case FIELD_ID_TZOFFSETFROM:
				return false;
			case FIELD_ID_TZOFFSETTO:
				return false;
			case FIELD_ID_TZURL:
				return false;
			case FIELD_ID_ATTENDEE:
				return true;
			case FIELD_ID_CONTACT:
				return false;
			case FIELD_ID_ORGANIZER:
				return false;
			case FIELD_ID_RECURRENCE_ID:
				return false;
			case FIELD_ID_RELATED_TO:
				return true;
			case FIELD_ID_URL:
				return true;
			case FIELD_ID_UID:
				return true;
			case FIELD_ID_EXDATE:
				return true;
			case FIELD_ID_EXRULE:
				return true;
			case FIELD_ID_RDATE:
				return true;
			case FIELD_ID_RRULE:
				return true;
			case FIELD_ID_ACTION:
				return false;
			case FIELD_ID_REPEAT:
				return false;
			case FIELD_ID_TRIGGER:
				return false;
			case FIELD_ID_CREATED:
				return false;
			case FIELD_ID_DTSTAMP:
				return false;
			case FIELD_ID_LAST_MODIFIED:
				return true;
			case FIELD_ID_SEQUENCE:
				return true;
			case FIELD_ID_REQUEST_STATUS:
				return false;
			// These ids are true here but have no case in the journal table, so the same field is
			// accepted or refused depending only on whether the type is JOURNAL.
			case FIELD_ID_DAYLIGHT:
				return true;
			case FIELD_ID_TZ:
				return true;
			case FIELD_ID_AALARM:
				return true;
			case FIELD_ID_DCREATED:
				return true;
			case FIELD_ID_RNUM:
				return true;
			case FIELD_ID_DALARM:
				return true;
			case FIELD_ID_MALARM:
				return true;
			case FIELD_ID_PALARM:
				return true;
			// Names with the "X-" prefix map to this id and are accepted for every component type
			// in both tables.
			case FIELD_ID_EXTENDED_FIELD:
				return true;
			// BEGIN and END are false for every non-journal type, while the journal table returns
			// true for both.
			case FIELD_ID_BEGIN:
				return false;
			case FIELD_ID_END:
				return false;
			// Any id without a case, including 0 and unlisted numbers, is reported as unsupported
			// here as in the journal table.
			default:
				return false;
			}
		}

	}

}
