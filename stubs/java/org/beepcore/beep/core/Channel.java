/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** One channel of a session, bound to one profile. */
public class Channel {
    private final Session session;
    private final int number;
    private final String profile;
    private volatile MessageListener listener;
    /** The registry listener when the peer started this channel, else null. */
    final StartChannelListener starter;

    Channel(Session session, int number, String profile, MessageListener listener,
            StartChannelListener starter) {
        this.session = session;
        this.number = number;
        this.profile = profile;
        this.listener = listener;
        this.starter = starter;
    }

    public Session getSession() {
        return session;
    }

    public String getProfile() {
        return profile;
    }

    int getNumber() {
        return number;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public MessageListener getMessageListener() {
        return listener;
    }

    /** Sends a MSG; its RPY or ERR is handed to the reply listener. */
    public void sendMSG(OutputDataStream stream, ReplyListener replyListener) throws BEEPException {
        session.sendMSG(this, stream, replyListener);
    }

    public void close() throws BEEPException {
        session.closeChannel(this);
    }
}
