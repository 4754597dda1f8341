/*
 * Sends a tone sequence for one player to the remote side. A null sequence is rejected before any
 * connection is used. Remote IllegalStateException and IllegalArgumentException come back as local
 * exceptions of the same type, while any other failure is printed and swallowed.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.ToneControl;

public class SToneControl extends SControl implements ToneControl {

    public SToneControl(int playerId) {
        super(playerId);
    }

    public void setSequence(byte[] sequence) {
        // Checked before a connection is reserved, so this path has nothing to release.
        if (sequence == null) {
            throw new IllegalArgumentException("sequence");
        }

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "setSequence", false);

            mro.writeInt(playerId);
            // The whole array follows the player id; its contents are checked by the remote side,
            // whose IllegalArgumentException is rethrown below.
            mro.writeByteArray(sequence);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                if (mri.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mri.getErrorMsg());
                }  else  if (mri.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mri.getErrorMsg());
                }

                // Any other remote error becomes a RuntimeException that the catch-all below
                // prints and swallows.
                throw new  RuntimeException(mri.getErrorMsg());

            }

        } catch (IllegalStateException ise) {
            // Both matched exception types are rethrown so the catch-all handler does not absorb
            // them.
            throw ise;
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception exc) {
            System.out.println("MMA : " + getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            mrc.release();
        }
    }

}
