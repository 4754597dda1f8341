package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;

import java.util.TimerTask;

/**
 * This timer task takes a duration and at a certain interval
 * changes the backlight state in order to flash the 
 * backlight. It stops itself when the specified duration elapses.
 *
 */
class FlashBacklightTask extends TimerTask
{
    int duration;
    int counter = 0;
    long startTime;

    /**
     * Constructor
     * @param duration expressed in ms
     */
    public FlashBacklightTask(int duration)
    {
        this.duration = duration;
    }

    /** 
     * This is the method used to actually execute the task run
     * @see java.util.TimerTask#run()
     */
    public void run()
    {
        final ConceptSimulator simu;

        // The clock starts on the first tick, not at construction, so a delay before the first run
        // does not shorten the flash.
        if(counter == 0) {
            startTime = System.currentTimeMillis();
        }
        
        long elapsed = System.currentTimeMillis() - startTime;
        
        // A duration of 0 or less ends on the first tick, switching the backlight on with no
        // toggles.
        if (elapsed >= duration)
        {
            // signal task to stop
            cancel();
            // switch backlight back on and return 
            simu = ConceptSimulator.getInstance();
            System.out.println("Setting backlights on");
            simu.getDeviceDisplay().setBackLightOn(true);
            return;
        }

        simu = ConceptSimulator.getInstance();
        // Even ticks switch the light off and odd ticks switch it on, so the flash starts dark.
        if(counter % 2 == 0) {
            simu.getDeviceDisplay().setBackLightOn(false);
        }
        else {
            simu.getDeviceDisplay().setBackLightOn(true);
        }

        counter++;
    }
}
