/*
 * Recognises GIF images for the decoder factory, by exact MIME type or by comparing leading bytes
 * with GIF_SIGNATURE; decoding goes through the inherited ImageIO path of DefaultImageDecoder.
 */
package com.nokia.phone.sdk.concept.util.image.gif;

import com.nokia.phone.sdk.concept.util.image.def.DefaultImageDecoder;

public class GIFDecoder extends DefaultImageDecoder {
    private static final byte GIF_SIGNATURE[] = {};

     public boolean supportsMIME(String mime) {
        if (mime == null) return false;

        // Matching is exact and case-sensitive.
        return mime.equals("image/gif");
    }

     public boolean supportsFormat(byte imageData[]) {
        if (imageData == null || imageData.length < GIF_SIGNATURE.length) return false;

        for (int i=0; i<GIF_SIGNATURE.length; i++) {
            if (imageData[i] != GIF_SIGNATURE[i]) return false;
        }

        return true;
     }
}
