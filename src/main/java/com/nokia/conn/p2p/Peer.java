package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.wtk.util.ArrayUtils;

import java.util.Iterator;

/******************************************************************
 *      Bundles a set of peer identity properties and profile
 *  URIs under one object.
 *  
 *  
 *****************************************************************/
public class Peer
{
    private PeerIdentityService PID = null;
    private String[] profiles = null;
    private P2PSession session = null;

    /*-----------------------------------------------------------------------------------
     *  Constructor
     *----------------------------------------------------------------------------------*/

    /**
     * Construct a peer object backed by a PeerIdentityService instance.
     */
    public Peer (PeerIdentityService PID)
    {
        // Property getters read the PID on every call, so values written later through
        // getPIDService, such as an assigned phone number, are seen here.
        this.PID = PID;
    }

    /**
     * Construct a peer object backed by a PeerIdentityService instance and
     * accompanied by an array of profile URI's.
     */
    public Peer (PeerIdentityService PID, String[] profiles)
    {
        this(PID);
        // May be null; PNR treats a null profile list as having no relay roles.
        this.profiles = profiles;
    }

    /**
     * Construct a peer object backed by a PeerIdentityService instance and 
     * accompanied by a P2PSession connecting to that peer.
     */
    public Peer (PeerIdentityService PID, P2PSession session)
    {
        this(PID);
        this.session = session;
        this.profiles = new String[0];
        // session must not be null. Its profiles are copied into an array, which is empty if it
        // has none.
        Iterator i = session.getProfiles();
        while (i.hasNext())
            profiles = (String[]) ArrayUtils.add(profiles, (String)i.next());
    }

    /*-----------------------------------------------------------------------------------
     *  Public methods
     *----------------------------------------------------------------------------------*/

    /**
     * Return the PeerIdentityService instance representing the peers identity properties.
     */
    public PeerIdentityService getPIDService () { return PID; }

    /**
     * Return the UUID property.
     */
    public String getUUID () { return PID.getValue("uuid"); }

    /**
     * Return an Strings of the profile URIs a peer has registered.
     */
    public String[] getProfiles () { return profiles; }

    /**
     * Return the phone number property.
     */
    public String getPhoneNumber () { return PID.getValue("phone"); }

    /**
     * Return the MAC address property.
     */
    public String getMACAddress () { return PID.getValue("mac"); }

    /**
     * Returns P2PSession.
     * @return P2P Session
     */
    public P2PSession getSession() { return session; }
}
