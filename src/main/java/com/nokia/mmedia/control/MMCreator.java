/*
 * Factory contract that builds a video frame Image from a player id and an rgbData object, an Item
 * around an Image, and a UIInterceptor for an SVideoControl.
 */
package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.ui.UIInterceptor;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public interface MMCreator {

    public Image createVideoFrameImage(
            int playerID,
            Object rgbData);

    public Item createVideoFrameItem(
            Image image,
            Object data);

    public UIInterceptor createLCDUIInterceptor(
            Object id,
            SVideoControl source,
            Object mirroringDevice);


}
