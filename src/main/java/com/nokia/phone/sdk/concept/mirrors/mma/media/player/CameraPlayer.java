/*
 * Simulates a camera by reading image files from a "camera" folder under the simulator's exec home
 * directory. Prefetching and some display calls draw the viewfinder image onto the video target
 * adapter's surface, scaled to the display size or to the 176x144 default. Snapshots return the
 * raw bytes of a "camera.<type>" file. Geometry changes are reported as "sizeChanged" events, and
 * media time, duration and level are fixed at zero.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.ResourceLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;

import javax.microedition.media.MediaException;

public class CameraPlayer extends VideoPlayer {
  /**
   * Created lazily by doRealize or doPrefetch; flushCameraImage draws nothing while it is still
   * null.
   */
  private VideoTargetAdapter targetAdapter;

  /**
   * Gives the source size until a viewfinder image has been drawn, and the drawing size while no
   * display size is set.
   */
  private Dimension camResolution = new Dimension(176, 144);
  private Dimension displaySize;
  /**
   * Saved when entering full screen and restored on leaving it; if full screen was never entered
   * this is null, so the display size falls back to the source size.
   */
  private Dimension oldDispSize;
  /**
   * Size of the last drawn viewfinder image; once set it replaces camResolution as the source
   * size.
   */
  private Dimension imageSize;

  private MediaTracker tracker = null;

  /**
   * Last chosen snapshot type, kept across getSnapshot calls.
   */
  private String cameraImageType = "png";

  private static final String VIEWFINDER = "viewfinder.png";

  public CameraPlayer() {
    super();

    supportedControls.put(vicName, new Integer(CTRL_VIDEO));

    tracker = new MediaTracker(ConceptSimulator.getInstance());
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // public: implementation BasicPlayer interface methods.
  //
  ////////////////////////////////////////////////////////////////////////
  protected void doRealize() throws MediaException {
    if (targetAdapter == null) {
      // The adapter takes the player id as it stands at this moment.
      targetAdapter = new VideoTargetAdapter(getPlayerId());
    }
  }

  protected void doPrefetch() throws MediaException {
    if (targetAdapter == null) {
      targetAdapter = new VideoTargetAdapter(getPlayerId());
    }

    // The viewfinder is drawn before the "prefetched" event is sent.
    flushCameraImage();

    sendEvent(getPlayerId(), "prefetched", "0");
  }

  protected long doGetMediaTime() {
    return 0;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // public: implementation BasicPlayer interface methods.
  //
  ////////////////////////////////////////////////////////////////////////
  public synchronized void start() throws MediaException {
    // Only sends an ERROR event when closed. Unlike the inherited start, this method stops after
    // prefetching, so state never becomes STARTED, doStart is never called and no STARTED event or
    // stop-time thread follows.
    chkClosed(false, "start()");

    if (state >= STARTED) {
      return;
    }

    if (state < REALIZED) {
      realize();
    }
    if (state < PREFETCHED) {
      prefetch();
    }
  }

  protected int doSetLevel(int level) {
    return 0;
  }

  protected boolean doStart() {
    // Never reached from this class's start.
    return false;
  }

  protected void doStop() throws MediaException {}

  protected void doDeallocate() {}

  protected void doClose() {}

  protected long doGetDuration() {
    return 0;
  }

  protected long doSetMediaTime(long now) throws MediaException {
    return 0;
  }

  protected void doSetMute(boolean mute) {}

  ////////////////////////////////////////////////////////////////////////
  //
  // VideoControl implementation
  //
  ////////////////////////////////////////////////////////////////////////
  public Object initDisplayMode(int mode, Object dsp) {
    // currently other types of display are not supported
    return null;
  }

  public void initDisplayMode(int mode, int x, int y, int width, int height) {
    // The mode and coordinates are ignored; the viewfinder is redrawn only while prefetched.
    if (state == PREFETCHED) {
      flushCameraImage();
    }
    sendEvent(getPlayerId(), "sizeChanged", "0");
  }

  public void setDisplayLocation(int x, int y) {
  }

  public int getDisplayX() {
    return 0;
  }

  public int getDisplayY() {
    return 0;
  }

  public void setVisible(boolean visible) {
    // The visibility flag is ignored, and the "prefetched" event is sent in every state.
    if (state == PREFETCHED) {
      flushCameraImage();
    }
    sendEvent(getPlayerId(), "prefetched", "0");
  }

  public void setDisplaySize(int width, int height)
  throws MediaException {
    // Nothing is redrawn here; the new size applies on the next flushCameraImage.
    displaySize = new Dimension(width, height);
    sendEvent(getPlayerId(), "sizeChanged", "0");
  }

  public void setDisplayFullScreen(boolean fullScreenMode) {
    System.out.println("CameraPlayer.setDisplayFullScreen(boolean): should not be used");
    System.out.println("--- use setDisplayFullScreen(boolea, int, int, int, int): instead");
  }

  public void setDisplayFullScreen(boolean fullScreenMode,
	  int x, int y, int width, int height)
	  throws MediaException {
    if (fullScreenMode) {
      oldDispSize = displaySize;
      displaySize = new Dimension(width, height);
    } else {
      // For example, with a size of 100x80, entering full screen at 240x320 and then leaving
      // restores 100x80.
      displaySize = oldDispSize;
    }
    // Redraws in every state, unlike initDisplayMode, which redraws only when prefetched.
    flushCameraImage();
    sendEvent(getPlayerId(), "sizeChanged", "0");
  }

  public int getSourceWidth() {
    return (imageSize == null) ? camResolution.width : imageSize.width;
  }

  public int getSourceHeight() {
    return (imageSize == null) ? camResolution.height : imageSize.height;
  }

  public int getDisplayWidth() {
    return (displaySize == null) ? getSourceWidth() : displaySize.width;
  }

  public int getDisplayHeight() {
    return (displaySize == null) ? getSourceHeight() : displaySize.height;
  }

  /**
   * For example, "image/jpeg" selects "jpeg" and reads camera.jpeg, while "gif" keeps the previous
   * type.
   */
  public byte[] getSnapshot(String imageType) throws MediaException {
    // an unrecognized type keeps the previously selected image type
    if (imageType == null) {
      cameraImageType = "png";
    } else if (imageType.endsWith("png")) {
      cameraImageType = "png";
    } else if (imageType.endsWith("bmp")) {
      cameraImageType = "bmp";
    } else if (imageType.endsWith("jpeg")) {
      cameraImageType = "jpeg";
    }
    return loadCameraData(cameraImageType);
  }

  /**
   * load camera image and draw it to the particular place of VideoTargetAdapter data surface
   */
  private void flushCameraImage() {
    try {
      // Passing the viewfinder file name selects viewfinder.png rather than a camera.<type> file.
      byte[] cameraData = loadCameraData(VIEWFINDER);
      if (cameraData == null) {
	return;
      }

      Image cameraImage = Toolkit.getDefaultToolkit().createImage(cameraData);
      // MediaTracker makes sure the image is completely loaded before drawing
      tracker.addImage(cameraImage, 0);
      try {
	// Blocks until the image finishes loading; an interruption is printed and drawing continues.
	tracker.waitForAll();
      } catch (Exception e) {
	e.printStackTrace();
      }

      if (targetAdapter == null) {
	return;
      }

      Graphics gr = targetAdapter.getVideoDestinationSurface();
      int width = cameraImage.getWidth(null);
      int height = cameraImage.getHeight(null);
      imageSize = new Dimension(width, height);
      // Scales the whole source image into a rectangle at the origin; for example, a 352x288 image
      // drawn at the 176x144 default is halved on both axes.
      gr.drawImage(
	      cameraImage, 0, 0,
	      (displaySize == null) ? camResolution.width : displaySize.width,
	      (displaySize == null) ? camResolution.height : displaySize.height,
	      0, 0, width, height,
	      null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Load camera data from the camera directory under the exec home dir
   *
   * @param imageType - type of the required data: snapshot or viewfinder;
   *                    currently imageType value may have "viewfinder.png" -
   *                    the file name, or "png" - required snapshot type
   *
   */
  private byte[] loadCameraData(String imageType) {
    try {
      String execHomeDir = ConceptSimulator.getInstance().getConfiguration().getExecHomeDir();

      File cameraDirectory = new File(execHomeDir + File.separator + "camera");
      if (!cameraDirectory.exists()) {
	// The folder is created on first use.
	cameraDirectory.mkdirs();

	// a newly created directory holds no camera data
	return null;
      }

      File srcFile = null;
      if (imageType.equals(VIEWFINDER)) {
	srcFile = new File(cameraDirectory, VIEWFINDER);
      } else {
	// For example, "png" reads camera.png.
	srcFile = new File(cameraDirectory, "camera." + imageType);
      }
      if (!srcFile.exists()) {
	// A missing file gives null, so getSnapshot returns null instead of throwing.
	return null;
      }

      return ResourceLoader.loadResourceFromFile(srcFile);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only after an exception, which is printed and turned into a null result.
    return null;
  }
}
