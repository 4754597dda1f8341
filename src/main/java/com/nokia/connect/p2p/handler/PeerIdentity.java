package com.nokia.connect.p2p.handler;

import java.util.Iterator;

/**
 * A PeerIdentity provides access to the parameters of a peer identity.
 * All parameters are stored as name value pairs.
 *
 */
public interface PeerIdentity {

    /**
     * Get the value associated with the parameter of the given name if it
     * exists.  Otherwise, this method returns null.
     *
     * @param name The name of the parameter being sought.
     * @return The parameter value if found, or null if no value was found.
     */
    String getValue(String name);
    
    /**
     * Get an iterator of the parameters within a peer identity.
     *
     * @return Iterator of parameters.
     */
    Iterator getNames();
}
