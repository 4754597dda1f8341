/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** Receives the answer (RPY or ERR) to a MSG sent with Channel.sendMSG. */
public interface ReplyListener {
    /**
     * There are no ANS or NUL answers, unlike the library's listener.
     */
    void receiveRPY(Message message);

    void receiveERR(Message message);
}
