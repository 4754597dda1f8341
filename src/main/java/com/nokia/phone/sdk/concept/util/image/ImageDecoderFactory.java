package com.nokia.phone.sdk.concept.util.image;

import com.nokia.phone.sdk.concept.util.Log;

import java.util.Vector;

/**
 * This class implements a decoder factory mechanism for instantiating image
 * decoders.
 */
public class ImageDecoderFactory {
    private static Vector codecs;

    /**
     * Add a decoder of the given type to the list of decoders.
     * @param decoder Decoder to add
     */
    public static synchronized void addCodec(ImageDecoder decoder) {
        codecs.addElement(decoder);
    }

    /**
     * Add a decoder of the given type to the list of decoders.
     * @param decoderClassName Class type of decoder.
     */
    public static synchronized void addCodec(String decoderClassName) {
        try {
            Class decoderClass = Class.forName(decoderClassName);
            ImageDecoder decoder = (ImageDecoder)decoderClass.newInstance();
            addCodec(decoder);
        } catch(Exception e) {
            Log.warning("Could not load codec:" + decoderClassName);
        }
    }

    /**
     * Return an image decoder which supports the given image. How we recognize some given image
     * data may be the decoder is supported is up to the decoder itself.
     * @param imageData Binary image data.
     * @return decoder Supported decoder.
     */
    public static ImageDecoder getImageDecoder(byte imageData[]) {
        for (int i=0; i<codecs.size(); i++) {
            ImageDecoder decoder = (ImageDecoder)codecs.elementAt(i);

            if (decoder.supportsFormat(imageData)) return decoder;
        }

        return null;

    }

    /**
     * Return an image decoder which supports the given MIME type.
     * @param mimeType Type of image to be decoded.
     * @return decoder Supported decoder.
     */
    public static ImageDecoder getImageDecoder(String mimeType) {
        for (int i=0; i<codecs.size(); i++) {
            ImageDecoder decoder = (ImageDecoder)codecs.elementAt(i);

            if (decoder.supportsMIME(mimeType)) return decoder;
        }

        return null;

    }


    static {
        synchronized(ImageDecoderFactory.class) {
            codecs = new Vector(10);
        }
    }


}
