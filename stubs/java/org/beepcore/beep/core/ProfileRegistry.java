/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Profiles a session offers in its greeting, each with the listener that starts its channels. */
public class ProfileRegistry {
    private final Hashtable listeners = new Hashtable();
    private final List order = new ArrayList();

    public ProfileRegistry() {
    }

    /**
     * The tuning properties are ignored here; the library keeps them with the profile.
     */
    public synchronized StartChannelListener addStartChannelListener(String profile,
            StartChannelListener listener, SessionTuningProperties properties) {
        if (!listeners.containsKey(profile)) {
            order.add(profile);
        }
        return (StartChannelListener) listeners.put(profile, listener);
    }

    synchronized StartChannelListener getStartChannelListener(String profile) {
        return (StartChannelListener) listeners.get(profile);
    }

    /** The profiles to advertise to the given session, in the order they were added. */
    synchronized List getAdvertisedProfiles(Session session) {
        List r = new ArrayList();
        for (int i = 0; i < order.size(); i++) {
            String p = (String) order.get(i);
            if (((StartChannelListener) listeners.get(p)).advertiseProfile(session)) {
                r.add(p);
            }
        }
        return r;
    }
}
