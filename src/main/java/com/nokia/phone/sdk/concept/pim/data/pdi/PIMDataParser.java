package com.nokia.phone.sdk.concept.pim.data.pdi;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Address;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.AudioReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.BinaryEncoded;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.DisplayReminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Duration;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.FieldObject;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.MIMEItem;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.RecurrenceRule;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.Reminder;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SingleDate;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SingleText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.SpecialParamText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.StructuredText;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendarComponent;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCard;
import com.nokia.phone.sdk.concept.pim.data.pdi.parsers.ParserException;
import com.nokia.phone.sdk.concept.pim.data.pdi.parsers.StreamParser;
import com.nokia.phone.sdk.concept.pim.data.pdi.parsers.VCalendarParser;
import com.nokia.phone.sdk.concept.pim.data.pdi.parsers.VCardParser;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMItem_Impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.RepeatRule;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

/**
 * This class converts between vCard, vCalendar and J2ME PIM classes.
 * The class is supplied with a packet of vCard or vCalendar data through a
 * call to the decode() method. The data type and representation determines which
 * PIM items are returned to the caller.
 *
 **/
public class PIMDataParser
{
    /**
     * Numeric codes for the four formats this class handles, with 0 for an unknown one. encode
     * does not read these codes; it chooses the writer version from the FORMAT_ strings below, so
     * changing these values does not change what encode writes.
     */
    public static final int    TYPE_UNKNOWN       = 0;
    public static final int    TYPE_VCARD_2_1     = 1;
    public static final int    TYPE_VCARD_3_0     = 2;
    public static final int    TYPE_VCALENDAR_1_0 = 3;
    public static final int    TYPE_VCALENDAR_2_0 = 4;

    /**
     * Format names that encode compares with String.equals, so a match must be exact and
     * case-sensitive: "vcard/2.1" matches none of them. The first name of each family maps to
     * writer version 1 and the second to version 2.
     */
    private static final String FORMAT_VCARD_2_1 = "VCARD/2.1";
    private static final String FORMAT_VCARD_3_0 = "VCARD/3.0";
    private static final String FORMAT_VCALENDAR_1_0 = "VCALENDAR/1.0";
    private static final String FORMAT_VCALENDAR_2_0 = "VCALENDAR/2.0";

    /**
     * Implements the decode method.
     *
     * @param in The input stream of vCard or vCalendar data to be decoded to PIM item data.
     * @param enc The encoding of the data.
     * @return An array of PIMItems constructed from the source data.
     *
     * @throws PIMException If the decoding failed for some reason.
     */
    public PIMItem[] decode(InputStream in, String enc)
        throws PIMException, UnsupportedEncodingException
    {
        // Every exception raised while parsing or converting is caught below and rethrown as a new
        // PIMException carrying its message. This includes a PIMException from a convert overload,
        // a NumberFormatException from a numeric field, a ClassCastException from a field of the
        // wrong type, and the declared UnsupportedEncodingException from decodeBytes. Callers
        // therefore see only PIMException from this block.
        try
        {
            MIMEItem item;

            // StreamParser returns one MIMEItem, and the branches below choose the conversion
            // purely by its runtime class; the enc argument plays no part in that choice.
            item = StreamParser.parse( in );

            if( item instanceof VCalendar )
            {
                return convert( (VCalendar)item );
            }
            else if( item instanceof VCard )
            {
                PIMItem[] items;
                PIMItem   result;

                // A vCard yields one Contact, which is wrapped in a one-element array so that both
                // branches share the PIMItem[] return type.
                result = convert( (VCard)item );
                items  = new PIMItem[ 1 ];
                items[ 0 ] = result;
                return items;

            }
        }
        catch( Exception e )
        {
            // The caught message is appended to the fixed prefix. If the exception has no message,
            // string concatenation renders it as the text "null".
            throw new PIMException( "Failed to parse data! " + e.getMessage() );
        }

        // Reached only when parsing returns normally but the result is neither a VCalendar nor a
        // VCard, including a null result, since instanceof is false for null.
        throw new PIMException( "Failed to parse data!" );
    }

    /**
     * Implements the encode method of the PDI interface. The source data is a
     * reference to an array of PIMItem objects. The array is converted to
     * vCard or vCalendar format data.
     *
     * @param items The array of PIMItem objects to be converted.
     * @param out The output stream to which the converted data is to be sent.
     * @param enc The encoding to be used in writing the output stream.
     * @param format The data format of the output stream. (e.g. VCARD/2.1 or VCALENDAR/1.0).
     *
     * @throws PIMException if the conversion or writing of an item fails.
     */
    public void encode( PIMItem[] items, OutputStream out, String enc, String format )
        throws PIMException
    {
        int numItems;
        int index;
        int encodingVersion;

        // items and format must not be null: the length is read and equals is called on format
        // without any check, so null input fails here with a NullPointerException before anything
        // is written.
        numItems = items.length;
        // Version 0 stands for a format string that matched none of the four names. It is not
        // rejected; it is passed unchanged to every parser created in the loop below.
        encodingVersion = 0;
        // The format only selects a version number and does not select the writer. A vCard format
        // given an Event still goes to the calendar writer, because in the loop the item's class
        // decides which converter and parser run.
        if ( format.equals( FORMAT_VCARD_2_1 ) )
        {
            encodingVersion = 1;
        }
        else if ( format.equals( FORMAT_VCARD_3_0 ) )
        {
            encodingVersion = 2;
        }
        else if ( format.equals( FORMAT_VCALENDAR_1_0 ) )
        {
            encodingVersion = 1;
        }
        else if ( format.equals( FORMAT_VCALENDAR_2_0 ) )
        {
            encodingVersion = 2;
        }

        for( index = 0; index < numItems; ++index )
        {
            if( items[ index ] instanceof Contact )
            {
                // The contact branch catches every Exception, runtime ones included, and turns it
                // into a PIMException whose message ends with the signature text.
                try
                {
                    VCard vCard;

                    // convert(Contact) opens and closes the contact list itself. The resulting
                    // VCard is then written by a VCardParser built for the version chosen above.
                    vCard = convert( (Contact)items[ index ] );

                    VCardParser parser = new VCardParser( encodingVersion );
                    parser.writeVCardPresentation( vCard, out, enc );
                }
                catch( Exception e )
                {
                    throw new PIMException( ( e.getMessage() + " encode(PIMItem[] items, String enc, String dataFormat)" ) );
                }
            }
            else if( items[ index ] instanceof Event )
            {
                // The calendar branches catch only ParserException. A PIMException from
                // convert(Event), such as a failure to open the list, passes through unchanged,
                // and runtime exceptions propagate as they are.
                try
                {
                    VCalendar calendar;

                    // Each Event is wrapped in its own VCalendar with one component, so n events
                    // produce n complete calendar objects back to back in the output stream.
                    calendar = convert( (Event)items[ index ] );

                    VCalendarParser parser = new VCalendarParser( encodingVersion );
                    parser.writeVCalendarPresentation( calendar, out, enc );
                }
                catch( ParserException e )
                {
                    // The "2." and "3." prefixes in these messages tell the event failure apart
                    // from the to-do failure, since both otherwise carry the same signature text.
                    throw new PIMException( ( e.getMessage() + "2. encode(PIMItem[] items, String enc, String dataFormat)" ) );
                }
            }
            else if( items[ index ] instanceof ToDo )
            {
                try
                {
                    VCalendar calendar;

                    // The to-do branch mirrors the event branch. Only the conversion differs: it
                    // produces a component of type 1 instead of type 0.
                    calendar = convert( (ToDo)items[ index ] );

                    VCalendarParser parser = new VCalendarParser( encodingVersion );
                    parser.writeVCalendarPresentation( calendar, out, enc );
                }
                catch( ParserException e )
                {
                    throw new PIMException( ( e.getMessage() + "3. encode(PIMItem[] items, String enc, String dataFormat)" ) );
                }
            }
        }
    }

    /**
     * Returns the same array reference it receives. The encoding string has no effect on the
     * result.
     */
    private byte[] convert( byte[] data, String encoding )
            throws PIMException
    {
         return data;
    }

    /**
     * Converts a ToDo object into a VCalendar object.
     *
     * @param toDo The source ToDo object.
     * @return The corresponding VCalendar object.
     *
     * @throws PIMException if the to-do list cannot be opened.
     */
    private VCalendar convert( ToDo toDo )
            throws PIMException
    {
        VCalendar vCalendar;
        VCalendarComponent vCalendarComponent;
        PIM pim;
        ToDoList toDoList;
        int[] fields;
        String type;

        vCalendar = new VCalendar( 1 );
        // Component type 1 is a to-do
        vCalendarComponent =
                new VCalendarComponent( 1 );

        // The to-do list is opened read-only only so that each case can ask isSupportedField. A
        // field the device list does not support is skipped even if the item holds a value for it.
        pim = PIM.getInstance();
        toDoList = (ToDoList)pim.openPIMList( PIM.TODO_LIST, PIM.READ_ONLY );

        // getFields lists the fields that hold data. The switch visits each of them once and
        // copies every value index of that field, so a field with two values adds two
        // FieldObjects. Fields without a case here are ignored.
        fields = toDo.getFields();
        for( int i = 0; i < fields.length; ++i )
        {
            switch( fields[ i ] )
            {
                case ToDo.UID:
                    if( toDoList.isSupportedField( ToDo.UID ) )
                    {
                        int numValues;
                        int j;

                        numValues = toDo.countValues( ToDo.UID );
                        for( j = 0; j < numValues; ++j )
                        {
                            // Each UID value becomes a plain String field with id 108, the id the
                            // calendar decoder reads back as the UID.
                            type = toDo.getString( ToDo.UID, j );
                            vCalendarComponent.addField( new FieldObject( 108, type ) );
                        }
                    }
                    break;

                case ToDo.CLASS:
                    if( toDoList.isSupportedField( ToDo.CLASS ) )
                    {
                        int numValues;
                        int j;

                        numValues = toDo.countValues( ToDo.CLASS );
                        for( j = 0;  j < numValues; ++j )
                        {
                            type = toDo.getString( ToDo.CLASS, j );
                            // Values are upper-cased before the check, so "private" is written as
                            // "PRIVATE". Any other text is dropped and adds no field.
                            type = type.toUpperCase();
                            if( type.equals( "PUBLIC" ) ||
                                type.equals( "PRIVATE" ) ||
                                type.equals( "CONFIDENTIAL" ) )
                            {
                                vCalendarComponent.addField( new FieldObject( 7, type ) );
                            }
                        }
                    }
                    break;

                case ToDo.COMPLETION_DATE:
                    if( toDoList.isSupportedField( ToDo.COMPLETION_DATE ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = toDo.countValues( ToDo.COMPLETION_DATE );
                        for( j = 0; j < numValues; ++j )
                        {
                            // The PIM API returns dates in milliseconds since the epoch. Each one
                            // is wrapped in a Date and then a SingleDate under id 17, which the
                            // decoder treats as the completion date.
                            ms = toDo.getDate( ToDo.COMPLETION_DATE, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 17, singleDate ) );
                        }
                    }
                    break;

                case ToDo.DUE:
                    if( toDoList.isSupportedField( ToDo.DUE ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = toDo.countValues( ToDo.DUE );
                        for( j = 0; j < numValues; ++j )
                        {
                            ms = toDo.getDate( ToDo.DUE, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 19, singleDate ) );
                        }
                    }
                    break;

                case ToDo.NOTE:
                    if( toDoList.isSupportedField( ToDo.NOTE ) )
                    {
                        int numValues;
                        int j;

                        numValues = toDo.countValues( ToDo.NOTE );
                        for( j = 0; j < numValues; ++j )
                        {
                            type = toDo.getString( ToDo.NOTE, j );

                            // Text is wrapped in SpecialParamText because the decoder casts ids 9,
                            // 11 and 16 to that type and reads getText. A plain String here would
                            // fail that cast when the data is read back.
                            SpecialParamText note = new SpecialParamText( type );

                            vCalendarComponent.addField( new FieldObject( 9, note ) );
                        }
                    }
                    break;

                case ToDo.PRIORITY:
                    if( toDoList.isSupportedField( ToDo.PRIORITY ) )
                    {
                        int numValues;
                        int j;

                        numValues = toDo.countValues( ToDo.PRIORITY );
                        for( j = 0; j < numValues; ++j )
                        {
                            int priority;

                            // The integer priority is written as decimal text, so 3 becomes "3".
                            // The decoder reverses this with Integer.parseInt on id 13.
                            priority = toDo.getInt( ToDo.PRIORITY, j );

                            vCalendarComponent.addField( new FieldObject( 13, Integer.toString( priority ) ) );
                        }
                    }
                    break;

                case ToDo.REVISION:
                    if( toDoList.isSupportedField( ToDo.REVISION ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = toDo.countValues( ToDo.REVISION );
                        for( j = 0; j < numValues; ++j )
                        {
                            // Revision dates use id 44, which the decoder treats as the
                            // last-modified time for both events and to-dos.
                            ms = toDo.getDate( ToDo.REVISION, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 44, singleDate ) );
                        }
                    }
                    break;

                case ToDo.SUMMARY:
                    if( toDoList.isSupportedField( ToDo.SUMMARY ) )
                    {
                        int numValues;
                        int j;

                        numValues = toDo.countValues( ToDo.SUMMARY );
                        for( j = 0; j < numValues; ++j )
                        {
                            // The summary uses id 16 with the same SpecialParamText wrapping as
                            // the note, so the decoder can read it back through getText.
                            type = toDo.getString( ToDo.SUMMARY, j );

                            SpecialParamText summary = new SpecialParamText( type );

                            vCalendarComponent.addField( new FieldObject( 16, summary ) );
                        }
                    }
                    break;

            default:
                    break;
            }
        }

        // The list stays open until after the loop because every case above calls isSupportedField
        // on it.
        toDoList.close();

        // The component is attached only after all of its fields are in place. The result is a
        // calendar holding exactly one to-do component.
        vCalendar.addCalendarComponent( vCalendarComponent );

        return vCalendar;
    }

    /**
     * Converts an Event item into a VCalendar object holding a single
     * event component.
     *
     * @param event The Event object representing the source item.
     * @return The reference to the newly constructed corresponding VCalendar object.
     * @throws PIMException if the event list cannot be opened.
     */
    private VCalendar convert( Event event )
            throws PIMException
    {
        VCalendar vCalendar;
        VCalendarComponent vCalendarComponent;
        PIM pim;
        EventList eventList;
        int[] fields;
        String type;

        vCalendar = new VCalendar( 1 );
        // Component type 0 is an event
        vCalendarComponent =
                new VCalendarComponent( 0 );

        pim = PIM.getInstance();
        // Same pattern as the to-do conversion: a read-only event list answers the
        // isSupportedField checks, and it is closed after the repeat rule has been handled.
        eventList = (EventList)pim.openPIMList( PIM.EVENT_LIST, PIM.READ_ONLY );

        fields = event.getFields();
        for( int i = 0; i < fields.length; ++i )
        {
            switch( fields[ i ] )
            {
                case Event.UID:
                    if( eventList.isSupportedField( Event.UID ) )
                    {
                        int numValues;
                        int j;

                        numValues = event.countValues( Event.UID );
                        for( j = 0; j < numValues; ++j )
                        {
                            type = event.getString( Event.UID, j );
                            // The event UID uses id 108, the same id as for to-dos, and the
                            // decoder reads it as a plain String.
                            vCalendarComponent.addField( new FieldObject( 108, type ) );
                        }
                    }
                    break;

                case Event.ALARM:
                    // Alarm values are offsets in seconds before the start, so they can become
                    // absolute times only when the event has a START value. Without one, every
                    // alarm is dropped. This case does not consult isSupportedField; only the
                    // START count controls it.
                    if (event.countValues(Event.START) > 0)
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date startDate;
                        boolean areSnoozeIntervalsTheSame;

                        // Only the first START value is used as the reference; ms now holds it in
                        // milliseconds.
                        ms = event.getDate( Event.START, 0 );
                        startDate = new Date( ms );

                        numValues = event.countValues( Event.ALARM );
                        // A single alarm becomes one audio reminder whose run time is START minus
                        // the offset. For example, START at 10:00 with an ALARM of 900 seconds
                        // gives a run time of 09:45.
                        if (numValues == 1)
                        {
                            Date alarmDate;

                            // ms is reused here and now holds the alarm time rather than the
                            // start.
                            ms -= event.getInt( Event.ALARM, 0 ) * 1000;

                            alarmDate = new Date( ms );

                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( alarmDate );
                            AudioReminder audioReminder = new AudioReminder();
                            audioReminder.setRunTime( singleDate );

                            vCalendarComponent.addField( new FieldObject( 49, audioReminder ) );
                        }
                        else if (numValues > 1)
                        {
                            // Decide whether the alarms form an evenly spaced series. Each step is
                            // the previous offset minus the current one, starting from 0, so the
                            // first step is negative and is never compared. Every later step must
                            // be positive and equal to the one before it. Example: offsets
                            // 900, 600, 300 give steps -900, 300, 300, so the series counts as
                            // even with a step of 300 seconds.
                            int diff, lastDiff, snooze;
                            // alarmIntervals keeps every offset in the order the item returns
                            // them. It is needed both for the folded reminder and for the
                            // one-reminder-per-alarm fallback below.
                            int[] alarmIntervals = new int[numValues];
                            areSnoozeIntervalsTheSame = true;
                            snooze = 0;
                            lastDiff = 0;
                            for (j=0; j<alarmIntervals.length; ++j)
                            {
                                alarmIntervals[j] = event.getInt( Event.ALARM, j );
                                diff = lastDiff - alarmIntervals[j];
                                if (j > 0 && (diff <= 0 || (j > 1 && diff != snooze)))
                                {
                                    areSnoozeIntervalsTheSame = false;
                                }

                                // After the loop, snooze holds the last step. For an even series
                                // this equals every step after the first, so it serves as the
                                // common interval.
                                snooze = diff;
                                lastDiff = alarmIntervals[j];
                            }

                            // An even series is folded into one reminder: the run time is the
                            // first alarm, the repeat count is the number of alarms, and the
                            // snooze is the common step. With offsets 900, 600 and 300 and START
                            // at 10:00, that is a run time of 09:45, three repeats and a
                            // 300-second snooze, which the decoder expands back into 900, 600 and
                            // 300. With exactly two alarms only one step is compared, so any pair
                            // whose second offset is smaller counts as even.
                            if ( areSnoozeIntervalsTheSame )
                            {
                                int weeks, days, hours, mins, secs;
                                Date alarmDate;

                                AudioReminder audioReminder = new AudioReminder();
                                audioReminder.setRepeatCount( alarmIntervals.length );
                                // ms still holds the START time here, because only the
                                // single-alarm branch subtracts from it.
                                alarmDate = new Date( ms - alarmIntervals[0] * 1000 );
                                SingleDate singleDate = new SingleDate();
                                singleDate.setDate( alarmDate );
                                audioReminder.setRunTime( singleDate );

                                weeks = days = hours = mins = secs = 0;

                                // The snooze seconds are split greedily into weeks, days, hours,
                                // minutes and seconds, each step removing what it used up. For
                                // example, 5400 seconds passes the hour test, giving 1 hour with
                                // 1800 left, then 30 minutes and 0 seconds.
                                if (snooze > 7*24*60*60)
                                {
                                    weeks = snooze / (7*24*60*60);
                                    snooze -= weeks * (7*24*60*60);
                                }
                                if (snooze > 24*60*60)
                                {
                                    days = snooze / (24*60*60);
                                    snooze -= days * (24*60*60);
                                }
                                if (snooze > 60*60)
                                {
                                    hours = snooze / (60*60);
                                    snooze -= hours * (60*60);
                                }
                                if (snooze > 60)
                                {
                                    mins = snooze / 60;
                                    snooze -= mins * 60;
                                }
                                if (snooze > 0)
                                {
                                    secs = snooze;
                                }

                                // The parts are stored in a Duration that becomes the reminder's
                                // snooze time. The decoder turns it back into seconds from its
                                // day, hour, minute and second parts.
                                Duration duration = new Duration();
                                duration.setDays( weeks );
                                duration.setDays( days );
                                duration.setHours( hours );
                                duration.setMinutes( mins );
                                duration.setSeconds( secs );

                                audioReminder.setSnoozeTime( duration );

                                vCalendarComponent.addField( new FieldObject( 49, audioReminder ) );
                            }
                            else
                            {
                                // When the steps differ, each alarm becomes its own reminder at
                                // START minus its offset, with no repeat count or snooze. For
                                // example, offsets 100 and 900 with a 10:00 start give reminders
                                // at 09:58:20 and 09:45.
                                for (j=0; j<alarmIntervals.length; ++j)
                                {
                                    Date alarmDate;

                                    alarmDate = new Date( ms - alarmIntervals[j] * 1000 );

                                    SingleDate singleDate = new SingleDate();
                                    singleDate.setDate( alarmDate );
                                    AudioReminder audioReminder = new AudioReminder();
                                    audioReminder.setRunTime( singleDate );

                                    vCalendarComponent.addField( new FieldObject( 49, audioReminder ) );
                                }
                            }
                        }
                    }
                    break;

                case Event.CLASS:
                    if( eventList.isSupportedField( Event.CLASS ) )
                    {
                        int numValues;
                        int j;

                        numValues = event.countValues( Event.CLASS );
                        for( j = 0;  j < numValues; ++j )
                        {
                            type = event.getString( Event.CLASS, j );
                            // Event classes follow the same rule as for to-dos: the text is
                            // upper-cased, and only the three recognised words produce an id 7
                            // field.
                            type = type.toUpperCase();
                            if( type.equals( "PUBLIC" ) ||
                                type.equals( "PRIVATE" ) ||
                                type.equals( "CONFIDENTIAL" ) )
                            {
                                vCalendarComponent.addField( new FieldObject( 7, type ) );
                            }
                        }
                    }
                    break;

                case Event.END:
                    if( eventList.isSupportedField( Event.END ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = event.countValues( Event.END );
                        for( j = 0; j < numValues; ++j )
                        {
                            // END dates use id 18, which the decoder maps back to Event.END.
                            ms = event.getDate( Event.END, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 18, singleDate ) );
                        }
                    }
                    break;

                case Event.LOCATION:
                    if( eventList.isSupportedField( Event.LOCATION ) )
                    {
                        int numValues;
                        int j;

                        numValues = event.countValues( Event.LOCATION );
                        for( j = 0; j < numValues; ++j )
                        {
                            type = event.getString( Event.LOCATION, j );

                            // Location text goes into SpecialParamText under id 11, matching the
                            // decoder's cast for that id.
                            SpecialParamText location = new SpecialParamText( type );

                            vCalendarComponent.addField( new FieldObject( 11, location ) );
                        }
                    }
                    break;

                case Event.NOTE:
                    if( eventList.isSupportedField( Event.NOTE ) )
                    {
                        int numValues;
                        int j;

                        numValues = event.countValues( Event.NOTE );
                        for( j = 0; j < numValues; ++j )
                        {
                            type = event.getString( Event.NOTE, j );

                            SpecialParamText note = new SpecialParamText( type );

                            vCalendarComponent.addField( new FieldObject( 9, note ) );
                        }
                    }
                    break;

                case Event.REVISION:
                    if( eventList.isSupportedField( Event.REVISION ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = event.countValues( Event.REVISION );
                        for( j = 0; j < numValues; ++j )
                        {
                            // Event revision dates share id 44 with to-dos.
                            ms = event.getDate( Event.REVISION, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 44, singleDate ) );
                        }
                    }
                    break;

                case Event.SUMMARY:
                    if( eventList.isSupportedField( Event.SUMMARY ) )
                    {
                        int numValues;
                        int j;

                        numValues = event.countValues( Event.SUMMARY );
                        for( j = 0; j < numValues; ++j )
                        {
                            // The summary is stored as SpecialParamText under id 16, as for
                            // to-dos.
                            type = event.getString( Event.SUMMARY, j );

                            SpecialParamText summary = new SpecialParamText( type );

                            vCalendarComponent.addField( new FieldObject( 16, summary ) );
                        }
                    }
                    break;

                case Event.START:
                    if( eventList.isSupportedField( Event.START ) )
                    {
                        int numValues;
                        int j;
                        long ms;
                        Date date;

                        numValues = event.countValues( Event.START );
                        for( j = 0; j < numValues; ++j )
                        {
                            // START uses id 20. When an alarm comes before START in the field
                            // list, the decoder looks this id up directly, so the id must stay the
                            // same on both sides.
                            ms = event.getDate( Event.START, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );
                            vCalendarComponent.addField( new FieldObject( 20, singleDate ) );
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // Check for repeat rule
        RepeatRule repeatRule;

        // The repeat rule is read through getRepeat instead of the field loop, so it is appended
        // after all other fields as id 38, and only when the event has one.
        repeatRule = event.getRepeat();
        if( repeatRule != null )
        {
            RecurrenceRule recurrenceRule;

            recurrenceRule = convert( repeatRule );
            vCalendarComponent.addField( new FieldObject( 38, recurrenceRule ) );
        }

        eventList.close();

        // The single event component is attached only after both the fields and the recurrence are
        // in place.
        vCalendar.addCalendarComponent( vCalendarComponent );

        return vCalendar;
    }

    /**
     * Converts a RecurrenceRule object into a RepeatRule object.
     *
     * @param recurrenceRule The source RecurrenceRule.
     * @return The newly constructed RepeatRule object corresponding to the source data.
     *
     * @throws PIMException if the conversion fails.
     */
    private RepeatRule convert( RecurrenceRule recurrenceRule )
            throws PIMException
    {
        RepeatRule repeatRule;
        String[] rules;
        int i, j;

        // Starts from an empty RepeatRule and sets only the parts the recurrence rule names. Rule
        // names are compared exactly and case-sensitively, and any unknown name is skipped.
        repeatRule = new RepeatRule();

        rules = recurrenceRule.getRules();
        for ( i = 0; i < rules.length; ++i )
        {
            String rule;
            String[] ruleValues;

            rule = rules[ i ];
            ruleValues = recurrenceRule.getRuleValues( rule );
            // For FREQ the first recognised value wins and ends the inner loop. Values such as
            // HOURLY are passed over, and if none match, no frequency is set.
            if ( rule.equals( "FREQ" ) )
            {
                for ( j = 0; j < ruleValues.length; ++j )
                {
                    String str;

                    str = ruleValues[ j ];
                    if ( str.equals( "DAILY" ) )
                    {
                        repeatRule.setInt( RepeatRule.FREQUENCY, RepeatRule.DAILY );
                        break;
                    }
                    else if ( str.equals( "WEEKLY" ) )
                    {
                        repeatRule.setInt( RepeatRule.FREQUENCY, RepeatRule.WEEKLY );
                        break;
                    }
                    else if ( str.equals( "MONTHLY" ) )
                    {
                        repeatRule.setInt( RepeatRule.FREQUENCY, RepeatRule.MONTHLY );
                        break;
                    }
                    else if ( str.equals( "YEARLY" ) )
                    {
                        repeatRule.setInt( RepeatRule.FREQUENCY, RepeatRule.YEARLY );
                        break;
                    }
                }
            }
            else if ( rule.equals( "COUNT" ) && ruleValues.length > 0 )
            {
                // COUNT and INTERVAL use only their first value. Text that is not a number makes
                // Integer.parseInt throw NumberFormatException, which decode turns into a
                // PIMException.
                repeatRule.setInt( RepeatRule.COUNT, Integer.parseInt( ruleValues[ 0 ] ) );
            }
            else if ( rule.equals( "INTERVAL" ) && ruleValues.length > 0 )
            {
                repeatRule.setInt( RepeatRule.INTERVAL, Integer.parseInt( ruleValues[ 0 ] ) );
            }
            else if ( rule.equals( "UNTIL" ) && ruleValues.length > 0 )
            {
                // The UNTIL text is given to SingleDate.setPresentation, and the resulting Date is
                // stored in milliseconds as RepeatRule.END, the reverse of what
                // convert(RepeatRule) writes.
                String str = ruleValues[ 0 ];
                SingleDate singleDate = new SingleDate();
                singleDate.setPresentation( str );
                repeatRule.setDate( RepeatRule.END, singleDate.getDate().getTime() );
            }
            else if ( rule.equals( "BYMONTH" ) && ruleValues.length > 0 )
            {
                // Month numbers 1 to 12 are OR-ed into one bit mask, so BYMONTH values 1 and 3 set
                // both JANUARY and MARCH. Numbers outside that range add nothing, and
                // MONTH_IN_YEAR is set only if at least one month matched.
                int byMonthValues = 0;
                for ( j = 0; j < ruleValues.length; ++j )
                {
                    int month = Integer.parseInt( ruleValues[ j ] );

                    switch ( month )
                    {
                        case 1:
                            byMonthValues |= RepeatRule.JANUARY;
                            break;

                        case 2:
                            byMonthValues |= RepeatRule.FEBRUARY;
                            break;

                        case 3:
                            byMonthValues |= RepeatRule.MARCH;
                            break;

                        case 4:
                            byMonthValues |= RepeatRule.APRIL;
                            break;

                        case 5:
                            byMonthValues |= RepeatRule.MAY;
                            break;

                        case 6:
                            byMonthValues |= RepeatRule.JUNE;
                            break;

                        case 7:
                            byMonthValues |= RepeatRule.JULY;
                            break;

                        case 8:
                            byMonthValues |= RepeatRule.AUGUST;
                            break;

                        case 9:
                            byMonthValues |= RepeatRule.SEPTEMBER;
                            break;

                        case 10:
                            byMonthValues |= RepeatRule.OCTOBER;
                            break;

                        case 11:
                            byMonthValues |= RepeatRule.NOVEMBER;
                            break;

                        case 12:
                            byMonthValues |= RepeatRule.DECEMBER;
                            break;
                    }
                }

                if ( byMonthValues != 0 )
                {
                    repeatRule.setInt( RepeatRule.MONTH_IN_YEAR, byMonthValues );
                }
            }
            else if ( rule.equals( "BYDAY" ) && ruleValues.length > 0 )
            {
                // Only the exact two-letter codes are recognised, so a value with an ordinal
                // prefix such as "1MO" adds no bit. As with months, DAY_IN_WEEK is set only when
                // some day matched.
                int byDayValues = 0;

                for ( j = 0; j < ruleValues.length; ++j )
                {
                    String day;

                    day = ruleValues[ j ];
                    if ( day.equals( "SU" ) )
                    {
                        byDayValues |= RepeatRule.SUNDAY;
                    }
                    else if ( day.equals( "MO" ) )
                    {
                        byDayValues |= RepeatRule.MONDAY;
                    }
                    else if ( day.equals( "TU" ) )
                    {
                        byDayValues |= RepeatRule.TUESDAY;
                    }
                    else if ( day.equals( "WE" ) )
                    {
                        byDayValues |= RepeatRule.WEDNESDAY;
                    }
                    else if ( day.equals( "TH" ) )
                    {
                        byDayValues |= RepeatRule.THURSDAY;
                    }
                    else if ( day.equals( "FR" ) )
                    {
                        byDayValues |= RepeatRule.FRIDAY;
                    }
                    else if ( day.equals( "SA" ) )
                    {
                        byDayValues |= RepeatRule.SATURDAY;
                    }
                }

                if ( byDayValues != 0 )
                {
                    repeatRule.setInt( RepeatRule.DAY_IN_WEEK, byDayValues );
                }
            }
            else if ( rule.equals( "BYMONTHDAY" ) && ruleValues.length > 0 )
            {
                // Only the first value is used
                repeatRule.setInt( RepeatRule.DAY_IN_MONTH, Integer.parseInt( ruleValues[ 0 ] ) );
            }
            else if ( rule.equals( "BYYEARDAY" ) && ruleValues.length > 0 )
            {
                // Only the first value is used
                repeatRule.setInt( RepeatRule.DAY_IN_YEAR, Integer.parseInt( ruleValues[ 0 ] ) );
            }
        }

        // The result can be an empty RepeatRule when none of the rule names matched; the caller
        // applies it to the event regardless.
        return repeatRule;
    }

    /**
     * Converts a RepeatRule object into a RecurrenceRule object.
     *
     * @param repeatRule The source RepeatRule.
     * @return The newly constructed RecurrenceRule object corresponding to the source data.
     */
    private RecurrenceRule convert( RepeatRule repeatRule )
    {
        RecurrenceRule recurrenceRule;
        int[] fields;

        // Walks the fields that are set on the RepeatRule and writes one rule part for each field
        // that has a text form here. Parts are added in the order getFields returns them.
        recurrenceRule = new RecurrenceRule();

        fields = repeatRule.getFields();
        for ( int i = 0; i < fields.length; ++i )
        {
            int field = fields[i];

            if ( field == RepeatRule.FREQUENCY )
            {
                // A frequency other than the four named constants writes no FREQ part.
                switch ( repeatRule.getInt( RepeatRule.FREQUENCY ) )
                {
                    case RepeatRule.DAILY:
                        recurrenceRule.setRulePart( "FREQ", new String[]{ "DAILY" } );
                        break;

                    case RepeatRule.WEEKLY:
                        recurrenceRule.setRulePart( "FREQ", new String[]{ "WEEKLY" } );
                        break;

                    case RepeatRule.MONTHLY:
                        recurrenceRule.setRulePart( "FREQ", new String[]{ "MONTHLY" } );
                        break;

                    case RepeatRule.YEARLY:
                        recurrenceRule.setRulePart( "FREQ", new String[]{ "YEARLY" } );
                        break;
                }
            }
            else if ( field == RepeatRule.COUNT )
            {
                // COUNT and INTERVAL are written as decimal text, the reverse of the parseInt in
                // convert(RecurrenceRule).
                recurrenceRule.setRulePart( "COUNT", Integer.toString( repeatRule.getInt( RepeatRule.COUNT ) ) );
            }
            else if ( field == RepeatRule.INTERVAL )
            {
                recurrenceRule.setRulePart( "INTERVAL", Integer.toString( repeatRule.getInt( RepeatRule.INTERVAL ) ) );
            }
            else if ( field == RepeatRule.END )
            {
                // The END date goes through SingleDate so that UNTIL gets the same text form that
                // the reverse conversion parses with setPresentation.
                long ms = repeatRule.getDate( RepeatRule.END );
                Date date = new Date( ms );
                SingleDate singleDate = new SingleDate();
                singleDate.setDate( date );

                recurrenceRule.setRulePart( "UNTIL", singleDate.getPresentation() );
            }
            else if ( field == RepeatRule.MONTH_IN_YEAR )
            {
                int rmMonth;
                int month;

                rmMonth = repeatRule.getInt( RepeatRule.MONTH_IN_YEAR );
                month = 0;

                // The switch matches only a mask equal to a single month constant. A mask that
                // combines months matches no case, leaves month at 0 and writes no BYMONTH part.
                switch ( rmMonth )
                {
                    case RepeatRule.JANUARY:
                        month = 1;
                        break;

                    case RepeatRule.FEBRUARY:
                        month = 2;
                        break;

                    case RepeatRule.MARCH:
                        month = 3;
                        break;

                    case RepeatRule.APRIL:
                        month = 4;
                        break;

                    case RepeatRule.MAY:
                        month = 5;
                        break;

                    case RepeatRule.JUNE:
                        month = 6;
                        break;

                    case RepeatRule.JULY:
                        month = 7;
                        break;

                    case RepeatRule.AUGUST:
                        month = 8;
                        break;

                    case RepeatRule.SEPTEMBER:
                        month = 9;
                        break;

                    case RepeatRule.OCTOBER:
                        month = 10;
                        break;

                    case RepeatRule.NOVEMBER:
                        month = 11;
                        break;

                    case RepeatRule.DECEMBER:
                        month = 12;
                        break;
                }

                if ( month > 0 )
                {
                    recurrenceRule.setRulePart( "BYMONTH", Integer.toString( month ) );
                }
            }
            else if ( field == RepeatRule.DAY_IN_WEEK )
            {
                int daysOfTheWeek;
                Vector daysOfTheWeekVector;

                daysOfTheWeekVector = new Vector();
                daysOfTheWeek = repeatRule.getInt( RepeatRule.DAY_IN_WEEK );

                // Each day bit is tested on its own, and the codes are collected in the fixed
                // order SU to SA whatever the mask. A mask with MONDAY and FRIDAY yields BYDAY
                // with MO and FR.
                if ( ( daysOfTheWeek & RepeatRule.SUNDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "SU" );
                }
                if ( ( daysOfTheWeek & RepeatRule.MONDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "MO" );
                }
                if ( ( daysOfTheWeek & RepeatRule.TUESDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "TU" );
                }
                if ( ( daysOfTheWeek & RepeatRule.WEDNESDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "WE" );
                }
                if ( ( daysOfTheWeek & RepeatRule.THURSDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "TH" );
                }
                if ( ( daysOfTheWeek & RepeatRule.FRIDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "FR" );
                }
                if ( ( daysOfTheWeek & RepeatRule.SATURDAY ) > 0 )
                {
                    daysOfTheWeekVector.addElement( "SA" );
                }

                // BYDAY is written only when at least one day bit was set; Vector.copyInto fills
                // an array sized exactly to the codes found.
                if ( daysOfTheWeekVector.size() > 0 )
                {
                    String[] days;

                    days = new String[ daysOfTheWeekVector.size() ];
                    daysOfTheWeekVector.copyInto( days );
                    recurrenceRule.setRulePart( "BYDAY", days );
                }
            }
            else if ( field == RepeatRule.DAY_IN_MONTH )
            {
                int dayOfTheMonth;

                dayOfTheMonth = repeatRule.getInt( RepeatRule.DAY_IN_MONTH );

                // Values outside 1 to 31 are not written, so a day-in-month of 0 produces no
                // BYMONTHDAY part.
                if ( dayOfTheMonth >= 1 && dayOfTheMonth <= 31 )
                {
                    recurrenceRule.setRulePart( "BYMONTHDAY", Integer.toString( dayOfTheMonth ) );
                }
            }
            else if ( field == RepeatRule.DAY_IN_YEAR )
            {
                int dayOfTheYear;

                dayOfTheYear = repeatRule.getInt( RepeatRule.DAY_IN_YEAR );
                // Day-in-year is limited in the same way, to 1 to 366, which leaves room for a
                // leap year.
                if ( dayOfTheYear >= 1 && dayOfTheYear <= 366 )
                {
                    recurrenceRule.setRulePart( "BYYEARDAY", Integer.toString( dayOfTheYear ) );
                }
            }
            else if ( field == RepeatRule.WEEK_IN_MONTH )
            {
                int vPositions;
                int numPositions;

                vPositions = repeatRule.getInt( RepeatRule.WEEK_IN_MONTH );
                Vector positionVector = new Vector();

                // Week positions become BYSETPOS numbers: FIRST to FIFTH map to 1 to 5, and LAST
                // to FIFTHLAST map to -1 to -5, positives collected first. A mask with FIRST and
                // LAST gives the values 1 and -1.
                if ( ( vPositions & RepeatRule.FIRST ) > 0 )
                {
                    positionVector.addElement( new Integer( 1 ) );
                }
                if ( ( vPositions & RepeatRule.SECOND ) > 0 )
                {
                    positionVector.addElement( new Integer( 2 ) );
                }
                if ( ( vPositions & RepeatRule.THIRD ) > 0 )
                {
                    positionVector.addElement( new Integer( 3 ) );
                }
                if ( ( vPositions & RepeatRule.FOURTH ) > 0 )
                {
                    positionVector.addElement( new Integer( 4 ) );
                }
                if ( ( vPositions & RepeatRule.FIFTH ) > 0 )
                {
                    positionVector.addElement( new Integer( 5 ) );
                }
                if ( ( vPositions & RepeatRule.LAST ) > 0 )
                {
                    positionVector.addElement( new Integer( -1 ) );
                }
                if ( ( vPositions & RepeatRule.SECONDLAST ) > 0 )
                {
                    positionVector.addElement( new Integer( -2 ) );
                }
                if ( ( vPositions & RepeatRule.THIRDLAST ) > 0 )
                {
                    positionVector.addElement( new Integer( -3 ) );
                }
                if ( ( vPositions & RepeatRule.FOURTHLAST ) > 0 )
                {
                    positionVector.addElement( new Integer( -4 ) );
                }
                if ( ( vPositions & RepeatRule.FIFTHLAST ) > 0 )
                {
                    positionVector.addElement( new Integer( -5 ) );
                }

                // The positions are turned into strings only after all of them are collected, so
                // BYSETPOS is written once with every position, or not at all when the mask had
                // none of these bits.
                numPositions = positionVector.size();
                if ( numPositions > 0 )
                {
                    String[] bySetPos;

                    bySetPos = new String[ numPositions ];
                    for ( int j = 0; j < numPositions; ++j )
                    {
                        Integer value;

                        value = (Integer)positionVector.elementAt( j );
                        bySetPos[ j ] = value.toString();
                    }

                    recurrenceRule.setRulePart( "BYSETPOS", bySetPos );
                }
            }
        }

        return recurrenceRule;
    }

    /**
     * Converts the PIM item, Contact, into a VCard object.
     *
     * @param contact The source Contact object representing the PIM item to be converted.
     * @return The newly constructed VCard object representing the Contact.
     * @throws PIMException if the contact list cannot be opened.
     */
    private VCard convert( Contact contact )
            throws PIMException
    {
        VCard vCard;
        PIM pim;
        ContactList contactList;
        int[] fields;
        int i,j;
        int numFields;
        FieldObject fieldObject;

        vCard = new VCard();

        pim = PIM.getInstance();
        // The contact list is opened read-only to ask about supported fields and array elements;
        // it is closed once the loop has finished.
        contactList = (ContactList)pim.openPIMList( PIM.CONTACT_LIST, PIM.READ_ONLY );

        // Iterate through the contact fields; vCard field ids share the Contact field values
        fields = contact.getFields();
        numFields = fields.length;

        for( i = 0; i < fields.length; ++i )
        {
            int field;

            field = fields[ i ];
            switch ( field )
            {
                case Contact.REVISION:
                    if ( contactList.isSupportedField(Contact.REVISION) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.REVISION );
                        for ( j = 0; j < numValues; ++j )
                        {
                            long ms;
                            Date date;

                            ms = contact.getDate( Contact.REVISION, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );

                            // Each numeric id passed to FieldObject in this method must equal the
                            // constant the vCard decoder switches on for the same field. Otherwise
                            // the value is ignored when the vCard is read back.
                            vCard.addField( new FieldObject( 114, singleDate ) );
                        }
                    }
                    break;

                case Contact.UID:
                    if( contactList.isSupportedField( Contact.UID ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.UID );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.UID, j );

                            // UID, formatted name, title and URL are stored as plain Strings, the
                            // type the decoder casts these fields to.
                            vCard.addField( new FieldObject( 117, type ) );
                        }
                    }
                    break;

                case Contact.CLASS:
                    if( contactList.isSupportedField( Contact.CLASS ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.CLASS );
                        for( j = 0;  j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.CLASS, j );
                            // Contact classes are upper-cased, and only PUBLIC, PRIVATE and
                            // CONFIDENTIAL are kept, as for events and to-dos.
                            type = type.toUpperCase();
                            if( type.equals( "PUBLIC" ) ||
                                type.equals( "PRIVATE" ) ||
                                type.equals( "CONFIDENTIAL" ) )
                            {
                                vCard.addField( new FieldObject( 102, type ) );
                            }
                        }
                    }
                    break;

                case Contact.FORMATTED_NAME:
                    if( contactList.isSupportedField( Contact.FORMATTED_NAME ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.FORMATTED_NAME );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.FORMATTED_NAME, j );

                            vCard.addField( new FieldObject( 105, type ) );
                        }
                    }
                    break;

                case Contact.EMAIL:
                    if( contactList.isSupportedField( Contact.EMAIL ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.EMAIL );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;
                            SingleText singleText;

                            // Each email becomes a SingleText, and only the preferred flag is
                            // carried over as a PREF type. HOME and WORK attributes are not
                            // written for email, although the decoder accepts those labels.
                            singleText = new SingleText( 103 );
                            type = contact.getString( Contact.EMAIL, j );
                            singleText.setValue( type );
                            int attributes = contact.getAttributes( Contact.EMAIL, j );

                            if ((attributes & Contact.ATTR_PREFERRED) > 0)
                            {
                                singleText.addType( "PREF" );
                            }

                            fieldObject = new FieldObject( 103, singleText );
                            if ( fieldObject != null )
                            {
                                vCard.addField( fieldObject );
                            }
                        }
                    }
                    break;

                case Contact.ADDR:
                    if( contactList.isSupportedField( Contact.ADDR ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.ADDR );
                        for( j = 0; j < numValues; ++j )
                        {
                            int attributes;

                            Address address = new Address();

                            String[] addrArray;

                            // Address uses the same element indices as Contact.ADDR
                            addrArray = contact.getStringArray( field, j );
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                            Contact.ADDR_COUNTRY ) )
                            {
                                address.setAddressField( Contact.ADDR_COUNTRY,
                                        addrArray[Contact.ADDR_COUNTRY] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                            Contact.ADDR_LOCALITY ) )
                            {
                                address.setAddressField( Contact.ADDR_LOCALITY,
                                        addrArray[Contact.ADDR_LOCALITY] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                            Contact.ADDR_POBOX ) )
                            {
                                address.setAddressField( Contact.ADDR_POBOX,
                                        addrArray[Contact.ADDR_POBOX] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                            Contact.ADDR_POSTALCODE ) )
                            {
                                address.setAddressField( Contact.ADDR_POSTALCODE,
                                        addrArray[Contact.ADDR_POSTALCODE] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                                Contact.ADDR_REGION ) )
                            {
                                address.setAddressField( Contact.ADDR_REGION,
                                        addrArray[Contact.ADDR_REGION] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                                Contact.ADDR_STREET ) )
                            {
                                address.setAddressField( Contact.ADDR_STREET,
                                        addrArray[Contact.ADDR_STREET] );
                            }
                            if( contactList.isSupportedArrayElement( Contact.ADDR,
                                Contact.ADDR_EXTRA ) )
                            {
                                address.setAddressField( Contact.ADDR_EXTRA,
                                        addrArray[Contact.ADDR_EXTRA] );
                            }

                            // Attribute bits become type labels in the order HOME, WORK, PREF. An
                            // address marked ATTR_WORK and ATTR_PREFERRED gets the types WORK and
                            // PREF.
                            attributes = contact.getAttributes( Contact.ADDR, j );
                            if( ( attributes & Contact.ATTR_HOME ) > 0)
                            {
                                address.addType( "HOME" );
                            }
                            if( ( attributes & Contact.ATTR_WORK ) > 0)
                            {
                                address.addType( "WORK" );
                            }
                            if( ( attributes & Contact.ATTR_PREFERRED ) > 0)
                            {
                                address.addType( "PREF" );
                            }

                            fieldObject = new FieldObject( 100, address );
                            vCard.addField( fieldObject );
                        }
                    }
                    break;

                case Contact.BIRTHDAY:
                    if( contactList.isSupportedField( Contact.BIRTHDAY ) )
                    {
                        int numValues;
                        long ms;
                        Date date;

                        numValues = contact.countValues( Contact.BIRTHDAY );
                        for( j = 0; j < numValues; ++j )
                        {
                            ms = contact.getDate( Contact.BIRTHDAY, j );
                            date = new Date( ms );
                            SingleDate singleDate = new SingleDate();
                            singleDate.setDate( date );

                            vCard.addField( new FieldObject( 101, singleDate ) );
                        }
                    }
                    break;

                case Contact.NAME:
                    if( contactList.isSupportedField( Contact.NAME ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.NAME );
                        for( j = 0; j < numValues; ++j )
                        {
                            String[] nameArray;

                            nameArray = contact.getStringArray( field, j );

                            // The five-slot array is indexed by the NAME_* constants directly.
                            // This is the layout the decoder expects when it reads the field back
                            // as a String[]; unsupported parts stay null.
                            String[] structuredTextItems = new String[5];
                            if( contactList.isSupportedArrayElement( Contact.NAME,
                            Contact.NAME_FAMILY ) )
                            {
                                structuredTextItems[ Contact.NAME_FAMILY ] = nameArray[Contact.NAME_FAMILY];
                            }
                            if( contactList.isSupportedArrayElement( Contact.NAME,
                            Contact.NAME_GIVEN ) )
                            {
                                structuredTextItems[ Contact.NAME_GIVEN ]  = nameArray[Contact.NAME_GIVEN];
                            }
                            if( contactList.isSupportedArrayElement( Contact.NAME,
                            Contact.NAME_PREFIX ) )
                            {
                                structuredTextItems[ Contact.NAME_PREFIX ] = nameArray[Contact.NAME_PREFIX];
                            }
                            if( contactList.isSupportedArrayElement( Contact.NAME,
                            Contact.NAME_SUFFIX ) )
                            {
                                structuredTextItems[ Contact.NAME_SUFFIX ] = nameArray[Contact.NAME_SUFFIX];
                            }
                            if( contactList.isSupportedArrayElement( Contact.NAME,
                            Contact.NAME_OTHER ) )
                            {
                                structuredTextItems[ Contact.NAME_OTHER ]  = nameArray[Contact.NAME_OTHER];
                            }

                            vCard.addField( new FieldObject( 106, structuredTextItems ) );
                        }
                    }
                    break;

                case Contact.NICKNAME:
                    if( contactList.isSupportedField( Contact.NICKNAME ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.NICKNAME );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.NICKNAME, j );
                            StructuredText structuredText;

                            // Nicknames are wrapped in StructuredText because the decoder casts
                            // this field to StructuredText and reads getFormattedValue.
                            structuredText = new StructuredText( 107 );
                            structuredText.setFormattedValue( type );

                            vCard.addField( new FieldObject( 107, structuredText ) );
                        }
                    }
                    break;

                case Contact.NOTE:
                    if( contactList.isSupportedField( Contact.NOTE ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.NOTE );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.NOTE, j );

                            // Notes are stored as a plain String, the type the decoder casts to
                            // for Contact.NOTE.
                            vCard.addField( new FieldObject( 108, type ) );
                        }
                    }
                    break;

                case Contact.TEL:
                    if( contactList.isSupportedField( Contact.TEL ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.TEL );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.TEL, j );
                            // Phone numbers become SingleText values carrying HOME, WORK and PREF
                            // labels taken from the attribute bits. Other attributes, such as fax
                            // or mobile, are not written here.
                            SingleText singleText = new SingleText( 115 );
                            singleText.setValue( type );

                            int attributes;

                            attributes = contact.getAttributes( Contact.TEL, j );

                            if( ( attributes & Contact.ATTR_HOME ) > 0)
                            {
                                singleText.addType( "HOME" );
                            }
                            if( ( attributes & Contact.ATTR_WORK ) > 0)
                            {
                                singleText.addType( "WORK" );
                            }
                            if( ( attributes & Contact.ATTR_PREFERRED ) > 0)
                            {
                                singleText.addType( "PREF" );
                            }

                            fieldObject = new FieldObject( 115, singleText );

                            vCard.addField( fieldObject );
                        }
                    }
                    break;

                case Contact.ORG:
                    if( contactList.isSupportedField( Contact.ORG ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.ORG );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.ORG, j );
                            StructuredText structuredText;

                            // ORG uses the Contact.ORG constant itself as both the StructuredText
                            // id and the field id, so it matches the decoder's case label
                            // directly.
                            structuredText = new StructuredText( Contact.ORG );
                            structuredText.setFormattedValue( type );

                            vCard.addField( new FieldObject( Contact.ORG, structuredText ) );
                        }
                    }
                    break;

                case Contact.PHOTO:
                    if( contactList.isSupportedField( Contact.PHOTO ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.PHOTO );
                        for( j = 0; j < numValues; ++j )
                        {
                            BinaryEncoded binaryEncoded;
                            byte[] data;

                            // Photo bytes are stored raw with the encoding label "b", one of the
                            // two labels decodeBytes accepts when the data is read back.
                            data = contact.getBinary( Contact.PHOTO, j );
                            binaryEncoded = new BinaryEncoded( 110 );
                            binaryEncoded.setEncoding( "b" );
                            binaryEncoded.setData( data );

                            vCard.addField( new FieldObject( 110, binaryEncoded ) );
                        }
                    }
                    break;

                case Contact.PHOTO_URL:
                    if( contactList.isSupportedField( Contact.PHOTO_URL ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.PHOTO_URL );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;
                            BinaryEncoded binaryEncoded;

                            // A photo URL is stored twice: as the URI, which the decoder reads
                            // back, and as data in the bytes of the string in the platform default
                            // charset.
                            type = contact.getString( Contact.PHOTO_URL, j );

                            binaryEncoded = new BinaryEncoded( 111 );
                            binaryEncoded.setData( type.getBytes() );
                            binaryEncoded.setURI( type );

                            vCard.addField( new FieldObject( 111, binaryEncoded ) );
                        }
                    }
                    break;

                case Contact.TITLE:
                    if( contactList.isSupportedField( Contact.TITLE ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.TITLE );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.TITLE, j );

                            vCard.addField( new FieldObject( 116, type ) );
                        }
                    }
                    break;

                case Contact.URL:
                    if( contactList.isSupportedField( Contact.URL ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.URL );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;

                            type = contact.getString( Contact.URL, j );

                            vCard.addField( new FieldObject( 118, type ) );
                        }
                    }
                    break;

                case Contact.PUBLIC_KEY:
                    if( contactList.isSupportedField( Contact.PUBLIC_KEY ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.PUBLIC_KEY );
                        for( j = 0; j < numValues; ++j )
                        {
                            BinaryEncoded binaryEncoded;
                            byte[] data;

                            // Public keys follow the photo pattern: raw bytes with the label "b",
                            // so decodeBytes accepts them on the way back.
                            data = contact.getBinary( Contact.PUBLIC_KEY, j );
                            binaryEncoded = new BinaryEncoded( 112 );
                            binaryEncoded.setEncoding( "b" );
                            binaryEncoded.setData( data );

                            vCard.addField( new FieldObject( 112, binaryEncoded ) );
                        }
                    }
                    break;

                case Contact.PUBLIC_KEY_STRING:
                    if( contactList.isSupportedField( Contact.PUBLIC_KEY_STRING ) )
                    {
                        int numValues;

                        numValues = contact.countValues( Contact.PUBLIC_KEY_STRING );
                        for( j = 0; j < numValues; ++j )
                        {
                            String type;
                            BinaryEncoded binaryEncoded;

                            // The key string follows the photo URL pattern; on decode only getURI
                            // is read, and the byte copy is ignored.
                            type = contact.getString( Contact.PUBLIC_KEY_STRING, j );

                            binaryEncoded = new BinaryEncoded( 113 );
                            binaryEncoded.setData( type.getBytes() );
                            binaryEncoded.setURI( type );

                            vCard.addField( new FieldObject( 113, binaryEncoded ) );
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // The list is closed only after every case has used it for support checks.
        contactList.close();

        return vCard;
    }

    /**
     * This method converts resources belonging to a VCalendar container into
     * resources belonging to an equivalent Event or ToDo item, with each
     * item created as an array element. Each event or to-do component of the
     * VCalendar container maps to a single Event or ToDo item.
     */
    private PIMItem[] convert( VCalendar vCalendar )
        throws PIMException
    {
        Vector     vector;
        PIMItem[]  pimItems;
        int        count;
        int        i;

        System.out.println( "PimDataParser=>convert(VCalendar)" );
        // vector collects the created items in component order and is copied into the returned
        // array at the end.
        vector = new Vector();

        VCalendarComponent[] components;

        components = vCalendar.getCalendarComponents();
        count = components.length;
        System.out.println( "PimDataParser=>convert(VCalendar) : VCalendarComponent count="+count );
        int cc2=vCalendar.getCalendarComponentCount();
        System.out.println( "PimDataParser=>convert(VCalendar) : VCalendarComponent count2="+cc2 );

        for( i = 0; i < count; ++i )
        {
            int componentType;
            VCalendarComponent vCalendarComponent;

            vCalendarComponent = components[ i ];

            componentType = vCalendarComponent.getComponentType();
            if ( componentType == 0 )
            {
                Event event;

                EventList eventList;
                PIM pim = PIM.getInstance();
                // The event list is opened read-write so that createEvent can make the item. It
                // also answers the isSupportedField checks and is closed once the event is filled.
                eventList = (EventList)pim.openPIMList( PIM.EVENT_LIST, PIM.READ_WRITE );

                event = eventList.createEvent();

                int fieldCount;

                // dtstart remembers the START field once it has been seen, so alarms that come
                // after it need no second lookup.
                SingleDate dtstart = null;
                int j = 0;
                fieldCount = vCalendarComponent.getFieldCount();

                System.out.println( "PimDataParser=>convert(VCalendar) : TYPE_EVENT fieldCount="+fieldCount );
                for ( j = 0; j < fieldCount; ++j )
                {
                    FieldObject field;
                    int fieldType;
                    int timeOffset;

                    field = vCalendarComponent.getFieldAt( j );
                    fieldType = field.getFieldId();
                    // Fields are handled in the component's own order. Each supported id adds one
                    // value with attribute 0, so a repeated id adds a further value to the same
                    // PIM field.
                    switch ( fieldType )
                    {
                        case 7: // class
                        {
                            if (eventList.isSupportedField( Event.CLASS ))
                            {
                                String s;
                                // Despite its name, timeOffset holds the class constant here. An
                                // unrecognised class word reaches the inner break, which leaves
                                // the switch without adding anything.
                                timeOffset = 0;
                                s = (String)field.getFieldObject();
                                s = s.toUpperCase();
                                if ( s.equals( "PUBLIC" ) )
                                {
                                    timeOffset = Event.CLASS_PUBLIC;
                                }
                                else if ( s.equals( "PRIVATE" ) )
                                {
                                    timeOffset = Event.CLASS_PRIVATE;
                                }
                                else if ( s.equals( "CONFIDENTIAL" ) )
                                {
                                    timeOffset = Event.CLASS_CONFIDENTIAL;
                                }
                                else
                                {
                                    break;
                                }

                                event.addInt( Event.CLASS, 0, timeOffset );
                            }
                            break;
                        }

                        case 16: // summary
                        {
                            if (eventList.isSupportedField( Event.SUMMARY ))
                            {
                                SpecialParamText specialParamText;

                                // Summary, description and location must hold SpecialParamText.
                                // Another type fails the cast, and decode reports that as a
                                // PIMException.
                                specialParamText = (SpecialParamText)field.getFieldObject();
                                event.addString( Event.SUMMARY, 0, specialParamText.getText() );
                            }
                            break;
                        }

                        case 9: // description
                        {
                            if (eventList.isSupportedField( Event.NOTE ))
                            {
                                SpecialParamText specialParamText;

                                specialParamText = (SpecialParamText)field.getFieldObject();
                                event.addString( Event.NOTE, 0, specialParamText.getText() );
                            }
                            break;
                        }

                        case 11: // location
                        {
                            if (eventList.isSupportedField( Event.LOCATION ))
                            {
                                SpecialParamText specialParamText;

                                specialParamText = (SpecialParamText)field.getFieldObject();
                                event.addString( Event.LOCATION, 0, specialParamText.getText() );
                            }
                            break;
                        }

                        case 20: // start
                        {
                            if (eventList.isSupportedField( Event.START ))
                            {
                                // Only the latest START seen is kept in dtstart, while every START
                                // value is added to the event.
                                dtstart = (SingleDate)field.getFieldObject();
                                event.addDate( Event.START, 0, dtstart.getDate().getTime() );
                            }
                            break;
                        }

                        case 18: // end
                        {
                            if (eventList.isSupportedField( Event.END ))
                            {
                                SingleDate dtend;

                                dtend = (SingleDate)field.getFieldObject();
                                // END and last-modified dates go through SingleDate.getDate and
                                // are stored as milliseconds.
                                event.addDate( Event.END, 0, dtend.getDate().getTime() );
                            }
                            break;
                        }

                        case 44: // last modified
                        {
                            if (eventList.isSupportedField( Event.REVISION ))
                            {
                                SingleDate revision;

                                revision = (SingleDate)field.getFieldObject();
                                event.addDate( Event.REVISION, 0, revision.getDate().getTime() );
                            }
                            break;
                        }

                        case 49: // audio alarm
                        case 51: // display alarm
                        {
                            if (eventList.isSupportedField( Event.ALARM ))
                            {
                                boolean     isHandled = false;
                                Reminder    reminder;
                                Duration    duration;
                                Date        runTime;
                                int         repeatCount;
                                long        snoozeSeconds;

                                // The reminder is cast by field id, 49 to AudioReminder and 51 to
                                // DisplayReminder, and is used through the common Reminder type
                                // from here on.
                                if (fieldType == 49)
                                {
                                    reminder = (AudioReminder)field.getFieldObject();
                                }
                                else
                                {
                                    reminder = (DisplayReminder)field.getFieldObject();
                                }

                                // If the alarm comes before START in the field list, START is
                                // looked up by id 20 instead. field is reused for that lookup,
                                // which is why the reminder was taken out first. With no START at
                                // all the alarm is skipped, since offsets are measured from it.
                                if (dtstart == null)
                                {
                                    field = vCalendarComponent.getField( 20 );
                                    if (field != null)
                                    {
                                        dtstart = (SingleDate)field.getFieldObject();
                                    }
                                }
                                if (dtstart == null)
                                {
                                    break;
                                }

                                // Get the ALARM time
                                runTime = reminder.getRunTime().getDate();

                                // Get the DTSTART time
                                long dtStartTime = dtstart.getDate().getTime();
                                long runTimeTime = runTime.getTime();

                                // A repeat count of 0 gives a single alarm. A positive count
                                // expands into that many alarms spaced by the snooze time.
                                repeatCount = reminder.getRepeatCount();

                                // Get the snooze time
                                snoozeSeconds = 0;
                                // The snooze Duration is summed into seconds from its day, hour,
                                // minute and second parts, skipping parts that are zero or
                                // negative. For example, 1 hour and 30 minutes give 5400.
                                duration = reminder.getSnoozeTime();
                                if ( duration != null )
                                {
                                    if (duration.getDays() > 0)
                                    {
                                        snoozeSeconds += duration.getDays() * 24 * 60 * 60;
                                    }
                                    if (duration.getHours() > 0)
                                    {
                                        snoozeSeconds += duration.getHours() * 60 * 60;
                                    }
                                    if (duration.getMinutes() > 0)
                                    {
                                        snoozeSeconds += duration.getMinutes() * 60;
                                    }
                                    if (duration.getSeconds() > 0)
                                    {
                                        snoozeSeconds += duration.getSeconds();
                                    }
                                }

                                // duration2 is how many milliseconds the reminder runs before
                                // START; a run time after START gives a negative value.
                                long duration2 = dtStartTime - runTimeTime;

                                if (repeatCount != 0)
                                {
                                    // Each repeat k stores the offset minus k snoozes, in seconds.
                                    // A run time 900 seconds before START with a repeat count of 3
                                    // and a 300-second snooze gives ALARM values 900, 600 and 300.
                                    for (int k=0; k<repeatCount; ++k)
                                    {
                                        event.addInt( Event.ALARM, 0, (int)(duration2 / 1000 - k * snoozeSeconds) );
                                    }
                                }
                                else
                                {
                                    event.addInt( Event.ALARM, 0, (int)(duration2 / 1000) );
                                }

                                isHandled = true;
                            }
                            break;
                        }

                        case 38: // recurrence rule
                        {
                            // Convert the recurrence rule to a repeat rule
                            RecurrenceRule recurrenceRule;

                            recurrenceRule = (RecurrenceRule)field.getFieldObject();

                            // The recurrence rule is applied without an isSupportedField check. A
                            // number that cannot be parsed inside convert ends the whole decode.
                            RepeatRule repeatRule = convert( recurrenceRule );
                            event.setRepeat( repeatRule );
                            break;
                        }

                        case 108: // uid
                        {
                            if (eventList.isSupportedField( Event.UID ))
                            {
                                // The UID field is expected to hold a plain String, as the
                                // encoders write it.
                                event.addString( Event.UID, 0, (String)field.getFieldObject() );
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }

                // The item is passed to setPIMList with null while its list is still open, so it
                // is not left pointing at the list closed on the next line.
                if ( event instanceof PIMItem_Impl )
                {
                    ((PIMItem_Impl)event).setPIMList( null );
                }
                eventList.close();
                System.out.println( "PimDataParser=>convert(VCalendar) adding event with fields: "+event.getFields().length );
                vector.addElement( event );
            }
            else if ( componentType == 1 )
            {
                ToDo toDo;

                ToDoList toDoList;
                PIM pim = PIM.getInstance();
                // Same pattern as for events: the to-do list is opened read-write to create the
                // item and answer support checks, then closed.
                toDoList = (ToDoList)pim.openPIMList( PIM.TODO_LIST, PIM.READ_WRITE );

                toDo = toDoList.createToDo();

                int fieldCount;

                int j = 0;
                fieldCount = vCalendarComponent.getFieldCount();
                for ( j = 0; j < fieldCount; ++j )
                {
                    FieldObject field;
                    int fieldType;
                    field = vCalendarComponent.getFieldAt( j );
                    fieldType = field.getFieldId();
                    switch ( fieldType )
                    {
                        case 7: // class
                        {
                            if (toDoList.isSupportedField( ToDo.CLASS ))
                            {
                                String s;
                                int timeOffset = 0;
                                s = (String)field.getFieldObject();
                                s = s.toUpperCase();
                                if ( s.equals( "PUBLIC" ) )
                                {
                                    timeOffset = ToDo.CLASS_PUBLIC;
                                }
                                else if ( s.equals( "PRIVATE" ) )
                                {
                                    timeOffset = ToDo.CLASS_PRIVATE;
                                }
                                else if ( s.equals( "CONFIDENTIAL" ) )
                                {
                                    timeOffset = ToDo.CLASS_CONFIDENTIAL;
                                }
                                else
                                {
                                    break;
                                }

                                // As in the event branch, only the three class words add a value;
                                // any other text leaves the switch through the inner break.
                                toDo.addInt( ToDo.CLASS, 0, timeOffset );
                            }
                            break;
                        }

                        case 16: // summary
                        {
                            if (toDoList.isSupportedField( ToDo.SUMMARY ))
                            {
                                SpecialParamText specialParamText;

                                specialParamText = (SpecialParamText)field.getFieldObject();
                                toDo.addString( ToDo.SUMMARY, 0, specialParamText.getText() );
                            }
                            break;
                        }

                        case 9: // description
                        {
                            if (toDoList.isSupportedField( ToDo.NOTE ))
                            {
                                SpecialParamText specialParamText;

                                specialParamText = (SpecialParamText)field.getFieldObject();
                                toDo.addString( ToDo.NOTE, 0, specialParamText.getText() );
                            }
                            break;
                        }

                        case 13: // priority
                        {
                            if (toDoList.isSupportedField( ToDo.PRIORITY ))
                            {
                                String text;

                                text = (String)field.getFieldObject();
                                // Priority text is parsed with Integer.parseInt, so "3" becomes 3.
                                // Text that is not a number ends the decode with a PIMException.
                                toDo.addInt( ToDo.PRIORITY, 0, Integer.parseInt( text ) );
                            }
                            break;
                        }

                        case 19: // due
                        {
                            if (toDoList.isSupportedField( ToDo.DUE ))
                            {
                                // The due date must be a SingleDate; it is stored as milliseconds
                                // with no attributes.
                                toDo.addDate( ToDo.DUE, 0, ((SingleDate)field.getFieldObject()).getDate().getTime() );
                            }
                            break;
                        }

                        case 44: // last modified
                        {
                            if (toDoList.isSupportedField( ToDo.REVISION ))
                            {
                                Date date;

                                date = ((SingleDate)field.getFieldObject()).getDate();
                                toDo.addDate( ToDo.REVISION, 0, date.getTime() );
                            }
                            break;
                        }

                        case 17: // completed
                        {
                            // isDone stays false unless the completion date can be stored. With
                            // support, it is true only when that date is earlier than the current
                            // time, so a completion date in the future still gives COMPLETED
                            // false.
                            boolean isDone = false;

                            if (toDoList.isSupportedField( ToDo.COMPLETION_DATE ))
                            {
                                Date date;

                                date = ((SingleDate)field.getFieldObject()).getDate();
                                long date2=System.currentTimeMillis();
                                isDone = ( date.getTime() < date2 ) ? true : false;
                                toDo.addDate( ToDo.COMPLETION_DATE, 0, date.getTime() );
                            }
                            if (toDoList.isSupportedField( ToDo.COMPLETED ))
                            {
                                // COMPLETED is added separately, so a list that supports COMPLETED
                                // but not COMPLETION_DATE gets false for every completed field.
                                toDo.addBoolean( ToDo.COMPLETED, 0, isDone );
                            }
                            break;
                        }

                        case 108: // uid
                        {
                            if (toDoList.isSupportedField( ToDo.UID ))
                            {
                                toDo.addString( ToDo.UID, 0, (String)field.getFieldObject() );
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }

                // The to-do is detached from its list in the same way as events, before that list
                // is closed.
                if ( toDo instanceof PIMItem_Impl )
                {
                    ((PIMItem_Impl)toDo).setPIMList( null );
                }
                toDoList.close();
                vector.addElement( toDo );
            }
        }

        // The array is sized to the items actually created, which is 0 when the calendar had no
        // event or to-do components.
        pimItems = new PIMItem[ vector.size() ];
        vector.copyInto( pimItems );
        return pimItems;
    }

    /**
     * Converts a VCard object into a J2ME PIM Contact.
     *
     * @param vCard Reference to the source VCard object.
     * @return The newly constructed Contact.
     *
     * @throws javax.microedition.pim.PIMException
     */
    private PIMItem convert( VCard vCard )
        throws PIMException, UnsupportedEncodingException
    {
        PIM pim;
        ContactList contactList;
        Contact contact;

        pim = PIM.getInstance();

        // Opened read-write so that createContact can make the item; the same list answers every
        // support query below.
        contactList = (ContactList)pim.openPIMList( PIM.CONTACT_LIST, PIM.READ_WRITE );
        contact = contactList.createContact();
        int fieldCount;

        // vCard field ids share the Contact field values
        fieldCount = vCard.getFieldCount();
        for( int i = 0; i < fieldCount; ++i )
        {
            FieldObject field;
            int fieldType;
            field = vCard.getFieldAt( i );
            fieldType = field.getFieldId();
            // Field ids are compared directly with Contact constants, so an id that matches none
            // of them is ignored.
            switch ( fieldType )
            {
                case Contact.FORMATTED_NAME:
                {
                    if (contactList.isSupportedField( Contact.FORMATTED_NAME ))
                    {
                        String text;

                        // FORMATTED_NAME, TITLE, UID, URL and NOTE fields must hold plain Strings.
                        // Any other type fails the cast and ends the decode as a PIMException.
                        text = (String)field.getFieldObject();
                        contact.addString( Contact.FORMATTED_NAME, 0, text );
                    }
                    break;
                }

                case Contact.NAME:
                {
                    if (contactList.isSupportedField( Contact.NAME ))
                    {
                        String[] items;
                        String[] nameValues;

                        items = (String[])field.getFieldObject();
                        // A null name value is replaced by five null parts so the element copies
                        // below do not fail.
                        if ( items == null )
                        {
                            items = new String[5];
                        }

                        // The target array is sized by the list, and only the elements it supports
                        // are filled; the rest stay null.
                        nameValues = new String[ contactList.stringArraySize( Contact.NAME ) ];
                        if (contactList.isSupportedArrayElement( Contact.NAME, Contact.NAME_FAMILY ))
                        {
                            nameValues[ Contact.NAME_FAMILY ] = items[ Contact.NAME_FAMILY ];
                        }
                        if (contactList.isSupportedArrayElement( Contact.NAME, Contact.NAME_GIVEN ))
                        {
                            nameValues[ Contact.NAME_GIVEN ] = items[ Contact.NAME_GIVEN ];
                        }
                        if (contactList.isSupportedArrayElement( Contact.NAME, Contact.NAME_PREFIX ))
                        {
                            nameValues[ Contact.NAME_PREFIX ] = items[ Contact.NAME_PREFIX ];
                        }
                        if (contactList.isSupportedArrayElement( Contact.NAME, Contact.NAME_SUFFIX ))
                        {
                            nameValues[ Contact.NAME_SUFFIX ] = items[ Contact.NAME_SUFFIX ];
                        }
                        if (contactList.isSupportedArrayElement( Contact.NAME, Contact.NAME_OTHER ))
                        {
                            nameValues[ Contact.NAME_OTHER ] = items[ Contact.NAME_OTHER ];
                        }
                        // Each name is added as a new value with no attributes.
                        contact.addStringArray( Contact.NAME, 0, nameValues );
                    }
                    break;
                }

                case Contact.NICKNAME:
                {
                    if (contactList.isSupportedField( Contact.NICKNAME ))
                    {
                        StructuredText nickText;

                        nickText = (StructuredText)field.getFieldObject();
                        // Nickname and organisation values are read through getFormattedValue,
                        // matching the StructuredText the encoder builds.
                        contact.addString( Contact.NICKNAME, 0, nickText.getFormattedValue() );
                    }
                    break;
                }

                case Contact.PHOTO_URL:
                {
                    if (contactList.isSupportedField( Contact.PHOTO_URL ))
                    {
                        BinaryEncoded binaryEncoded;

                        binaryEncoded = (BinaryEncoded)field.getFieldObject();
                        // Only the URI is read back; the data bytes written alongside it on encode
                        // are ignored.
                        contact.addString( Contact.PHOTO_URL, 0, binaryEncoded.getURI() );
                    }
                    break;
                }

                case Contact.PHOTO:
                {
                    if (contactList.isSupportedField( Contact.PHOTO ))
                    {
                        BinaryEncoded binaryEncoded;
                        byte data[];
                        String encoding;

                        binaryEncoded = (BinaryEncoded)field.getFieldObject();
                        encoding      = binaryEncoded.getEncoding();
                        // decodeBytes accepts "utf-8" and "b". Any other label throws
                        // UnsupportedEncodingException, which ends the whole decode as a
                        // PIMException. A null result adds nothing.
                        data          = decodeBytes( binaryEncoded.getData(), encoding );

                        if (data != null)
                        {
                            // The decoded bytes are added from offset 0 over their full length.
                            contact.addBinary( Contact.PHOTO, 0, data, 0, data.length );
                        }
                    }
                    break;
                }

                case Contact.ORG:
                {
                    if (contactList.isSupportedField( Contact.ORG ))
                    {
                        StructuredText orgText;

                        orgText = (StructuredText)field.getFieldObject();
                        contact.addString( Contact.ORG, 0, orgText.getFormattedValue() );
                    }
                    break;
                }

                case Contact.TITLE:
                {
                    if (contactList.isSupportedField( Contact.TITLE ))
                    {
                        String text;

                        text = (String)field.getFieldObject();
                        contact.addString( Contact.TITLE, 0, text );
                    }
                    break;
                }

                case Contact.UID:
                {
                    if (contactList.isSupportedField( Contact.UID ))
                    {
                        String text;

                        text = (String)field.getFieldObject();
                        contact.addString( Contact.UID, 0, text );
                    }
                    break;
                }

                case Contact.ADDR:
                {
                    if (contactList.isSupportedField( Contact.ADDR ))
                    {
                        int attributes;

                        String[] addressLines;
                        Address address;

                        attributes   = 0;
                        // Type labels are matched exactly. Each one maps to an attribute bit only
                        // if the list supports that attribute for addresses, so unknown or
                        // unsupported labels are dropped. The types WORK and PREF give ATTR_WORK |
                        // ATTR_PREFERRED.
                        address      = (Address)field.getFieldObject();
                        String[] addressTypes = address.getTypes();
                        int j;

                        for( j = 0; j < addressTypes.length; ++j )
                        {
                            if( addressTypes[ j ].equals( "WORK" ) )
                            {
                                if( contactList.isSupportedAttribute( Contact.ADDR, Contact.ATTR_WORK ) )
                                {
                                    attributes |= Contact.ATTR_WORK;
                                }
                            }
                            else if( addressTypes[ j ].equals( "HOME" ) )
                            {
                                if( contactList.isSupportedAttribute( Contact.ADDR, Contact.ATTR_HOME ) )
                                {
                                    attributes |= Contact.ATTR_HOME;
                                }
                            }
                            else if( addressTypes[ j ].equals( "PREF" ) )
                            {
                                if ( contactList.isSupportedAttribute( Contact.ADDR, Contact.ATTR_PREFERRED ) )
                                {
                                    attributes |= Contact.ATTR_PREFERRED;
                                }
                            }
                        }

                        // Address uses the same element indices as Contact.ADDR
                        String[] addressFieldLines;
                        addressFieldLines = address.getAddressLines();
                        // addressLines is sized by the list and receives only supported elements;
                        // unsupported slots stay null.
                        addressLines = new String[ contactList.stringArraySize( Contact.ADDR ) ];
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_COUNTRY ) )
                        {
                            addressLines[ Contact.ADDR_COUNTRY ] = addressFieldLines[ Contact.ADDR_COUNTRY ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_LOCALITY ) )
                        {
                            addressLines[ Contact.ADDR_LOCALITY ] = addressFieldLines[ Contact.ADDR_LOCALITY ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_POBOX ) )
                        {
                            addressLines[ Contact.ADDR_POBOX ] = addressFieldLines[ Contact.ADDR_POBOX ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_POSTALCODE ) )
                        {
                            addressLines[ Contact.ADDR_POSTALCODE ] = addressFieldLines[ Contact.ADDR_POSTALCODE ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_REGION ) )
                        {
                            addressLines[ Contact.ADDR_REGION ] = addressFieldLines[ Contact.ADDR_REGION ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_STREET ) )
                        {
                            addressLines[ Contact.ADDR_STREET ] = addressFieldLines[ Contact.ADDR_STREET ];
                        }
                        if( contactList.isSupportedArrayElement( Contact.ADDR, Contact.ADDR_EXTRA ) )
                        {
                            addressLines[ Contact.ADDR_EXTRA ] = addressFieldLines[ Contact.ADDR_EXTRA ];
                        }
                        // The whole address is added as one value carrying the combined attribute
                        // mask.
                        contact.addStringArray( Contact.ADDR, attributes, addressLines );
                    }
                    break;
                }

                case Contact.URL:
                {
                    if (contactList.isSupportedField( Contact.URL ))
                    {
                        String text;

                        text = (String)field.getFieldObject();
                        contact.addString( Contact.URL, 0, text );
                    }
                    break;
                }

                case Contact.REVISION:
                {
                    if (contactList.isSupportedField( Contact.REVISION ))
                    {
                        SingleDate singleDate;
                        Date date;

                        singleDate = (SingleDate)field.getFieldObject();
                        date       = singleDate.getDate();
                        // Revision and birthday dates go through SingleDate.getDate and are stored
                        // as milliseconds with ATTR_NONE.
                        contact.addDate( Contact.REVISION, Contact.ATTR_NONE, date.getTime() );
                    }
                    break;
                }

                case Contact.EMAIL:
                {
                    if (contactList.isSupportedField( Contact.EMAIL ))
                    {
                        int attributes;
                        SingleText singleText;

                        attributes = 0;
                        singleText = (SingleText)field.getFieldObject();

                        String[] emailTypes;
                        emailTypes = singleText.getTypes();
                        int j;
                        // Email labels PREF, WORK and HOME each add their attribute only when the
                        // list supports it for EMAIL; other labels are ignored.
                        for( j = 0; j < emailTypes.length; ++j )
                        {
                            if (emailTypes[ j ].equals( "PREF" )) {
                                if (contactList.isSupportedAttribute( Contact.EMAIL, Contact.ATTR_PREFERRED ))
                                {
                                    attributes |= Contact.ATTR_PREFERRED;
                                }
                            } else if (emailTypes[ j ].equals( "WORK" )) {
                                if (contactList.isSupportedAttribute( Contact.EMAIL, Contact.ATTR_WORK ))
                                {
                                    attributes |= Contact.ATTR_WORK;
                                }
                            } else if (emailTypes[ j ].equals( "HOME" )) {
                                if (contactList.isSupportedAttribute( Contact.EMAIL, Contact.ATTR_HOME )) {
                                    attributes |= Contact.ATTR_HOME;
                                }
                            }
                        }

                        // The address text is read from the SingleText value, and attributes the
                        // list rejected are absent from the mask.
                        contact.addString( Contact.EMAIL, attributes, singleText.getValue() );
                    }
                    break;
                }

                case Contact.TEL:
				{
                    if (contactList.isSupportedField( Contact.TEL ))
                    {
                        int attributes;
                        SingleText singleText;

                        attributes = 0;
                        singleText = (SingleText)field.getFieldObject();

                        String[] items;
                        items = singleText.getTypes();
                        // A missing type list counts as no types and gives an attribute mask of 0.
                        if ( items == null )
                        {
                            items = new String[0];
                        }
                        int j;

                        // Each phone type maps to one attribute bit: CAR to ATTR_AUTO, CELL to
                        // ATTR_MOBILE, MSG to ATTR_SMS, and the others to their namesakes. Bits
                        // the list does not support for TEL are left out, and the number is still
                        // added with whatever remains.
                        for( j = 0; j < items.length; ++j )
                        {
                            if (items[ j ].equals( "WORK" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_WORK ))
                                {
                                    attributes |= Contact.ATTR_WORK;
                                }
                            }
                            else if (items[ j ].equals( "HOME" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_HOME ))
                                {
                                    attributes |= Contact.ATTR_HOME;
                                }
                            }
                            else if (items[ j ].equals( "FAX" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_FAX ))
                                {
                                    attributes |= Contact.ATTR_FAX;
                                }
                            }
                            else if (items[ j ].equals( "CAR" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_AUTO ))
                                {
                                    attributes |= Contact.ATTR_AUTO;
                                }
                            }
                            else if (items[ j ].equals( "CELL" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_MOBILE ))
                                {
                                    attributes |= Contact.ATTR_MOBILE;
                                }
                            }
                            else if (items[ j ].equals( "PAGER" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_PAGER ))
                                {
                                    attributes |= Contact.ATTR_PAGER;
                                }
                            }
                            else if (items[ j ].equals( "PREF" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_PREFERRED ))
                                {
                                    attributes |= Contact.ATTR_PREFERRED;
                                }
                            }
                            else if (items[ j ].equals( "MSG" ))
                            {
                                if (contactList.isSupportedAttribute( Contact.TEL, Contact.ATTR_SMS ))
                                {
                                    attributes |= Contact.ATTR_SMS;
                                }
                            }
                        }

                        contact.addString( Contact.TEL, attributes, singleText.getValue() );
                    }
                    break;
                }

                case Contact.NOTE:
                {
                    if (contactList.isSupportedField( Contact.NOTE ))
                    {
                        String text;

                        text = (String)field.getFieldObject();
                        contact.addString( Contact.NOTE, 0, text );
                    }
                    break;
                }

                case Contact.BIRTHDAY:
                {
                    if (contactList.isSupportedField( Contact.BIRTHDAY ))
                    {
                        Date date;
                        SingleDate singleDate;

                        singleDate = (SingleDate)field.getFieldObject();
                        date       = singleDate.getDate();
                        contact.addDate( Contact.BIRTHDAY, Contact.ATTR_NONE, date.getTime() );
                    }
                    break;
                }

                case Contact.CLASS:
                {
                    if (contactList.isSupportedField( Contact.CLASS ))
                    {
                        String text;

                        text = (String)field.getFieldObject();
                        // The class text is upper-cased before matching. Any other word reaches
                        // the inner break and adds no CLASS value.
                        int timeOffset = 0;
                        text = text.toUpperCase();
                        if ( text.equals( "PUBLIC" ) )
                        {
                            timeOffset = Contact.CLASS_PUBLIC;
                        }
                        else if ( text.equals( "PRIVATE" ) )
                        {
                            timeOffset = Contact.CLASS_PRIVATE;
                        }
                        else if ( text.equals( "CONFIDENTIAL" ) )
                        {
                            timeOffset = Contact.CLASS_CONFIDENTIAL;
                        }
                        else
                        {
                            break;
                        }

                        contact.addInt( Contact.CLASS, 0, timeOffset );
                    }
                    break;
                }

                case Contact.PUBLIC_KEY:
                {
                    if (contactList.isSupportedField( Contact.PUBLIC_KEY ))
                    {
                        BinaryEncoded binaryEncoded;
                        String encoding;
                        byte[] data;

                        binaryEncoded = (BinaryEncoded)field.getFieldObject();
                        encoding = binaryEncoded.getEncoding();
                        // Same rule as for PHOTO: only the "utf-8" and "b" labels are accepted, and
                        // a null result adds nothing.
                        data     = decodeBytes( binaryEncoded.getData(), encoding );
                        if (data != null)
                        {
                            // As with the photo, a null result from decodeBytes adds nothing.
                            contact.addBinary( Contact.PUBLIC_KEY, 0, data, 0, data.length );
                        }
                    }
                    break;
                }

                case Contact.PUBLIC_KEY_STRING:
                {
                    if (contactList.isSupportedField( Contact.PUBLIC_KEY_STRING ))
                    {
                        BinaryEncoded binaryEncoded;

                        binaryEncoded = (BinaryEncoded)field.getFieldObject();
                        // The key string is read back from the URI, the same place the encoder
                        // puts the text.
                        contact.addString( Contact.PUBLIC_KEY_STRING, 0, binaryEncoded.getURI() );
                    }
                    break;
                }

            default:
                    break;
            }
        }

        // The contact is detached from its list before the list is closed, as in the calendar
        // conversion.
        if ( contact instanceof PIMItem_Impl )
        {
            ((PIMItem_Impl)contact).setPIMList( null );
        }
        contactList.close();

        return contact;
    }

    /**
     * Decodes an array of bytes using the supplied encoding. The supported
     * encodings are "utf-8" and "b". If any other value is supplied, an UnsupportedEncodingException
     * is thrown. Note that if successful, the decoded bytes are returned, in this case
     * simply a reference to the encoded bytes supplied by the caller.
     *
     * @param data The bytes to be decoded.
     * @param encoding The encoding method to be applied.
     * @return The decoded bytes.
     *
     * @throws UnsupportedEncodingException If the supplied encoding value is not suported.
     */
    private byte[] decodeBytes( byte[] data, String encoding )
        throws UnsupportedEncodingException
    {
        // The comparison is exact and case-sensitive, so "UTF-8" or "B" are rejected. A null
        // encoding fails here with a NullPointerException.
        if (!encoding.equals( "utf-8" ) && !encoding.equals( "b" ))
        {
            throw new UnsupportedEncodingException( new StringBuffer().append( "Encoding " ).append(
                    encoding ).append( " is not supported." ).toString() );
        }

        return data;
    }

    /**
     * Encodes an array of bytes using the supplied encoding. The only supported
     * encoding is "utf-8". If any other value is supplied, an UnsupportedEncodingException
     * is thrown. Note that if successful, the encoded bytes are returned, in this case
     * simply a reference to the binary data supplied by the caller.
     *
     * @param data The bytes to be encoded.
     * @param encoding The encoding method to be applied.
     * @return The encoded bytes.
     *
     * @throws UnsupportedEncodingException If the supplied encoding value is not suported.
     */
    private byte[] encodeBytes( byte[] data, String encoding )
        throws UnsupportedEncodingException
    {
        // Stricter than decodeBytes: "b" is rejected here, so only the exact label "utf-8" passes.
        if (!encoding.equals( "utf-8" ))
        {
            throw new UnsupportedEncodingException( new StringBuffer().append( "Encoding " ).append(
                    encoding ).append( " is not supported." ).toString() );
        }

        return data;
    }

}
