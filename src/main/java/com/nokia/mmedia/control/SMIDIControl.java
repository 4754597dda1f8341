/*
 * Implements MIDIControl by forwarding each call to the remote classPacket over pooled mirror
 * connection 1, writing the player id first and then the method's arguments in parameter order.
 * Each method reserves the connection, writes and flushes the request, and reads the response
 * header. If the header reports an error, the remote exception's class name is mapped to a local
 * exception. Only the mapped exception types are rethrown to the caller; any other failure is
 * printed, and the method returns its default (0, null or nothing). isBankQuerySupported is the
 * only call whose answer is cached.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.MIDIControl;

public class SMIDIControl extends SControl implements MIDIControl {

    /**
     * Static, so one cached answer is shared by every instance; it starts false and is overwritten
     * by each instance's first successful query.
     */
    private static boolean isBankQuerySupported = false;
    /**
     * Per-instance fetch flag: -1 means not yet fetched, and 1 means this instance has stored a
     * fetched answer; no other value is ever assigned.
     */
    private int supportGetFromMirror = -1;

    public SMIDIControl(int pId) {
        super(pId);
    }

    public boolean isBankQuerySupported() {

        // Queries the mirror only until one call succeeds; if the exchange fails, the flag stays
        // -1 and the next call retries, while the current shared value is returned meanwhile.
        if (supportGetFromMirror == -1) {
            MirrorConnection mc = null;
            try {

                mc = MEMirrorConnectionPool.getInstance().getConnection(1);
                mc.reserve();
                MirrorInputStream mis = mc.getMirrorInput();
                MirrorOutputStream mos = mc.getMirrorOutput();
                mos.writeRequestHeader(classPacket, "isBankQuerySupported", false);
                // Only the player id follows the header, and the reply is expected to hold a
                // single boolean.
                mos.writeInt(playerId);
                mos.flush();

                mis.readResponseHeader();

                if (mis.isError()) {

                    throw new RuntimeException(mis.getErrorClassName() + ":" + mis.getErrorMsg());
                }

                // The answer lands in the static field, so other instances that already fetched
                // will now also return this player's value.
                isBankQuerySupported = mis.readBoolean();
                // Set only after readBoolean succeeds, so a failed read leaves the query to be
                // retried.
                supportGetFromMirror = 1;
            } catch (Exception e) {
                System.out.println("Exception during remote invocation");
                System.out.flush();
                e.printStackTrace();

            } finally {
                // Runs whether or not the answer was fetched, releasing the connection reserved in
                // this call.
                mc.release();
            }
        }

        return isBankQuerySupported;
    }

    /**
     * Sends channel after the player id and returns the int array read from the reply, or null
     * when an unmapped failure is swallowed.
     */
    public int[] getProgram(int channel) throws MediaException {

        int[] ret = null;

        MirrorConnection mc = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getProgram", false);
            mos.writeInt(playerId);
            mos.writeInt(channel);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                // Errors are mapped by the suffix of the remote class name; for example,
                // java.lang.IllegalArgumentException becomes a local IllegalArgumentException
                // carrying only the remote message. Any other name falls through to
                // RuntimeException.
                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("MediaException")) {
                    throw new MediaException(mis.getErrorMsg());
                }
                // This RuntimeException is not one of the rethrown types, so the generic catch
                // below prints it and ret stays null.
                throw new RuntimeException(mis.getErrorMsg());

            }

            // Read only when the header reports no error.
            ret = mis.readIntArray();

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (MediaException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            // Also runs on the rethrow paths, so the connection is released before a mapped
            // exception reaches the caller.
            mc.release();
        }

        return ret;

    }

    /**
     * Returns the int read for channel. Only IllegalStateException and IllegalArgumentException
     * are mapped here, so a remote MediaException ends as a printed failure and 0 is returned.
     */
    public int getChannelVolume(int channel) {

        MirrorConnection mc = null;

        int ret = 0;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getChannelVolume", false);
            mos.writeInt(playerId);
            mos.writeInt(channel);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            ret = mis.readInt();

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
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
     * Writes channel, bank and program in that order and reads nothing after the header; an error
     * reply is handled as in getChannelVolume.
     */
    public void setProgram(int channel, int bank, int program) {


        MirrorConnection mc = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "setProgram", false);
            mos.writeInt(playerId);
            mos.writeInt(channel);
            mos.writeInt(bank);
            // Four ints follow the header: player id, channel, bank, program, matching the order
            // in which the remote side reads them.
            mos.writeInt(program);
            mos.flush();
            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            mc.release();
        }

    }
    
    /**
     * Same shape as setProgram, with channel and then volume after the player id; a swallowed
     * failure returns normally.
     */
    public void setChannelVolume(int channel, int volume) {

        MirrorConnection mc = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "setChannelVolume", false);
            mos.writeInt(playerId);
            mos.writeInt(channel);
            mos.writeInt(volume);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                }
                // Caught by the generic catch below, so an unmapped remote error is only printed
                // and the call returns normally.
                throw new RuntimeException(mis.getErrorMsg());

            }

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            mc.release();
        }

    }

    /**
     * Sends custom as a boolean. This method maps IllegalStateException and MediaException but not
     * IllegalArgumentException, which therefore ends in the generic catch and returns null.
     */
    public int[] getBankList(boolean custom) throws MediaException {
        MirrorConnection mc = null;
        int[] ret = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);

            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getBankList", false);
            mos.writeInt(playerId);
            mos.writeBoolean(custom);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("MediaException")) {
                    // A remote MediaException is recreated as the checked MediaException the
                    // method declares, keeping only the message.
                    throw new MediaException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            ret = mis.readIntArray();

        } catch (IllegalStateException e) {
            throw e;
        } catch (MediaException e) {
            throw e;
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
     * Sends bank and returns the program numbers read as an int array; all three declared
     * exception types are mapped and rethrown.
     */
    public int[] getProgramList(int bank) throws MediaException {
        MirrorConnection mc = null;

        int[] ret = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getProgramList", false);

            mos.writeInt(playerId);
            mos.writeInt(bank);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("MediaException")) {
                    throw new MediaException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            ret = mis.readIntArray();

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (MediaException e) {
            throw e;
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
     * Reads the name with readUTF and returns it as sent; unlike getKeyName, the text null is not
     * converted here.
     */
    public String getProgramName(int bank, int program) throws MediaException {

        MirrorConnection mc = null;

        String ret = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getProgramName", false);
            mos.writeInt(playerId);
            mos.writeInt(bank);
            mos.writeInt(program);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("MediaException")) {
                    throw new MediaException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            ret = mis.readUTF();

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (MediaException e) {
            throw e;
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
     * Writes bank, prog and key after the player id and maps the same three exception types as
     * getProgramName.
     */
    public String getKeyName(int bank, int prog, int key) throws MediaException {
        MirrorConnection mc = null;
        String ret = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "getKeyName", false);
            mos.writeInt(playerId);
            mos.writeInt(bank);
            mos.writeInt(prog);
            mos.writeInt(key);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("MediaException")) {
                    throw new MediaException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            // the mirror sends the text "null" when no key name exists
            ret = mis.readUTF();
            // The comparison is case-sensitive, so only the exact lowercase text null becomes a
            // null result.
            if (ret.equals("null")) {
                ret = null;
            }

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (MediaException e) {
            throw e;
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
     * Sends type, data1 and data2 as ints with no local range check; the reply carries no result,
     * only a possible error.
     */
    public void shortMidiEvent(int type, int data1, int data2) {


        MirrorConnection mc = null;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "shortMidiEvent", false);
            mos.writeInt(playerId);
            mos.writeInt(type);
            mos.writeInt(data1);
            mos.writeInt(data2);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
        } finally {
            mc.release();
        }

    }

    public int longMidiEvent(byte[] data, int offset, int length) {

        // Checked before any connection is taken, so a null array throws at once and never reaches
        // the mirror; the message is just the parameter name.
        if (data == null) {

            throw new IllegalArgumentException("data");
        }

        MirrorConnection mc = null;

        int ret = 0;

        try {

            mc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mc.reserve();
            MirrorInputStream mis = mc.getMirrorInput();
            MirrorOutputStream mos = mc.getMirrorOutput();
            mos.writeRequestHeader(classPacket, "longMidiEvent", false);

            mos.writeInt(playerId);
            // The whole array is sent, with offset and length following as separate ints, so the
            // range is not applied here; with a 10-byte array, offset 2 and length 3, all 10 bytes
            // go, then 2 and 3.
            mos.writeByteArray(data);
            mos.writeInt(offset);
            mos.writeInt(length);
            mos.flush();

            mis.readResponseHeader();

            if (mis.isError()) {

                if (mis.getErrorClassName().endsWith("IllegalStateException")) {
                    throw new IllegalStateException(mis.getErrorMsg());
                } else if (mis.getErrorClassName().endsWith("IllegalArgumentException")) {
                    throw new IllegalArgumentException(mis.getErrorMsg());
                }
                throw new RuntimeException(mis.getErrorMsg());

            }

            // The int reply is returned unchanged; a swallowed failure returns 0 instead.
            ret = mis.readInt();

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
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
