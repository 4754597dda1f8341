/*
 * Base class for playable sounds. Subclasses implement play, stop and release, while this class
 * keeps the sound id, gain and loop flag. notifyFinished removes the tone from the current Sound
 * play list and sends an event of type 1, carrying the sound id and the given state, through the
 * DeviceGateway singleton.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.tones;

import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.Sound;

public abstract class Tone {

    
    protected int soundId;
    protected int gain = DEFAULT_GAIN;
    protected boolean loopForever;
    public static final int DEFAULT_GAIN = 195;
    public static final int TYPE_START = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_RESUME = 3;
    public static final int TYPE_LOOP = 5;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 3;
    /**
     * Static and shared by all tones. The subclasses branch on whether it is zero.
     */
    public static  int debugFlag = 0;

    
    public Tone(int aSoundId){
        soundId = aSoundId;
    }
    
    public void init(byte[] data, int off) throws Exception{

    }
    
    public abstract void play(int loop) throws Exception;
    
    public abstract void stop();

    public abstract void release();
    
    public void setGain(int gain){
        this.gain = gain;
    }
    
    public void setLoopForever(boolean loopForever){
        this.loopForever = loopForever;
    }
    
    public void notifyFinished(int state){
        Sound.removeFromCurrentPlayList(this);
        DeviceGateway.getInstance().sendEvent(1, soundId,state);
        
    }
    
}
