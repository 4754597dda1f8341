/*
 * Paints a vertical popup scrollbar, either into a GDIGraphics target or onto the device display
 * via Graphics.fillRect, using bounds in static fields that setScrollBounds replaces. Each paint
 * lays down a white background, a blue track, then a white-bordered dark thumb sized from the item
 * counts.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.deviceview.gdi.GDIGraphics;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Mirror class for painting scrollbars for popups.
 */
public class ScrollbarMirror implements Protection {
    
    public static int areawidth = 4;//size of the area
    
    public static int areaheight = 98;//size of the area
    
    /**
     * Holds x, y, width and height in that order.
     */
    public static short[] area = new short[]{124, 12, 4, 98};
    
    /**
     * Keeps the array and the two int copies in step.
     */
    public static void setScrollBounds(int x, int y, int width, int height){
        area[0] = (short)x;
        area[1] = (short)y;
        area[2] = (short)width;
        area[3] = (short)height;
        areawidth = width;
        areaheight = height;
    }
    
    public static void paintInto(GDIGraphics g, boolean direction, boolean active,
            int num, int cnt, int start, int step){
        
        // Thumb length is areaheight*num/cnt and offset is start/cnt of areaheight: 98, num 10,
        // cnt 40, start 20 gives 24.5, rounded to 25, and offset 49.
        double blockSizeD = (((double)areaheight) / (cnt/((double)num)));
        short offset = (short)Math.round(((double)start/(double)cnt)*areaheight);
        short blockSize = (short)Math.round(blockSizeD);
        
        g.setColor(0xffffffff);
        g.fillRect(area[0], area[1], area[2], area[3]);
        g.setColor(getRGB(136, 153, 221));
        g.fillRect(area[0]+1, area[1], areawidth - 1, areaheight + 2);
        if(blockSize == 100){
            blockSize = (short)num;
        }
        // The floor of 5 keeps the inner thumb, drawn 4 pixels shorter, at least 1 pixel tall.
        if(blockSize < 5){
            blockSize = 5;
        }
                
        g.setColor(0xffffffff);
        g.fillRect((short)(area[0]+1), (short)(area[1]+(offset+1)), 3, (short)(blockSize - 2));
        g.setColor(getRGB(0, 0, 202));
        g.fillRect((short)(area[0]+1), (short)(area[1]+offset+2), 3, (short)(blockSize - 4));
    }
    
    /**
     * Specifier -1 targets the device display, colour -1 is opaque white, and area doubles as the
     * clip, confining drawing to the bounds.
     */
    public static void paint(boolean direction, boolean active, 
            int num, int cnt, int start, int step){
        double blockSizeD = (((double)areaheight) / (cnt/((double)num)));
        short offset = (short)Math.round(((double)start/(double)cnt)*areaheight);
        short blockSize = (short)Math.round(blockSizeD);
        
        //background
        Graphics.fillRect(-1, -1, area, area[0], area[1], area[2], area[3]);
        //underlying
        Graphics.fillRect(-1, getRGB(136, 153, 221), area, (short)(area[0]+1), area[1], (short)(areawidth - 1), (short)(areaheight + 2));
        if(blockSize == 100){
            blockSize = (short)num;
        }
        if(blockSize < 5){
            blockSize = 5;
        }
                
        //Thumb border
        Graphics.fillRect(-1, -1, area, (short)(area[0]+1), (short)(area[1]+(offset+1)), (short)3, (short)(blockSize - 2));
        //thumb
        Graphics.fillRect(-1, getRGB(0, 0, 202), area, (short)(area[0]+1), (short)(area[1]+offset+2), (short)3, (short)(blockSize - 4));
    }
    
    public static void clear(){
        // Blanks the bar with white, widening both rectangle and clip by 2 pixels above and below.
        Graphics.fillRect(-1, -1, new short[]{area[0], (short)(area[1]-2), area[2], (short)(area[3] + 4)},
                area[0], (short)(area[1]-2), area[2], (short)(area[3] + 4));
    }
    
    private static int getRGB(int r, int g, int b){
        // Packs an opaque ARGB value; 136, 153, 221 gives 0xFF8899DD.
        return ((255 << 24)) | (r << 16) | (g << 8) | b;
    }
}
