/*
 * Recognises JPEG images by MIME type, accepting both "image/jpg" and "image/jpeg", or by sampling
 * header bytes; decoding goes through the inherited ImageIO path of DefaultImageDecoder.
 */
package com.nokia.phone.sdk.concept.util.image.jpeg;

import com.nokia.phone.sdk.concept.util.image.def.DefaultImageDecoder;

public class JPEGDecoder extends DefaultImageDecoder {
    private static final byte JPEG_SIGNATURE[] = {};
    
     public boolean supportsMIME(String mime) {
        if (mime == null) return false;

        return mime.equals("image/jpg") || mime.equals("image/jpeg");
    }

    public boolean supportsFormat(byte imageData[]) {
        // Input needs at least 11 bytes. Only bytes 0, 2 and 6 to 9 are compared, with 1, 3, 4 and
        // 5 skipped, so JPEG_SIGNATURE needs at least ten entries.
        if (imageData == null || imageData.length < 11 || JPEG_SIGNATURE.length == 0) return false;

        // bytes 0 and 2
        if (imageData[0] != JPEG_SIGNATURE[0] ||
            imageData[2] != JPEG_SIGNATURE[2]) {
            return false;
        }
            
        // bytes 6 to 9
        for (int i=0; i<4; i++) {
            if (imageData[i+6] != JPEG_SIGNATURE[i+6]) return false;
        }

        return true;
     }
}
