package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.microedition.media.Player;

/**
 * TonePlayer extension which enables parsing of NMF Tones and converts them to
 * MIDI and passes them to MIDIPlayer
 */
public class NokiaTonePlayer extends TonePlayer
{

   /**
    * Nokia Tone
    */
    private NokiaTone nokiaTone;

    /**
     * Constructor.
     * 
     * @throws java.lang.Exception
     */
    public NokiaTonePlayer() throws Exception
    {
        nokiaTone = new NokiaTone();
    }
    
    public void setSequence(byte[] data)
    {
         // Only rejects calls once PREFETCHED or later; in earlier states the data is ignored.
         if (state >= Player.PREFETCHED)
             throw new IllegalStateException("Cannot set sequence on PREFETCHED or STARTED state");
    }

    /**
     * Clears MIDI playback state before the new sequence is built, so values from an earlier
     * source do not carry over.
     */
    public void doRealize()
    {
        /*
          * Reset MIDI SPECIFIC variables
          */
        midiEom = false;
        midiDuration = 0;
        midiStarted = false;
        midiOnOnPastEom = false;
        midiMediaTime = 0;
        
        /*
         * Reset Volumes
         */
        for (int i = 0; i < resolvedVolumes.length; i++)
        	resolvedVolumes[i] = -1;
        
    	// Any failure here leaves sequence null or partly built and midiDuration at 0.
    	if (source != null)
        {
            try
            {
                nokiaTone.setSequence(source);
                sequence = nokiaTone.createMIDISequence();
                // A null sequence throws here and is caught, so midiDuration stays 0.
                midiDuration = sequence.getMicrosecondLength();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
