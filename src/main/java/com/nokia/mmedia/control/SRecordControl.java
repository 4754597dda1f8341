/*
 * Implements the record control interface. The recording itself runs on a remote media manager,
 * and this class keeps only the local destination, which is either the caller's OutputStream or a
 * file locator string. At most one of stream and locator is set at a time: setRecordStream and
 * setRecordLocation each refuse if the other is set or if the remote side already reports a record
 * request, and commit clears both. The expected order is to set a destination, call startRecord,
 * then call stopRecord or commit. Commit stops recording, fetches the recorded bytes as one array
 * when a stream was given, writes them to that stream, and resets the destination. Each private
 * method ending in 0 makes one remote call with the same pattern (pooled connection, reserve,
 * header, player id and arguments, flush, response header, error check, optional result, release),
 * and a failure is logged and yields a default of false, null or 0 instead of an exception.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;

/**
*  This is Record Control class.
*
 */
public class SRecordControl extends SControl implements RecordControl{

    //receiving stream
    private OutputStream stream = null;
    /**
     * Holds the position of the first colon in the locator most recently passed to
     * setRecordLocation; it is read only inside that method.
     */
    private int colonIndex;
    /**
     * Shared by all instances; it supplies the int id that setRecordStream sends to the remote
     * side.
     */
    private static Random random = new Random();
    /**
     * Non-null from a successful setRecordLocation until commit, and while it is set
     * setRecordStream is refused. Unlike the other fields, it has package access.
     */
    String locator = null;

    public SRecordControl(int playerID) {
        super(playerID);
    }

    /**
    *  MIDlet interface call
    *  @param stream the stream receiving the recorded data
    */
    public void setRecordStream(OutputStream stream){
        // Asks the remote side whether recording has already been requested; once it has, the
        // destination can no longer change.
        if (isRecordRequested0()) {
            throw new IllegalStateException("setRecordStream cannot be called after startRecord is called");
        }

        //check locator was set or not
        if (locator != null) {
           throw new IllegalStateException("setRecordStream: setRecordLocation has been called and commit has not been called");
        }
        //invalid stream
        if (stream == null) {
            throw new IllegalArgumentException("setRecordStream: null stream specified");
        }
        // Only a random int goes to the remote side, not the stream; the recorded bytes come back
        // later through commit. setRecordStream0 only logs remote errors, so the field below is
        // set even when that call fails.
        setRecordStream0(random.nextInt());
        this.stream = stream;
    }

    /**
    *  MIDlet interface call
    *  @param locator the file locator to record to
    */
    public void setRecordLocation(String locator) throws IOException, MediaException{
        if (isRecordRequested0()) {
            throw new IllegalStateException("setRecordLocation cannot be called after startRecord is called");
        }

        //check setRecordStream was set
        if (stream != null) {
           throw new IllegalStateException("setRecordLocation: setRecordStream has been called and commit has not been called");
        }
        //invalid locator
        if (locator == null) {
            throw new IllegalArgumentException("setRecordLocation: null locator specified");
        }
        //check locator is valid
        colonIndex = locator.indexOf(":");
        // A locator with no colon at all is rejected before the scheme is checked.
        if (colonIndex < 0) {
            throw new MediaException("setRecordLocation: invalid locator " + locator);
        }
        //only file protocol is supported
        if (!locator.startsWith("file:")) {
           throw new MediaException("Only file protocol is supported");
        }

        String locAfterColon = locator.substring(colonIndex + 1);
        if (locAfterColon.length() <= 0) {
            throw new MediaException("setRecordLocation: invalid locator " + locator);
        }
        // A null result means decoding threw. Only the decoded path, not the full locator, is sent
        // to the remote side.
        String fileName = extractFileNameFromURL(locAfterColon);
        if (fileName == null) {
            throw new MediaException("setRecordLocation: invalid locator " + locator);
        }
        // As with streams, a remote failure is only logged, so the locator is still stored
        // afterwards.
        setRecordLocation0(fileName);
        this.locator = locator;
    }

    /**
     * Percent-decodes the path as UTF-8 and then strips extra leading slashes. It returns null if
     * anything throws along the way.
     */
    private String extractFileNameFromURL(String path) {
        try {
            int i = 0;
            int p;

            //dealing with escaped characters; invalid escapes are left as they are
            while ((p = path.indexOf("%", i)) >= 0) {
                // A '%' needs two characters after it to be an escape, so a trailing "%" or "%4"
                // is left untouched.
                if (path.length() > p + 2) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    int end = p;
                    try {
                        // Consecutive escapes are gathered into one byte buffer so that a
                        // multi-byte UTF-8 sequence is decoded as a whole; for example, "%41%42"
                        // collects two bytes and decodes to "AB".
                        while ((path.length() > end + 2) && (path.charAt(end) == '%')) {
                            String val = path.substring(end + 1, end + 3);
                            // A non-hex pair makes Integer.valueOf throw NumberFormatException,
                            // which ends the run; bytes already collected are still decoded. The
                            // mask keeps each value in 0..255.
                            buf.write(Integer.valueOf(val, 16).intValue() & 0xff);
                            end += 3;
                        }
                    } catch (NumberFormatException e){
                        // do nothing
                    }
                    // end moves past p only if at least one escape was decoded; otherwise the '%'
                    // stays as a literal character.
                    if (end > p) {
                        String decoded = new String(buf.toByteArray(), "UTF-8");
                        // Splices the decoded text over the escapes. For "a%41%42b", p=1 and
                        // end=7, so the path becomes "aABb".
                        path = path.substring(0, p) + decoded +
                               path.substring(end);
                        // Moves p onto the last decoded character so that scanning resumes just
                        // after it and a decoded '%' is never decoded again; in the example p goes
                        // from 1 to 2 and the next search starts at 'b'.
                        p += decoded.length() - 1;
                    }
                }
                // When nothing was decoded, this simply steps past the current '%'.
                i = p + 1;
            }
            // skip redundant leading slashes
            int length = path.length();
            int currentPos = 0;
            // Drops a leading '/' while more than two characters remain and it is followed either
            // by another '/' or, two places on, by ':'. For example, "///a/b.wav" becomes
            // "/a/b.wav" and "/C:/x" becomes "C:/x".
            while ((length - currentPos > 2) &&
                    (path.charAt(currentPos) == '/') &&
                    ((path.charAt(currentPos + 1) == '/') ||
                         (path.charAt(currentPos + 2) == ':'))) {
                currentPos++;
            }
            return path.substring(currentPos);
        }  catch (Exception e) {
            // ignore any failures parsing, just return null and file can't be
            // accessed
            return null;
        }
    }

    /**
    *  MIDlet interface call
    *  @return content type
    */
    public String getContentType(){
        // Returns the content type string from the remote side, or null if the call fails.
        MirrorConnection con = null;
        String res = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getContentType", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

           res = is.readUTF();

        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }
        return res;
    }

    /**
    *  MIDlet interface call
    */
    public void startRecord(){
        //check setRecordLocation or setRecordStream was set
        if ((locator == null) && (stream == null)) {
            // Either destination is enough to start.
            throw new IllegalStateException("Should call setRecordLocation or setRecordStream before calling startRecord");
        }
        // A repeated start returns here without sending a second remote startRecord.
        if (isRecordRequested0()) {
            return;
        }
        startRecord0();
    }

     /**
    *  MIDlet interface call
    */
    public final void stopRecord(){
        // stopRecord is sent only while the remote side reports a record request, so calling this
        // before start or twice in a row does nothing remotely.
        if (isRecordRequested0()) {
            stopRecord0();
        }
    }

    /**
    *  MIDlet interface call
    */
    public void  commit() throws IOException{
         // With no destination set, commit returns at once and does not even stop recording.
         if ((stream == null) && (locator == null)) {
            return;
        }
        try {
            // Recording is stopped first so that it has ended before its data is fetched.
            stopRecord();
            if (stream != null) {
               try {
                   // All the data arrives as one array and is written in one call. Write failures
                   // are passed on to the caller as IOException.
                   byte[] recordedData = getRecordedData0();
                   // A null array means the remote call failed or returned nothing, and nothing is
                   // written.
                   if (recordedData != null) {
                      stream.write(recordedData);
                   }
                } catch (IOException e) {
                   // Write failures reach the caller as IOException.
                   throw e;
                } catch (Exception e) {
                   // Any other exception is only printed, and commit still completes.
                   e.printStackTrace();
                }
            }
        } finally {
            // This runs even when the write throws, so after any commit both destinations are
            // cleared and a new destination may be set.
            locator = null;
            stream = null;
        }

    }

    /**
    *  MIDlet interface call. The method is not supported
    */
    public int setRecordSizeLimit(int size) throws MediaException{
        // This always throws a MediaException with no message, so no size limit can be set through
        // this method.
        throw new MediaException();
    }

    /**
    *  MIDlet interface call
    */
     public void reset () throws IOException {
        // Sends reset for this player; any exception from the remote exchange, including
        // IOException, is caught and logged here.
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "reset", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }
     }
    /**
     * Sends the remote start; it is called only from startRecord, after that method's checks.
     */
    private void startRecord0(){
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "startRecord", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }
    }

    /**
     * Sends the remote stop; it is called only from stopRecord, which first checks the record
     * request.
     */
    private void stopRecord0(){
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "stopRecord", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }

    }

    /**
     * Reads the whole recording as a single byte array, or returns null if the call fails; only
     * commit uses it.
     */
    private byte[] getRecordedData0(){
        MirrorConnection con = null;
        byte[] data = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "getRecordedData", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }

            data = is.readByteArray();

        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            con.release();
        }
        return data;
    }

    /**
     * Sends the size after the player id and returns the int the remote side reports, or 0 if the
     * call fails.
     */
    private int setRecordSizeLimit0(int size) throws MediaException{
         MirrorConnection con = null;
         int res = 0;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "setRecordSizeLimit", false);
            os.writeInt(playerId);
            os.writeInt(size);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
            res = is.readInt();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
           con.release();
        }
        return res;

    }

    /**
     * Sends the random index together with the player id; no stream data crosses the connection
     * here.
     */
    private void setRecordStream0(int index) {
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "setRecordStream", false);
            os.writeInt(playerId);
            os.writeInt(index);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }

    }

    /**
     * Sends the decoded file name as a UTF string after the player id.
     */
    private void setRecordLocation0(String fileName){
        MirrorConnection con = null;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "setRecordLocation", false);
            os.writeInt(playerId);
            os.writeUTF(fileName);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
          con.release();
        }
    }

   /**
    * Reads one boolean from the remote side. If the call fails it returns false, which the setters
    * and startRecord treat as no recording yet requested.
    */
   private boolean isRecordRequested0(){
        MirrorConnection con = null;
        boolean res = false;
        try {
            con = MEMirrorConnectionPool.getInstance().getConnection(1);
            con.reserve();
            MirrorInputStream is = con.getMirrorInput();
            MirrorOutputStream os = con.getMirrorOutput();

            os.writeRequestHeader(
                "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager",
                "isRecordRequested", false);
            os.writeInt(playerId);
            os.flush();
            is.readResponseHeader();

            if (is.isError()) {
                throw new RuntimeException(is.getErrorClassName() + ":" + is.getErrorMsg());
            }
            res = is.readBoolean();
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            con.release();
        }
        return res;
    }
}
