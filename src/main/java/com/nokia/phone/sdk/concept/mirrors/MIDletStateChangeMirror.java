package com.nokia.phone.sdk.concept.mirrors;

import com.nokia.phone.sdk.concept.midlet.MIDletStateChangeEvent;
import com.nokia.phone.sdk.concept.midlet.MIDletStateChangeListener;
import com.nokia.phone.sdk.concept.util.Protection;

import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>
 *
 * This class keeps the listeners of <code>MIDlet</code> state change
 * events and dispatches the events to them.</p>
 */
public class MIDletStateChangeMirror implements Protection
{
    /** The listeners. */
    private static HashSet mbrListeners = new HashSet();
    
    /**
     * <p>
     *
     * Adds a MIDletStateChangeListener to the set of listeners for this MIDlet.</p>
     *
     * @param aListener the listener that becomes subscribed to the MIDlet state change events.
     */
    public static synchronized void addMIDletStateChangeListener(MIDletStateChangeListener aListener)
    {
        // The set holds each listener once; adding the same listener again has no effect.
        mbrListeners.add(aListener);        
    }

    /**
     * <p>
     *
     * Removes a MIDletStateChangeListener from the set of listeners for this MIDlet.</p>
     *
     * @param aListener the listener that becomes unsubscribed from the MIDlet state change events.
     */
    public static synchronized void removeMIDletStateChangeListener(MIDletStateChangeListener aListener)
    {
        mbrListeners.remove(aListener);
    }
    
    /**
     * <p>
     *
     * This method is invoked by the implementation when the
     * MIDlet state has changed.</p>
     *
     * @param aStatus the current status.
     * @param aName the name of the MIDlet suite.
     * @param aClassname the MIDlet classname.
     */
    public static void midletStateChanged(int aStatus, String aName, String aClassname)
    {
        // The listeners are iterated from a copy taken under the class lock, so a listener
        // may be added or removed during dispatch, including from inside a listener.
        Iterator iter;
        synchronized (MIDletStateChangeMirror.class)
        {
            iter = new HashSet(mbrListeners).iterator();
        }
        while (iter.hasNext())
        {
            // Listeners are called in HashSet order, which is unspecified, and each listener
            // receives its own event object.
            MIDletStateChangeListener next = (MIDletStateChangeListener)iter.next();
            // Invoke the listener.
            next.midletStateChanged(new
                MIDletStateChangeEvent(
                    "MIDlet",
                    aStatus, aName, aClassname));
        }
    }
}
