package com.nokia.phone.sdk.concept.util.image.def;

import com.nokia.phone.sdk.concept.util.image.ImageDecoder;

import java.awt.Image;
import java.awt.Toolkit;

public abstract class DefaultImageDecoder extends ImageDecoder {
    
    
    protected void setSourceData(byte bytes[]) {
    }
    
    protected int getWidth() {
        return 0;
    }

    protected int getHeight() {
        return 0;
    }

    protected int[] decode() {
        return null;
    }

    public Image decodeImage(byte data[]) throws Exception {
        java.awt.image.BufferedImage read = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(read.getWidth(), read.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        image.getGraphics().drawImage(read, 0, 0, null);
        return image;
    }

    /**
     * Returns true if this decoder supports this MIME type
     * @param mimeType MIME content type
     * @return supported True if we support the MIME type, false otherwise
     */
    public abstract boolean supportsMIME(String mimeType);

    /**
     * Returns true if this decoder supports this image whose header is represented
     * @param imageData Image data header
     * @return supports True if we support the image, false otherwise
     */
    public abstract boolean supportsFormat(byte imageData[]);

}
