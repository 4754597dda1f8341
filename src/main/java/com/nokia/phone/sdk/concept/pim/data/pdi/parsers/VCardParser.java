/*
 * Converts vCard 2.1 and 3.0 text into a VCard object, and writes a VCard object back out as vCard
 * text. Parsing starts in one of the setVCardPresentation overloads. Each overload sets the input
 * held by ParserBase and calls parsePresentation, which reads one field at a time, turns it into a
 * FieldObject with parseField, tracks BEGIN, VERSION and END, and adds the other fields to the
 * card. getFieldObject maps a property name, its parameters and its raw value to a numeric field
 * id and a typed value, after checkParameterValidity has vetted the parameters. Writing goes
 * through writeVCardPresentation or getVCardPresentation, which emit BEGIN, then VERSION, then
 * every other field as rendered by getFieldAsString, then END. The version field is shared state:
 * a parsed VERSION line overwrites it, and later checks and writes on the same instance follow the
 * new value.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Address;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Agent;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.BinaryEncoded;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.ExtendedField;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.FieldObject;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SingleDate;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SingleText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.StructuredText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.UniqueParameterText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCard;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Parses vCard 2.1 and 3.0 presentations to VCard-objects and writes VCard-objects as vCard
 * presentations.
 */
public class VCardParser
    extends ParserBase
{
    /** The vCard specification: Version 2.1. */
    public static final int VERSION_2_1 = 1;

    /** The vCard specification: Version 3.0. */
    public static final int VERSION_3_0 = 2;

    /**
     * Holds VERSION_2_1 or VERSION_3_0. It selects the parameter rules in checkParameterValidity,
     * the VALUE keyword written for references, and the VERSION line written when the card has
     * none. The constructor sets it, and every VERSION field that parsePresentation reads replaces
     * it.
     */
    private int version;

    /**
     * Set to true when a BEGIN field whose value is VCARD, in any case, is parsed. Until then, any
     * other field that has a value is rejected. Nothing in this class sets it back to false, so it
     * keeps its value across later parses on the same instance.
     */
    boolean beginFound = false;

    /**
     * Creates a new instance of VCardParser.
     *
     * @param version The version: VCardParser.VERSION_2_1 or VCardParser.VERSION_3_0
     */
    public VCardParser(int version)
    {
        super();
        // The value is not checked here. A VERSION field in the parsed input replaces it.
        this.version = version;
    }

    /**
     * Parses a vCard-presentation from the given input stream to the vCard-object presentation.
     *
     * @param    input    The input stream containing the vCard-presentation.
     *
     * @return    A VCard-object containing the information parsed from the given vCard-presentation.
     *
     * @throws    ParserException
     */
    public VCard setVCardPresentation(InputStream input)
        throws ParserException
    {
        // Only one input source is set at a time. The byte-array field is cleared, and
        // forceDataEnd is reset before each parse.
        inputStream = new DataInputStream(input);
        forceDataEnd = false;
        presentationData = null;

        return parsePresentation();
    }

    /**
     * Parses a vCard-presentation from the given byte-array to the vCard-object presentation.
     *
     * @param    input    The byte-array containing the vCard-presentation.
     *
     * @return    A VCard-object containing the information parsed from the given vCard-presentation.
     *
     * @throws    ParserException
     */
    public VCard setVCardPresentation(byte[] input)
        throws ParserException
    {
        // Mirrors the stream overload: the byte array becomes the input and the stream reference
        // is cleared before parsing.
        presentationData = input;
        forceDataEnd = false;
        inputStream = null;

        return parsePresentation();
    }

    /**
     * Returns the String used to specify the end of the entry.
     *
     * @return    END:VCARD
     */
    protected String getEndTag()
    {
        return "END:VCARD";
    }

    /**
     * Parses the given vCard-presentation to the vCard-object presentation.
     *
     * @return    A VCard-object containing the information parsed from the given vCard-presentation.
     *
     * @throws    ParserException
     */
    protected VCard parsePresentation()
        throws ParserException
    {
        // b_index is the byte offset that the exception helpers copy into every ParserException.
        // Setting it to 0 makes offsets count from the start of this presentation.
        b_index = 0;

        // Counts the fields handled so far. Empty fields hit the continue below before the
        // increment, so they are not counted, and error messages report this count plus one as the
        // line.
        int lines = 0;
        VCard v = new VCard();

        // Both are used as 0/1 flags: ends records an END:VCARD line, and versionFound records a
        // VERSION field seen before that END.
        int ends = 0;
        int versionFound = 0;

        while (this.hasMoreData())
        {
            byte[] vcardField = this.readNextField();

            try
            {
                // A zero-length field is skipped. It is neither parsed, added nor counted in
                // lines.
                if ((vcardField != null) && (vcardField.length == 0))
                {
                    continue; // empty line
                }

                FieldObject fo = this.parseField(vcardField);

                // Id 131 is the id that getFieldObject gives to VERSION. Only the exact strings
                // "2.1" and "3.0" are accepted, and anything else throws with reason code 2. The
                // switch only affects fields read after this one, because fields parsed earlier
                // were already checked under the previous version.
                if (fo.getFieldId() == 131)
                {
                    String version = (String) fo.getFieldObject();

                    if (version.equals("2.1"))
                    {
                        this.version = VERSION_2_1;
                    }
                    else if (version.equals("3.0"))
                    {
                        this.version = VERSION_3_0;
                    }
                    else
                    {
                        String errorMessage = "Unsupported VCARD version:".concat(version);
                        ParserException e = new ParserException(errorMessage);
                        e.setReasonCode(2);
                        e.setExpOffset(b_index);
                        throw e;
                    }

                    // The VERSION field is not handled exclusively here: control falls through to
                    // the chain below, where it is also validated and added to the card like any
                    // other field. This means it needs BEGIN to come before it.
                    v.setVersion(this.version);
                    versionFound = 1;
                }

                // Id 400 is BEGIN. A BEGIN whose value is not VCARD (for example VCALENDAR) is
                // silently ignored: it sets no flag and is not added.
                if (fo.getFieldId() == 400)
                {
                    String begin = (String) fo.getFieldObject();

                    if ((begin != null) && (begin.toUpperCase().equals("VCARD")))
                    {
                        beginFound = true;
                    }
                }
                else if (fo.getFieldId() == 401)
                {
                    // Id 401 is END. The value only has to start with VCARD in any case to count,
                    // so "END:vcard" and "END:VCARDX" both set ends. The loop does not stop here;
                    // reading goes on while hasMoreData reports more.
                    String end = (String) fo.getFieldObject();

                    if ((end != null) && (end.toUpperCase().startsWith("VCARD")))
                    {
                        ends = 1;
                    }

                    // The VERSION check runs on every END field, even when the END value is not
                    // VCARD. So an END arriving before any VERSION fails at once with the line and
                    // offset of that END.
                    if (versionFound == 0)
                    {
                        // Version is not set!!!
                        ParserException e = new ParserException("Missing VCARD VERSION field!");
                        e.setExpOffset(b_index);
                        e.setExpLine(lines);
                        throw e;
                    }
                }
                else
                {
                    // A field with a value is accepted only after BEGIN:VCARD. Before BEGIN it
                    // throws "Missing or illegal VCARD BEGIN parameter!" with reason code 5. After
                    // BEGIN it must pass checkFieldValidity for the current version before it is
                    // added.
                    if (fo.getFieldObject() != null)
                    {
                        if (!beginFound)
                        {
                            exception(fo.getFieldId(), 5, "BEGIN");
                        }
                        else
                        {
                            checkFieldValidity(fo, this.version);
                            v.addField(fo);
                        }
                    }
                    else
                    {
                        // A field whose value is null is dropped. The raw line, decoded with the
                        // platform charset and upper-cased, is then tested: unless it starts with
                        // X-, it is reported as an unsupported field.
                        String field = new String(vcardField);

                        if (!field.toUpperCase().startsWith("X-"))
                        {
                            exception(0, 1, new String(vcardField));
                        }
                    }
                }
            }
            catch (ParserException e)
            {
                e.printStackTrace();

                e.setExpLine(lines);

                int eOffset = e.getExpOffset();
                int eCol = e.getExpCol();

                String errMsg = e.getMessage();
                String t =
                    new StringBuffer().append(errMsg).append(" [").toString();

                // A negative offset is left out of the message, and so is a negative column below.
                if (eOffset >= 0)
                {
                    t = new StringBuffer().append(t).append("Byte position=").append(
                            eOffset).toString();
                }

                // lines counts the fields completed before this one, so adding one gives a 1-based
                // line for the failing field.
                t = new StringBuffer().append(t).append(" line=").append((lines + 1))
                                      .toString();

                if (eCol >= 0)
                {
                    t = new StringBuffer().append(t).append(" column=").append(eCol).toString();
                }

                errMsg = new StringBuffer().append(t).append("]").toString();

                ParserException parserE = new ParserException(errMsg);
                parserE.setExpCol(eCol);
                parserE.setExpOffset(eOffset);
                parserE.setExpLine(lines);
                throw parserE;
            }

            lines++;
        }

        // These checks run only once all input is read and only when no exception occurred. A
        // missing BEGIN is reported before a missing END, both with reason code 5 and without the
        // position decoration above.
        if (!beginFound)
        {
            exception(400, 5, "BEGIN");
        }
        else if (ends == 0)
        {
            exception(401, 5, "END");
        }

        return v;
    }

    /**
     * Writes the vCard information to an output stream.
     *
     * @param    v    The VCard-object from which the presentation of the vCard is used as input for
     *                the stream.
     * @param    os    The output stream to which the output is written.
     * @param    charset    The charset used for encoding the presentation to bytes.
     *
     * @throws    ParserException
     */
    public void writeVCardPresentation(VCard v, OutputStream os, String charset)
        throws ParserException
    {
        try
        {
            // The charset name is resolved by OutputStreamWriter, and an unknown name surfaces
            // below as reason code 7. The writer is flushed but never closed, so the caller's
            // stream stays open.
            OutputStreamWriter osw = new OutputStreamWriter(os, charset);
            final int buffer_size = 100;
            final int fixed_length_delta = 132;

            // BEGIN is written first, and each line ends with the bytes of BT_ARRAY_CRLF decoded
            // with the platform charset.
            osw.write(new StringBuffer().append("BEGIN:VCARD").append(new String(BT_ARRAY_CRLF))
                                        .toString());

            int count = v.getFieldCount();

            // The VERSION field is written before all other fields.
            FieldObject fo = v.getField(131);

            // When the card has no VERSION or an empty one, a VERSION line is made from this
            // instance's version: VERSION_3_0 gives "3.0" and any other value gives "2.1". A parse
            // done earlier on this instance may have changed that version.
            if ((fo == null) || (fo.getFieldObject() == null))
            {
                if (this.version == VERSION_3_0)
                {
                    fo = new FieldObject(131, "3.0");
                }
                else
                {
                    fo = new FieldObject(131, "2.1");
                }
            }

            String field = getFieldAsString(fo);

            if (field != null)
            {
                // A failure while writing the VERSION line is printed and ignored. Failures on the
                // other lines reach the IOException handler and become reason code 0.
                try
                {
                    osw.write(field);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Every field with id 131 is skipped, so exactly one VERSION line appears, right after
            // BEGIN. Fields that getFieldAsString returns as null (no value) are omitted.
            for (int i = 0; i < count; i++)
            {
                fo = v.getFieldAt(i);

                if (fo.getFieldId() != 131)
                {
                    field = getFieldAsString(fo);

                    if (field != null)
                    {
                        osw.write(field);
                    }
                }
            }

            osw.write(new StringBuffer().append("END:VCARD").append(new String(BT_ARRAY_CRLF))
                                        .toString());
            osw.flush();
        }
        catch (UnsupportedEncodingException ex)
        {
            // Reason code 7 marks an unknown charset name.
            ParserException e = new ParserException("Unsupported encoding: " + charset);
            e.setReasonCode(7);
            throw e;
        }
        catch (IOException ex)
        {
            // Every other I/O failure is reported with reason code 0 and the original message.
            ParserException e =
                new ParserException("IOException during the write: " + ex.getMessage());
            e.setReasonCode(0);
            throw e;
        }
    }

    /**
     * Returns the String-representation of the vCard.
     *
     * @param v The VCard-object containing the vCard information
     *
     * @return The String presentation.
     *
     * @throws    ParserException
     */
    public String getVCardPresentation(VCard v)
        throws ParserException
    {
        final int buffer_size = 100;
        final int fixed_length_delta = 132;

        // Builds the same line order as writeVCardPresentation in memory: BEGIN, one VERSION, the
        // other fields, then END. Each line ends with CRLF, and no charset encoding takes place.
        String str = "BEGIN:VCARD" + new String(BT_ARRAY_CRLF);

        int count = v.getFieldCount();

        // The VERSION field is written before all other fields.
        FieldObject fo = v.getField(131);

        // As in writeVCardPresentation, a missing or empty VERSION is made from this instance's
        // version, with "3.0" only for VERSION_3_0.
        if ((fo == null) || (fo.getFieldObject() == null))
        {
            if (version == VERSION_3_0)
            {
                fo = new FieldObject(131, "3.0");
            }
            else
            {
                fo = new FieldObject(131, "2.1");
            }
        }

        String field = getFieldAsString(fo);

        if (field != null)
        {
            str += field;
        }

        for (int i = 0; i < count; i++)
        {
            fo = v.getFieldAt(i);

            // VERSION fields in the card are skipped here because the single VERSION line has
            // already been written.
            if (fo.getFieldId() != 131)
            {
                field = getFieldAsString(fo);

                if (field != null)
                {
                    str += field;
                }
            }
        }

        str += "END:VCARD" + new String(BT_ARRAY_CRLF);

        return str;
    }

    /**
     * Returns the field as a vCard content line ending with CRLF, for example "VERSION:2.1".
     *
     * @param    fo    The FieldObject containing the information of the field.
     *
     * @return    The String presentation of the fieldObject, or null if the field has no value.
     *
     * @throws    ParserException
     */
    protected String getFieldAsString(FieldObject fo)
        throws ParserException
    {
        // These prefixes are used when building parameters: TYPE= for type lists, VALUE= for
        // references and text, and ENCODING= for inline binary data.
        final String type_param = "TYPE=";
        final String value_param = "VALUE=";
        final String encoding_param = "ENCODING=";

        String retVal = "";
        String directoryParameters = ""; // ";PARAMETER_NAME=PARAMETER_VALUE;PARAMETER_NAME=PARAMETER_VALUE"

        int fieldId = fo.getFieldId();
        Object fieldObject = fo.getFieldObject();

        // A field with no value yields null, and both writers skip null results.
        if (fieldObject == null)
        {
            return null;
        }

        // The property name comes from VCard.fieldIdToString. Every branch below appends
        // parameters to this name, and the value is joined to it after a colon at the end.
        String fieldName = VCard.fieldIdToString(fieldId);

        String group = fo.getGroup();

        // A group is written before the name with a dot, as in "item1.TEL". This matches
        // getFieldObject, which splits the name at its first dot when parsing.
        if ((group != null) && (group.length() > 0))
        {
            fieldName = new StringBuffer().append(group).append(".").append(fieldName).toString();
        }

        // Plain string values such as FN, TITLE, NOTE or VERSION are written unchanged.
        if (fieldObject instanceof String)
        {
            retVal = (String) fieldObject;
        }
        else if (fieldObject instanceof String[])
        {
            String[] namePart = (String[]) fieldObject;

            for (int i = 0; i < namePart.length; i++)
            {
                if (i > 0)
                {
                    retVal = new StringBuffer().append(retVal).append(';').toString();
                }

                if (namePart[i] != null)
                {
                    retVal = new StringBuffer().append(retVal).append(namePart[i]).toString();
                }
            }
        }
        else if (fieldObject instanceof SingleText)
        {
            SingleText data = (SingleText) fieldObject;

            // Get the value of TYPE parameter from the fieldObject:
            String[] directoryTypeValues = data.getTypes();

            String directoryParameterString =
                getDirectoryParameterString(directoryTypeValues, type_param, version == VERSION_2_1);
            fieldName = new StringBuffer().append(fieldName).append(directoryParameterString)
                                          .toString();
            retVal = data.getValue();
        }
        else if (fieldObject instanceof StructuredText)
        {
            StructuredText data = (StructuredText) fieldObject;
            retVal = data.getFormattedValue();
        }
        else if (fieldObject instanceof BinaryEncoded)
        {
            BinaryEncoded data = (BinaryEncoded) fieldObject;
            String value = data.getURI();

            // A non-empty URI means the data is a reference and is written with VALUE=URL (2.1) or
            // VALUE=uri (3.0). The line value is the URI.
            if ((value != null) && (value.length() > 0))
            {
                // Binary encoded data defined with URL:
                fieldName = new StringBuffer().append(fieldName).append(';').toString();
                fieldName = new StringBuffer().append(fieldName).append(value_param).toString();

                if (version == VERSION_2_1)
                {
                    fieldName = new StringBuffer().append(fieldName).append("URL").toString();
                }
                else
                {
                    fieldName = new StringBuffer().append(fieldName).append("uri").toString();
                }

                retVal = value;
            }
            else
            {
                // Binary encoded data defined with data:

                // Get the value of ENCODING parameter:
                String dataEncoding = data.getEncoding();
                directoryParameters =
                    getDirectoryParameterString(new String[] { dataEncoding }, encoding_param, false);

                // Get the value of TYPE parameter from the fieldObject:
                directoryParameters =
                    new StringBuffer().append(directoryParameters).append(
                        getDirectoryParameterString(new String[] { data.getType() }, type_param, false))
                                      .toString();

                // decorate the field with ENCODING- and TYPE-params:
                if (directoryParameters.length() > 0)
                {
                    fieldName = new StringBuffer().append(fieldName).append(directoryParameters)
                                                  .toString();
                }

                fieldName = new StringBuffer().append(fieldName).append(':').toString();

                // the raw data is copied between the field name and CRLF
                byte[] newData = data.getData();
                int dataLen = newData.length;
                byte[] fieldNameBytes = fieldName.getBytes();
                int fieldNameLen = fieldNameBytes.length;
                // The array holds the name bytes, the data bytes, and two bytes for the line end.
                // A 32-byte name with 300 data bytes gives a 334-byte array with the line end at
                // index 332.
                byte[] returnBytes = new byte[fieldNameLen + dataLen + 2];
                System.arraycopy(fieldNameBytes, 0, returnBytes, 0, fieldNameLen);
                System.arraycopy(newData, 0, returnBytes, fieldNameLen, dataLen);
                System.arraycopy(ParserBase.BT_ARRAY_CRLF, 0, returnBytes,
                    (fieldNameLen + dataLen), 2);

                // The bytes are decoded with the platform charset. writeVCardPresentation then
                // encodes the resulting string again with the requested charset.
                return new String(returnBytes);
            }
        }
        else if (fieldObject instanceof SingleDate)
        {
            SingleDate data = (SingleDate) fieldObject;
            retVal = data.getPresentation();
        }
        else if (fieldObject instanceof Address)
        {
            // Address types are written the same way as the SingleText types. The value is the
            // address lines joined by Address.addressArrayToString.
            Address addr = (Address) fieldObject;

            String[] directoryTypeValues = addr.getTypes();
            fieldName = new StringBuffer().append(fieldName).append(getDirectoryParameterString(
                        directoryTypeValues, type_param, (version == VERSION_2_1))).toString();

            retVal = Address.addressArrayToString(addr.getAddressLines());
        }
        else if (fieldObject instanceof Agent)
        {
            Agent agentField = (Agent) fieldObject;

            VCard v = agentField.getVCard();

            if (v != null)
            {
                // The embedded card is rendered by a new parser of this version, so the value is a
                // complete BEGIN…END block. The block has its own line ends and spans several
                // lines, which matches how getFieldObject collects lines up to an END when
                // parsing.
                retVal = new VCardParser(version).getVCardPresentation(v);
            }
            else if (agentField.getURI() != null)
            {
                fieldName = new StringBuffer().append(fieldName).append(';').toString();
                fieldName = new StringBuffer().append(fieldName).append(value_param).toString();

                if (version == VERSION_2_1)
                {
                    fieldName = new StringBuffer().append(fieldName).append("URL").toString();
                }
                else
                {
                    fieldName = new StringBuffer().append(fieldName).append("uri").toString();
                }

                retVal = agentField.getURI();
            }
            else if (agentField.getTextValue() != null)
            {
                // A text agent is marked VALUE=text in both versions.
                fieldName = new StringBuffer().append(fieldName).append(';').toString();
                fieldName = new StringBuffer().append(fieldName).append(value_param).toString();

                String useName = "text";
                fieldName = new StringBuffer().append(fieldName).append(useName).toString();

                retVal = agentField.getTextValue();
            }
            else
            {
                // With no source, an empty string is returned instead of null. The writers treat
                // it as a field and append nothing, so the agent disappears from the output.
                System.out.println("No value defined for Agent field! Rejecting...");

                return "";
            }
        }
        else if (fieldObject instanceof UniqueParameterText)
        {
            UniqueParameterText data = (UniqueParameterText) fieldObject;

            String[] directoryParamValues = data.getParameters();

            if ((directoryParamValues != null) && (directoryParamValues.length > 0))
            {
                for (int i = 0; i < directoryParamValues.length; i++)
                {
                    fieldName = new StringBuffer().append(fieldName).append(';').toString();
                    fieldName = new StringBuffer().append(fieldName).append(value_param).toString();

                    String useName = directoryParamValues[i];
                    fieldName = new StringBuffer().append(fieldName).append(useName).toString();
                }
            }

            retVal = data.getValue();
        }
        else if (fieldObject instanceof ExtendedField)
        {
            ExtendedField data = (ExtendedField) fieldObject;

            String xName = data.getName(); // x-field x-param="blaah";x-param2="blaah 2"
            String[] xParams = data.getParameters();
            String xValue = data.getValue();

            for (int i = 0; i < xParams.length; i++)
            {
                xName = new StringBuffer().append(xName).append(';').toString();
                xName = new StringBuffer().append(xName).append(xParams[i]).toString();
            }

            retVal = xValue;
            fieldName = xName;
        }
        else
        {
            // A value of any other type stops the write, and no reason code is set on the
            // exception.
            throw new ParserException(
                new StringBuffer().append("UNKNOWN FIELD TYPE: ").append(fieldId).toString());
        }

        // The field's X-parameters come after the type-specific parameters, in stored order and
        // each after a ';'.
        String[] xParams = fo.getXParams();

        if (xParams != null)
        {
            for (int i = 0; i < xParams.length; i++)
            {
                fieldName =
                    new StringBuffer().append(fieldName).append(';').append(xParams[i]).toString();
            }
        }

        // The line is name, then ':', then value, then CRLF. For example, name N with value
        // "Doe;John;;;" gives "N:Doe;John;;;" followed by the line end.
        String line = new StringBuffer().append(fieldName).append(':').toString();
        retVal = new StringBuffer().append(line).append(retVal).toString();

        retVal += new String(BT_ARRAY_CRLF);

        return retVal;
    }

    /**
     * Returns the filed as a FieldObject based on the field name, its parameters and field value(s).
     *
     * @param fieldName The name of the field.
     * @param parameters The parameter(s) of the field.
     * @param fieldValue The value of the field
     *
     * @return  The FieldObject.
     *
     * @throws    ParserException
     */
    protected FieldObject getFieldObject(String fieldName, String[] parameters, byte[] fieldValue)
        throws ParserException
    {
        // This is returned as is when no property name below matches, and parsePresentation then
        // judges the field by its value.
        FieldObject fo = new FieldObject();

        // BEGIN and END are matched case-insensitively before the group split and before any
        // parameter check. They get ids 400 and 401 with the raw value as a string.
        if ((fieldName != null) && fieldName.toUpperCase().equals("BEGIN"))
        {
            return new FieldObject(400, new String(fieldValue));
        }
        else if ((fieldName != null) && fieldName.toUpperCase().equals("END"))
        {
            return new FieldObject(401, new String(fieldValue));
        }

        VCard v = new VCard();
        // The value is decoded with the platform charset. The binary branches keep the original
        // bytes in fieldValue as well.
        String value = new String(fieldValue);
        String[] xParameters = getDirectoryXParameters(parameters);

        String[] directoryTypeValues;

        // In 2.1, the parameters themselves form the type list (bare names like HOME). In 3.0,
        // only the values of TYPE= parameters count.
        if (this.version == VERSION_2_1)
        {
            directoryTypeValues = parameters;
        }
        else
        {
            directoryTypeValues = getDirectoryParameterValues(parameters, "TYPE=");
        }

        String group = null;

        // The split happens only when a dot appears after the first character. "item1.TEL" gives
        // group "item1" and name "TEL", and "a.b.TEL" gives group "a" and name "b.TEL".
        int ind = fieldName.indexOf(".");

        if (ind > 0)
        {
            group = fieldName.substring(0, ind);
            fieldName = fieldName.substring(ind + 1);
        }

        // Names are matched in upper case. The final X- test uses the name as received, so it is
        // case-sensitive.
        String FIELD_NAME = fieldName.toUpperCase();
        // Parameters are checked before any name branch runs, so a bad parameter fails even for an
        // unknown property. parameters must not be null, because the check reads its length.
        checkParameterValidity(v.fieldTypeToInt(FIELD_NAME), parameters);

        if (FIELD_NAME.equals("FN"))
        {
            return new FieldObject(105, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("N"))
        {
            String[] array = parseToArray(value, (byte) ';');

            if (array == null)
            {
                array = new String[5];
            }
            else if (array.length != 5)
            {
                int len = array.length;

                if (len > 5)
                {
                    ParserException e =
                        new ParserException(
                            "Illegal VCARD N property value: " + value +
                            ". Should not has more than 5 elements!");

                    e.setExpOffset(b_index);
                    throw e;
                }

                if (len < 5)
                {
                    String[] tmp = new String[5];
                    System.arraycopy(array, 0, tmp, 0, len);
                    array = tmp;
                }
            }

            return new FieldObject(106, array, xParameters, group);
        }
        else if (FIELD_NAME.equals("NICKNAME"))
        {
            // The raw text is kept as the formatted value and written back unchanged by
            // getFieldAsString.
            StructuredText data = new StructuredText(107);
            data.setFormattedValue(value);

            return new FieldObject(107, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("PHOTO"))
        {
            String[] valueParams = getDirectoryParameterValues(parameters, "VALUE=");

            // Any VALUE parameter marks the PHOTO as a reference; the validity check only allows
            // URL or URI. The raw bytes are kept as data too; the writer uses the URI as the value.
            if ((valueParams != null) && (valueParams.length > 0))
            {
                BinaryEncoded data = new BinaryEncoded(111);
                data.setURI(value);
                data.setData(fieldValue);

                return new FieldObject(111, data, xParameters, group);
            }
            else
            {
                // Inline photo with id 110. Only the first ENCODING= value and the first entry of
                // the type list are kept.
                BinaryEncoded data = new BinaryEncoded(110);

                String[] encoding = getDirectoryParameterValues(parameters, "ENCODING=");

                if ((encoding != null) && (encoding.length > 0))
                {
                    data.setEncoding(encoding[0]);
                }

                if ((directoryTypeValues != null) && (directoryTypeValues.length > 0))
                {
                    data.setType(directoryTypeValues[0]);
                }

                data.setData(fieldValue);

                return new FieldObject(110, data, xParameters, group);
            }
        }
        else if (FIELD_NAME.equals("BDAY"))
        {
            // Id 101. The date text is stored as given, and no date format is checked here.
            SingleDate data = new SingleDate();
            data.setPresentation(value);

            return new FieldObject(101, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("ADR"))
        {
            // Types are set only when some parameter was given. In 3.0 the list holds only TYPE=
            // values.
            Address addr = new Address();
            addr.setFormattedAddress(value);

            if ((parameters != null) && (parameters.length > 0))
            {
                addr.setTypes(directoryTypeValues);
            }

            return new FieldObject(100, addr, xParameters, group);
        }
        else if (FIELD_NAME.equals("LABEL"))
        {
            // LABEL, TEL and EMAIL below share this shape: a SingleText with its own id (104, 115,
            // 103), the type list if it is non-empty, and the raw value.
            SingleText data = new SingleText(104);

            if ((directoryTypeValues != null) && (directoryTypeValues.length > 0))
            {
                data.setTypes(directoryTypeValues);
            }

            data.setValue(value);

            return new FieldObject(104, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("TEL"))
        {
            SingleText data = new SingleText(115);

            if ((directoryTypeValues != null) && (directoryTypeValues.length > 0))
            {
                data.setTypes(directoryTypeValues);
            }

            data.setValue(value);

            return new FieldObject(115, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("EMAIL"))
        {
            SingleText data = new SingleText(103);

            if ((directoryTypeValues != null) && (directoryTypeValues.length > 0))
            {
                data.setTypes(directoryTypeValues);
            }

            data.setValue(value);

            return new FieldObject(103, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("MAILER"))
        {
            // Built with the three-argument constructor, so the group split off above is not
            // passed on for MAILER.
            return new FieldObject(119, value, xParameters);
        }
        else if (FIELD_NAME.equals("TZ"))
        {
            // Id 120. At most one VALUE= parameter is kept, as returned by getDirectoryParameter.
            UniqueParameterText data = new UniqueParameterText(120);
            data.setValue(value);

            String valueName = getDirectoryParameter(parameters, "VALUE=");

            if (valueName != null)
            {
                data.addParameter(valueName);
            }

            return new FieldObject(120, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("GEO"))
        {
            // Id 121 for GEO. The coordinate text is kept whole as formatted text.
            StructuredText data = new StructuredText(121);
            data.setFormattedValue(value);

            return new FieldObject(121, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("TITLE"))
        {
            return new FieldObject(116, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("ROLE"))
        {
            return new FieldObject(122, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("LOGO"))
        {
            // Like PHOTO: any VALUE= parameter gives a reference with id 124, otherwise inline
            // data with id 123. Unlike PHOTO, the type here comes from TYPE= values in both
            // versions.
            String[] valueParams = getDirectoryParameterValues(parameters, "VALUE=");

            if ((valueParams != null) && (valueParams.length > 0))
            {
                BinaryEncoded data = new BinaryEncoded(124);
                data.setURI(value);
                data.setData(fieldValue);

                return new FieldObject(124, data, xParameters, group);
            }
            else
            {
                BinaryEncoded data = new BinaryEncoded(123);

                String[] encoding = getDirectoryParameterValues(parameters, "ENCODING=");
                String[] type = getDirectoryParameterValues(parameters, "TYPE=");

                if ((encoding != null) && (encoding.length > 0))
                {
                    data.setEncoding(encoding[0]);
                }

                if ((type != null) && (type.length > 0))
                {
                    data.setType(type[0]);
                }

                data.setData(fieldValue);

                return new FieldObject(123, data, xParameters, group);
            }
        }
        else if (FIELD_NAME.equals("AGENT"))
        {
            // Id 125. A value beginning with BEGIN starts an embedded vCard; any other value is a
            // URI or a text value.
            Agent data = new Agent();

            if (value.startsWith("BEGIN"))
            {
                // Estimates the byte offset of the embedded card in the outer input. For example,
                // with b_index at 250 after reading a value "BEGIN:VCARD" of 11 bytes, initOffset
                // is 239.
                int initOffset = b_index - value.length();

                String av = value + new String(BT_ARRAY_CRLF);

                // collect the embedded vCard up to its END line
                while (!value.startsWith("END"))
                {
                    value = new String(readNextField());
                    av += (value + new String(BT_ARRAY_CRLF));
                }

                try
                {
                    // A fresh parser of the current version parses the collected text, so this
                    // instance's b_index, beginFound and version are left untouched by the nested
                    // parse.
                    VCard av2 = new VCardParser(version).setVCardPresentation(av.getBytes());
                    data.setVCard(av2);
                }
                catch (ParserException e)
                {
                    // A failed embedded vCard raises the error with its offset shifted to the
                    // outer input.
                    try
                    {
                        e.setExpOffset(e.getExpOffset() + initOffset);
                        throw e;
                    }
                    catch (Exception e2)
                    {
                        throw e;
                    }
                }
            }
            else
            {
                // The VALUE= text is searched case-sensitively: "uri" under 3.0 and "URL" under
                // 2.1 mark a reference. Anything else, including no VALUE, stores the value as
                // text.
                String parm = getDirectoryParameter(parameters, "VALUE=");

                if (
                        (parm != null) &&
                            (((version == VERSION_3_0) && (parm.indexOf("uri") >= 0)) ||
                                ((version == VERSION_2_1) && (parm.indexOf("URL") >= 0)))
                    )
                {
                    data.setURI(value);
                }
                else
                {
                    data.setTextValue(value);
                }
            }

            return new FieldObject(125, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("ORG"))
        {
            // ORG and CATEGORIES are kept as formatted text under ids 109 and 126, like NICKNAME
            // and GEO.
            StructuredText data = new StructuredText(109);
            data.setFormattedValue(value);

            return new FieldObject(109, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("CATEGORIES"))
        {
            StructuredText data = new StructuredText(126);
            data.setFormattedValue(value);

            return new FieldObject(126, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("NOTE"))
        {
            return new FieldObject(108, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("PRODID"))
        {
            return new FieldObject(127, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("REV"))
        {
            // Id 114. REV text is stored as a date presentation, exactly as BDAY is.
            SingleDate data = new SingleDate();
            data.setPresentation(value);

            return new FieldObject(114, data, xParameters, group);
        }
        else if (FIELD_NAME.equals("SORT-STRING"))
        {
            return new FieldObject(128, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("SOUND"))
        {
            // Same rules as LOGO, with id 130 for a reference and id 129 for inline data.
            String[] valueParams = getDirectoryParameterValues(parameters, "VALUE=");

            if ((valueParams != null) && (valueParams.length > 0))
            {
                BinaryEncoded data = new BinaryEncoded(130);
                data.setURI(value);
                data.setData(fieldValue);

                return new FieldObject(130, data, xParameters, group);
            }
            else
            {
                BinaryEncoded data = new BinaryEncoded(129);

                String[] encoding = getDirectoryParameterValues(parameters, "ENCODING=");
                String[] type = getDirectoryParameterValues(parameters, "TYPE=");

                if ((encoding != null) && (encoding.length > 0))
                {
                    data.setEncoding(encoding[0]);
                }

                if ((type != null) && (type.length > 0))
                {
                    data.setType(type[0]);
                }

                data.setData(fieldValue);

                return new FieldObject(129, data, xParameters, group);
            }
        }
        else if (FIELD_NAME.equals("UID"))
        {
            // These properties are plain strings with ids 117, 118, 131 and 102. The VERSION value
            // made here is what parsePresentation checks.
            return new FieldObject(117, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("URL"))
        {
            return new FieldObject(118, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("VERSION"))
        {
            return new FieldObject(131, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("CLASS"))
        {
            return new FieldObject(102, value, xParameters, group);
        }
        else if (FIELD_NAME.equals("KEY"))
        {
            String[] keyParams = getDirectoryParameterValues(parameters, "ENCODING=");

            if ((keyParams != null) && (keyParams.length > 0))
            {
                // ENCODING=b in any case gives id 112. Any other encoding gives 113. The
                // encoding and the key bytes are stored in that branch.
                int id = (("b").equals(keyParams[0].toLowerCase()))
                    ? 112
                    : 113;
                BinaryEncoded data = new BinaryEncoded(id);
                data.setEncoding(keyParams[0]);
                data.setData(fieldValue);

                return new FieldObject(id, data, xParameters, group);
            }
            else
            {
                // Without ENCODING, the key is inline data with id 113 and no encoding set.
                BinaryEncoded data = new BinaryEncoded(113);
                data.setData(fieldValue);

                return new FieldObject(113, data, xParameters, group);
            }
        }
        else if (fieldName.startsWith("X-"))
        {
            // Id 132. Parameters that do not start with X- are always added. An X- parameter is
            // added only when every entry of xParameters equals it, which holds when xParameters
            // is empty or holds only that same text.
            ExtendedField data = new ExtendedField(fieldName);

            for (int i = 0; i < parameters.length; i++)
            {
                boolean addFlag = false;

                if (parameters[i].startsWith("X-"))
                {
                    for (int j = 0; j < xParameters.length; j++)
                    {
                        if (!xParameters[j].equals(parameters[i]))
                        {
                            addFlag = true;

                            break;
                        }
                    }
                }

                if (!addFlag)
                {
                    data.addParameter(parameters[i]);
                }
            }

            data.setValue(value);

            return new FieldObject(132, data, xParameters, group);
        }

        // An unrecognised, non-X- property ends here.
        return fo;
    }

    /**
     * Throws a ParserException, whenever need for that arises. This metod exists for the purpose of
     * generating ParserExceptions easier to handle.
     *
     * @param fieldId The int containing the value of the field in question
     * @param reasonCode The int containing the possible reason code of the ParserException.
     * @param name The String representation of the reason for the exception.  "" if not defined.
     *
     * @throws ParserException
     */
    private void exception(int fieldId, int reasonCode, String name)
        throws ParserException
    {
        ParserException e;

        // Each case throws with the current b_index as offset. A reason code not listed falls out
        // of the switch, and the method returns without throwing.
        switch (reasonCode)
        {
        // The message names the parameter and the field, for example "Illegal parameter FOO for
        // the field TEL".
        case 3: // illegal parameter
            String fieldName = VCard.fieldTypeToString(fieldId);
            e =
                new ParserException(
                    new StringBuffer().append("Illegal parameter ").append(name).append(" for the field ")
                                      .append(fieldName).toString());
            e.setReasonCode(reasonCode);
            e.setExpOffset(b_index);
            throw e;

        case 4: // illegal parameter value
            fieldName = VCard.fieldTypeToString(fieldId);
            e =
                new ParserException(
                    "Illegal " + name + " parameter value for the field " + fieldName);
            e.setReasonCode(reasonCode);
            e.setExpOffset(b_index);
            throw e;

        case 2: // illegal field value
            e = new ParserException("Illegal VCARD " + name + " parameter value!");
            e.setReasonCode(reasonCode);
            e.setExpOffset(b_index);
            throw e;

        // parsePresentation uses this case for a missing BEGIN or END, with name "BEGIN" or "END".
        case 5: // mandatory parameter missing
            e = new ParserException("Missing or illegal VCARD " + name + " parameter!");
            e.setReasonCode(reasonCode);
            e.setExpOffset(b_index);
            throw e;

        // Used when a value-less field is not an X- extension; name carries the raw line.
        case 1: // unsupported field
            e = new ParserException("Unsupported VCARD field: " + name + "!");
            e.setReasonCode(5);
            e.setExpOffset(b_index);
            throw e;
        }
    }

    /**
     * Checks, whether the field in question is valid in the version given.
     *
     * @param fieldObject The FieldObject containing the field information
     * @param version The version of the field.
     *
     * @throws ParserException
     */
    private void checkFieldValidity(FieldObject fieldObject, int version)
        throws ParserException
    {
        // Support per version is decided by VCard.isSupportedField. On failure the message names
        // the version and the property, as "NAME (ID=125)", or "ID=125" when no name is known. The
        // exception has reason code 1.
        if (!VCard.isSupportedField(fieldObject.getFieldId(), version))
        {
            String of = (version == VERSION_3_0) ? "3.0" : "2.1";
            String propertyName = VCard.fieldTypeToString(fieldObject.getFieldId());

            if (propertyName == null)
            {
                propertyName = new StringBuffer().append("ID=").append(fieldObject.getFieldId())
                                                 .toString();
            }
            else
            {
                propertyName =
                    new StringBuffer().append(propertyName).append(" (ID=").append(fieldObject.getFieldId())
                                      .append(")").toString();
            }

            String errorMessage =
                new StringBuffer().append("Unsupported Property for vCalendar").append(of).append(": ")
                                  .append(propertyName).toString();

            ParserException e = new ParserException(errorMessage);
            e.setReasonCode(1);
            e.setExpOffset(b_index);
            throw e;
        }
    }

    /**
     * Checks the validity of the parameter(s) for a given field. A parameter without a '='
     * character is handled as a parameter name with the value "".
     *
     * @param fieldId The int containing the field id.
     * @param parameters The String-array containing the parameter(s) to check for the field in question.
     *
     * @throws ParserException
     */
    private void checkParameterValidity(int fieldId, String[] parameters)
        throws ParserException
    {
        for (int i = 0; i < parameters.length; i++)
        {
            String delimitedParameterValue = null;
            String delimitedParameterName = null;

            // The split is at the first '=', and the name keeps that '='. "TYPE=HOME,WORK" gives
            // name "TYPE=" and value "HOME,WORK". A bare "home" gives name "HOME" and value "". A
            // leading '=' is not treated as a split.
            int eqSign = parameters[i].indexOf("=");

            String name;
            String value;

            if (eqSign > 0)
            { // "=" was found and the index returned is positive
                name = parameters[i].substring(0, eqSign + 1).toUpperCase();
                value = parameters[i].substring(eqSign + 1); // no need to uppercase
            }
            else
            {
                // no "=": the whole string is the parameter name
                name = parameters[i].toUpperCase();
                value = "";
            }

            // X- parameters are accepted for every field, and so is CONTEXT= under 3.0, before any
            // other rule applies.
            if (name.startsWith("X-") || ((version == VERSION_3_0) && name.equals("CONTEXT=")))
            {
                continue;
            }

            // encoding type check:
            if (name.equals("ENCODING="))
            {
                // ENCODING is checked for every field before the field rules. "b" passes in any
                // case, and other values must match isValidEncodingValue exactly, so lower-case
                // "base64" fails.
                if (value.toUpperCase().equals("B") || isValidEncodingValue(value))
                {
                    continue;
                }
                else
                {
                    exception(fieldId, 4, "ENCODING");
                }
            }

            if (fieldId == 115)
            { // TEL
                // In 2.1, TEL takes only bare type names from this list. A "TYPE=…" or "CHARSET=…"
                // parameter has a name outside the list and is rejected with reason code 3.
                if (version == VERSION_2_1)
                {
                    if (
                            (name.equals("PREF") == false) && (name.equals("WORK") == false) &&
                                (name.equals("HOME") == false) && (name.equals("VOICE") == false) &&
                                (name.equals("FAX") == false) && (name.equals("MSG") == false) &&
                                (name.equals("CELL") == false) && (name.equals("PAGER") == false) &&
                                (name.equals("BBS") == false) && (name.equals("MODEM") == false) &&
                                (name.equals("CAR") == false) && (name.equals("ISDN") == false) &&
                                (name.equals("VIDEO") == false)
                        )
                    {
                        exception(fieldId, 3, name);
                    }
                }
                else
                { // 3.0

                    // In 3.0, TEL accepts only TYPE=. Each comma-separated value must be one of
                    // the same names in any case, and any other parameter name is rejected.
                    if (name.equals("TYPE="))
                    { // value was set above!
                        String[] values = parseToArray(value, (byte) ',');

                        // If the split gives no parts, the whole value is checked as one entry.
                        if (values.length == 0)
                        {
                            values = new String[] { value };
                        }

                        for (int j = 0; j < values.length; j++)
                        { // check for every value set with name "TYPE"
                            String vv = values[j].toUpperCase();

                            if (
                                    (vv.equals("PREF") == false) && (vv.equals("WORK") == false) &&
                                        (vv.equals("HOME") == false) && (vv.equals("VOICE") == false) &&
                                        (vv.equals("FAX") == false) && (vv.equals("MSG") == false) &&
                                        (vv.equals("CELL") == false) && (vv.equals("PAGER") == false) &&
                                        (vv.equals("BBS") == false) && (vv.equals("MODEM") == false) &&
                                        (vv.equals("CAR") == false) && (vv.equals("ISDN") == false) &&
                                        (vv.equals("VIDEO") == false)
                                )
                            {
                                exception(fieldId, 4, "TYPE");
                            }
                        }
                    }
                    else
                    {
                        exception(fieldId, 3, name);
                    }
                }
            }
            else if ((fieldId == 100) || (fieldId == 104))
            { // ADR or LABEL
                // ADR and LABEL take the 2.1 names DOM, INTL, POSTAL, PARCEL, HOME and WORK. Under
                // 3.0, the TYPE values may also be PREF, INTERNET or X400.
                if (version == VERSION_2_1)
                {
                    if (
                            (name.equals("DOM") == false) && (name.equals("INTL") == false) &&
                                (name.equals("POSTAL") == false) && (name.equals("PARCEL") == false) &&
                                (name.equals("HOME") == false) && (name.equals("WORK") == false)
                        )
                    {
                        exception(fieldId, 3, name);
                    }
                }
                else
                { // 3.0

                    if (name.equals("TYPE="))
                    { // value was set above!
                        String[] values = parseToArray(value, (byte) ',');

                        if (values.length == 0)
                        {
                            values = new String[] { value };
                        }

                        for (int j = 0; j < values.length; j++)
                        { // check for every value set with name "TYPE"
                            String vv = values[j].toUpperCase();

                            if (
                                    (vv.equals("DOM") == false) && (vv.equals("INTL") == false) &&
                                        (vv.equals("POSTAL") == false) && (vv.equals("PARCEL") == false) &&
                                        (vv.equals("HOME") == false) && (vv.equals("WORK") == false) &&
                                        (vv.equals("PREF") == false) && (vv.equals("INTERNET") == false) &&
                                        (vv.equals("X400") == false)
                                )
                            {
                                exception(fieldId, 4, "TYPE");
                            }
                        }
                    }
                    else
                    {
                        exception(fieldId, 3, name);
                    }
                }
            }
            else if (fieldId == 103)
            { // EMAIL
                if (version == VERSION_2_1)
                {
                    // EMAIL types are judged by isIANAType with group 3: bare names in 2.1, each
                    // TYPE value in 3.0. The 3.0 error message includes the offending
                    // "TYPE=value".
                    if (isIANAType(3, name) == false)
                    { // only registered IANA-types are supported in v2.1
                        exception(fieldId, 3, name);
                    }
                }
                else
                { // 3.0

                    if (name.equals("TYPE="))
                    { // value was set above!
                        String[] values = parseToArray(value, (byte) ',');

                        if (values.length == 0)
                        {
                            values = new String[] { value };
                        }

                        for (int j = 0; j < values.length; j++)
                        { // check every value set for the parameter "TYPE"
                            if (!isIANAType(3, values[j]))
                            {
                                exception(fieldId, 4,
                                    new StringBuffer().append("TYPE=").append(values[j]).toString());
                            }
                        }
                    }
                    else
                    {
                        exception(fieldId, 3, name);
                    }
                }
            }
            else if (
                    (fieldId == 124) || (fieldId == 123) ||
                        (fieldId == 111) || (fieldId == 110) ||
                        (fieldId == 129) || (fieldId == 130) ||
                        (fieldId == 112) || (fieldId == 113)
                )
            { // LOGO, PHOTO, SOUND or KEY
                // The media type group: 0 for LOGO and PHOTO, 1 for SOUND, 2 for KEY
                int type_check;
                // Picks the media type group for isIANAType from the id: LOGO and PHOTO (123, 124,
                // 110, 111) give 0, KEY (112, 113) gives 2, and SOUND (129, 130) gives 1. For
                // example, id 110 gives 0 and id 130 gives 1.
                type_check =
                    ((fieldId == 124) || (fieldId == 123) ||
                    (fieldId == 111) || (fieldId == 110))
                    ? 0 : (((fieldId == 112) || (fieldId == 113))
                    ? 2 : 1);

                // TYPE values are checked against the media group only in 2.1. In 3.0 any TYPE
                // value passes.
                if (name.equals("TYPE="))
                {
                    if (version == VERSION_2_1)
                    { // we need to check the values of TYPE here

                        String[] values = parseToArray(value, (byte) ',');

                        if (values.length == 0)
                        {
                            values = new String[] { value };
                        }

                        for (int j = 0; j < values.length; j++)
                        { // check every value set for TYPE-parameter
                            if (!isIANAType(type_check, values[j]))
                            {
                                exception(fieldId, 4, "TYPE");
                            }
                        }
                    }

                    continue;
                }
                else if (name.equals("VALUE="))
                {
                    // only URL (2.1) or URI (3.0) is allowed
                    if (value == null)
                    {
                        exception(fieldId, 4, "VALUE");
                    }
                    else if (
                            ((version == VERSION_2_1) && value.toUpperCase().equals("URL")) ||
                                ((version == VERSION_3_0) && value.toUpperCase().equals("URI"))
                        )
                    {
                        continue;
                    }

                    exception(fieldId, 4, "VALUE");
                }
                else if (version == VERSION_2_1)
                { // we need to check the values of parameter names here

                    // Under 2.1, a bare parameter name passes if it is a media type of the group,
                    // an encoding value, MIME or URL. Under 3.0, every remaining parameter name on
                    // these fields is rejected.
                    if (
                            (isIANAType(type_check, name) == false) &&
                                (isValidEncodingValue(name) == false) &&
                                (name.equals("MIME") == false) &&
                                ((version != VERSION_2_1) || (name.equals("URL") == false)) &&
                                ((version != VERSION_3_0) || (name.equals("uri") == false))
                        )
                    {
                        exception(fieldId, 3, name);
                    }
                }
                else
                {
                    exception(fieldId, 3, name);
                }
            }
            else
            { // Check only CHARSET, LANGUAGE and VALUE parameters

                // All other fields accept CHARSET= (2.1 only), LANGUAGE= and VALUE=. Their values
                // are not checked, and any other parameter throws with reason code 3.
                if (name.equals("CHARSET="))
                {
                    if (version == VERSION_3_0)
                    {
                        exception(fieldId, 3, "CHARSET");
                    }
                }
                else if (!name.equals("LANGUAGE=") && !name.equals("VALUE="))
                {
                    exception(fieldId, 3, name);
                }
            }
        }
    }

    /**
     * Returns the given int as a hexadecimal String with an even number of digits, prefixed with "0x".
     *
     * @param    v    The int to convert.
     *
     * @return    The hexadecimal String.
     */
    private String toHexString(int v)
    {
        String t = "0x";
        // An odd digit count gets a leading zero: 2748 gives "abc" and becomes "0x0abc", while 255
        // gives "0xff".
        String hex = Integer.toHexString(v);

        if ((hex.length() % 2) != 0)
        {
            hex = new StringBuffer().append("0").append(hex).toString();
        }

        String retVal = new StringBuffer().append(t).append(hex).toString();

        return retVal;
    }

    /**
     * Checks, whether the given String presentation matches with one of the defined encoding-types.
     *
     * @param value The String to check
     *
     * @return true if is of one of the defined encoding types<br>false otherwise
     */
    private boolean isValidEncodingValue(String value)
    {
        // Matching is exact and case-sensitive, and any X- value passes. The same method also
        // judges bare 2.1 parameter names on media fields, such as a bare BASE64.
        if (version == VERSION_2_1)
        { // 2.1 does not define other encoding types than these:

            if (
                    value.equals("BASE64") || value.equals("QUOTED-PRINTABLE") ||
                        value.equals("8BIT") || value.equals("7BIT") || value.startsWith("X-")
                )
            {
                return true;
            }
        }
        else
        { // 3.0

            // Under 3.0, QUOTED-PRINTABLE is not among the accepted values.
            if (
                    value.equals("BASE64") || value.equals("8BIT") || value.equals("7BIT") ||
                        value.startsWith("X-")
                )
            {
                return true;
            }
        }

        return false;
    }
}
