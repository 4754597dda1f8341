/*
 * Implements FramePositioningControl by forwarding each call over pooled mirror connection 1 as a
 * request naming classPacket and the method, followed by the player id and the argument. Every
 * method follows the same sequence: get the connection, reserve it, write the header and
 * arguments, flush, read the response header, check for an error, then read one typed result. Any
 * failure, including an error reported in the reply, is printed and swallowed, so the caller
 * receives 0. The connection is released in finally on every path after getConnection returns.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.FramePositioningControl;

public class SFramePositionControl extends SControl implements FramePositioningControl {

    public SFramePositionControl(int pId) {
        super(pId);
    }

    /**
     * Sends playerId and then frameNumber as two ints and returns the int read back; for example,
     * seek(25) on player 3 writes 3 then 25, and an error reply yields 0.
     */
    public int seek(int frameNumber) {

        int ret = 0;
        MirrorConnection mc = MEMirrorConnectionPool.getInstance().getConnection(1);
        try {

            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            // Header, then player id, then argument: the remote side reads them in this order, so
            // the write order must not change.
            mos.writeRequestHeader(classPacket, "seek", false);
            mos.writeInt(playerId);
            mos.writeInt(frameNumber);

            // Flushed before the response header is read, so the whole request has been sent
            // before the reply is read.
            mos.flush();

            mis.readResponseHeader();

            // A remote error becomes a RuntimeException only to be caught just below, so it is
            // printed and ret stays 0.
            if (mis.isError()) {
                throw new RuntimeException(mis.getErrorClassName() + ":" + mis.getErrorMsg());
            }

            ret = mis.readInt();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();

        } finally {
            // Runs even when an exception was swallowed, so the pooled connection is given back on
            // every path.
            mc.release();
        }

        return ret;

    }

    public int skip(int framesToSkip) {

        int ret = 0;

        MirrorConnection mc = MEMirrorConnectionPool.getInstance().getConnection(1);

        try {

            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "skip", false);
            mos.writeInt(playerId);
            mos.writeInt(framesToSkip);

            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {
                throw new RuntimeException(mis.getErrorClassName() + ":" + mis.getErrorMsg());
            }

            ret = mis.readInt();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();

        } finally {
            mc.release();
        }

        return ret;
    }

    /**
     * Same exchange as seek, but the result is read with readLong, so this reply has a different
     * type from the other three methods.
     */
    public long mapFrameToTime(int frameNumber) {

        long ret = 0;

        MirrorConnection mc = MEMirrorConnectionPool.getInstance().getConnection(1);

        try {

            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "mapFrameToTime", false);

            mos.writeInt(playerId);
            mos.writeInt(frameNumber);

            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {
                throw new RuntimeException(mis.getErrorClassName() + ":" + mis.getErrorMsg());
            }

            ret = mis.readLong();

        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();

        } finally {
            mc.release();
        }

        return ret;
    }

    /**
     * Writes time with writeLong after the int player id, the reverse of mapFrameToTime; a failure
     * returns frame 0.
     */
    public int mapTimeToFrame(long time) {

        int ret = 0;
        MirrorConnection mc = MEMirrorConnectionPool.getInstance().getConnection(1);

        try {

            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "mapTimeToFrame", false);

            mos.writeInt(playerId);
            mos.writeLong(time);

            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {
                throw new RuntimeException(mis.getErrorClassName() + ":" + mis.getErrorMsg());
            }

            ret = mis.readInt();

        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();

        } finally {
            mc.release();
        }
        return ret;
    }
}
