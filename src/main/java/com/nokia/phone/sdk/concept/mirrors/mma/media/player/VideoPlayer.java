package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.util.mmedia.video.MemoryDataSource;
import com.nokia.phone.sdk.concept.util.mmedia.video.OSProcessorFactory;
import com.nokia.phone.sdk.concept.util.mmedia.video.OSVideoProcessor;
import com.nokia.phone.sdk.concept.util.mmedia.video.OSVideoRenderer;

import java.awt.Image;
import java.awt.Rectangle;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Processor;
import javax.media.StopAtTimeEvent;
import javax.media.Time;
import javax.media.control.FramePositioningControl;
import javax.media.protocol.ContentDescriptor;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Media player that plays video through a JMF processor and also serves as its own MMA
 * VideoControl and FramePositioningControl. Time values cross between JMF nanoseconds and MMA
 * microseconds, so each conversion divides or multiplies by 1000.
 */
public class VideoPlayer extends BasicPlayer implements javax.microedition.media.control.VideoControl, 
                                                        javax.microedition.media.control.FramePositioningControl,
                                                        ControllerListener  {
 
     private OSVideoProcessor currentPRS = null;
     private OSVideoRenderer currentRenderer = null;
     private boolean eom = false;
     private byte[] initialData;
     private String initialContentType;
     private GainControl gainControl;
     private static float LEVEL_STEP = 0.56f;
     static final Time timeZero = new Time(0);

     private boolean directStop;
     private VideoTargetAdapter targetAdapter;

     public VideoPlayer() {
          super();
          // Registers VideoControl under the id 64 so that BasicPlayer can report it as a
          // supported control.
          supportedControls.put("VideoControl", new Integer(64));
     }

     /**
      * Builds the processor only once and then blocks until it reports Realized. If it never
      * realizes, this loop never returns. Both paths return true, so doPrefetch never takes its
      * early return.
      */
     private boolean initProcessor() {
          if (currentPRS == null) {
               targetAdapter = new VideoTargetAdapter(getPlayerId());
               // The content type is rewritten into JMF package-name form before the
               // ContentDescriptor is built. The field keeps the rewritten value from here on.
               initialContentType = ContentDescriptor.mimeTypeToPackageName(initialContentType);
               currentPRS = OSProcessorFactory.createRealizedProcessor(new MemoryDataSource(
                       new ContentDescriptor(initialContentType), initialData), this, targetAdapter, true);
               // Polls every 100 ms. An interrupt is swallowed and the wait carries on.
               while (currentPRS.getState() != Processor.Realized) {
                    try {Thread.sleep(100);} catch (InterruptedException e) { }
               }
               return true;
          }
          return true;
     }

     /**
      * Listener method called on various events related to media playback 
      * @param event jmf event fired
      */
     public void controllerUpdate(ControllerEvent event) {

          // Media time arrives in nanoseconds and is reported in microseconds, narrowed to int.
          // For example, 5,000,000,000 ns becomes 5,000,000 us. Narrowing to int wraps after about
          // 35 minutes.
          if (event instanceof StopAtTimeEvent) { // Stop due to setStopTime
               int curTime = (int)(((StopAtTimeEvent)event).getMediaTime().getNanoseconds()/1000);
               state = Player.PREFETCHED;
               sendEvent(getPlayerId(), PlayerListener.STOPPED_AT_TIME, new Long(curTime));
          } else if (event instanceof EndOfMediaEvent) {
               // Recorded even after an explicit stop, so the next doStart rewinds to 0.
               eom = true;

               // An end-of-media event caused by doStop must not send END_OF_MEDIA or start a
               // loop.
               if (directStop) return;

               state = Player.PREFETCHED;
               int curTime = (int)(((EndOfMediaEvent)event).getMediaTime().getNanoseconds()/1000);
               sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA, new Long(curTime));
               doLoop();
          }
     }

     public Image getPlayerBuffer() {
          // Throws NullPointerException if the processor has not been created yet, because
          // targetAdapter is only set in initProcessor.
          return targetAdapter.getBuffer();
     }

     public void setSource(byte[] data) {
          super.setSource(data);
          initialData = data;
     }

     public void setContentType(String type) {
          super.setContentType(type);
          this.initialContentType = type;
     }

     /**
      * Set the volume level of the playback
      * @param level
      */
     protected int doSetLevel(int level) {
          if (gainControl != null) {
               // Maps the MMA level onto decibels: level 0 gives -43 dB and level 100 gives 13 dB.
               // The returned level is the one requested, whether or not a gain control exists.
               float lv = -43 + (level * LEVEL_STEP);
               gainControl.setDB(lv);
               return level;
          } else {
               return level;
          }
     }

     protected boolean doStart() {
          // If previous playback reached the end of media, set media time back
          // to beginning.
          if (eom) {
               eom = false;
               try {doSetMediaTime(0);} catch(Exception any){}
          }

          directStop = false;

          // Throws NullPointerException if the player was started without being realized first.
          currentPRS.start();
          return true;
     }

     protected void doDeallocate() {
          if (currentPRS != null) {
               // Rewinds to time zero but keeps the processor, so a later start can reuse it
               // without rebuilding.
               currentPRS.stop();
               currentPRS.setMediaTime(timeZero);
          }
     }

     protected void doStop() throws MediaException {
          directStop = true;
          currentPRS.stop();
     }

     protected int doGetControl(String type) {
          return -1;
     }

     protected void doClose() {
          if (currentPRS != null) {
               // Teardown runs in this order (stop, deallocate, close) before the reference is
               // dropped. Dropping it lets initProcessor build a fresh processor later.
               currentPRS.stop();
               currentPRS.deallocate();
               currentPRS.close();
               currentPRS = null;
          }
          if (currentRenderer != null) {
               currentRenderer.close();
               currentRenderer = null;
          }
          // Request garbage collection of the released resources
          System.gc();
     }

     protected long doGetDuration() {
          return currentPRS.getDuration().getNanoseconds() / 1000;
     }

     protected void doSetMute(boolean mute) {
          if (gainControl != null) {
               gainControl.setMute(mute);
          }
     }

     protected long doSetMediaTime(long mediaTime) throws MediaException {
          // The MMA microsecond value is converted to nanoseconds. The value returned is the
          // position the processor actually reached, which can differ from the one requested.
          currentPRS.setMediaTime(new Time(mediaTime*1000));
          return currentPRS.getMediaTime().getNanoseconds()/1000;
     }

     protected void doRealize() throws MediaException {
          initProcessor();
          // Gain control may be null, and doSetLevel and doSetMute check for that.
          gainControl = currentPRS.getGainControl();
     }

     protected void doPrefetch() throws MediaException {
          if (initProcessor() == false) return;
          currentPRS.prefetch();
          try {
               // Holds this object's monitor while polling every 250 ms, so any other synchronized
               // call on the player waits until prefetch is done.
               synchronized (this) { // Wait for processor to prefetch
                    while (currentPRS.getState() != Processor.Prefetched) {
                         Thread.sleep(250);
                    }
               }
          } catch (Exception any) {
               any.printStackTrace();
          }
     }

     protected long doGetMediaTime() {
          // Returns 0 rather than failing when no processor exists yet.
          if (currentPRS == null) return 0;
          return currentPRS.getMediaTime().getNanoseconds()/1000;
     }

     /************************  Impementation of the MMA VideoControl API  *************************/

     public Object initDisplayMode(int mode, Object windowObject) {
          return null;
     }

     public void initDisplayMode(int mode, int x, int y, int width, int height) {
          // Create the processor once source data and content type are known
          if (initialData != null && initialContentType != null) {
               initProcessor();
          }
     }

     public void setDisplayLocation(int x, int y) {
          // This method and the other display getters and setters need a processor, so calling
          // them before realize throws NullPointerException.
          currentPRS.getRenderer().setDisplayLocation(x, y);
     }

     public int getDisplayX() {
          return currentPRS.getRenderer().getBounds().x;
     }

     public int getDisplayY() {
          return currentPRS.getRenderer().getBounds().y;
     }

     public void setVisible(boolean visible) {
     }

     public void setDisplaySize(int width, int height) throws MediaException {
          currentPRS.getRenderer().setDisplaySize(width, height);
          // Notifies listeners of the size change. The payload is the fixed string "0".
          sendEvent(getPlayerId(), PlayerListener.SIZE_CHANGED, "0");
     }

     public void setDisplayFullScreen(boolean fullScreen) {
          System.out.println("VideoPlayer.setDisplayFullScreen(boolean) should not be called");
          System.out.println("--- Use setDisplayFullScreen(bool, int, int, int, int) instead");
     }

     public void setDisplayFullScreen(boolean fullScreen, int width, int height, int display_width,
          int display_height) throws MediaException {
          // The four ints are passed to Rectangle as x, y, width and height, in that order.
          currentPRS.getRenderer().setDisplayFullScreen(fullScreen, true, new Rectangle(width, height, display_width, display_height));
          sendEvent(getPlayerId(), PlayerListener.SIZE_CHANGED, "0");
     }

     public int getSourceWidth() {
          return currentPRS.getRenderer().getSourceWidth();
     }

     public int getSourceHeight() {
          return currentPRS.getRenderer().getSourceHeight();
     }

     public int getDisplayWidth() {
          return currentPRS.getRenderer().getBounds().width;
     }

     public int getDisplayHeight() {
          return currentPRS.getRenderer().getBounds().height;
     }

     public byte[] getSnapshot(String format) throws MediaException {
          throw new UnsupportedOperationException("Method getSnapshot() not yet implemented.");
     }

     /************************  Impementation of the MMA FramePositionControl API  *************************/

     /**
      * Moves to the specified frame number.
      * @param frameNumber - The target frame number that needs to be positioned.
      * @return Returns the frame number that is actually seeked, or -1 if frame positioning is not available.
      * @see javax.microedition.media.control.FramePositioningControl#seek(int)
      */
     public int seek(int frameNumber) {
          // Every frame-positioning method returns -1 when the processor offers no
          // FramePositioningControl.
          FramePositioningControl fctrl = currentPRS.getFramePositioningControl();
          int retval = -1;
          if (fctrl != null) {
               retval = fctrl.seek(frameNumber);
          }
          return retval;
     }

     /**
      * Skips the specified number of frames relative to the current frame.
      * @param framesToSkip The number of frames to skip.
      * @return The frame number that resulted from the skip, or -1 if frame positioning is not available.
      */
     public int skip(int framesToSkip) {
          FramePositioningControl fctrl = currentPRS.getFramePositioningControl();
          int retval = -1;
          if (fctrl != null) {
               retval = fctrl.skip(framesToSkip);
          }
          return retval;
     }

     /**
      * For a given frame number, returns the appropriate presentation time, in microseconds. 
      * By "appropriate", what is meant is that, if called with frame number n, the resulting media time represents 
      * the time at which that frame should be shown.
      * @param frameNumber - Frame number for which the appropriate time-stamp is to be found.
      * @return Time in microseconds.
      */
     public long mapFrameToTime(int frameNumber) {
          FramePositioningControl fctrl = currentPRS.getFramePositioningControl();
          long retval = -1;
          if (fctrl != null) {
               retval = fctrl.mapFrameToTime(frameNumber).getNanoseconds()/1000;
          }
          return retval;
     }

     /**
      * For a given media time, returns the appropriate frame number.
      * By "appropriate", what is meant is that, if called with media time t, the resulting frame number was the one that was being shown at time t.
      * @param mediaTime The media time in microseconds whose frame number is required.
      * @return Frame number corresponding to the specified media time in microseconds.
      */
     public int mapTimeToFrame(long mediaTime) {
          FramePositioningControl fctrl = currentPRS.getFramePositioningControl();
          long retval = -1;
          if (fctrl != null) {
               // Converts the MMA microsecond value to nanoseconds for JMF, then narrows the frame
               // number to int.
               retval = fctrl.mapTimeToFrame(new Time(mediaTime*1000));
          }
          return (int)retval;
     }
}
