/*
 * Looks up a device image by id in ImageCache and passes its AWT image to the simulator's device
 * display as the window-system image. When the lookup returns null, null is passed instead, which
 * clears that image.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class WindowSystemMirror implements Protection
{
    private static BufferedImage WS_IMAGE;
    private static java.awt.Graphics WS_GFX;

    public static void setWindowSystemImage(final int aImageId)
    {
        DeviceImage thisImage = ImageCache.getImage(aImageId);
        Image toBeImage = null;

        if ( thisImage == null )
        {
            //
            // Null reset the window system image
            //

            toBeImage = null;
        }
        else
        {
            //
            // Get the awt image from the device image
            //

            toBeImage = thisImage.getImage();
        }

        ConceptSimulator.getInstance().getDeviceDisplay().setWindowSystemImage(toBeImage);
    }
}
