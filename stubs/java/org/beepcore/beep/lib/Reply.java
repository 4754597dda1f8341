/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.lib;

import java.util.LinkedList;

import org.beepcore.beep.core.BEEPInterruptedException;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.ReplyListener;

/** Collects the replies to a MSG; getNextReply blocks until one is there. */
public class Reply implements ReplyListener {
    private final LinkedList replies = new LinkedList();

    public Reply() {
    }

    public synchronized Message getNextReply() throws BEEPInterruptedException {
        while (replies.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new BEEPInterruptedException("Interrupted waiting for reply.");
            }
        }
        return (Message) replies.removeFirst();
    }

    public synchronized void receiveRPY(Message message) {
        replies.add(message);
        notifyAll();
    }

    public synchronized void receiveERR(Message message) {
        replies.add(message);
        notifyAll();
    }
}
