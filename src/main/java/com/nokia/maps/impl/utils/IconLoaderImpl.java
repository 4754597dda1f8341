package com.nokia.maps.impl.utils;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.core.HttpUtils;
import com.nokia.maps.core.IconLoader;
import com.nokia.maps.core.Log;
import com.nokia.maps.impl.cache.CacheParent;
import com.nokia.maps.impl.map.ImageHelpers;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IconLoaderImpl extends IconLoader{

    /**
     * Icon bytes are cached, not decoded images, so each call decodes again even on a cache hit.
     */
    private final static  CacheParent iconCache = new CacheParent(16, 8);
    private final static Object lock = new Object();

    /**
     * Consults the icon cache, downloads an image from a URL if needed and
     * caches the data.
     *
     * @param url
     *            the URL from which to download the image
     * @param contentType
     *            the content type of the request
     * @param expires
     *            milliseconds since epoch this resource will expire or 0 if no
     *            expiration
     * @return a new loaded Image, or null if loading failed
     */
    public final Image downloadImage(String url, String contentType, long expires) {
        Image image = null;
        // One global lock serialises every icon download, including network time.
        synchronized(lock){
        try {
            byte[] data = iconCache.get(url);
            /* Not in cache, actually download */
            if (null == data) {
                HttpUtils httpUtils = new HttpUtils();
                data = httpUtils.downloadUrlData(url, contentType);
                // Assumes downloadUrlData returns non-null on success; a null here would throw
                // NullPointerException, which is not caught below.
                Log.log(4, "Fetched OK (url len):", url, data.length);
            }

            /*
             * Decode the image data and put it in our cache if not empty
             */

            if (data.length > 0) {
                // With direct utils the decoded image is blended onto a fresh canvas of the same
                // size instead of being used as is.
                if (ApplicationContext.getInstance().isDirectUtilsEnabled()) {
                    Image sourceImage = ImageHelpers.getInstance().createImage(data, 0, data.length);

                    Image canvasImage = ImageHelpers.getInstance().createImage(
                            sourceImage.getWidth(), sourceImage.getHeight());
                    image = ImageHelpers.getInstance()
                            .alphaBlendImages(canvasImage, sourceImage);
                } else {
                    image = ImageHelpers.getInstance().createImage(data, 0,
                            data.length);
                }
                // Only non-empty data is cached. A cache hit is added again, refreshing its
                // expiry.
                iconCache.add(url, data , expires);
            }
        } catch (IOException ex) {
        } catch (InterruptedException ex) {
        } catch (IllegalArgumentException ex) {
            // Might happen if Image decode fails, e.g. for 500 HTTP.
            Log.log(1, "Error "+url);
        }
        }
        return image;
    }

    /**
     * Brute force scaling.
     *
     * @param image
     * @param scaleFactor
     * @return scaledImage
     */
    public final Image scaleImage(Image image, double scaleFactor) {
        int w = image.getWidth();
        int h = image.getHeight();

        // Truncated towards zero. If the target width or height becomes 0, a division below throws
        // ArithmeticException.
        int targetWidth = (int) (image.getWidth() * scaleFactor);
        int targetHeight = (int) (image.getHeight() * scaleFactor);

        int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);

        int[] dest = new int[targetWidth * targetHeight];

        // scale dimensions
        int sourceIncrementRow = (h / targetHeight - 1) * w;
        int sourcePartialIncrementRow = h % targetHeight;


        int destIncrementCol = 1;

        // Bresenham-style stepping: whole steps per pixel plus an accumulated remainder. For
        // example, w=100 and targetWidth=30 gives 3 steps plus 10/30, adding an extra step every
        // third pixel.
        int sourceIncrementCol = w / targetWidth;
        int sourcePartialIncrementCol = w % targetWidth;

        int sourceIndex = 0;
        int destIndex = 0;
        int accumulatedCol = 0;
        int accumulatedRow = 0;

        for (int row = targetHeight; row > 0; row--) {
            accumulatedCol = 0;
            for (int col = targetWidth; col > 0; col--) {
                // copy the pixel
                dest[destIndex] = source[sourceIndex];

                // perform integer division by stepping.
                sourceIndex += sourceIncrementCol;
                destIndex += destIncrementCol;

                accumulatedCol += sourcePartialIncrementCol;
                if (accumulatedCol >= targetWidth) {
                    // add extra increments
                    sourceIndex += destIncrementCol;
                    accumulatedCol -= targetWidth;
                }
            }

            // add extra increments to make up for the integer
            // math/division
            sourceIndex += sourceIncrementRow;

            // Adjust for the partial integer math
            accumulatedRow += sourcePartialIncrementRow;
            if (accumulatedRow >= targetHeight) {
                sourceIndex += w;
                accumulatedRow -= targetHeight;
            }
        }

        // true keeps the alpha channel of the source pixels.
        return Image.createRGBImage(dest, targetWidth, targetHeight, true);
    }

}
