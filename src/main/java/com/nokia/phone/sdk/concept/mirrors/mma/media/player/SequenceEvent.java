package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * SequenceEvent stores 1 command instruction from NMF.
 */
class SequenceEvent
{
    /**
     * type of sequence event. Tone has start and stop, volume sets a value, repeat has a start an an end.
     */
    public static final int TONE_EVENT = 0;
    
    /**
     * type of sequence event
     */
    public static final int BLOCK_EVENT = 1;
    
    /**
     * type of sequence event
     */
    public static final int VOLUME_EVENT = 2;
    
    /**
     * type of sequence event
     */
    public static final int REPEAT_EVENT = 3;
    
    
    /**
     * tone event
     */
    private ToneEvent toneEvent;
    
    /**
     * block event value
     */
    private int blockEvent;
    
    /**
     * volume event value
     */
    private int volumeEvent;
    
    /**
     * repeat event value
     */
    private int repeatEvent;
    
    
    /**
     * The event type - can be one of the enumerables in this class
     */
    private int type;
    
    /**
     * Type is fixed at construction; only the value field matching it is meaningful.
     */
    public SequenceEvent(int type)
    {
        this.type = type;
    }

    /**
     * Sets the tone event
     * @param toneEvent
     */
    public void setToneEvent(ToneEvent toneEvent)
    {
        this.toneEvent = toneEvent;
    }
    
    /**
     * Gets the tone event
     * @return
     */
    public ToneEvent getToneEvent()
    {
        return toneEvent;
    }
    
    /**
     *  Sets the block event value
     * @param blockEvent
     */
    public void setBlockEvent(int blockEvent)
    {
        this.blockEvent = blockEvent;
    }
    
    /**
     * Gets the block event value
     * @return
     */
    public int getBlockEvent()
    {
        return blockEvent;
    }
    
    /**
     * Sets the volume event value
     * @param volumeEvent
     */
    public void setVolumeEvent(int volumeEvent)
    {
        this.volumeEvent = volumeEvent;
    }

    /**
     * Gets the volume event value
     * @return
     */
    public int getVolumeEvent()
    {
        return volumeEvent;
    }

    /**
     * Sets the repeat event value
     * @param repeatEvent
     */
    public void setRepeatEvent(int repeatEvent)
    {
        this.repeatEvent = repeatEvent;
    }

    /**
     * Gets the repeat event value
     * @return
     */
    public int getRepeatEvent()
    {
        return repeatEvent;
    }
    
    /**
     * Gets the event type
     * @return
     */
    public int getType()
    {
        return type;
    }
}
