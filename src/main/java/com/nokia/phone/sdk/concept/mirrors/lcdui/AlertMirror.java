package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.ResourceLoader;

public class AlertMirror implements Protection {

    /** alert type information */
    static final int ALERT_INFO = 0;
    /** alert type warning */
    static final int ALERT_WARN = 1;
    /** alert type error */
    static final int ALERT_ERR = 2;
    /** alert type alarm */
    static final int ALERT_ALRM = 3;
    /** alert type confirmation */
    static final int ALERT_CFM = 4;
    /** alert type null */
    static final int ALERT_NULL = 5;

    /**
     * Both sounds are loaded once, when the class is initialized, and are shared by every alert.
     */
    static byte[] alert_sound1 = ResourceLoader.loadResource("skin/sounds/option1.wav",SimulatorBase.getConfigurationBase());
    static byte[] alert_sound2 = ResourceLoader.loadResource("skin/sounds/option2.wav",SimulatorBase.getConfigurationBase());

    /**
     * Check the alert type and play the sound respectively
     * @param type the alert type
     */
    public static void playAlertSound(int type)
    {
    	int playerId = -1;
     	String PLAYER = "com.nokia.phone.sdk.concept.mirrors.mma.media.player.WavPlayer";
    	if(type == ALERT_WARN || type == ALERT_ERR){
    		playerId = MMAManager.createPlayer(PLAYER, alert_sound2, "audio/x-wav", false);
    	}
    	else{
    		playerId = MMAManager.createPlayer(PLAYER, alert_sound1, "audio/x-wav", false);
    	}
    	
    	// The player must be realized before it is started. Its id is not kept, so nothing here
    	// stops or closes it later.
    	MMAManager.realize(playerId);
    	MMAManager.start(playerId);
    }
}
