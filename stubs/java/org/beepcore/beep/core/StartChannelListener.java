/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** Handles a profile offered by a ProfileRegistry: channels the peer starts or closes. */
public interface StartChannelListener {
    boolean advertiseProfile(Session session);

    void startChannel(Channel channel, String encoding, String data) throws StartChannelException;

    void closeChannel(Channel channel) throws CloseChannelException;
}
