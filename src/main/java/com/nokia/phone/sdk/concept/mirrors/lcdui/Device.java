package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.mirrors.ConfigurationMirror;
import com.nokia.phone.sdk.concept.util.Protection;

import java.util.Timer;

/**
 * Device domain class. Used for device info, keypad defns, vibrate and flash
 * backlight.
 */
public class Device implements Protection {

	/**
	 * Only one vibrate timer and one flash timer are kept. Starting a new effect cancels the
	 * running one of the same kind, so effects of one kind never overlap.
	 */
	private static Timer pendingVibrateTimer, pendingFlashTimer;
	
	/**
	 * Get the Device Info.
	 * @return an array of device information values.
	 */
	public static int[] getDeviceInfo() {
		return ConfigurationMirror.getDisplayConfiguration();
	}

    /**
     * Get the system key value mapped to the specified native key code.
     * @param key The native key code
     * @return The system key value, or 0 if the key is not a system key.
     */
    public static int getSystemKey(int key) {
        switch (key) {
            case -12:
                return 1;
            case -11:
                return 3;
            case -10:
                return 2;
            case -8:
                return 4;
            default:
                return 0;
        } 
    }

    /**
     * Return the Java key code corresponding to a native key code.
     * @param nativeKeyCode The native key code that you want to convert into a
     * Java key code.
     * @return The Java key code corresponding to the nativeKeyCode
     * argument.
     */
    public static int getKeyCode(int nativeKeyCode) {
        return ConfigurationMirror.getKeyCode(nativeKeyCode);
    }

    /**
     * Get the Game Action associated with a specific key code.
     * @param keycode the key code
     * @return game action associated with key
     */
    public static int getGameAction(int keycode) {
        return ConfigurationMirror.getGameAction(keycode);
    }

    /**
     * Gets the name of the specified key.
     * @param keycode the key code
     * @return the name of the specified key
     */
    public static String getKeyName(int keycode) {
        return ConfigurationMirror.getKeyName(keycode);
    }
    
    /**
     * Waits for the application to be started.
     */
    public static void waitForStartUp() {
        SimulatorBase.waitForStart();
    }
    
    /**
     * Exits the simulator.
     */
	public static void exitInternal() {
        DeviceGateway.getInstance().sendEvent(-1, 0xFFFFFFFE);
	}
	
    /**
     * Framework is about to shutdown
     */
	public static void signalReadyToShutdown() {
        SimulatorBase.signalStop();
	}
	
	/**
	 * Flash device backlight for a given duration, expressed in ms.
	 * @param duration duration of backlight flashing (in ms)
	 */
	public static void flashBacklight(int duration) 
	{
	    // Cancelling the earlier timer ends its flash without the final switch-on that the task
	    // does when its duration runs out.
	    if (pendingFlashTimer != null){
	        pendingFlashTimer.cancel();
	    }
	    
	    ConceptSimulator.getInstance();
	    
	    FlashBacklightTask backlightTask = new FlashBacklightTask(duration);
	    
	    pendingFlashTimer = new Timer();
	    // Ticks start at once and repeat every 50 ms, each one toggling the backlight. A 1000 ms
	    // flash gives about 20 toggles.
	    pendingFlashTimer.schedule(backlightTask, 0, 50);
	}
	
	/**
	 * Vibration. Calls doVibrate.
	 * @param duration duration of the vibration (in ms)
	 */
	public static void vibrate(int duration) {
        doVibrate(duration);
	}
	
	/**
	 * Performs vibration. Checks if the device supports vibration via
	 * configuration, then vibrates if supported.
	 * @param duration duration of the vibration (in ms)
	 * @return true if vibration performed 
	 */
	public static boolean doVibrate(int duration) 
	{
	    // When vibration is not configured, no timer is started and false is returned. vibrate
	    // ignores this result.
	    boolean isVibraSupported = SimulatorBase.getConfigurationBase().isVibraSupported();
	    
	    if (isVibraSupported) 
	    {	        
	        int initialDelay = 0;
	        int period = 10; // repeat every 10 milliseconds

	        if (pendingVibrateTimer != null) {
	            pendingVibrateTimer.cancel();
	        }
	        
	        // The window position is captured once here, and the task shakes the window around
	        // that point.
	        ConceptSimulator simu = ConceptSimulator.getInstance();
        
	        VibrateTask vibrateTask = new VibrateTask(simu.getLocation().x, simu.getLocation().y,
	                duration);
	        
	        pendingVibrateTimer = new Timer();
	        // Ticks repeat every 10 ms, so a 500 ms vibration moves the window about 50 times.
	        // Each new Timer runs on its own thread.
	        pendingVibrateTimer.schedule(vibrateTask, initialDelay, period);
	    }
	    
	    return isVibraSupported;
	}
}
