package com.nokia.phone.sdk.concept.util.mmedia.video;

import java.awt.Graphics;

/**
 * This interface defines those methods which have to be implemented if the
 * native code shall be used for the video rendering in JSR135(not by JMF).<br>
 * It can then be used f.ex. by the VideoPlayer to pass the ready frame to the
 * OS venue.
 */
public interface OSVideoTarget {

  /**
   * This method will be called by the VideoPlayer if a new video frame is ready
   * and needs to be forwarded to the venue.
   * 
   * @return the {@link java.awt.Graphics} from the MIDP venue which is used for
   *         the drawing
   */
  public Graphics getVideoDestinationSurface();

  /**
   * This method will be called if a new video frame ready and the data has been
   * drawn into the {@link java.awt.Graphics}. It notifies the venue the to make
   * the data visible for the user.
   */
  public void videoFrameDone();

}
