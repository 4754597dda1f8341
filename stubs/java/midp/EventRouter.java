/* Stand-in for the device VM's event dispatch (native host), not the real thing: it hands each
 * command-channel event to the device-side handler registered for its slot (slot 6 media,
 * slot 9 location). */
package midp;

import com.nokia.phone.sdk.concept.event.Event;
import com.nokia.phone.sdk.concept.event.EventHandler;

import java.util.Hashtable;

public class EventRouter {

    private static final Hashtable HANDLERS = new Hashtable();

    /** Registers the handler of a slot; the handler's thread is already running. */
    public static void register(int slot, EventHandler handler) {
        HANDLERS.put(new Integer(slot), handler);
    }

    /**
     * Hands the event to its slot's handler.
     *
     * @return false when no handler is registered for the slot
     */
    public static boolean route(byte[] event) {
        Event e;
        try {
            e = new Event(event);
        } catch (java.io.IOException ex) {
            return false;
        }
        EventHandler handler = (EventHandler) HANDLERS.get(new Integer(e.getSlot()));
        if (handler == null) {
            return false;
        }
        handler.handleEvent(e);
        return true;
    }

    /** Stops every registered handler. */
    public static void stopAll() {
        for (java.util.Enumeration en = HANDLERS.elements(); en.hasMoreElements();) {
            ((EventHandler) en.nextElement()).stop();
        }
        HANDLERS.clear();
    }
}
