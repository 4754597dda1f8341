package com.nokia.phone.sdk.concept.midlet;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * <p>
 *
 * This interface is to be implemented by classes requesting the MIDlet state
 * change events.</p>
 *
 */
public interface MIDletStateChangeListener extends Protection
{
    /**
     * <p>
     *
     * Notifies that the MIDlet state has been changed.</p>
     *
     * @param aMIDletEvent the event that occurred.
     */
    public void midletStateChanged(MIDletStateChangeEvent aMIDletEvent);
}
