/*
 * Drives the PIM API from a plain main method the way a MIDlet would, in three passes over the
 * contact, event and to-do lists, each opened read-write, filled, committed, searched and then
 * closed. Before the first PIM call it makes sure the mirrorPort system property is set, starting
 * the gateway in this process when the property is absent. The contact pass also writes a new
 * contact to standard output as a vCard and imports a second contact parsed from a vCard string.
 */
package com.nokia.phone.sdk.concept.pim.example;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.RepeatRule;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

/**
 * Uses the PIM API the way a MIDlet does: opens the contact, event and to-do
 * lists, adds and commits items, searches them, writes a contact out as a vCard
 * and imports one. With -DmirrorPort=N it talks to a running simulator;
 * without, it starts the simulator's mirror gateway in this process on the
 * emulator home given as the first argument (default src/main/home).
 */
public class PIMExample {

    public static void main(String[] args) throws Exception {
        // startGateway ends by setting mirrorPort, so from here on the property is set either way;
        // src/main/home is the home used when no argument is given.
        if (System.getProperty("mirrorPort") == null) {
            startGateway(args.length > 0 ? args[0] : "src/main/home");
        }
        PIM pim = PIM.getInstance();

        ContactList contacts = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        Contact contact = contacts.createContact();
        // The array length comes from the list's stringArraySize for NAME; only the given and
        // family slots are filled, and the other slots stay null.
        String[] name = new String[contacts.stringArraySize(Contact.NAME)];
        name[Contact.NAME_GIVEN] = "Ann";
        name[Contact.NAME_FAMILY] = "Example";
        contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
        contact.addString(Contact.TEL, Contact.ATTR_MOBILE, "+358401234567");
        contact.commit();
        System.out.println("vCard of the new contact:");
        // Writes the committed contact as a vCard 2.1 in UTF-8 straight to standard output.
        pim.toSerialFormat(contact, System.out, "UTF-8", "VCARD/2.1");

        // N gives the family name first and the given name second, so this is a contact with given
        // name Bob and family name Person; each line ends in CRLF.
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Person;Bob\r\nTEL;WORK:+35891234\r\nEND:VCARD\r\n";
        PIMItem[] imported = pim.fromSerialFormat(new ByteArrayInputStream(card.getBytes("UTF-8")), "UTF-8");
        // Only the first parsed item is used; importContact copies it into this list, and commit
        // stores that copy.
        contacts.importContact((Contact) imported[0]).commit();
        // Prints every contact the list returns, reading the first NAME and the first TEL value of
        // each.
        for (Enumeration e = contacts.items(); e.hasMoreElements();) {
            Contact c = (Contact) e.nextElement();
            String[] n = c.getStringArray(Contact.NAME, 0);
            System.out.println("contact: " + n[Contact.NAME_GIVEN] + " " + n[Contact.NAME_FAMILY] + ", "
                    + c.getString(Contact.TEL, 0));
        }
        contacts.close();

        long now = System.currentTimeMillis();
        EventList events = (EventList) pim.openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        Event event = events.createEvent();
        event.addString(Event.SUMMARY, PIMItem.ATTR_NONE, "Weekly meeting");
        // The start is one hour (3600000 ms) from now, and the end is two hours from now.
        event.addDate(Event.START, PIMItem.ATTR_NONE, now + 3600000L);
        event.addDate(Event.END, PIMItem.ATTR_NONE, now + 7200000L);
        RepeatRule rule = new RepeatRule();
        rule.setInt(RepeatRule.FREQUENCY, RepeatRule.WEEKLY);
        event.setRepeat(rule);
        event.commit();
        // Searches for events occurring in the next 24 hours (86400000 ms); true includes initial
        // occurrences, so the new weekly event, which starts in one hour, is in range.
        for (Enumeration e = events.items(EventList.OCCURRING, now, now + 86400000L, true); e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            System.out.println("event today: " + ev.getString(Event.SUMMARY, 0) + " at "
                    + new Date(ev.getDate(Event.START, 0)));
        }
        events.close();

        ToDoList todos = (ToDoList) pim.openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
        ToDo todo = todos.createToDo();
        todo.addString(ToDo.SUMMARY, PIMItem.ATTR_NONE, "Buy milk");
        // Due one day ahead, which falls inside the two-day DUE range searched below.
        todo.addDate(ToDo.DUE, PIMItem.ATTR_NONE, now + 86400000L);
        todo.commit();
        for (Enumeration e = todos.items(ToDo.DUE, now, now + 2 * 86400000L); e.hasMoreElements();) {
            System.out.println("to-do due: " + ((ToDo) e.nextElement()).getString(ToDo.SUMMARY, 0));
        }
        todos.close();
        // Ends the process explicitly once all three lists are closed.
        System.exit(0);
    }

    /** The simulator side in this process: its configuration and the mirror gateway. */
    private static void startGateway(String home) throws Exception {
        // Reads bin/concept_config.xml under the emulator home and points the configuration at
        // that home before SimulatorBase installs it.
        Configuration config = new Configuration(new FileInputStream(new File(home, "bin/concept_config.xml")));
        config.setExecHomeDir(home);
        SimulatorBase.setConfiguration(config);
        // Two ports come from freePort: one for commands and one for the mirror, passed to the
        // gateway in that order.
        int commandPort = freePort();
        int mirrorPort = freePort();
        DeviceGateway.getInstance().init(commandPort, mirrorPort);
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed at once, and only the
        // number is returned.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
