/*
 * Turns raw image bytes into an AWT Image. Data whose first six bytes match the GIF89a signature
 * is read by the ImageIO GIF reader; other data goes to the decoder chosen by ImageDecoderFactory.
 * Each constructor blocks on one shared MediaTracker until the image is loaded. paint draws the
 * image at its natural size or stretched to a requested size.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.image.ImageDecoderFactory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class DeviceImage {

    private static int[] GIF89a = {0x47,0x49,0x46,0x38,0x39,0x61}; // GIF 89a header
    private static MediaTracker mt = new MediaTracker(ConceptSimulator.getInstance().getDeviceDisplay());

    private int scaledw = 0;
    private int scaledh = 0;
    private byte[] data;
    private Image buffer;

    public DeviceImage(byte[] rawdata, int imageId) throws Exception {
        this.data = rawdata;
        // Data of six bytes or fewer also counts as GIF89a here, so a 4-byte array takes the
        // ImageIO path.
        if (!checkIsGIF89a()) {
            createImage(rawdata);
        }
        else {
            createGIF89a(rawdata);
        }
        this.addToMediaTracker(buffer, imageId);    
    }
    
    public DeviceImage(Image buffercopy, int imageId) {
        buffer = buffercopy;
        this.addToMediaTracker(buffer, imageId);
    }
    
    public Image getImage() {
        return this.buffer;
    }

    private void createImage(byte[] rawdata) throws Exception {
        this.buffer = ImageDecoderFactory.getImageDecoder(rawdata).decodeImage(rawdata);
    }

    private void createGIF89a(byte[] rawdata) throws Exception {
        ImageReader ir = ImageIO.getImageReadersByMIMEType("image/gif").next();

        ir.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(rawdata, 0, rawdata.length)), false, true);
        // Only frame 0 is read, so an animated GIF yields its first frame.
        this.buffer = ir.read(0);
    }
    
    private boolean checkIsGIF89a() {
        if (data.length > 6) {
            for (int i = 0; i < 6; i++) {
                if (data[i] != GIF89a[i]) return false;
            }
            return true;
            
        }
        else {
            return true; //invalid length
        }
    }
    
    private void addToMediaTracker(Image buffer, int imageId) {
       // The image is added, waited on, then removed, which makes the constructor block until
       // loading finishes. Interruptions and other exceptions from the wait are ignored.
       mt.addImage(buffer, imageId);
       
      try {
          mt.waitForAll();
      }
      catch (Exception x) {
      }
     
      mt.removeImage(buffer, imageId);
    }
    
    public void free(int imageId) {
    }

    public void paint(Graphics g, int x, int y, int width, int height) {        
        // A width or height of -1 or 0 draws at natural size. For example, paint(g, 10, 20, 32,
        // 16) stretches the whole source image into x 10..42 and y 20..36.
        if (width != -1 && height != -1) {
            scaledw = width;
            scaledh = height;
        }
        else {
            scaledw = 0;
            scaledh = 0;
        }

        if (scaledw == 0 || scaledh == 0) {
            g.drawImage(this.buffer, x, y, null);
        }
        else {
            g.drawImage(this.buffer, x, y, x + scaledw, y + scaledh, 0, 0, buffer.getWidth(null), buffer.getHeight(null), null);
        }
    }

}
