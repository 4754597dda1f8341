/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** Receives the MSGs arriving on a channel (on a thread other than the session reader). */
public interface MessageListener {
    void receiveMSG(Message message) throws BEEPError, AbortChannelException;
}
