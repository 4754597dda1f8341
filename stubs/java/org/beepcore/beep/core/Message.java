/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** A received MSG (answered with sendRPY or sendERR) or a received RPY/ERR. */
public class Message {
    private final Channel channel;
    private final int msgno;
    private final InputDataStream data;

    Message(Channel channel, int msgno, InputDataStream data) {
        this.channel = channel;
        this.msgno = msgno;
        this.data = data;
    }

    public InputDataStream getDataStream() {
        return data;
    }

    public Channel getChannel() {
        return channel;
    }

    public void sendRPY(OutputDataStream stream) throws BEEPException {
        channel.getSession().sendFrame(Session.RPY, channel.getNumber(), msgno, stream.headers, stream.data);
    }

    public void sendERR(int code, String diagnostic) throws BEEPException {
        channel.getSession().sendError(Session.ERR, channel.getNumber(), msgno, code, diagnostic);
    }
}
