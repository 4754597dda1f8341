/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.profile;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.StartChannelListener;

/** A profile implementation: gives the listener that starts its channels. */
public interface Profile {
    StartChannelListener init(String uri, ProfileConfiguration config) throws BEEPException;
}
