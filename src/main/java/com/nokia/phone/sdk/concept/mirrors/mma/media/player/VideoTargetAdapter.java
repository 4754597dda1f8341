/*
 * Gives a video renderer a drawing surface: a 300 by 300 mutable image created in ImageCache under
 * the player id plus VIDEO_IMAGE_ID_START, whose Graphics receives frames and whose Image is
 * returned for display.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.mirrors.lcdui.ImageCache;
import com.nokia.phone.sdk.concept.util.mmedia.video.OSVideoTarget;

import java.awt.Graphics;
import java.awt.Image;

public class VideoTargetAdapter implements OSVideoTarget {
     static int VIDEO_IMAGE_ID_START = 200000;

     private int targetImageID;
     private Image adapterBuffer;

     public VideoTargetAdapter(int playerID) {
          // For example, player id 5 maps to image id 200005.
          targetImageID = playerID + VIDEO_IMAGE_ID_START;
          ImageCache.createMutableImage(targetImageID, 300, 300);
          adapterBuffer = ImageCache.getImage(targetImageID).getImage();
     }

     public Image getBuffer() {
          return adapterBuffer;
     }

     public Graphics getVideoDestinationSurface() {
          // Each call asks the image for a new Graphics context that draws onto the same buffer.
          return adapterBuffer.getGraphics();
     }

     public void videoFrameDone() {

     }
}
