package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

/**
 * class used to play a single tone from composer in Nokias.
 *
 */
class SingleToneThread extends Thread
{
	private int note;
	private int duration;
	private int volume;

	private Receiver receiver;
	
	/**
	 * Creates a thread with the MIDI note set, volume set and duration set
	 * @param receiver 
	 * @param midiNote
	 * @param duration
	 * @param volume
	 */
	public SingleToneThread(Receiver receiver, int midiNote, int duration, int volume)
	{
		this.note = midiNote;
		this.duration = duration;
		this.volume = volume;
		this.receiver = receiver;
    }

	public void run()
	{
		try
        {      
            ShortMessage noteOn = new ShortMessage();
            // This overload sends on channel 0.
            noteOn.setMessage(ShortMessage.NOTE_ON, note, volume);
            
            ShortMessage noteOff = new ShortMessage();
            noteOff.setMessage(ShortMessage.NOTE_OFF, note, 0);
            
            // Locks the thread object so the note-on, wait and note-off run as one sequence for
            // anyone synchronizing on it.
            synchronized(this)
            {
                receiver.send(noteOn, 0);
                // Duration is in milliseconds; interruption skips the note-off, leaving the note
                // sounding.
                sleep(duration);
                receiver.send(noteOff, 0);
            }            
        }
        catch (Exception e)
        {
        }
	}

}
