/*
 * Exercises the device-side PIM lists end to end against the simulator over loopback. The class
 * setup copies the two configuration files into a temporary home and registers the configuration.
 * It then starts the device gateway on two free ports and publishes the mirror port as a system
 * property; the class teardown closes the gateway. Most tests open a list through
 * PIM.getInstance(), then create, commit, search and remove items and close the list, and some
 * round-trip items through vCard or vCalendar text. Two tests call the mirror-side search and
 * repeat-rule helpers directly, without the gateway. The store lives under the one temporary home
 * for the whole class, so lists opened by different tests see the same files.
 */
package com.nokia.phone.sdk.concept.pim.data.stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.pim.mirrors.EventListMirror;
import com.nokia.phone.sdk.concept.util.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PIM lists of the device side against the simulator's mirrors and store, over loopback. */
public class PIMListsTest {

    /**
     * Temporary directory set as the configuration's exec home dir; the contacts test reads its
     * database file under bin/pim.
     */
    private static File home;

    @BeforeClass
    public static void startGateway() throws Exception {
        home = Files.createTempDirectory("pimhome").toFile();
        File bin = new File(home, "bin");
        bin.mkdirs();
        // The configuration is read from bin under the temporary home, so both files are copied
        // there from src/main/home/bin; that relative path resolves only when the working
        // directory is the project root.
        for (String name : new String[] { "concept_config.xml", "security_config.xml" }) {
            Files.copy(new File("src/main/home/bin", name).toPath(), new File(bin, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Configuration config = new Configuration(new FileInputStream(new File(bin, "concept_config.xml")));
        // Points the configuration at the temporary home, so files the simulator writes land there
        // rather than in the source tree.
        config.setExecHomeDir(home.getPath());
        SimulatorBase.setConfiguration(config);
        // The mirror port is picked into a variable first so that the same number goes both to
        // init and to the mirrorPort system property.
        int mirrorPort = freePort();
        DeviceGateway.getInstance().init(freePort(), mirrorPort);
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
    }

    @AfterClass
    public static void stopGateway() {
        DeviceGateway.getInstance().close();
    }

    /**
     * Binding port 0 lets the operating system choose a free ephemeral port; the socket is closed
     * at once and only the number is returned.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Drains an Enumeration into a list in enumeration order, so tests can count and index
     * results; an empty enumeration gives an empty list.
     */
    private static List list(Enumeration e) {
        List items = new ArrayList();
        while (e.hasMoreElements()) {
            items.add(e.nextElement());
        }
        return items;
    }

    @Test(timeout = 30000)
    public void contactsAreAddedSearchedRemovedAndKeptOnDisk() throws Exception {
        ContactList contacts = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        Contact ann = contacts.createContact();
        // The array is sized by stringArraySize, so the NAME_GIVEN and NAME_FAMILY indices fit
        // whatever layout the list uses.
        String[] name = new String[contacts.stringArraySize(Contact.NAME)];
        name[Contact.NAME_GIVEN] = "Ann";
        name[Contact.NAME_FAMILY] = "Smith";
        ann.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
        ann.addString(Contact.TEL, Contact.ATTR_MOBILE, "+3584012");
        ann.addString(Contact.TEL, Contact.ATTR_WORK, "+3589123");
        ann.commit();
        Contact bob = contacts.createContact();
        bob.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, "Bob Jones");
        bob.commit();

        // Text search: "mit" occurs in Ann's family name Smith but not in "Bob Jones", so exactly
        // one contact is expected.
        List found = list(contacts.items("mit"));
        assertEquals(1, found.size());
        Contact stored = (Contact) found.get(0);
        // Ann's mobile number was added first, so index 0 having ATTR_MOBILE shows the values keep
        // the order they were added in.
        assertEquals(2, stored.countValues(Contact.TEL));
        assertEquals(Contact.ATTR_MOBILE, stored.getAttributes(Contact.TEL, 0));
        assertEquals("Smith", stored.getStringArray(Contact.NAME, 0)[Contact.NAME_FAMILY]);

        Contact pattern = contacts.createContact();
        // The lowercase "bob" is expected to match the committed "Bob Jones", so this search must
        // find it regardless of case.
        pattern.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, "bob");
        ((com.nokia.phone.sdk.concept.pim.data.shared.PIMItem_Impl) pattern).setPIMList(contacts);
        assertEquals(1, list(contacts.items(pattern)).size());

        // With Ann removed, the test expects only Bob to be left in the list.
        contacts.removeContact(stored);
        assertEquals(1, list(contacts.items()).size());
        contacts.close();
        // After close, the contacts database file under the temporary home must hold more than
        // four bytes.
        assertTrue(new File(home, "bin/pim/1-Contacts.db").length() > 4);
    }

    @Test(timeout = 30000)
    public void eventsKeepTheirRepeatRulesAndAreFoundByDate() throws Exception {
        EventList events = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        // One day in milliseconds; event i starts i*10 days after base, lasts one hour, and
        // repeats weekly with interval 2+i, so meeting 0 has interval 2 and meeting 1 interval 3.
        long day = 86400000L;
        long base = 1767225600000L; // 2026-01-01 00:00 UTC
        for (int i = 0; i < 2; i++) {
            Event event = events.createEvent();
            event.addString(Event.SUMMARY, PIMItem.ATTR_NONE, "meeting " + i);
            event.addDate(Event.START, PIMItem.ATTR_NONE, base + i * 10 * day);
            event.addDate(Event.END, PIMItem.ATTR_NONE, base + i * 10 * day + 3600000L);
            RepeatRule rule = new RepeatRule();
            rule.setInt(RepeatRule.FREQUENCY, RepeatRule.WEEKLY);
            rule.setInt(RepeatRule.INTERVAL, 2 + i);
            event.setRepeat(rule);
            event.commit();
        }
        List all = list(events.items());
        assertEquals(2, all.size());
        // Index 1 is expected to be meeting 1, so items() must return the events in commit order.
        assertEquals(3, ((Event) all.get(1)).getRepeat().getInt(RepeatRule.INTERVAL));
        assertEquals("meeting 1", ((Event) all.get(1)).getString(Event.SUMMARY, 0));

        // The window runs from day 5 to day 20, and the test expects only meeting 1, which starts
        // on day 10.
        List starting = list(events.items(EventList.STARTING, base + 5 * day, base + 20 * day, false));
        assertEquals(1, starting.size());
        assertEquals("meeting 1", ((Event) starting.get(0)).getString(Event.SUMMARY, 0));
        // From day 0 to day 11, counting only first occurrences, meeting 0 (day 0) and meeting 1
        // (day 10) both fall inside, giving 2.
        assertEquals(2, list(events.items(EventList.OCCURRING, base, base + 11 * day, true)).size());

        events.removeEvent((Event) all.get(0));
        assertEquals(1, list(events.items()).size());
        events.close();
    }

    @Test
    public void occurringSearchCountsOverlapsOnlyWhenEventsMayReachOutside() {
        long[] starts = { 0, 50, -1 };
        long[] ends = { 200, 60, 150 };
        // The ends array comes before the starts array. Event 0 spans 0 to 200, event 1 spans 50
        // to 60, and event 2 has start -1 and end 150, against a window of 40 to 160. With the
        // flag true all three are returned.
        assertArrayEquals(new int[] { 0, 1, 2 }, EventListMirror.findEventsOccuring(40, 160, true, ends, starts));
        // With the flag false, event 0, which covers the whole window on both sides, drops out
        // while events 1 and 2 stay.
        assertArrayEquals(new int[] { 1, 2 }, EventListMirror.findEventsOccuring(40, 160, false, ends, starts));
    }

    @Test(timeout = 30000)
    public void toDosAreFoundByDueDateAndRemoved() throws Exception {
        ToDoList todos = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
        ToDo milk = todos.createToDo();
        milk.addString(ToDo.SUMMARY, PIMItem.ATTR_NONE, "milk");
        milk.addDate(ToDo.DUE, PIMItem.ATTR_NONE, 1000L);
        milk.addInt(ToDo.PRIORITY, PIMItem.ATTR_NONE, 3);
        milk.commit();
        ToDo tax = todos.createToDo();
        tax.addString(ToDo.SUMMARY, PIMItem.ATTR_NONE, "tax");
        tax.addDate(ToDo.DUE, PIMItem.ATTR_NONE, 5000L);
        tax.commit();

        // Due dates are 1000 and 5000, so the range 0 to 2000 holds only milk.
        List due = list(todos.items(ToDo.DUE, 0L, 2000L));
        assertEquals(1, due.size());
        ToDo found = (ToDo) due.get(0);
        assertEquals("milk", found.getString(ToDo.SUMMARY, 0));
        // The priority set before commit must come back on the found item.
        assertEquals(3, found.getInt(ToDo.PRIORITY, 0));
        todos.removeToDo(found);
        assertEquals(1, list(todos.items()).size());
        todos.close();
    }

    @Test(timeout = 30000)
    public void unknownListNamesAndModesAreRefused() throws Exception {
        try {
            // A list name the PIM does not know must fail with LIST_NOT_ACCESSIBLE, not with some
            // other reason code.
            PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "nope");
            fail();
        } catch (PIMException e) {
            assertEquals(PIMException.LIST_NOT_ACCESSIBLE, e.getReason());
        }
        try {
            // Mode 7 is neither READ_ONLY, WRITE_ONLY nor READ_WRITE, so the call must fail with
            // IllegalArgumentException before any list is opened.
            PIM.getInstance().openPIMList(PIM.TODO_LIST, 7);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertArrayEquals(new String[] { "ToDos" }, PIM.getInstance().listPIMLists(PIM.TODO_LIST));
    }

    @Test(timeout = 30000)
    public void vCardsAreWrittenAndImportedInBothVersions() throws Exception {
        PIM pim = PIM.getInstance();
        ContactList contacts = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        for (String format : new String[] { "VCARD/2.1", "VCARD/3.0" }) {
            Contact contact = contacts.createContact();
            // A fixed length of 5 is used here instead of stringArraySize, so NAME_FAMILY and
            // NAME_GIVEN must both be below 5.
            String[] name = new String[5];
            name[Contact.NAME_FAMILY] = "Doe";
            name[Contact.NAME_GIVEN] = "Jane";
            contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
            contact.addString(Contact.EMAIL, PIMItem.ATTR_NONE, "jane@example.com");
            contact.addString(Contact.ORG, PIMItem.ATTR_NONE, "Acme");
            contact.addString(Contact.TEL, Contact.ATTR_HOME, "+3581");
            contact.addString(Contact.TEL, Contact.ATTR_WORK, "+3582");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pim.toSerialFormat(contact, out, "UTF-8", format);
            String card = out.toString("UTF-8");
            // substring(6) drops "VCARD/", so the card must carry "VERSION:2.1" or "VERSION:3.0".
            assertTrue(card, card.contains("VERSION:" + format.substring(6)));
            // Family name comes before given name in the N property, so "Doe;Jane" must appear.
            assertTrue(card, card.contains("N:Doe;Jane"));

            PIMItem[] back = pim.fromSerialFormat(new ByteArrayInputStream(out.toByteArray()), "UTF-8");
            assertEquals(1, back.length);
            // Only the imported copy is committed; the contact used for export is never committed.
            Contact imported = contacts.importContact((Contact) back[0]);
            imported.commit();
            assertEquals("jane@example.com", imported.getString(Contact.EMAIL, 0));
            assertEquals("Acme", imported.getString(Contact.ORG, 0));
            // Both TEL values must survive the text round trip, although they differ only in their
            // attributes.
            assertEquals(2, imported.countValues(Contact.TEL));
        }
        contacts.close();
    }

    /** An item of a MIDlet's own making: a field the lists do not support, then a string field. */
    private static Object foreignItem(Class type, int unsupported, int field, String value) {
        // The handler answers getFields with the unsupported field first, then the supported one.
        // It returns 1 from countValues, ATTR_NONE from getAttributes and the given value from
        // getString for any field. Any other call gets null, which a proxy cannot turn into a
        // primitive result (it throws), so an import that reads the unsupported field's int value
        // fails.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getFields": return new int[] { unsupported, field };
            case "countValues": return 1;
            case "getAttributes": return PIMItem.ATTR_NONE;
            case "getString": return value;
            default: return null;
            }
        });
    }

    @Test(timeout = 30000)
    public void importSkipsOnlyTheUnsupportedField() throws Exception {
        ContactList contacts = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        // CLASS is passed as the unsupported field and NOTE as the string field; the import must
        // still carry "vip".
        Contact contact = contacts.importContact((Contact) foreignItem(Contact.class, Contact.CLASS, Contact.NOTE, "vip"));
        assertEquals("vip", contact.getString(Contact.NOTE, 0));
        contacts.close();
        EventList events = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        Event event = events.importEvent((Event) foreignItem(Event.class, Event.CLASS, Event.SUMMARY, "standup"));
        assertEquals("standup", event.getString(Event.SUMMARY, 0));
        events.close();
        ToDoList todos = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
        ToDo toDo = todos.importToDo((ToDo) foreignItem(ToDo.class, ToDo.CLASS, ToDo.SUMMARY, "call home"));
        assertEquals("call home", toDo.getString(ToDo.SUMMARY, 0));
        todos.close();
    }

    @Test(timeout = 30000)
    public void toDosWithoutCategoryAreFoundAsUncategorized() throws Exception {
        ToDoList todos = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
        ToDo toDo = todos.createToDo();
        toDo.addString(ToDo.SUMMARY, PIMItem.ATTR_NONE, "plain");
        toDo.commit();
        // Both counts are taken before cleanup, and the assertion comes after removal and close,
        // so the added to-do is removed even when the counts differ.
        int all = list(todos.items()).size();
        int uncategorized = list(todos.itemsByCategory(javax.microedition.pim.PIMList.UNCATEGORIZED)).size();
        todos.removeToDo(toDo);
        todos.close();
        assertEquals(all, uncategorized);
    }

    @Test(timeout = 30000)
    public void anEventWithAnAlarmButNoStartIsExported() throws Exception {
        EventList events = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        Event event = events.createEvent();
        event.addString(Event.SUMMARY, PIMItem.ATTR_NONE, "call");
        // The event has an alarm but no START date, and it is exported without ever being
        // committed.
        event.addInt(Event.ALARM, PIMItem.ATTR_NONE, 600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PIM.getInstance().toSerialFormat(event, out, "UTF-8", "VCALENDAR/1.0");
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("SUMMARY:call"));
        events.close();
    }

    /** A monthly date after a short month's clamped day goes back to the start's day. */
    @Test
    public void monthlyDatesKeepTheStartDay() {
        // Local-time calendar set to January 31 at 10:00; a 100-day span from there reaches past
        // March.
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JANUARY, 31, 10, 0, 0);
        long from = start.getTimeInMillis();
        List dates = list(new com.nokia.phone.sdk.concept.pim.mirrors.impl.RepeatRule()
                .frqMonthly(from + 100 * 86400000L, from, from, from + 100 * 86400000L));
        Calendar third = Calendar.getInstance();
        // Index 2 is the third date of the series, expected in March on the 31st even though the
        // February date cannot fall on the 31st.
        third.setTime((Date) dates.get(2));
        assertEquals(Calendar.MARCH, third.get(Calendar.MONTH));
        assertEquals(31, third.get(Calendar.DAY_OF_MONTH));
    }

    @Test(timeout = 30000)
    public void vCalendarsCarryEventsWithRepeatRulesInBothVersions() throws Exception {
        PIM pim = PIM.getInstance();
        EventList events = (EventList) pim.openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        // Each version exports an uncommitted daily event limited to five occurrences, then parses
        // the text back.
        for (String format : new String[] { "VCALENDAR/1.0", "VCALENDAR/2.0" }) {
            Event event = events.createEvent();
            event.addString(Event.SUMMARY, PIMItem.ATTR_NONE, "standup");
            event.addDate(Event.START, PIMItem.ATTR_NONE, 1767258000000L);
            RepeatRule rule = new RepeatRule();
            rule.setInt(RepeatRule.FREQUENCY, RepeatRule.DAILY);
            rule.setInt(RepeatRule.COUNT, 5);
            event.setRepeat(rule);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pim.toSerialFormat(event, out, "UTF-8", format);
            String text = out.toString("UTF-8");
            assertTrue(text, text.contains("SUMMARY:standup"));

            PIMItem[] back = pim.fromSerialFormat(new ByteArrayInputStream(out.toByteArray()), "UTF-8");
            Event parsed = (Event) back[0];
            // The start must come back to the exact millisecond value after the text round trip.
            assertEquals(1767258000000L, parsed.getDate(Event.START, 0));
            assertEquals(RepeatRule.DAILY, parsed.getRepeat().getInt(RepeatRule.FREQUENCY));
            assertEquals(5, parsed.getRepeat().getInt(RepeatRule.COUNT));
        }
        events.close();
    }
}
