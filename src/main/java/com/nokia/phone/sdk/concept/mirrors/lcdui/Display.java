package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.mirrors.ConfigurationMirror;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Display domain class
 */
public class Display implements Protection {

    /**
     * Gives information about the display.
     */
    public static int[] getDisplayInfo() {
        // This returns the same data as Device.getDeviceInfo.
        return ConfigurationMirror.getDisplayConfiguration();
    }
    
    /**
     * Flag to refresh a part of the screen.
     */
    public static void refresh(int x, int y, int w, int h) {
        ConceptSimulator conceptSim = ConceptSimulator.getInstance();
        conceptSim.getDeviceDisplay().refresh(x, y, w, h);
    }
    
    public static void handleDisplayEvent(int eventCode) {
    }
    
    /**
     * Shows or hides text box
     * @param isShowing whether the text box is shown
     */
    public static void showTextBox(boolean isShowing) {
    	// The shown state is held by the device display; isShowingTextBox reads it back from
    	// there.
    	ConceptSimulator conceptSim = ConceptSimulator.getInstance();
     	conceptSim.getDeviceDisplay().showTextBox(isShowing);
    }
    
    /**
     * Check the state of the text box
     * @return boolean whether the textbox is being shown 
     */
    public static boolean isShowingTextBox() {
    	ConceptSimulator conceptSim = ConceptSimulator.getInstance();
    	return conceptSim.getDeviceDisplay().isShowingTextBox();
    }
    
    /**
     * Dismiss full screen
     * 
     */
	public static void dismissFullScreen() {
		
	}
}
