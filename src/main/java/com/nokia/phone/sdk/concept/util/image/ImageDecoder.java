package com.nokia.phone.sdk.concept.util.image;

import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * This class defines the API for image decoders
 */
public abstract class ImageDecoder implements Protection {
    
    public Image decodeImage(byte data[]) throws Exception {
        setSourceData(data);
        int values[] = decode();

        int w = getWidth();
        int h = getHeight();

        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        image.setRGB(0, 0, w, h, values, 0, w);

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
    
    protected abstract void setSourceData(byte bytes[]);
    
    protected abstract int getWidth();
    
    protected abstract int getHeight();
    
    protected abstract int[] decode() throws Exception;
}
