/*
 * Forwards stop-time reads and writes for one player to a remote handler over a pooled mirror
 * connection. Each call reserves a connection and writes a request header that names the
 * operation. It then writes the player id and any argument, flushes, reads the response header
 * and, on success, reads the result. The connection is released in finally. A remote
 * IllegalStateException from setStopTime is rethrown locally; other failures are printed and
 * swallowed, so getStopTime then returns 0.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.StopTimeControl;

public class SStopTimeControl extends SControl implements StopTimeControl {

    public SStopTimeControl(int playerId) {
        super(playerId);
    }

    public void setStopTime(long stopTime) {
        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();
            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();
            // The request body is the player id followed by the stop time as a long, and the
            // remote side reads the fields in that order.
            mro.writeRequestHeader(classPacket, "setStopTime", false);
            mro.writeInt(playerId);
            mro.writeLong(stopTime);
            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                // Only a remote error whose class name ends in IllegalStateException becomes a
                // local exception of that type; matching by suffix accepts any package prefix.
                if (mri.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mri.getErrorMsg());
                }
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }
        } catch(IllegalStateException ise) {
            // Rethrown here so the general Exception handler below does not swallow it.
            throw ise;
        } catch (Exception exc) {
            System.out.println("MMA : " + getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            mrc.release();
        }
    }

    public long getStopTime() {
        // Stays 0 when the call fails, because the exception is only printed.
        long result = 0;
        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();
            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();
            mro.writeRequestHeader(classPacket, "getStopTime", false);
            mro.writeInt(playerId);
            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }
            result =  mri.readLong();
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
