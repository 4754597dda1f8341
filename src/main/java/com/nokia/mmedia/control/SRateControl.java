/*
 * Implements the rate control interface by passing each call to a remote media manager over a
 * pooled mirror connection, keeping no rate state locally. Each method takes a connection from the
 * pool, reserves it, writes a header naming the operation and then the player id (and the new rate
 * for setRate), flushes, reads the response header, and either raises the remote error or reads
 * one int. Exceptions are caught, logged with a stack trace, and turned into a return value of 0.
 * The connection is released in a finally block only if it was obtained.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.RateControl;

/**
*  This is Rate Control class. It is responsible for controlling player rate.
 */

public class SRateControl extends SControl implements RateControl {

    /**
    *  Constructor
    *  @param playerID the player ID
    */
    public SRateControl(int playerID) {
        // The playerId used in every request below is held by SControl.
        super(playerID);
    }

    /**
    *  MIDlet interface call  
    *  @param millirate the new rate
    *  @return the inputted rate if the request is carried out or the old rate of the player 
    */
    public int setRate(int millirate){
        // Starts as null so the finally block can tell whether a connection was actually obtained.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "setRate", false);
            os.writeInt(playerId);
            // The new rate follows the player id; the remote side reads the two ints in this
            // order.
            os.writeInt(millirate);
            os.flush();
            is.readResponseHeader();

            // Remote errors are turned into an exception that the catch block logs, so the caller
            // only ever sees the 0 return.
            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            // Returns the rate the remote side reports after the request, which may be the
            // previous rate.
            return is.readInt();
        } catch (Exception e) {
            System.out.println("MMA : " + this.getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            // If getConnection throws, con is null and there is no connection to release.
            if (con != null) {
                con.release();
            }
        }
        // Reached only after a caught exception; callers cannot tell this 0 from a genuine value.
        return 0;
    }

    /**
    *  MIDlet interface call  
    *  @return the current rate of the player
    */
    public int getRate(){
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getRate", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            // Unlike setRate, this log line has no "MMA :" prefix and no class name.
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            // The null check covers a failure inside getConnection, where there is nothing to
            // release.
            if (con != null) {
                con.release();
            }
        }
        return 0;
    }

    /**
    *  MIDlet interface call  
    *   @return the maximum supported rate
    */
    public int getMaxRate(){
        // Requests the largest supported rate; the result is 0 if the remote call fails.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getMaxRate", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.release();
            }
        }
        return 0;
    }

     /**
    *  MIDlet interface call  
    *  @return the minimum supported rate
    */
    public int getMinRate(){
        // Requests the smallest supported rate with the same pattern, again returning 0 on
        // failure.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getMinRate", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            return is.readInt();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.release();
            }
        }
        return 0;
    }


}
