package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.server.PeerIDServer;
import com.nokia.conn.p2p.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds sets of name/value pairs that describe the representative peer, such
 * as its host, port and uuid. A peer can then search a peer group for others
 * by specifying names as search criteria.
 * <p>
 * This is a core service of Peer Group Services and is registered by default
 * as a local service. Its message handler is a PeerIDServer.
 */
public class PeerIdentityService implements PGS {

    public static final String URI = "http://nokia.com/beep-profiles/peer-identity";

    private Hashtable nameValues = new Hashtable();
    private PeerIDServer server;

    PeerIdentityService() {
    }

    /**
     * Sets the name/value property of this peer to share with its peers. This
     * information will be useful for other peers to find this peer.
     * <p>
     * A name/value pair is ignored if the name is null or an empty string or
     * the value is null.
     */
    public void setValue(String name, String value)
            throws UnsupportedOperationException {

        // Silently ignored rather than rejected, so callers cannot tell that a null or empty input
        // was dropped.
        if (name == null || "".equals(name) || value == null) {
            return;
        }

        // Hashtable is already synchronized. This lock only matters to code that also synchronizes
        // on this instance, such as getPeerIDServer.
        synchronized (this) {
            nameValues.put(name, value);
        }
    }

    /**
     * Gets the value of the specified identity that was set previously.
     * 
     * @param name
     *            the property name
     * @return the value
     */
    public String getValue(String name) {
        return (String) nameValues.get(name);
    }

    private static final String[] EMPTY_NAMES = new String[0];

    /**
     * Returns an array of the names that this peer has associated with its
     * identity.
     */
    public String[] getNames() {
        String[] names = EMPTY_NAMES;
        try {
            // Not locked. A concurrent setValue between size() and iteration can overflow the
            // array or leave trailing nulls, and iteration may fail with
            // ConcurrentModificationException.
            Iterator iter = nameValues.keySet().iterator();
            names = new String[nameValues.keySet().size()];
            int i = 0;
            while (iter.hasNext()) {
                names[i++] = (String) iter.next();
            }
        } catch (NullPointerException npe) {
        } finally {
            if (names == null)
                names = EMPTY_NAMES;
        }
        return names;
    }

    public String getProfileURI() {
        return URI;
    }

    public P2PMessageListener getMessageHandler() {
        return getPeerIDServer();
    }

    public void setPeerGroupServices(PeerGroupServices gs) {}

    private PeerIDServer getPeerIDServer() {
        // Created lazily under the instance lock, so joinGroup and other callers share a single
        // server.
        synchronized (this) {
            if (server == null) {
                try {
                    server = new PeerIDServer();
                    server.setServiceHandler(this);
                } catch (Exception iobe) {
                    Log.debug(iobe.getMessage());
                    // The cause is only logged. Callers see an unchecked exception that carries
                    // just a generic message.
                    throw new RuntimeException(
                            "Error creating PeerIdentityService.");
                }
            }
        }
        return server;
    }
}
