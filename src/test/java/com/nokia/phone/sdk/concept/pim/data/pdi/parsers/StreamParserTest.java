/*
 * Parses fixed vCard and vCalendar text, writes each result back with the parser's presentation
 * method, and looks for expected lines. The checks use contains, so line order and extra lines do
 * not fail them, and the whole text is the failure message.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCalendar;
import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.VCard;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** vCard and vCalendar text parsed without a device or simulator, and written back. */
public class StreamParserTest {

    /**
     * N has two components here; the written form pads it to five, so the check expects three
     * trailing semicolons.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Person;Bob\r\nTEL;WORK;CELL:+35891234\r\n"
            + "ADR;HOME:;;Street 1;Town;;00100;Finland\r\nEND:VCARD\r\n";

    /**
     * The rule lists INTERVAL before COUNT but the written rule puts COUNT first, so the writer
     * uses its own part order.
     */
    private static final String CALENDAR = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:Meeting\r\n"
            + "DTSTART:20260105T090000Z\r\nRRULE:FREQ=WEEKLY;INTERVAL=2;COUNT=5\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    @Test
    public void aVCardFromAStreamIsWrittenBackField() throws Exception {
        // The cast holds only if parse returns a VCard for text that begins with BEGIN:VCARD.
        VCard card = (VCard) StreamParser.parse(new ByteArrayInputStream(CARD.getBytes("UTF-8")));
        String text = new VCardParser(VCardParser.VERSION_2_1).getVCardPresentation(card);
        assertTrue(text, text.contains("N:Person;Bob;;;\r\n"));
        assertTrue(text, text.contains("TEL;WORK;CELL:+35891234\r\n"));
        assertTrue(text, text.contains("ADR;HOME:;;Street 1;Town;;00100;Finland\r\n"));
    }

    @Test
    public void aVCalendarFromBytesKeepsEveryLineAndTheRepeatRule() throws Exception {
        VCalendarParser parser = new VCalendarParser(VCalendarParser.VERSION_2_0);
        VCalendar calendar = parser.setVCalendarPresentation(CALENDAR.getBytes("UTF-8"));
        String text = parser.getVCalendarPresentation(calendar);
        assertTrue(text, text.contains("\r\nSUMMARY:Meeting\r\n"));
        assertTrue(text, text.contains("\r\nDTSTART:20260105T090000Z\r\n"));
        assertTrue(text, text.contains("\r\nRRULE:FREQ=WEEKLY;COUNT=5;INTERVAL=2\r\n"));
        // Parsing the written text again with new parsers and writing it out gives the same text,
        // so the output survives a second round trip unchanged.
        assertEquals(text, new VCalendarParser(VCalendarParser.VERSION_2_0).getVCalendarPresentation(
                new VCalendarParser(VCalendarParser.VERSION_2_0).setVCalendarPresentation(text.getBytes("UTF-8"))));
    }

    @Test
    public void aVCalendarWithANestedAlarmIsRead() throws Exception {
        // The VALARM block is empty and nested in the event; the event's summary must still be
        // read.
        String calendar = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:Meeting\r\n"
                + "DTSTART:20260105T090000Z\r\nBEGIN:VALARM\r\nEND:VALARM\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        VCalendar parsed = new VCalendarParser(VCalendarParser.VERSION_2_0).setVCalendarPresentation(
                calendar.getBytes("UTF-8"));
        String text = new VCalendarParser(VCalendarParser.VERSION_2_0).getVCalendarPresentation(parsed);
        assertTrue(text, text.contains("\r\nSUMMARY:Meeting\r\n"));
    }
}
