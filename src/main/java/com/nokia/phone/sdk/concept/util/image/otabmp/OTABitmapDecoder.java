package com.nokia.phone.sdk.concept.util.image.otabmp;

import com.nokia.phone.sdk.concept.util.image.ImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * This class decodes images of MIME type image/x-ota-bitmap or wbmp
 */
public class OTABitmapDecoder extends ImageDecoder {
    private byte otaData[];
    private int width;
    private int height;
    private int IMAGE_WBMP = 0;
    private int IMAGE_OTABMP = 1;

    /**
     * Returns true if this decoder supports the given MIME type
     * @param mime MIME content type
     * @return supported True if we support the MIME type, false otherwise
     */
    public boolean supportsMIME(String mime) {
        if (mime == null) return false;

        return mime.equals("") || mime.equals("image/x-ota-bitmap");
    }

    /**
     * Returns true if this decoder supports this image
     * @param imageData Image data
     * @return supports True if we support the image, false otherwise
     */
    public boolean supportsFormat(byte imageData[]) {
        if (imageData == null || imageData.length < 1) return false;
        
        if (imageData[0] == 0) return true;

        return false;
    }

    protected int getWidth() {
        return width;
    }

    protected int getHeight() {
        return height;
    }

    protected int[] decode() {
        if(otaData == null || otaData.length < 2)
            return null;

        int returnValues[] = null;
        if(otaData[0] == 0 && otaData[1] == 0)
        {
            // it is WBMP
            returnValues = convertImage(otaData, IMAGE_WBMP);
        }
        else if(otaData[0] == 0 && otaData[1] != 0)
        {
            // it is OTA bmp
            returnValues = convertImage(otaData, IMAGE_OTABMP);
        }

        return returnValues;
    }
    
    protected void setSourceData(byte bytes[]) {
        otaData = bytes;
    }
    
    private int[] convertImage(byte data[], int type)
    {
        int rgbVector[];
        try
        {
            int bitValue = type == IMAGE_OTABMP ? 0xFF000000 : 0xFFFFFFFF; // type wbmp inverts black and white
            int nbitValue = type == IMAGE_OTABMP ? 0xFFFFFFFF : 0xFF000000;

            if(data != null)
            {
                java.io.DataInputStream in = new java.io.DataInputStream(
                                                 new java.io.ByteArrayInputStream(data));

                in.readByte(); // unused type field
                if(type == IMAGE_WBMP)
                    in.readByte(); // unused header byte for wbmp

                width = readSize(in, type); // width of the image
                height = readSize(in, type); // height of the image
                if(type == IMAGE_OTABMP)
                    in.readByte(); // unused header byte for OTA bmp

                rgbVector = new int[width * height];
                // fill with the background color
                for(int i=0;i < rgbVector.length;i++)
                    rgbVector[i] = nbitValue;

                // each set bit, highest first, marks a foreground pixel
                for (int h = 0; h < height; h++) {
                    for (int x = 0; x < width; x += 8) {
                        byte elem = in.readByte();
                        for (int j = x; elem != 0 && j < width; j++, elem <<= 1) {
                            if ((elem & 0x80) != 0) {
                                rgbVector[j + h * width] = bitValue;
                            }
                        }
                    }
                }
            }
            else
            {
                rgbVector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rgbVector = null;
        }

        return rgbVector;

    }

    /**
     * Reads a size: one unsigned byte in an OTA bitmap, a multi-byte integer in a WBMP (seven bits
     * a byte, the high bit set on all bytes but the last).
     */
    private int readSize(DataInputStream in, int type) throws java.io.IOException
    {
        int b = in.readUnsignedByte();
        if(type == IMAGE_OTABMP)
            return b;
        int size = b & 0x7F;
        while((b & 0x80) != 0)
        {
            b = in.readUnsignedByte();
            size = (size << 7) | (b & 0x7F);
        }
        return size;
    }
 }
