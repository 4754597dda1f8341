/*
 * Sends tempo reads and writes for one player to the remote side over a pooled mirror connection,
 * on top of the rate handling inherited from SRateControl. setTempo clamps its argument, sends it
 * and returns the tempo the remote reply reports. getTempo returns the remote value. Each call
 * reserves a connection and releases it in finally. Every failure is printed and swallowed, which
 * leaves a result of 0.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.TempoControl;

public class STempoControl extends SRateControl implements TempoControl {

    public STempoControl(int playerId) {
        super(playerId);

    }

    public int setTempo(int tempoMillis) {
        int result = 0;

        // Clamps to the inclusive range 10000..300000: 5000 is sent as 10000, 400000 as 300000,
        // and 120000 goes through unchanged.
        if(tempoMillis < 10000) {
            tempoMillis = 10000;
        }

        if(tempoMillis > 300000) {
            tempoMillis = 300000;
        }


        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "setTempo", false);

            mro.writeInt(playerId);
            // The request body is the player id followed by the clamped tempo.
            mro.writeInt(tempoMillis);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

            // The return value is taken from the remote reply, so it can differ from the value
            // that was sent.
            result = mri.readInt();

        } catch (Exception exc) {
            System.out.println("MMA : " + getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            mrc.release();
        }

        return result;
    }

    public int getTempo() {
        // Returned as 0 if the remote call fails, since exceptions are only printed.
        int result = 0;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getTempo", false);

            mro.writeInt(playerId);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

            result = mri.readInt();

        } catch (Exception exc) {
            System.out.println("MMA : " + getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            mrc.release();
        }

        return result;
    }

}
