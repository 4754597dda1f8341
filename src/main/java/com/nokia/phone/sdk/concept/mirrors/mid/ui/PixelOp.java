/*
 * Produces a transformed ARGB image from a row-major int pixel array: the low 12 flag bits request
 * counter-clockwise quarter turns, bit 0x2000 a horizontal mirror and bit 0x4000 a vertical one.
 * createManipulatedImage feeds one PixelOp through setPixels, transform and the getters. transform
 * swaps in a new array for each step and swaps width and height on each quarter turn, so size and
 * pixels must be read after it.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class PixelOp
{
    private int pixels[];
    private int width;
    private int height;
    private int transformFlags;

    public static final Image createManipulatedImage(int sourcePixels[], int width, int height, int ignored1, int ignored2, int transformFlags)
    {
        PixelOp op = new PixelOp();
        op.setPixels(sourcePixels, width, height, transformFlags);
        op.transform();
        int resultPixels[] = op.getPixels();
        // Type 2 is TYPE_INT_ARGB; the size comes from op after transform because an odd number of
        // quarter turns swaps width and height.
        BufferedImage image = new BufferedImage(op.getWidth(), op.getHeight(), 2);
        image.setRGB(0, 0, op.getWidth(), op.getHeight(), resultPixels, 0, op.getWidth());
        return image;
    }

    public static int[] getPixels(int[] sourcePixels, int offset, int map_width, int width, int height)
    {
        int[] pixels = new int[width*height];
        int offset_cursor = offset;
        for (int y=0 ; y<height ; y++) {
            for (int x=0; x<width ; x++) {
                pixels[(y*width)+x] = sourcePixels[offset_cursor];
                offset_cursor++;
            }
            // Skips the rest of the wider source row; e.g. map_width 10, width 4, offset 12 copies
            // indices 12-15, then 22-25.
            offset_cursor += (map_width - width);
        }
        return pixels;
    }

    public void setPixels(int[] pixels, int width, int height, int transformFlags)
    {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.transformFlags = transformFlags;
    }

    public int[] getPixels()
    {
        return pixels;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void transform()
    {
        // Rotation runs before both mirrors, so they act on the rotated dimensions.
        if((transformFlags & 0xfff) > 0) // A rotation flag exists
            rotate();
        if((transformFlags & 0x2000) > 0) // the bit code for a horizontal flip of the image,  pixels will be mirrored
        {
            int newPixels[] = new int[width * height];
            for(int h = 0; h < height; h++)
            {
                for(int w = 0; w < width; w++)
                    newPixels[(h + 1) * width - w - 1] = pixels[h * width + w];

            }

            pixels = newPixels;
        }
        if((transformFlags & 0x4000) > 0) // the bit code for a vertical flip of the image,  vertical  pixels will be mirrored
        {
            int newPixels[] = new int[width * height];
            for(int h = 0; h < height; h++)
            {
                for(int w = 0; w < width; w++)
                    newPixels[h * width + w] = pixels[(height * width - h * width - width) + w];

            }

            pixels = newPixels;
        }
    }

    private void rotate()
    {
        // One quarter turn is made per started 90 degrees, and the body always runs at least once:
        // 90 gives one pass, while 100 and 180 give two.
        int degree = (transformFlags & 0xfff) % 360;
        do
        {
            int newPixels[] = new int[width * height];
            for(int h = 0; h < height; h++)
            {
                // Result row w, column h takes source row h, column width-1-w; e.g. the 2x1 row
                // [A,B] becomes the column [B,A].
                for(int w = 0; w < width; w++)
                    newPixels[w * height + h] = pixels[h * width + (width - w - 1)];

            }

            degree -= 90;
            int temp = height;
            height = width;
            width = temp;
            pixels = newPixels;
        } while(degree > 0);
    }
}
