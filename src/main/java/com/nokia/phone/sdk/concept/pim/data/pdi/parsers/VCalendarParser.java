/*
 * Turns vCalendar 1.0 or 2.0 text into a VCalendar made of typed components, and writes such an
 * object back as text. Parsing starts in either setVCalendarPresentation overload, which records
 * one input source and calls parsePresentation. parsePresentation loops over the fields read by
 * the inherited readNextField and parseField, and getFieldObject here builds a typed value for
 * each property name, parameter list and data. BEGIN and END fields open and close components, and
 * every other field is checked by checkValidity and added to the open component. Writing goes
 * through getFieldAsString for each field, wrapped in BEGIN and END lines. The version field is
 * shared state: a VERSION property changes it during a parse, and getFieldObject, getFieldAsString
 * and checkParameterValidity all read it.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Attachment;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.AudioReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.CalendarAddress;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.CalendarDate;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.CalendarMultiDate;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.DaylightSavingRule;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.DisplayReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Duration;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.ExtendedField;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.FieldObject;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.FreeBusy;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.MailReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.ProcedureReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.RecurrenceRule;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.RelatedTo;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Reminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SingleDate;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SpecialParamText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.StructuredText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Trigger;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendarComponent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/** This class is used to parse vCalendar version 1.0 and 2.0 presentations. It
 *  also can generate vCalendar presentations.
 *
 * <p>VCalendar parser is a version-specific class. Set the used vCalendar version
 *    to its constructor. A VERSION property in the parsed data replaces it.</p>
 *
 * <p>When parsing vCalendars, unknown X- properties are skipped. Other unknown
 *    properties, illegal parameters and illegal values cause a ParserException.</p>
 */

public class VCalendarParser extends ParserBase {

    // Tag that ends a vCalendar presentation.
    protected String getEndTag() {
        return "END:VCALENDAR";
    }

	/** This constant stores the version 1.0 enumeration value. */
	public static final int VERSION_1_0 = 1;

	/** This constant stores the version 2.0 enumeration value. */
	public static final int VERSION_2_0 = 2;

	/** This variable stores the vCalendar version of the parser. */
	private int version;

	/** This constant stores the ALTPREP parameter tag. */
	public static final String TAG_DIR_PARAM_ALTPREP = "ALTPREP=";

	/** This constant stores the FMTTYPE parameter tag. */
	public static final String TAG_DIR_PARAM_FMTTYPE = "FMTTYPE=";

	/** This constant stores the FBTYPE parameter tag. */
	public static final String TAG_DIR_PARAM_FBTYPE = "FBTYPE=";

	/** This constant stores the RELATED parameter tag in the Trigger field. */
	public static final String TAG_DIR_PARAM_TRIGGER_RELATED = "RELATED=";

	/** This constant stores the RELTYPE parameter tag in the RelatedTo field. */
	public static final String TAG_DIR_PARAM_RELTYPE = "RELTYPE=";

	/**
	 * Parameter name prefixes. Each includes the trailing '=' because checkParameterValidity cuts
	 * a parameter just after its first '=' and compares that prefix with these constants.
	 */
	public static final String TAG_DIR_PARAM_TZID = "TZID=";
	public static final String TAG_DIR_PARAM_CN = "CN=";
	public static final String TAG_DIR_PARAM_DIR = "DIR=";
	public static final String TAG_DIR_PARAM_SENT_BY = "SENT-BY=";
	public static final String TAG_DIR_PARAM_CU_TYPE = "CUTYPE=";
	public static final String TAG_DIR_PARAM_MEMBER = "MEMBER=";
	public static final String TAG_DIR_PARAM_ROLE = "ROLE=";
	public static final String TAG_DIR_PARAM_RSVP = "RSVP=";
	public static final String TAG_DIR_PARAM_PARTSTAT = "PARTSTAT=";
	public static final String TAG_DIR_PARAM_STATUS = "STATUS=";
	public static final String TAG_DIR_PARAM_EXPECT = "EXPECT=";
	public static final String TAG_DIR_PARAM_DELEGATED_TO = "DELEGATED-TO=";
	public static final String TAG_DIR_PARAM_DELEGATED_FROM = "DELEGATED-FROM=";
	public static final String TAG_DIR_PARAM_RANGE = "RANGE=";

	/**
	 * Set when a BEGIN:VCALENDAR field is parsed. parsePresentation rejects any ordinary property
	 * that arrives while this is still false; BEGIN and END fields are not checked against it.
	 */
	boolean beginFound = false;

	/** This method creates a VCalendarParser object for used vCalendar version
	 *  defined in the params.
	 *
	 *  @param version - vCalendar version to be used (vCalendar 1.0 or 2.0).
	 */
	public VCalendarParser(int version) {
		// Only a starting value: parsePresentation overwrites it when it reads a VERSION property,
		// and the new value stays for later parses and for writing with this instance.
		this.version = version;
	}

	/** This method records the input stream and returns a VCalendar object representation
	 *  of the successfully parsed VCalendar data.
	 *
	 * @param inStream - the input stream containing the raw format presentation
	 *				of the vCalendar object.
     * @return VCalendar object - the parsed vCalendar.
     * @exception ParserException - is thrown on invalid raw presentation.
     * @see com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar
	 */
	public VCalendar setVCalendarPresentation(InputStream inStream)
    throws ParserException{
		// Only one source is kept at a time: this overload clears the byte array and the byte
		// overload clears the stream.
		inputStream = new DataInputStream(inStream);
		// Reset so that the new parse does not start in the end-of-data state that an earlier
		// parse may have set.
		forceDataEnd = false;
		presentationData = null;
		return parsePresentation();
	}


	/** This method records the input byte[] and returns a VCalendar object representation
	 *  of the succesfully parsed VCalendar data.
	 *
	 * @param presentation - byte array containing the raw vCalendar presentation.
	 * @return VCalendar - the parsed vCalendar.
	 * @exception ParserException - thrown on failure.
     * @see com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar
	 */
	public VCalendar setVCalendarPresentation(byte[] presentation)
    throws ParserException{
		// The byte overload keeps the array and drops any stream recorded by an earlier call.
		presentationData = presentation;
		inputStream = null;
		forceDataEnd = false;
		return parsePresentation();
	}

	/** This method parses the recorded presentation data.
     *
     * @return VCalendar object - the parsed vCalendar.
     * @exception ParserException - thrown the input presentation is illegally formatted.
     * @see com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar
	 */
	public VCalendar parsePresentation()
    throws ParserException{
		// The read index restarts at zero for each parse. It is also the byte offset reported by
		// every ParserException raised in this class.
		b_index = 0; // read index variable

		// Counts the non-empty fields processed, not physical text lines. Error messages report it
		// plus one.
		int lineNumber = 0;
		// The calendar starts with the parser's current version; a VERSION property replaces it
		// below.
		VCalendar vCalendar = new VCalendar(version);
		// Placeholder, so that properties appearing before any component BEGIN have a component to
		// go into. It is stored in the calendar only if an END field later closes it.
		VCalendarComponent calendarComponent = new VCalendarComponent();
		// Checked at every END field, so VERSION must come before the first END line of the
		// presentation.
		boolean versionFound = false;
		while (hasMoreData()) {
			// Called outside the try block, so exceptions from reading a field are not rewrapped
			// with position text by the handler below.
			byte[] field = readNextField();
			try {
				// empty fields are skipped without counting a line
				if (field != null && field.length == 0) {
					continue;
				}

					// A null result or a null value means the property could not be built, for
					// example when getFieldObject returns null for an unrecognised id or for a
					// DAYLIGHT or reminder value with the wrong number of parts.
					FieldObject curField = parseField(field);

					if (curField == null || curField.getFieldObject() == null) {
						// The whole raw field is uppercased, so lowercase names such as "x-foo:1"
						// are also skipped as X- properties.
						String fieldName = (new String(field)).toUpperCase();
						if(fieldName.startsWith("X-")){
							// Skip parsing of the unimplemented X-fields
						}else {
						// For a 2.0 parser the message reads, for example, Unknown vCalendar2.0
						// property:"FOO:bar".
						String msg = "Unknown vCalendar"+version+".0 property:\""+new String(field)+"\"";
						ParserException e = new ParserException(msg);
						e.setExpOffset(b_index);
						e.setExpLine(lineNumber);
						throw e;}
					}else {


					// check and set the correct vCalendar version (field 4 is VERSION)
					if (curField.getFieldId() == 4) {
						// The value must be exactly "1.0" or "2.0", with no trimming. The new
						// version applies to the fields that follow, because the current field has
						// already been built.
						String vCalendarVersion = (String) curField.getFieldObject();
						if(vCalendarVersion.equals("1.0")){
							version = VERSION_1_0;
						}else if(vCalendarVersion.equals("2.0")){
							version = VERSION_2_0;
						}else {
							String msg = "Unsupported vCalendar version:"+vCalendarVersion;
							ParserException e = new ParserException(msg);
							e.setReasonCode(2);
							e.setExpOffset(b_index);
							throw e;
						}
						vCalendar.setVersion(version);
						versionFound = true;
					}



					// vCalendar component begin (400) and end (401) processing: initialization and storing.
					if (curField.getFieldId() == 400) {
						// Component names are compared case-insensitively. Type codes: VEVENT 0,
						// VTODO 1, VJOURNAL 2, VFREEBUSY 3, VTIMEZONE 4. Any other BEGIN, such as
						// VALARM, leaves calendarComponent unchanged, so the alarm's properties
						// join the enclosing component.
						String componentType = ((String) curField.getFieldObject()).toUpperCase();
						if (componentType.equals("VEVENT")) {
							calendarComponent = new VCalendarComponent();
							calendarComponent.setComponentType(0);
						} else if (componentType.equals("VTODO")) {
							calendarComponent = new VCalendarComponent();
							calendarComponent.setComponentType(1);
						} else if (componentType.equals("VTIMEZONE")) {
							calendarComponent = new VCalendarComponent();
							calendarComponent
									.setComponentType(4);
						} else if (componentType.equals("VJOURNAL")) {
							calendarComponent = new VCalendarComponent();
							calendarComponent
									.setComponentType(2);
						} else if (componentType.equals("VFREEBUSY")) {
							calendarComponent = new VCalendarComponent();
							calendarComponent
									.setComponentType(3);
						} else if (componentType.equals("VCALENDAR")) {
							// BEGIN:VCALENDAR creates no component. It only allows ordinary
							// properties to be accepted from here on.
							beginFound = true;
						}
					} else if (curField.getFieldId() == 401) {
						String componentType = ((String) curField.getFieldObject()).toUpperCase();
						if (componentType.equals("VALARM")) {
							// A nested alarm END closes no stored component; its properties stay in
							// the enclosing component.
						} else if (null != calendarComponent) {
							// The END name is matched with startsWith against the open component's
							// type. For example, after BEGIN:VTODO (type 1), END:VEVENT fails the
							// VTODO test and throws a "Missing or illegal VTODO component END tag"
							// error.
							int type = calendarComponent.getComponentType();
							if ((!componentType.startsWith("VEVENT") && type == 0)
									|| (!componentType.startsWith("VTODO") && type == 1)
									|| (!componentType.startsWith("VJOURNAL") && type == 2)
									|| (!componentType.startsWith("VTIMEZONE") && type == 4)
									|| (!componentType.startsWith("VFREEBUSY") && type == 3)) {
								String componentTypeAsStr = VCalendarComponent
										.componentTypeToString(type);
								String msg = "Missing or illegal " + componentTypeAsStr
										+ " component END tag: " + componentType;
								ParserException e = new ParserException(msg);
								e.setExpOffset(b_index);
								e.setExpLine(lineNumber);
								throw e;
							}
							// The component is stored only when it is closed. Clearing the
							// reference marks that no component is open, so a following
							// END:VCALENDAR takes the branch below.
							vCalendar.addCalendarComponent(calendarComponent);
							calendarComponent = null;
						} else if (componentType != null
								&& !componentType.toUpperCase().equals("VCALENDAR")) {
							// With no open component, only END:VCALENDAR is accepted. Any other
							// END name is rejected here.
							String msg = "Missing or illegal VCALENDAR END: " + componentType;
							ParserException e = new ParserException(msg);
							e.setExpOffset(b_index);
							e.setExpLine(lineNumber);
							throw e;
						}
						// Runs after every END, including component ENDs. A VERSION field placed
						// after END:VEVENT therefore never gets read, because the parse fails
						// first.
						if(versionFound == false) {
							ParserException e = new ParserException("Missing VCALENDAR VERSION field!");
							e.setExpOffset(b_index);
							e.setExpLine(lineNumber);
							throw e;
						}
					}else{
						// Only ordinary properties are held to the BEGIN:VCALENDAR rule; BEGIN and
						// END fields take the branches above.
						if(beginFound == false){
							ParserException e = new ParserException("Missing VCALENDAR BEGIN!");
							e.setExpOffset(b_index);
							e.setExpLine(lineNumber);
							throw e;
						}

						// Validation uses the open component's type and the version known at this
						// point. STATUS values, for example, differ between VEVENT and VTODO.
						checkValidity(curField, calendarComponent.getComponentType(), version);
						calendarComponent.addField(curField);
					}
				}

			} // end try clause
				catch (ParserException pe) {
					// Rewraps every ParserException with a position suffix. With offset 120, line
					// counter 4 and column 3, the text gains " [Byte position=120 line=5
					// column=3]", and a negative offset or column is left out.
					pe.setExpLine(lineNumber);
                    int off = pe.getExpOffset();
                    int col = pe.getExpCol();
					String text = pe.getMessage();
                    text += " [";
                    if(off >= 0)
                    	text += "Byte position="+off;
                    text += " line="+(lineNumber+1);
                    if(col >= 0)
                        text += " column="+col;
                    text += "]";
                    ParserException ex = new ParserException(text);
					ex.setExpCol(col);
					ex.setExpOffset(off);
					ex.setExpLine(lineNumber);
					throw ex;
				}
			// Empty fields reach continue before this line, so they are not counted.
			lineNumber++;
		} // end while
		// Returned when the data runs out. Reaching END:VCALENDAR does not stop the loop by
		// itself.
		return vCalendar;
	}

	/**
	 * This method can be used to write the vCalendar object formatted representation to an OuputStream.
	 *
	 * @param VCalendar object to be written to the OutputStream.
	 * @param OutputStream the writable stream.
	 * @param String the character encoding for the stream.
	 */
	public void writeVCalendarPresentation(VCalendar vCalendar, OutputStream stream, String encoding)
			throws ParserException {
		try{
		// An encoding name unknown to the JVM raises UnsupportedEncodingException here, which is
		// mapped to reason code 7 below.
		OutputStreamWriter writer = new OutputStreamWriter(stream, encoding);

		// BEGIN:VCALENDAR
		writer.write("BEGIN:VCALENDAR" + new String(BT_ARRAY_CRLF));

		// Version
		int ver = vCalendar.getVersion();
		// Any version value other than VERSION_1_0 is written as "2.0".
		String versionString;
		if (ver == VERSION_1_0)
			versionString = "1.0";
		else
			versionString = "2.0";

		// A VERSION field is built from the calendar's version instead of being taken from the
		// components. Fields with id 4 inside components are therefore skipped below, so VERSION
		// is written only once.
		FieldObject versionFieldObject = new FieldObject(
				4, versionString);
		versionFieldObject.setFieldObject(versionString);

		// String
		String version = getFieldAsString(versionFieldObject);

		if (version != null)
			writer.write(version);

		// Field objects from all the components
		VCalendarComponent[] calendarComponents = vCalendar.getCalendarComponents();
		for (int i = 0; i < calendarComponents.length; i++) {
			VCalendarComponent component = calendarComponents[i];
			int componentType = component.getComponentType();
			int componentFieldCount = component.getFieldCount();

			// Begin component
			String componentTypeAsStr = VCalendarComponent.componentTypeToString(componentType);
			// A component type with no name, meaning it is outside the known codes, stops the
			// write before anything is emitted for that component.
			if (componentTypeAsStr == null)
				throw new ParserException("Illegal VCALENDAR component type: " + componentType);

			String value = "BEGIN" + ':';
			value = value + componentTypeAsStr;
			writer.write(value + new String(BT_ARRAY_CRLF));
			// Fieldobjects
			for (int fieldIndex = 0; fieldIndex < componentFieldCount; fieldIndex++) {
				FieldObject field = component.getFieldAt(fieldIndex);
				// VERSION field has been handled beforehand
				if(field.getFieldId() != 4){
				// Check validity
				checkValidity(field, component.getComponentType(), ver);
				String fieldAsString = getFieldAsString(field);

				// A null line means the field id has no known name or no formatting case in
				// getFieldAsString. The message names the field when fieldTypeToString knows it.
				if (fieldAsString == null) {
					String fieldTypeStr = VCalendarComponent.fieldTypeToString(field
							.getFieldId());

					if (fieldTypeStr == null)
						fieldTypeStr = "ILLEGAL FIELD! ID=" + field.getFieldId();
					else
						fieldTypeStr = "ILLEGAL FIELD: " + fieldTypeStr;
                    ParserException e = new ParserException(fieldTypeStr);
                    e.setReasonCode(1);
					e.setExpOffset(b_index);
					throw e;
				}

					writer.write(fieldAsString);
				}
			}
			// End component
			value = "END" + ':';
			value = value + componentTypeAsStr;
			writer.write(value + new String(BT_ARRAY_CRLF));
		}
		// END:VCALENDAR
		writer.write("END:VCALENDAR" + new String(BT_ARRAY_CRLF));
		// The writer is flushed but not closed, so the caller's stream stays open and the caller
		// remains responsible for closing it.
		writer.flush();
		}catch(UnsupportedEncodingException uee){
			ParserException e = new ParserException("Unsuppoeter encoding: "+encoding);
			e.setReasonCode(7);
			throw e;
		}catch(IOException ioe){
			// Any I/O failure is reported as reason code 0 with the original message.
			ParserException e = new ParserException("IOException during the write: "+ioe.getMessage());
			e.setReasonCode(0);
			throw e;
		}
	}

	/**
	 * This method returns the vCalendar presentation as a String.
	 *
	 * @param VCalendar object to be formatted.
	 * @return String formatted VCALENDAR object.
	 */
	public String getVCalendarPresentation(VCalendar vCalendar) throws ParserException {
		// Builds the same text as writeVCalendarPresentation, in memory, and enforces the same
		// checks in the same order.
		String targetString = "";

		// BEGIN:VCALENDAR
		targetString = targetString + "BEGIN:VCALENDAR" + new String(BT_ARRAY_CRLF);

		// Version
		int ver = vCalendar.getVersion();
		String versionString;
		// Any version value other than VERSION_1_0 is written as "2.0", as in
		// writeVCalendarPresentation.
		if (ver == VERSION_1_0)
			versionString = "1.0";
		else
			versionString = "2.0";

		FieldObject versionFieldObject = new FieldObject(
				4, versionString);
		versionFieldObject.setFieldObject(versionString);

		// String
		String version = getFieldAsString(versionFieldObject);

		if (version != null)
			targetString = targetString + version;

		// Field objects from all the components
		VCalendarComponent[] calendarComponents = vCalendar.getCalendarComponents();
		for (int i = 0; i < calendarComponents.length; i++) {
			VCalendarComponent component = calendarComponents[i];
			int componentType = component.getComponentType();
			int componentFieldCount = component.getFieldCount();

			// Begin component
			String componentTypeAsStr = VCalendarComponent.componentTypeToString(componentType);
			if (componentTypeAsStr == null)
				throw new ParserException("Illegal VCALENDAR component type: " + componentType);

			targetString = targetString + "BEGIN" + ':' + componentTypeAsStr
					+ new String(BT_ARRAY_CRLF);

			// Fieldobjects
			for (int fieldIndex = 0; fieldIndex < componentFieldCount; fieldIndex++) {
				FieldObject field = component.getFieldAt(fieldIndex);
				// VERSION field has been handled beforehand
				if(field.getFieldId() != 4){
				// Check validity
				checkValidity(field, component.getComponentType(), ver);
				String fieldAsString = getFieldAsString(field);

				// A null line means an unknown id or an unformatted type, reported with reason
				// code 1.
				if (fieldAsString == null) {
					String fieldTypeStr = VCalendarComponent.fieldTypeToString(field.getFieldId());

					if (fieldTypeStr == null)
						fieldTypeStr = "ILLEGAL FIELD! ID=" + field.getFieldId();
					else
						fieldTypeStr = "ILLEGAL FIELD: " + fieldTypeStr;
					ParserException e = new ParserException(fieldTypeStr);
                    e.setReasonCode(1);
                    e.setExpOffset(b_index);
					throw e;
				}
				targetString = targetString + fieldAsString;
				}
			}
			// End component
			targetString = targetString + "END" + ':' + componentTypeAsStr
					+ new String(BT_ARRAY_CRLF);
		}
		// END:VCALENDAR
		targetString = targetString + "END:VCALENDAR" + new String(BT_ARRAY_CRLF);
		return targetString;
	}

	/**
	 * Builds the typed FieldObject for one property from its name, its raw parameter strings and
	 * its data bytes. A null return means the data could not be mapped. The data bytes are decoded
	 * with the platform default charset through new String(data).
	 */
	protected FieldObject getFieldObject(String type, String[] params, byte[] data)
	throws ParserException{
		FieldObject fieldObject = new FieldObject();
		String group = null;

	    // GROUP.FIELDTYPE
	    int pos = (type != null) ? type.indexOf(".") : 0;
	    if (pos > 0) {
	    	group = type.substring(0, pos);
	    	type = type.substring(pos + 1);
	    }

	    // Field X-parameters.
	    String[] xParams = getDirectoryXParameters(params);

	    // BEGIN and END become ids 400 and 401 before the name lookup and before any parameter
	    // checks. The component name is carried as the value.
	    if(type != null && type.toUpperCase().equals("BEGIN")){
	    	return new FieldObject(400,
	    			new String(data),xParams,group);
	    }
	    else if(type != null && type.toUpperCase().equals("END")){
	    	return new FieldObject(401,
	    			new String(data),xParams,group);
	    }

		int fieldType = VCalendarComponent.fieldTypeToInt(type);
		String dataString = new String(data);

		// Parameter validity check.
		checkParameterValidity(fieldType, params);

		switch (fieldType) {
			/* PLAIN STRING VALUES */
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 12:
			case 13:
			case 15:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 34:
			case 39:
			case 40:
			case 45:
			case 48:
			case 53:
			case 108:
				// Plain string properties keep the raw data text exactly as given, with no
				// unescaping or trimming.
				fieldObject = new FieldObject(fieldType, dataString, xParams, group);
				break;

			/* ATTACHMENT */
			case 5:
				// Each attachment parameter that is absent is stored as whatever
				// getDirectoryParameter returns for it, and getFieldAsString writes only the
				// non-null ones back.
				String encoding = getDirectoryParameter(params, "ENCODING=");
				String valueTypeParam = getDirectoryParameter(params, "VALUE=");
				String formatType = getDirectoryParameter(params,
						VCalendarParser.TAG_DIR_PARAM_FMTTYPE);
				Attachment attachment = new Attachment();
				attachment.setEncodingParam(encoding);
				attachment.setValueParam(valueTypeParam);
				attachment.setFmttypeParam(formatType);
				attachment.setData(dataString);
				fieldObject = new FieldObject(5, attachment, xParams, group);
				break;

			/* STRUCTURED TEXTS */
			case 6:
			case 10:
			case 46:
				// Id 6 splits its values on commas and ids 10 and 46 on semicolons. Only ids 6 and
				// 46 keep a LANGUAGE parameter.
				int divider = (fieldType == 6) ? ','
						: ';';
				StructuredText cats = new StructuredText(fieldType, (byte) divider);
				cats.setFormattedValue(dataString);
				if (fieldType == 6
						|| fieldType == 46) {
					String lang = getDirectoryParameter(params, "LANGUAGE=");
					if (lang != null)
						cats.setLanguage(lang);
				}
				fieldObject = new FieldObject(fieldType,cats, xParams, group);
				break;

			/* SPECIAL-PARAM-TEXT */
			case 8:
			case 9:
			case 11:
			case 14:
			case 16:
			case 25:
			case 30:
				// ALTPREP is looked up first and ALTREP is used only when ALTPREP gives nothing.
				// Of each list only the first value is kept.
				String[] altparams = getDirectoryParameterValues(params, TAG_DIR_PARAM_ALTPREP);
				if (altparams == null || altparams.length == 0)
					altparams = getDirectoryParameterValues(params, "ALTREP=");
				String[] langparams = getDirectoryParameterValues(params, "LANGUAGE=");
				String[] encodings = getDirectoryParameterValues(params, "ENCODING=");

				String langStr = (langparams != null && langparams.length > 0) ? langparams[0]
						: null;
				String altStr = (altparams != null && altparams.length > 0) ? altparams[0] : null;
				String encodingStr = (encodings != null && encodings.length > 0) ? encodings[0]
						: null;

				SpecialParamText txt = new SpecialParamText(dataString, langStr, altStr,
						encodingStr);
				fieldObject = new FieldObject(fieldType,txt, xParams, group);
				break;

 			/* Single date times */
			case 17:
			case 18:
			case 19:
			case 20:
			case 42:
			case 43:
			case 44:
				SingleDate singleDate = new SingleDate();
				singleDate.setPresentation(dataString);
				// 1.0 dates are marked to be presented without time-zone information.
				if(version == VCalendarParser.VERSION_1_0)
					singleDate.setTZPresentationEnabled(false);
				fieldObject = new FieldObject(fieldType,singleDate, xParams, group);
				break;

			/* DURATION */
			case 21:
				Duration duration = new Duration();
				duration.setPresentation(dataString);
				fieldObject = new FieldObject(fieldType,duration, xParams, group);
				break;

			/* FREEBUSY */
			case 22:
				String fbType = getDirectoryParameter(params, TAG_DIR_PARAM_FBTYPE);
				FreeBusy freeBusy = new FreeBusy();
				freeBusy.setFBType(fbType);
				freeBusy.setPresentation(dataString);
				fieldObject = new FieldObject(fieldType,freeBusy, xParams, group);
				break;

			/* CALENDAR ADDRESS */
			case 29:
			case 31:
				// ROLE and RSVP are read in both versions. The remaining parameters depend on the
				// version.
				String role = getDirectoryParameter(params, TAG_DIR_PARAM_ROLE);
				String rsvp = getDirectoryParameter(params, TAG_DIR_PARAM_RSVP);
				CalendarAddress calendarAddress = new CalendarAddress();

				if(version == VCalendarParser.VERSION_2_0){
					String dir = getDirectoryParameter(params, TAG_DIR_PARAM_DIR);
					String language = getDirectoryParameter(params, "LANGUAGE=");
					String cutype = getDirectoryParameter(params, TAG_DIR_PARAM_CU_TYPE);
					String member = getDirectoryParameter(params, TAG_DIR_PARAM_MEMBER);
					getDirectoryParameter(params, TAG_DIR_PARAM_SENT_BY);
					String cn = getDirectoryParameter(params, TAG_DIR_PARAM_CN);
					String partstat = getDirectoryParameter(params, TAG_DIR_PARAM_PARTSTAT);
					String delegatedTo = getDirectoryParameter(params, TAG_DIR_PARAM_DELEGATED_TO);
					String delegatedFrom = getDirectoryParameter(params, TAG_DIR_PARAM_DELEGATED_FROM);
					calendarAddress.setCNParam(cn);
					calendarAddress.setDirParam(dir);
					calendarAddress.setLanguageParam(language);
					calendarAddress.setCutypeParam(cutype);
					calendarAddress.setMemberParam(member);
					calendarAddress.setRoleParam(role);
					calendarAddress.setPartstatParam(partstat);
					calendarAddress.setRsvpParam(rsvp);
					calendarAddress.setDeltoParam(delegatedTo);
					calendarAddress.setDelfromParam(delegatedFrom);
					calendarAddress.setValue(dataString);
				}else{
					// In 1.0 the STATUS parameter is stored as the participation status.
					// getFieldAsString writes it back as STATUS= for 1.0 and as PARTSTAT= for 2.0.
					String status = getDirectoryParameter(params, TAG_DIR_PARAM_STATUS);
					String expect = getDirectoryParameter(params, TAG_DIR_PARAM_EXPECT);
					calendarAddress.setRoleParam(role);
					calendarAddress.setPartstatParam(status);
					calendarAddress.setRsvpParam(rsvp);
					calendarAddress.setExpectParam(expect);
					calendarAddress.setValue(dataString);
				}
				fieldObject = new FieldObject(fieldType,calendarAddress,xParams,group);
				break;

			/* CALENDAR DATE */
			case 32:
				// Each of the three parameters may be absent. getFieldAsString writes back only
				// the ones that are not null.
				String range = getDirectoryParameter(params, TAG_DIR_PARAM_RANGE);
				String value = getDirectoryParameter(params, "VALUE=");
				String tzid = getDirectoryParameter(params, TAG_DIR_PARAM_TZID);

				CalendarDate calDate = new CalendarDate();
				calDate.setRangeParam(range);
				calDate.setTzidParam(tzid);
				calDate.setValueParam(value);

				calDate.setPresentation(dataString);

				fieldObject = new FieldObject(fieldType,calDate, xParams, group);
				break;

			/* RELATED TO */
			case 33:
				String relType = getDirectoryParameter(params, TAG_DIR_PARAM_RELTYPE);
				RelatedTo relatedTo = new RelatedTo();
				relatedTo.setReltypeParam(relType);
				relatedTo.setValue(dataString);
				fieldObject = new FieldObject(fieldType,relatedTo, xParams, group);
				break;

			/* MULTIPLE DATES */
			case 35:
			case 37:
				// VALUE and TZID parameters apply to the whole list of dates in this field.
				String date = getDirectoryParameter(params, "VALUE=");
				String calZone = getDirectoryParameter(params, TAG_DIR_PARAM_TZID);

				CalendarMultiDate calMDate = new CalendarMultiDate();

				calMDate.setTzidParam(calZone);
				calMDate.setValueParam(date);
				calMDate.setPresentation(dataString);
				fieldObject = new FieldObject(fieldType,calMDate, xParams, group);
				break;

			/* RECURRENCE RULES */
			case 36:
			case 38:
				RecurrenceRule rule = new RecurrenceRule();
				rule.setPresentation(dataString);
				fieldObject = new FieldObject(fieldType,rule, xParams, group);
				break;

			/* TRIGGER */
			case 41:
				String valueParam = getDirectoryParameter(params, "VALUE=");
				String relatedParam = getDirectoryParameter(params, TAG_DIR_PARAM_TRIGGER_RELATED);

				if (null == valueParam) {
					try {
						throw new ParserException("MISSING TRIGGER VALUE PARAMETER");
					} catch (Exception ex) {
					}
				}
				// Value type 2 marks a date-time trigger and 1 a duration trigger.
				// getFieldAsString writes VALUE=DATE-TIME back only for type 2.
				Trigger trigger = new Trigger();
				// a missing VALUE parameter means a duration trigger
				if (valueParam != null && valueParam.toUpperCase().equals("DATE-TIME")) {
					trigger.setValue(dataString, 2);
				} else if (valueParam == null || valueParam.toUpperCase().equals("DURATION")) {
					trigger.setValue(dataString, 1);
				} else {
					try {
						throw new ParserException("INVALID TRIGGER VALUE PARAMETER:" + valueParam);
					} catch (Exception ex) {
					}
				}
				// RELATED is kept even when it is absent, so the trigger stores whatever
				// getDirectoryParameter returned for it.
				trigger.setRelatedParam(relatedParam);
				fieldObject = new FieldObject(fieldType,trigger, xParams, group);
				break;

			/* DAYLIGHTSAVING RULE */
			case 47:
				// FALSE or TRUE;offset;start;end;standard;daylight
				String[] rule_data = parseToArray(dataString, (byte) ';');
				// A first part equal to FALSE (case-insensitive) is enough for a disabled rule,
				// whatever follows it. Otherwise exactly six parts are required, and the method
				// returns null, which parsePresentation reports as an unknown property.
				DaylightSavingRule rulebook = new DaylightSavingRule();
				if (rule_data.length > 0 && rule_data[0].toUpperCase().equals("FALSE")) {
					rulebook.setFlag(false);
					fieldObject = new FieldObject(47, rulebook,
							xParams, group);
					break;
				}
				else if (rule_data.length != 6) {
					return null;
				}
				// With six parts, a first part that is neither TRUE nor FALSE leaves the flag at
				// the rule's default.
				if (rule_data[0].toUpperCase().equals("TRUE")) {
					rulebook.setFlag(true);
				}
				try {
					// An offset that Integer.parseInt rejects leaves the rule's offset at its
					// default value, and parsing continues.
					rulebook.setTimeOffset(Integer.parseInt(rule_data[1]));
				} catch (Exception e2) {
				}
				SingleDate startDate = new SingleDate();
				// Start and end times are read without time-zone presentation, in the same way as
				// reminder run times.
				startDate.setTZPresentationEnabled(false);
				startDate.setPresentation(rule_data[2]);
				rulebook.setStartTime(startDate);

				SingleDate endDate = new SingleDate();
				endDate.setTZPresentationEnabled(false);
				endDate.setPresentation(rule_data[3]);
				rulebook.setEndTime(endDate);

				// Part 4 is the standard-time designation and part 5 the daylight designation, the
				// order in which getFieldAsString writes them back.
				rulebook.setStandardTimeDesignation(rule_data[4]);
				rulebook.setDaylightDesignation(rule_data[5]);
				fieldObject = new FieldObject(47, rulebook,
						xParams, group);
				break;

			/* BASIC REMINDERS: audio (49), display (51), mail (52), procedure (54) */
			case 49:
			case 51:
			case 52:
			case 54:
				// Content needs a fixed number of parts: display 4, mail 5, procedure 4. A
				// different count returns null, which parsePresentation then reports as an unknown
				// property. Audio accepts any count.
				Reminder reminder = null;
				// runtime;snooze;repeatcount;content
				String[] reminders = parseToArray(dataString, (byte) ';');

				String reminderType = getDirectoryParameter(params, "TYPE=");
				// The prefix is stripped in case getDirectoryParameter returns the whole parameter
				// text. "TYPE=WAVE" becomes "WAVE".
				if (reminderType != null && reminderType.startsWith("TYPE=")) {
					reminderType = reminderType.substring(5);
				}

				String reminderValueType = getDirectoryParameter(params, "VALUE=");
				if (reminderValueType != null && reminderValueType.startsWith("VALUE=")) {
					reminderValueType = reminderValueType.substring(6);
				}

				// AUDIO REMINDER
				if (fieldType == 49) {
					reminder = new AudioReminder();
					// An audio reminder with fewer than 4 parts gets empty audio content. With
					// fewer than 3 parts, the missing runtime, snooze and repeat count stay
					// unset.
					if(reminders.length == 0){
						System.out.println("Missing AALARM runtime value!!!");
					}
 					// Audio content is taken only when there are exactly four parts. With any
 					// other count an empty string is stored.
 					if(reminders.length == 4){
						((AudioReminder)reminder).setAudioContent(reminders[3], reminderType,
								reminderValueType);
					}
					else{
					// in case of missing audio value
						((AudioReminder) reminder).setAudioContent("", reminderType,
							reminderValueType);
					}
				}
				// DISPLAY REMINDER
				else if (fieldType == 51) {
					if (reminders.length != 4) {
						return null;
					}
					reminder = new DisplayReminder();
					((DisplayReminder) reminder).setDisplayString(reminders[3]);
				}
				// MAIL REMINDER
				else if (fieldType == 52) {
					if (reminders.length != 5) {
						return null;
					}
					reminder = new MailReminder();
					((MailReminder) reminder).setEmailAddress(reminders[3]);
					((MailReminder) reminder).setNote(reminders[4]);
				}
				// PROCEDURE REMINDER
				else if (fieldType == 54) {
					if (reminders.length != 4) {
						return null;
					}
					reminder = new ProcedureReminder();
					((ProcedureReminder) reminder).setProcedureName(reminders[3], reminderValueType);
				}

				// runtime
				if (reminders.length > 0 && reminders[0] != null && reminders[0].length() > 0 && !reminders[0].equals(" ")) {

					SingleDate runti = new SingleDate();
					runti.setTZPresentationEnabled(false);
					runti.setPresentation(reminders[0]);
					reminder.setRunTime(runti);
				}
				// snooze
				if (reminders.length > 1 && reminders[1] != null && reminders[1].length() > 0 && !reminders[1].equals(" ")) {
					Duration snoozeDe = new Duration();
					snoozeDe.setPresentation(reminders[1]);
					reminder.setSnoozeTime(snoozeDe);
				}
				// repeatcount
				if (reminders.length > 2 && reminders[2] != null && reminders[2].length() > 0 && !reminders[2].equals(" ")) {
					// A non-numeric count makes Integer.parseInt throw NumberFormatException. That
					// is not a ParserException, so the handler in parsePresentation does not
					// rewrap it.
					reminder.setRepeatCount(Integer.parseInt(reminders[2]));
				}
				// Each of the three shared reminder settings is set only when its part is present
				// and not blank, as checked above.
				fieldObject = new FieldObject(fieldType,reminder, xParams, group);
				break;

			/* DATE TIME WITHOUT TIME ZONE */
			case 50:
				SingleDate dateTime = new SingleDate();
				// This date is always presented without time-zone information, whatever the
				// version.
				dateTime.setTZPresentationEnabled(false);
				dateTime.setPresentation(dataString);
				fieldObject = new FieldObject(50, dateTime,
						xParams, group);
				break;

			// Extended field!
			case 55:
				// The field keeps its own property name, because extended fields have no entry in
				// the name table that getFieldAsString uses.
				ExtendedField extField = new ExtendedField(type);
				for(int paramC=0; paramC<params.length; paramC++){
					boolean doAppend = true;
					// X-parameters are kept in the field's X-parameter list instead
					if(params[paramC].startsWith("X-")){
						for(int xparamC=0; xparamC<xParams.length; xparamC++){
							if(xParams[xparamC].equals(params[paramC])){
								doAppend = false;
								break;
							}
						}
					}
					if(doAppend == true)
						extField.addParameter(params[paramC]);
				}
				extField.setValue(dataString);
				fieldObject = new FieldObject(55, extField,
						xParams, group);
				break;
			// Prints the id and returns null. parsePresentation then skips the property if its
			// name starts with X- and rejects it otherwise.
			default:
				System.out.println("UNKNOWN CALENDAR FIELD ID: " + fieldType);
				return null;
		}
		return fieldObject;
	}

	/**
	 * Formats one field as "name;params:value" followed by the base-class line terminator. Typed
	 * parameters come first and X- parameters last. For group A with one LANGUAGE parameter the
	 * line reads "A.<name>;LANGUAGE=en:<value>". The method returns null for unnamed ids other
	 * than 55, and for ids with no formatting case.
	 */
	protected String getFieldAsString(FieldObject fieldObject) throws ParserException {
		int fieldType = fieldObject.getFieldId();

		String typeStr = VCalendarComponent.fieldTypeToString(fieldType);
		//Extended field handling is a separate case.
		if(typeStr == null && fieldType != 55)
			return null;

		String params = typeStr;
		String dataStr = "";
		String group = fieldObject.getGroup();

		// The group prefix is written only when it is non-empty.
		if(group != null && group.length() > 0)
			params = group + "." + params;

		switch (fieldType) {

			// PLAIN STRING VALUES
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 12:
			case 13:
			case 15:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 34:
			case 39:
			case 40:
			case 45:
			case 48:
			case 53:
			case 108:
				dataStr = (String) fieldObject.getFieldObject();
				break;

			case 5:
				Attachment attachment = (Attachment) fieldObject.getFieldObject();
				String vParam = attachment.getValueParam();
				String fParam = attachment.getFmttypeParam();
				String eParam = attachment.getEncodingParam();

				// Written in a fixed order, ENCODING, then VALUE, then FMTTYPE, whatever order the
				// input had.
				if (eParam != null) {
					params += ';';
					params += "ENCODING=" + eParam;
				}
				if (vParam != null) {
					params += ';';
					params += "VALUE=" + vParam;
				}
				if (fParam != null) {
					params += ';';
					params += TAG_DIR_PARAM_FMTTYPE + fParam;
				}

				// SET ATTACHMENT DATA AS PLAIN STRING!
				dataStr = attachment.getData();
				break;

			case 6:
			case 10:
			case 46:
				StructuredText des = (StructuredText) fieldObject.getFieldObject();
				String textLang = des.getLanguage();
				// LANGUAGE is written only for ids 6 and 46, matching what getFieldObject keeps.
				if (textLang != null && (fieldType == 6
						|| fieldType == 46)) {
					params += ';';
					params += "LANGUAGE=" + textLang;
				}
				dataStr = des.getFormattedValue();
				break;

			case 8:
			case 9:
			case 11:
			case 14:
			case 16:
			case 25:
			case 30:
				SpecialParamText specT = (SpecialParamText) fieldObject.getFieldObject();
				String altrepText = specT.getAltrepParam();
				String langu = specT.getLanguage();
				String encod = specT.getEncoding();
				// The alternate representation is always written under the ALTPREP name, even if
				// it was read from an ALTREP parameter.
				if (altrepText != null) {
					params += ';';
					params += TAG_DIR_PARAM_ALTPREP + altrepText;
				}
				if (langu != null) {
					params += ';';
					params += "LANGUAGE=" + langu;
				}
				if (encod != null) {
					params += ';';
					params += "ENCODING=" + encod;
				}
				dataStr = specT.getText();
				break;

			case 17:
			case 18:
			case 19:
			case 20:
			case 42:
			case 43:
			case 44:
				SingleDate date = (SingleDate) fieldObject.getFieldObject();
				dataStr = date.getPresentation();
				break;

			case 21:
				Duration ti = (Duration) fieldObject.getFieldObject();
				dataStr = ti.getPresentation();
				break;

			case 22:
				FreeBusy freeb = (FreeBusy) fieldObject.getFieldObject();
				String fbt = freeb.getFBType();
				if (fbt != null) {
					params += ';';
					params += TAG_DIR_PARAM_FBTYPE + fbt;
				}
				dataStr = freeb.getPresentation();
				break;

			case 29:
			case 31:

				// Only ROLE is written for both versions. The other parameters depend on the
				// parser's version field, not on the version of the calendar being written.
				CalendarAddress organizerAddr = (CalendarAddress) fieldObject.getFieldObject();
				String role = organizerAddr.getRoleParam();

				// SET ROLE
				if (role != null) {
					params += ';';
					params += TAG_DIR_PARAM_ROLE + role;
				}
				String partstat = organizerAddr.getPartstatParam();
				String rsvp = organizerAddr.getRsvpParam();

				// In 2.0 a stored SENT-BY value is written as well, although getFieldObject does
				// not store one when parsing.
				if(version == VCalendarParser.VERSION_2_0){
					// SET PARTSTAT param
					if(partstat != null){
						params += ';';
						params += TAG_DIR_PARAM_PARTSTAT + partstat;
					}
					// SET RSVP param
					if(rsvp != null){
						params += ';';
						params += TAG_DIR_PARAM_RSVP + rsvp;
					}
					String cuTypeParap = organizerAddr.getCutypeParam();
					if(cuTypeParap != null){
						params += ';';
						params += TAG_DIR_PARAM_CU_TYPE + cuTypeParap;
					}
					String member = organizerAddr.getMemberParam();
					if(member != null){
						params += ';';
						params += TAG_DIR_PARAM_MEMBER + member;
					}
					String delto = organizerAddr.getDeltoParam();
					if(delto != null){
						params += ';';
						params += TAG_DIR_PARAM_DELEGATED_TO + delto;
					}
					String delfrom = organizerAddr.getDelfromParam();
					if(delfrom != null){
						params += ';';
						params += TAG_DIR_PARAM_DELEGATED_FROM + delfrom;
					}
					String sentby = organizerAddr.getSentbyParam();
					if(sentby != null){
						params += ';';
						params += TAG_DIR_PARAM_SENT_BY + sentby;
					}
					String cn = organizerAddr.getCNParam();
					if(cn != null){
						params += ';';
						params += TAG_DIR_PARAM_CN + cn;
					}
					String dir = organizerAddr.getDirParam();
					if(dir != null){
						params += ';';
						params += TAG_DIR_PARAM_DIR + dir;
					}
				}
				else {
					// SET STATUS
					if (partstat != null) {
						params += ';';
						params += TAG_DIR_PARAM_STATUS + partstat;
					}
					if (rsvp != null) {
						params += ';';
						params += TAG_DIR_PARAM_RSVP + rsvp;
					}
					String expect = organizerAddr.getExpectParam();
					if (expect != null) {
						params += ';';
						params += TAG_DIR_PARAM_EXPECT + expect;
					}
				}
				dataStr = organizerAddr.getValue();
				break;

			case 32:
			case 35:
			case 37:
				CalendarDate rangeD = (CalendarDate) fieldObject.getFieldObject();
				String rangeParam = rangeD.getRangeParam();
				String rangeValueParam = rangeD.getValueParam();
				String tzidParam = rangeD.getTzidParam();
				rangeD.getPresentation();

				// RANGE is written only for id 32. VALUE and TZID are written for all three ids
				// handled by this case.
				if (rangeParam != null && fieldType == 32) {
					params += ';';
					params += TAG_DIR_PARAM_RANGE + rangeParam;
				}
				if (rangeValueParam != null) {
					params += ';';
					params += "VALUE=" + rangeValueParam;
				}
				if (tzidParam != null) {
					params += ';';
					params += TAG_DIR_PARAM_TZID + tzidParam;
				}
				dataStr = rangeD.getPresentation();
				break;

			case 33:
				RelatedTo to = (RelatedTo) fieldObject.getFieldObject();
				to.getValue();
				String reltyperel = to.getReltypeParam();
				if (reltyperel != null) {
					params += ';';
					params += TAG_DIR_PARAM_RELTYPE + reltyperel;
				}
				dataStr = to.getValue();
				break;

			case 36:
			case 38:
				RecurrenceRule rule = (RecurrenceRule) fieldObject.getFieldObject();
				dataStr = rule.getPresentation();
				break;

			case 41:
				Trigger trigger = (Trigger) fieldObject.getFieldObject();
				// VALUE parameter is written only for DATE-TIME triggers
				int triggerType = trigger.getValueType();
				// Type 1 (duration) writes no VALUE parameter, since getFieldObject treats a
				// missing VALUE as a duration.
				if (triggerType == 2) {
					params += ';';
					params += "VALUE=" + "DATE-TIME";
				}
				String related = trigger.getRelatedParam();
				if(related != null) {
					params += ';';
					params += TAG_DIR_PARAM_TRIGGER_RELATED + related;
				}
				dataStr = trigger.getValue();
				break;

			case 47:
				DaylightSavingRule rul = (DaylightSavingRule) fieldObject.getFieldObject();
				boolean flag = rul.getFlag();
				// A disabled rule is written as just "FALSE". An enabled one is written as
				// "TRUE;offset;start;end;standard;daylight", the six-part form that getFieldObject
				// requires.
				if (flag) {
					String offset = Integer.toString(rul.getTimeOffset());
					SingleDate startd = rul.getStartTime();
					SingleDate ende = rul.getEndTime();
					String daylightDesc = rul.getDaylightDesignation();
					String standardDesc = rul.getStandardTimeDesignation();
					if (startd == null || startd.getPresentation() == null ||
						ende == null || ende.getPresentation() == null ||
						daylightDesc == null || standardDesc == null) {
						try {
							throw new ParserException(
								"Illegal DAYLIGHT value!!!");
						} catch (Exception e2) {
						}
					}
					dataStr = "TRUE";
					dataStr += ';';
					dataStr += offset;
					dataStr += ';';
					dataStr += startd.getPresentation();
					dataStr += ';';
					dataStr += ende.getPresentation();
					dataStr += ';';
					dataStr += standardDesc;
					dataStr += ';';
					dataStr += daylightDesc;

				} else {
					dataStr = "FALSE";
				}
				break;

			case 49:
			case 51:
			case 52:
			case 54:

				Reminder reminder = (Reminder) fieldObject.getFieldObject();

				// Only audio and procedure reminders have parameters to write. Display and mail
				// reminders write none.
				if (fieldType == 49) {
					String typeParam = ((AudioReminder) reminder).getTypeParameter();
					String valueParam = ((AudioReminder) reminder).getValueParameter();
					if (typeParam != null) {
						params += ';';
						params += "TYPE=" + typeParam;
					}
					if (valueParam != null) {
						params += ';';
						params += "VALUE=" + valueParam;
					}
				} else if (fieldType == 54) {
					String valueParam = ((ProcedureReminder) reminder).getValueParameter();
					if (valueParam != null) {
						params += ';';
						params += "VALUE=" + valueParam;
					}
				}

				// A missing run time writes nothing in its slot, so the value begins with ';'.
				// With no run time, no snooze, repeat disabled and display text "Hi", the value is
				// "; ; ;Hi".
				SingleDate rTime = reminder.getRunTime();
				if (rTime != null) {
					rTime.setTZPresentationEnabled(false);
					dataStr += (rTime != null) ? rTime.getPresentation() : " ";
				}
				Duration sTime = reminder.getSnoozeTime();
				dataStr += ';';
				if (sTime != null) {
					dataStr += sTime.getPresentation();
				} else {
					dataStr += " "; // only separator if missing value
				}
				int rcount = reminder.getRepeatCount();
				dataStr += ';';
				// The count is written only when repeat is enabled; otherwise the slot holds a
				// single space.
				if (reminder.isRepeatEnabled()) {
					dataStr += String.valueOf(rcount);

				} else {
					dataStr += " ";
				}
				dataStr += ';';
				if (fieldType == 49) {
					String audio = ((AudioReminder) reminder).getAudioContent();
					dataStr += (audio != null) ? audio : " ";
				} else if (fieldType == 51) {
					String displayString = ((DisplayReminder) reminder).getDisplayString();
					dataStr += (displayString != null) ? displayString : " ";
				} else if (fieldType == 52) {
					// Mail reminders add a fifth part, so the address and the note are separated
					// by another ';'.
					String address = ((MailReminder) reminder).getEmailAddress();
					String note = ((MailReminder) reminder).getNote();
					dataStr += (address != null) ? address : " ";
					dataStr += ';';
					dataStr += (note != null) ? note : " ";
				} else if (fieldType == 54) {
					String procName = ((ProcedureReminder) reminder).getProcedureName();
					dataStr += (procName != null) ? procName : " ";
				}
				break;

			case 50:
				SingleDate dateTime = (SingleDate) fieldObject.getFieldObject();
				// The time-zone presentation is turned off on the stored object itself before
				// reading its text.
				dateTime.setTZPresentationEnabled(false);
				dataStr = dateTime.getPresentation();
				break;

			case 55:
				ExtendedField extField = (ExtendedField)fieldObject.getFieldObject();
				String fieldName = extField.getName();
				String[] exParams = extField.getParameters();
				dataStr = extField.getValue();
				// The name replaces the whole parameter prefix built above, so extended fields are
				// written without their group.
				params = fieldName;
				for(int i=0; i<exParams.length; i++){
					params += ';';
					params += exParams[i];
				}
				break;

			default:
				return null;
		}

		// X- parameters are appended last, each preceded by ';'.
		String[] xparams = fieldObject.getXParams();
		if(xparams != null && xparams.length > 0){
			String xparamStr = "";
			for(int i=0; i<xparams.length; i++)
				xparamStr += ";" + xparams[i];
			params += xparamStr;
		}
		String pr = params + ':' + dataStr;
		return pr + new String(BT_ARRAY_CRLF);
	}

	/**
	 * Checks every raw parameter against the field id and the parser's version, and throws through
	 * exception() with code 3 for a parameter that is not allowed and code 4 for a value that is
	 * not allowed. Names are matched case-insensitively, but values are compared case-sensitively,
	 * so "RSVP=yes" fails while "rsvp=YES" passes.
	 */
	private void checkParameterValidity(int fieldType, String[] params) throws ParserException {
		for(int i=0; i<params.length; i++){
			String pname; String pvalue;
			// The split is at the first '='. A parameter with no '=' or with '=' first gets an
			// empty name, so a bare 1.0-style "QUOTED-PRINTABLE" falls through to the final branch
			// and is rejected.
			int pos = params[i].indexOf("=");

			if(pos > 0) {
				pname = params[i].substring(0,pos+1).toUpperCase();
				pvalue = params[i].substring(pos+1);
			}
			else {
				pname = "";
				pvalue = params[i];
			}

			if(pname.equals(VCalendarParser.TAG_DIR_PARAM_RANGE)){
				if(fieldType != 32) exception(fieldType, 3,"RANGE");
				// RANGE is allowed only on id 32, and its value must be THISANDPRIOR or
				// THISANDFUTURE.
				if(!pvalue.equals("THISANDPRIOR") && !pvalue.equals("THISANDFUTURE")) exception(fieldType, 4,"RANGE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_ALTPREP) || pname.equals("ALTREP=")){
				// In 2.0 an alternate representation is accepted on any field. In 1.0 it is
				// accepted only on the listed ids.
				if(version != VERSION_2_0 && (fieldType != 8 &&
						fieldType != 9 &&
						fieldType != 11 &&
						fieldType != 14 &&
						fieldType != 16 &&
						fieldType != 30))
					exception(fieldType, 3,"ALTPREP");
			}else if(pname.equals("LANGUAGE=")){
				// In 2.0, LANGUAGE is accepted only on the text and address fields; in 1.0 it is
				// accepted everywhere.
				if(version == VERSION_2_0 &&
				!(fieldType == 6 ||
						fieldType == 8 ||
						fieldType == 9 ||
						fieldType == 11 ||
						fieldType == 14 ||
						fieldType == 16 ||
						fieldType == 25 ||
						fieldType == 29 ||
						fieldType == 30 ||
						fieldType == 31))
					exception(fieldType, 3,"LANGUAGE");
			}else if(pname.equals("ENCODING=")){
			    // In 2.0, ENCODING is accepted only together with VALUE=BINARY, with the value
			    // 8BIT or BASE64. In 1.0 the values 7BIT, 8BIT, 8-bit, BASE64 and
			    // QUOTED-PRINTABLE are accepted.
			    if(version == VCalendarParser.VERSION_2_0){
					// Despite its name, this flag tracks whether a VALUE=BINARY parameter
					// (case-insensitive) is present anywhere in the same list.
					boolean hasBase64Value = false;
					for(int c=0; c<params.length; c++){
						if(params[c].toUpperCase().equals("VALUE=BINARY")){
							hasBase64Value = true;
							break;
						}
					}
					if(hasBase64Value == false)
						exception(fieldType, 3,"ENCODING");
					if(!pvalue.equals("8BIT") && !pvalue.equals("BASE64"))
						exception(fieldType, 4,"ENCODING");
				}else{
					if(!pvalue.equals("8-bit") && !pvalue.equals("8BIT") && !pvalue.equals("7BIT") && !pvalue.equals("BASE64") && !pvalue.equals("QUOTED-PRINTABLE"))
						exception(fieldType, 4,"ENCODING");
				}
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_TZID)){
			    // TZID is rejected for every 1.0 field and, in 2.0, for every field outside the
			    // six listed ids.
			    if(version != VCalendarParser.VERSION_2_0 ||
					(fieldType != 20 &&
					fieldType != 18 &&
					fieldType != 19 &&
					fieldType != 35 &&
					fieldType != 37 &&
					fieldType != 32))
					exception(fieldType, 3,"TZID");
			}else if(pname.equals("CHARSET=")){
				// Parameter is used only during parsing.
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_FMTTYPE)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 5))
					exception(fieldType, 3,"FMTTYPE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_FBTYPE)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 22))
					exception(fieldType, 3,"FBTYPE");
				// Extension values starting with x- or X- are accepted alongside the four named
				// busy types.
				if(!pvalue.equals("FREE") && !pvalue.equals("BUSY") && !pvalue.equals("BUSY-UNAVAILABLE") &&
					!pvalue.equals("BUSY-TENTATIVE") && !pvalue.startsWith("x-") && !pvalue.startsWith("X-"))
					exception(fieldType, 4,"FBTYPE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_CU_TYPE)){
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29))
					exception(fieldType, 3,"CUTYPE");

				// The value must be one of the five named user types or start with x- or X-.
				if(!pvalue.equals("INDIVIDUAL") && !pvalue.equals("GROUP") && !pvalue.equals("RESOURCE") &&
					!pvalue.equals("ROOM") && !pvalue.equals("UNKNOWN") && !pvalue.startsWith("x-") && !pvalue.startsWith("X-"))
					exception(fieldType, 4,"CUTYPE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_MEMBER)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"MEMBER");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_ROLE)) {
				if(fieldType != 29 &&
					fieldType != 31)
					exception(fieldType, 3,"ROLE");
				// The allowed ROLE values depend on the version. Only 2.0 accepts X- extension
				// values.
				if((version == VCalendarParser.VERSION_1_0 && (!pvalue.equals("ATTENDEE") && !pvalue.equals("ORGANIZER") &&
					!pvalue.equals("OWNER") && !pvalue.equals("DELEGATE"))) ||
					(version == VCalendarParser.VERSION_2_0 && (!pvalue.equals("CHAIR") && !pvalue.equals("REQ-PARTICIPANT") &&
					!pvalue.equals("OPT-PARTICIPANT") && !pvalue.equals("NON-PARTICIPANT") && !pvalue.startsWith("x-") && !pvalue.startsWith("X-"))))
					exception(fieldType, 4,"ROLE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_PARTSTAT)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"PARTSTAT");
				// The value must be one of the four named statuses or start with x- or X-.
				if(!pvalue.equals("NEEDS-ACTION") && !pvalue.equals("ACCEPTED") && !pvalue.equals("DECLINED") &&
					!pvalue.equals("DELEGATED") && !pvalue.startsWith("x-") && !pvalue.startsWith("X-"))
					exception(fieldType, 4,"PARTSTAT");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_RSVP)) {
				if(fieldType != 29 &&
					fieldType != 31)
					exception(fieldType, 3,"RSVP");
				// Only the uppercase values YES and NO are accepted, in both versions.
				if(!pvalue.equals("YES") && !pvalue.equals("NO"))
					exception(fieldType, 4,"RSVP");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_DELEGATED_TO)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"DELTO");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_DELEGATED_FROM)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"DELFROM");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_DIR)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"DIR");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_SENT_BY)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"SENTBY");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_CN)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"CN");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_EXPECT)) {
				// EXPECT is allowed only in 1.0 and only on id 29, and the error names it STATUS.
				if(version != VCalendarParser.VERSION_1_0 || (fieldType != 29))
					exception(fieldType, 3,"STATUS");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_STATUS)) {
				if(version != VCalendarParser.VERSION_1_0 || (fieldType != 29))
					exception(fieldType, 3,"STATUS");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_PARTSTAT)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 29 &&
					fieldType != 31))
					exception(fieldType, 3,"PARTSTAT");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_RELTYPE)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 33))
					exception(fieldType, 3,"RELTYPE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_FMTTYPE)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 5))
					exception(fieldType, 3,"FMTTYPE");
				if(!pvalue.equals("PARENT") && !pvalue.equals("CHILD") && !pvalue.equals("SIBLING") && !pvalue.startsWith("x-") && !pvalue.startsWith("x-"))
					exception(fieldType, 4,"FMTTYPE");
			}else if(pname.equals(VCalendarParser.TAG_DIR_PARAM_TRIGGER_RELATED)) {
				if(version != VCalendarParser.VERSION_2_0 || (fieldType != 41))
					exception(fieldType, 3,"RELATED");
			}else if(pname.equals("VALUE=")) {
				// The allowed VALUE types differ by version, and both versions accept X-
				// extensions.
				if(version == VCalendarParser.VERSION_2_0) {
					if(!pvalue.equals("BINARY") && !pvalue.equals("BOOLEAN") && !pvalue.equals("CAL-ADDRESS") &&
						!pvalue.equals("DATE") && !pvalue.equals("DATE-TIME") && !pvalue.equals("DURATION") &&
						!pvalue.equals("FLOAT") && !pvalue.equals("INTEGER") && !pvalue.equals("PERIOD") &&
						!pvalue.equals("RECUR") && !pvalue.equals("TEXT") && !pvalue.equals("TIME") &&
						!pvalue.equals("URI") && !pvalue.equals("UTC-OFFSET") && !pvalue.startsWith("X-") && !pvalue.startsWith("x-"))
						exception(fieldType, 4,"VALUE");
				}else {
					if(!pvalue.equals("CONTENT-ID") && !pvalue.equals("CID") && !pvalue.equals("URL") && !pvalue.startsWith("X-") && !pvalue.startsWith("x-"))
						exception(fieldType, 4,"VALUE");
				}
			}else if(pname.equals("TYPE=")) {
				// TYPE is allowed only in 1.0, on ids 29 and 49, with the values PCM, WAVE, AIFF
				// or VCARD.
				if(version == VCalendarParser.VERSION_1_0) {
					if(fieldType != 29 && fieldType != 49)
						exception(fieldType, 3,"TYPE");
					if(!pvalue.equals("PCM") && !pvalue.equals("WAVE") && !pvalue.equals("AIFF") && !pvalue.equals("VCARD"))
						exception(fieldType, 4,"TYPE");
				}else {
					exception(fieldType, 3,"TYPE");
				}
			}else {
				// Unknown parameters are accepted only when their name starts with uppercase X-.
				// Any other parameter is rejected with its full raw text in the message.
				if(pname.startsWith("X-")){
				}
				else{
					exception(fieldType, 3,params[i]);
				}
			}
		}
	}

	// error 3: illegal parameter, 4: illegal parameter value, 2: illegal field value
	private void exception(int type, int error, String param)
       throws ParserException
    {
		// Code 3 reports an illegal parameter and code 4 an illegal parameter value, both naming
		// the field. Code 2 reports an illegal field value. Any other code returns without
		// throwing, so callers only pass 2, 3 or 4.
		String fieldTypeStr = null;
		if(error == 3){
			fieldTypeStr = VCalendarComponent.fieldTypeToString(type);
			String str ="Illegal parameter " + param + " for the field " + fieldTypeStr;
            ParserException e = new ParserException(str);
            e.setReasonCode(3);
            e.setExpOffset(b_index);
            throw e;
		}
		else if(error == 4){
			fieldTypeStr = VCalendarComponent.fieldTypeToString(type);
			String str ="Illegal " + param + " parameter value for the field " + fieldTypeStr;
            ParserException e = new ParserException(str);
            e.setReasonCode(4);
            e.setExpOffset(b_index);
            throw e;
		}
		else if(error == 2){
			String str ="Illegal vCalendar " + param + " parameter value!";
            ParserException e = new ParserException(str);
            e.setReasonCode(2);
            e.setExpOffset(b_index);
            throw e;
		}
    }

	/**
	 * Applies checks that depend on the field value, the component type and the version, for
	 * parsing and writing alike. The field must first be supported for the version, and then CLASS
	 * (7), STATUS (15) and alarm ACTION (39) values are checked.
	 */
	private void checkValidity(FieldObject field, int component, int vcalendar_ver) throws ParserException {
		if (!VCalendarComponent.isSupportedField(field.getFieldId(), vcalendar_ver)) {
			String err = "";
			// Turns version 1 into "1.0" and 2 into "2.0" for the message.
			String verStr = vcalendar_ver + ".0";
			String fId = VCalendarComponent.fieldTypeToString(field.getFieldId());
			if (fId == null)
				err += "ID=" + field.getFieldId();
			else
				err += (fId + " (ID=" + field.getFieldId() + ")");
			String msg = "Unsupported Property for vCalendar" + verStr + ": " + err;
			ParserException e = new ParserException(msg);
			e.setReasonCode(1);
			e.setExpOffset(b_index);
			throw e;
		}

		// classification
		if (field.getFieldId() == 7) {
			// CLASS values are uppercased first, so "private" is accepted as PRIVATE.
			String val = ((String) field.getFieldObject()).toUpperCase();
			if (null == val || (!val.equals("PUBLIC") && !val.equals("PRIVATE") && !val
					.equals("CONFIDENTIAL"))) {
				String msg = "Unsupported vCalendar classification value:"
						+ (String) field.getFieldObject();
				ParserException e = new ParserException(msg);
				e.setReasonCode(2);
				e.setExpOffset(b_index);
				throw e;
			}

		// status
		} else if (field.getFieldId() == 15) {
			String statusFieldData = (String) field.getFieldObject();
			// 1.0 status values are compared exactly, including "NEEDS ACTION" with a space,
			// whereas 2.0 VTODO expects "NEEDS-ACTION".
			if (vcalendar_ver == VERSION_1_0) {
				// VERSION 1.0 CONTEXT
				if (null == statusFieldData
						|| (!statusFieldData.equals("PUBLIC")
								&& !statusFieldData.equals("ACCEPTED")
								&& !statusFieldData.equals("NEEDS ACTION")
								&& !statusFieldData.equals("SENT")
								&& !statusFieldData.equals("TENTATIVE")
								&& !statusFieldData.equals("CONFIRMED")
								&& !statusFieldData.equals("DECLINED")
								&& !statusFieldData.equals("COMPLETED") && !statusFieldData
								.equals("DELEGATED"))) {

					exception(field.getFieldId(), 2,
							statusFieldData);
				}
			} else {
				// VERSION 2.0 CONTEXT
				if (component == 0
						&& (!statusFieldData.equals("TENTATIVE")
								&& !statusFieldData.equals("CONFIRMED") && !statusFieldData
								.equals("CANCELLED"))) {
					exception(field.getFieldId(), 2,
							statusFieldData);
				} else if (component == 1
						&& (!statusFieldData.equals("NEEDS-ACTION")
								&& !statusFieldData.equals("COMPLETED")
								&& !statusFieldData.equals("IN-PROCESS") && !statusFieldData
									.equals("CANCELLED"))) {
					exception(field.getFieldId(), 2,
							statusFieldData);
				} else if (component == 2
						&& (!statusFieldData.equals("DRAFT") && !statusFieldData.equals("FINAL") && !statusFieldData
								.equals("CANCELLED"))) {

					exception(field.getFieldId(), 2,
							statusFieldData);
				} else if (component == 4) {
					// Status is not valid in context of VTIMEZONE
					exception(field.getFieldId(), 2,
							statusFieldData);
				} else if (component == 3) {
					// Status is not valid in context of VFREEBUSY!
					exception(field.getFieldId(), 2,
							statusFieldData);
				}
			}
		// alarm action
		} else if (field.getFieldId() == 39) {
			String alarmActionStr = (String) (field.getFieldObject());
			// The four named actions must match exactly in uppercase. Any value starting with x-
			// or X- is also accepted.
			if (alarmActionStr.equals("AUDIO") || alarmActionStr.equals("DISPLAY")
					|| alarmActionStr.equals("EMAIL") || alarmActionStr.equals("PROCEDURE")) {
			} else if (alarmActionStr.startsWith("x-") || alarmActionStr.startsWith("X-")) {
			} else {
				exception(field.getFieldId(), 2,
						alarmActionStr);
			}
		}
	}
}
