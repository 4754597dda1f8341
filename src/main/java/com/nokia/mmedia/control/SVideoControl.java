/*
 * Implements VideoControl for one player by combining local display state with remote calls over
 * pooled mirror connections. The constructor looks up the player and uses a static MMCreator to
 * build a frame image and a UI interceptor. That creator must be set before any instance is
 * constructed. initDisplayMode must be called first, and only once: it informs the remote side,
 * registers the interceptor as a player listener and points it at either a new Item or the given
 * Canvas. Several later methods check for that mode. Size, snapshot and source queries go to the
 * remote side, and their failures are printed and swallowed.
 */
package com.nokia.mmedia.control;

import com.nokia.mmedia.MMAConfigAccess;
import com.nokia.mmedia.PlayerTable;
import com.nokia.mmedia.SimulatorPlayer;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.ui.UIInterceptor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class SVideoControl implements VideoControl {


    /**
     * Remote player handle; every request writes it right after the header.
     */
    protected int playerId;
    /**
     * Class name placed in every request header this control sends.
     */
    protected static final String classPacket = "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager";

    /**
     * Location saved on entering full-screen and restored on leaving it.
     */
    private int oldDisplayX;
    private int oldDisplayY;
    /**
     * Changed only by setDisplayLocation in USE_DIRECT_VIDEO mode and by full-screen switching;
     * otherwise it stays 0.
     */
    protected int displayX;
    protected int displayY;
    protected boolean isVisible;

    protected SimulatorPlayer currentPlayer = null;
    protected UIInterceptor currentInterceptor = null;

    /**
     * Frame image created per control and shared with the interceptor and, in GUI mode, with the
     * returned Item.
     */
    protected Image fimg;

    /**
     * Holds -1 until initDisplayMode runs, then USE_GUI_PRIMITIVE or USE_DIRECT_VIDEO.
     */
    protected int initMode;

    /**
     * Re-read from the current configuration on every getSnapshot call.
     */
    private String default_format;

    public SVideoControl(int playerId) {
        this.playerId = playerId;
        // Marks the display mode as unchosen, which checkState and initDisplayMode rely on.
        initMode = -1;
        currentPlayer = PlayerTable.getInstance().getPlayer(playerId);
        // mmc must already have been set through setMMCreator, since both factory calls go through
        // it.
        fimg = mmc.createVideoFrameImage(this.playerId, new SVideoMgmtProxy());
        currentInterceptor = mmc.createLCDUIInterceptor(fimg, this, new SVideoMgmtProxy());
    }



   /**
    * Shared by all instances and consulted by every constructor.
    */
   static MMCreator mmc = null;

    public static final void setMMCreator(MMCreator mmd) {
        // Calls take effect only while no creator is stored, so once a non-null creator is set it
        // is never replaced.
        if (mmc == null) {
            SVideoControl.mmc = mmd;
        }
    }

    public UIInterceptor getInterceptor() {
        return currentInterceptor;
    }



    /**
     * Guards methods that need a display mode, throwing IllegalStateException until
     * initDisplayMode has recorded one.
     */
    private void checkState() {
        if (initMode == -1) {
            throw new IllegalStateException("initDisplayMode not called yet");
        }
    }

    public synchronized Object initDisplayMode(int mode, Object container) {
        // A second call fails even when it passes the same mode.
        if (initMode != -1) {
            throw new IllegalStateException("mode already set");
        }
        if (mode != VideoControl.USE_GUI_PRIMITIVE && mode != VideoControl.USE_DIRECT_VIDEO) {
            throw new IllegalArgumentException("unsupported mode");
        }

        // Checked before the remote call, so a non-Canvas container is rejected without contacting
        // the remote side.
        if (mode == VideoControl.USE_DIRECT_VIDEO) {
            if (!(container instanceof Canvas)) {
                throw new IllegalArgumentException("container needs to be a Canvas");
            }
        }


        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "initDisplayMode", false);

            mro.writeInt(playerId);
            mro.writeInt(mode);
            // Four zero ints follow the mode as part of the request layout the remote side reads.
            mro.writeInt(0);
            mro.writeInt(0);
            mro.writeInt(0);
            mro.writeInt(0);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

        } catch (Exception exc) {
            // A remote failure is only printed; the mode is still recorded below and setup
            // continues.
            System.out.println("Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            if (mrc != null) {
                mrc.release();
            }
        }


        // Recorded after the remote call, so checkState passes for every later call.
        this.initMode = mode;
        // The interceptor is cast to PlayerListener, so the creator must return one that
        // implements it.
        currentPlayer.addPlayerListener((PlayerListener) currentInterceptor);

        Item itemd = null;
        // GUI mode builds an Item around the shared frame image, makes it the interceptor's
        // target, shows it and returns it to the caller.
        if (mode == VideoControl.USE_GUI_PRIMITIVE) {
            itemd = mmc.createVideoFrameItem(fimg, new SVideoMgmtProxy());
            currentInterceptor.notifyTargetChange(itemd);
            setVisible(true);
        } else    if (mode == VideoControl.USE_DIRECT_VIDEO) {

            if (container == null) {
                throw new IllegalArgumentException("Null target not supported in USE_DIRECT_VIDEO");
            }

            if (container instanceof Canvas == false) {
                throw new IllegalArgumentException("Target must be javax.microedition.lcdui.Canvas Implementation in USE_DIRECT_VIDEO");
            }

            if(container == null) {
                System.out.println("VideoControl.initDisplayMode(USE_DIRECT_VIDEO, Object)");
                System.out.println("--- Target displayable required but was not provided");
                throw new IllegalArgumentException("Target cannot be null");
        }
            // In direct-video mode the Canvas becomes the interceptor's target and the method
            // returns null.
            currentInterceptor.notifyTargetChange(container);
        }

        return itemd;

    }

    public synchronized void setDisplayLocation(int x, int y) {
        checkState();
        // In GUI mode the location is accepted but not stored.
        if (initMode == VideoControl.USE_DIRECT_VIDEO) {
            this.displayX = x;
            this.displayY = y;
        }


    }

    /**
     * Returns only the locally stored value; no remote call is made and no mode check is done.
     */
    public synchronized int getDisplayX() {
        return displayX;
    }

    public synchronized int getDisplayY() {
        return displayY;
    }

    public synchronized void setVisible(boolean bln) {
        checkState();
        // When there is no interceptor the call does nothing beyond the mode check.
        if (currentInterceptor == null) {
            return;
        }
        currentInterceptor.setVisible(bln);
    }

    public synchronized void setDisplaySize(int width, int height) throws MediaException {
        checkState();

        // A width or height below 1 is rejected locally, before any connection is reserved.
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Invalid size");
        }

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "setDisplaySize", false);

            mro.writeInt(playerId);
            mro.writeInt(width);
            mro.writeInt(height);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

        } catch (Exception exc) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            if (mrc != null) {
                mrc.release();
            }
        }

        return;

    }

    public synchronized void setDisplayFullScreen(boolean bln) throws MediaException {
        checkState();

        // Entering full-screen saves the current location and moves to the origin; leaving
        // restores it. A control at (20, 30) goes to (0, 0) on true and back to (20, 30) on false.
        // Calling false without an earlier true restores the saved fields' initial 0 values.
        if (bln) {
            oldDisplayX = displayX;
            oldDisplayY = displayY;
            displayX = 0;
            displayY = 0;
        } else {
            displayX = oldDisplayX;
            displayY = oldDisplayY;
        }


        // The location bookkeeping above happens even when there is no interceptor and the remote
        // call is skipped.
        if (currentInterceptor == null) {
            return;
        }

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "setDisplayFullScreen", false);

            mro.writeInt(playerId);
            mro.writeBoolean(bln);
            // Each coordinate from the interceptor is written in array order after the flag. The
            // array length itself is not sent, so the remote side must expect exactly as many
            // values as the interceptor returns.
            int[] size = currentInterceptor.getFullScreenCoords();
            for (int i = 0; i < size.length; i++) {
                mro.writeInt(size[i]);
            }

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

        } catch (Exception exc) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            if (mrc != null) {
                mrc.release();
            }
        }

        return;

    }

    /**
     * Not guarded by checkState, so it can be called before initDisplayMode; returns 0 if the
     * remote call fails.
     */
    public synchronized int getSourceWidth() {

        int result = 0;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getSourceWidth", false);

            mro.writeInt(playerId);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

            result = mri.readInt();


        } catch (Exception exc) {
            System.out.println("Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            if (mrc != null) {
                mrc.release();
            }
        }

        return result;

    }

    /**
     * Like getSourceWidth, it needs no display mode and yields 0 on failure.
     */
    public synchronized int getSourceHeight() {
        int result = 0;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getSourceHeight", false);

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
            if (mrc != null) {
                mrc.release();
            }
        }

        return result;

    }

    /**
     * Unlike getDisplayX and getDisplayY, the size comes from the remote side, and it is 0 if that
     * call fails.
     */
    public synchronized int getDisplayWidth() {
        checkState();

        int result = 0;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getDisplayWidth", false);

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
            if (mrc != null) {
                mrc.release();
            }
        }

        return result;
    }

    /**
     * Requires a display mode; the remote height is returned, or 0 on failure.
     */
    public synchronized int getDisplayHeight() {
        checkState();

        int result = 0;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getDisplayHeight", false);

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
            if (mrc != null) {
                mrc.release();
            }
        }

        return result;
    }

    public synchronized byte[] getSnapshot(String imgType) throws MediaException {
        checkState();


        // Used only when imgType is null, and refreshed on each call so configuration changes
        // apply.
        default_format = MMAConfigAccess.getCurrentConfig().getDefaultSnapshotEncoding();

        String format = (imgType == null) ? default_format : imgType;

        // Accepts any format ending in png, bmp or jpeg, so both "png" and "encoding=png" pass;
        // "encoding=gif" throws MediaException before any connection is used.
        if(!format.endsWith("png") && !format.endsWith("bmp") && !format.endsWith("jpeg")) {
            throw new MediaException("not supported format");
        }

        byte[] result = null;

        MirrorConnection mrc = null;
        try {
            mrc = MEMirrorConnectionPool.getInstance().getConnection(1);
            mrc.reserve();

            MirrorInputStream mri = mrc.getMirrorInput();
            MirrorOutputStream mro = mrc.getMirrorOutput();

            mro.writeRequestHeader(classPacket, "getSnapshot", false);

            mro.writeInt(playerId);

            // The chosen format string is sent after the player id.
            mro.writeUTF(format);

            mro.flush();
            mri.readResponseHeader();
            if (mri.isError()) {
                throw new RuntimeException(mri.getErrorClassName() + ":" + mri.getErrorMsg());
            }

            result = mri.readByteArray();


        } catch (Exception exc) {
            System.out.println("MMA : " + getClass().getName() + "Exception during remote invocation");
            System.out.flush();
            exc.printStackTrace();
        } finally {
            if (mrc != null) {
                mrc.release();
            }
        }

        // Null when the remote call fails, since the exception is only printed.
        return result;
    }

    /**
     * Returns the integer that follows param at the start of format, or defValue. For example,
     * ("width=160", "width=", 0) gives 160, ("width=abc", "width=", 0) gives 0, and a format
     * without that prefix gives defValue.
     */
    private int tryParam(String format, String param, int defValue) {
        int result = defValue;
        if(format.startsWith(param)) {
            String s = format.substring(param.length(), format.length());
            try {
                result = Integer.parseInt(s);
            } catch(Exception exc) {
                result = defValue;
            }
        }
        return result;
    }
}
