package com.nokia.phone.sdk.concept.midlet;

import com.nokia.phone.sdk.concept.util.Protection;

import java.util.EventObject;

/**
 * <p>
 *
 * A class implementing a <i>MIDlet state change</i> event.</p>
 *
 */
public class MIDletStateChangeEvent extends EventObject
    implements Protection
{
    /**
     * <p>
     *
     * Signals that the current MIDlet is paused.
     *
     */
    public static final int CONST_STATUS_MIDLET_PAUSED = 0;

    /**
     * <p>
     *
     * Signals that the current MIDlet is started.
     *
     */
    public static final int CONST_STATUS_MIDLET_STARTED = 1;

    /**
     * <p>
     *
     * Signals that the current MIDlet is paused and waiting to be resumed.
     *
     */
    public static final int CONST_STATUS_MIDLET_PAUSED_RESUME = 2;

    /**
     * <p>
     *
     * Signals that the current MIDlet is going to be set in active mode soon.
     *
     */
    public static final int CONST_STATUS_MIDLET_ACTIVE_PENDING = 3;

    /**
     * <p>
     *
     * Signals that the current MIDlet is going to be set in pause mode soon.
     *
     */
    public static final int CONST_STATUS_MIDLET_PAUSE_PENDING = 4;

    /**
     * <p>
     *
     * Signals that the current MIDlet is going to be destroyed soon.
     *
     */
    public static final int CONST_STATUS_MIDLET_DESTROY_PENDING = 5;

    /**
     * <p>
     *
     * Signals that the current MIDlet has been destroyed.
     *
     */
    public static final int CONST_STATUS_MIDLET_DESTROYED = 6;

    /**
     * Represents the name of the MIDlet suite.
     */
    private String mbrName;
    
    /**
     * Represents the current state status of this event.
     */
    private int mbrStatus;
    
    /**
     * Represents the MIDlet classname.
     */
    private String mbrClassname;

    /**
     * <p>
     *
     * The MIDlet state change event constructor.</p>
     *
     * @param aSource the source of the event.
     * @param aStatus signals the current status of the MIDlet.
     * @param aMIDletName the name of the MIDlet suite.
     * @param aMIDletClassname the current MIDlet classname.
     */
    public MIDletStateChangeEvent(Object aSource, int aStatus, String aMIDletName, String aMIDletClassname)
    {
        // The status is stored as given, with no check against the CONST_STATUS_MIDLET_* range 0
        // to 6, so listeners may receive values outside that range.
        super(aSource);
        // The name and classname are kept as passed, including null; the getters return them
        // unchanged.
        mbrName = aMIDletName;
        mbrStatus = aStatus;
        mbrClassname = aMIDletClassname;
    }

    /**
     * <p>
     *
     * Returns the status for this MIDlet state change.</p>
     *
     * @return the status for this MIDlet state change.
     */
    public int getStatus()
    {
        // This is one of the CONST_STATUS_MIDLET_* values only when the caller passed one.
        return mbrStatus;
    }
    
    /**
     * <p>
     *
     * Returns the MIDlet classname.</p>
     *
     * @return the MIDlet classname.
     */
    public String getMIDletClassname()
    {
        return mbrClassname;
    }
    
    /**
     * <p>
     *
     * Returns the name of the MIDlet suite.</p>
     *
     * @return the name of the MIDlet suite.
     */    
    public String getName()
    {
        return mbrName;
    }
}
