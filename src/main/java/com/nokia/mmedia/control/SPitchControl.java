/*
 * Implements the pitch control interface by forwarding each call to a remote media manager over a
 * pooled mirror connection, so no pitch value is kept locally. Every method follows the same
 * sequence: take a connection from the pool, reserve it, write a request header naming the
 * operation, write the player id (plus the new pitch for the setter), flush, read the response
 * header, then either raise the reported error or read one int. Any exception, including a
 * reported remote error, is caught, logged, and turned into a return value of 0. The connection is
 * released in a finally block.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.PitchControl;

/**
*  This is Pitch Control class. It is responsible for controlling player pitch.
 */
public class SPitchControl extends SControl implements PitchControl {

    /**
    *  Constructor
    *  @param playerID the player ID
    */
    public SPitchControl(int playerID) {
        // The playerId field sent as the first int of every request below comes from SControl.
        super(playerID);
    }

    /**
    *  MIDlet interface call  
    *  @param milliPitch the new pitch
    *  @return the inputted pitch if the request is carried out or the old pitch of the player
    */
     public int setPitch(int milliPitch){
        // Declared outside the try so the finally block can see it; it stays null if getConnection
        // throws.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            // The connection is reserved before its streams are used, and the finally block's
            // release is its counterpart.
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            // The header names the remote manager class and the operation to run; the trailing
            // false flag is the same in every request in this file.
            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "setPitch", false);
            // Arguments are written in the order the remote operation reads them: player id first,
            // then the requested pitch in milli-semitones.
            os.writeInt(playerId);
            os.writeInt(milliPitch);
            // Flushing before reading the response header makes sure the whole request has been
            // sent before the reply is awaited.
            os.flush();
            is.readResponseHeader();

            // A remote failure becomes a RuntimeException carrying the remote class name and
            // message; the catch below logs it, so it never reaches the caller.
            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            // The int read back is the pitch the remote side reports, which may differ from the
            // one requested.
            return is.readInt();
        } catch (Exception e) {
            // Every failure path ends here: the message goes to standard output, the stack trace
            // to standard error, and control falls through to return 0.
            System.out.println("MMA : " + this.getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            // If getConnection throws, con is still null here and there is nothing to release.
            if (con != null) {
                con.release();
            }
        }
        // Reached only after an exception, so callers see 0 instead of an error.
        return 0;
    }

    /**
    *  MIDlet interface call  
    *  @return the current pitch of the player
    */
    public int getPitch(){
        // Same request shape as setPitch, but the only argument is the player id.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getPitch", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            System.out.println("MMA : " + this.getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            con.release();
        }
        return 0;
    }

    /**
    *  MIDlet interface call  
    *   @return the maximum supported pitch
    */
    public int getMaxPitch(){
        // Asks the remote side for the upper pitch bound; 0 is returned if the call fails.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getMaxPitch", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            System.out.println("MMA : " + this.getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            con.release();
        }
        return 0;
    }

    /**
    *  MIDlet interface call  
    *  @return the minimum supported pitch
    */
    public int getMinPitch(){
        // Asks the remote side for the lower pitch bound; like the other getters, it yields 0 on
        // failure.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getMinPitch", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            System.out.println("MMA : " + this.getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            con.release();
        }
        return 0;
    }

}
