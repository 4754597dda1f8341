package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;

import java.util.TimerTask;

/**
 * This timer task takes a duration and at a certain interval
 * changes the simulator coordinates in order to simulate vibration. 
 * It stops itself when the specified duration elapses. 
 *
 */
class VibrateTask extends TimerTask
{
    int duration;
    int orig_x;
    int orig_y;
    int counter = 0;
    long startTime;

    /**
     * Constructor
     * @param orig_x The original x coordinate for concept simulator window
     * @param orig_y The original y coordinate for concept simulator window
     * @param duration expressed in ms
     */
    public VibrateTask(int orig_x, int orig_y, int duration)
    {
        this.orig_x = orig_x;
        this.orig_y = orig_y;
        this.duration = duration;
    }

    /** 
     * This is the method used to actually execute the task run
     * @see java.util.TimerTask#run()
     */
    public void run()
    {
        final ConceptSimulator simu;

        // The clock starts on the first tick, not at construction.
        if(counter == 0) {
            startTime = System.currentTimeMillis();
        }
        
        long elapsed = System.currentTimeMillis() - startTime;
        
        // A duration of 0 or less stops on the first tick without moving the window.
        if (elapsed >= duration)
        {
            // signal task to stop
            cancel();
            return;
        }
        // now changes the simulator location as required
        // for the native device
        simu = ConceptSimulator.getInstance();
        // The window alternates between 2 px right and 2 px left of its start; y never changes.
        // For example, from x=100 it goes 102, 98, 102 and so on.
        if(counter % 2 == 0)        
            simu.setLocation(orig_x + 2, orig_y);
        else
            simu.setLocation(orig_x - 2, orig_y);

        counter++;
    }
}
