package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * Note instuction parsed from NMF. Stores the frequency, duration and duration setting of the note.
 */
public class NoteInstruction extends Instruction
{

	/**
	 * Duration value
	 */
	private int duration;
	/**
	 * Duration specifier - reffering to nokias duration units
	 */
	private int durationSpecifier;
	/**
	 * Frequency value
	 */
	private int frequency;
	/**
	 * Value of MIDI note 
	 */
	private int midiNote;
	/**
	 * Value of MIDI volume 
	 */
	private int midiVolume;
	/**
	 * MIDI duration value
	 */
	private float midiDuration;
	/**
	 * Tempo value for this note
	 */
	private int midiTempo;
	
	/**
         * NoteInstruction constructor
         */
	public NoteInstruction()
	{
	}

	/**
	 * Gets the note duration value
    	 * @return duration
         */
	public int getDuration()
	{
		// Nokia duration value, kept apart from the MIDI duration set separately.
		return duration;
	}

	/**
	 * Sets the note duration value
     * @param duration The duration
     */
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
     * Sets the note duration specifier
     * @param durationSpecifier
     */
	public void setDurationSpecifier(int durationSpecifier)
	{
		// Stored with no range check; the parser decides its meaning.
		this.durationSpecifier = durationSpecifier;
	}
	
	/**
	 * Gets the note duration specifier value (reffering to various note units in nokia ringtones)
	 * @return duration specifier
	 */
	public int getDurationSpecifier()
	{
		return durationSpecifier;
	}

	/**
	 * Gets the frequency
	 * @return frequency
	 */
	public int getFrequency()
	{
		return frequency;
	}

	/**
	 * Sets the frequency
	 * @param frequency
	 */
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	/**
	 * Sets the Midi note
	 * @param midiNote
	 */
	public void setMidiNote(int midiNote)
	{
		// Read by NokiaTone, where 0 is treated as a rest rather than a pitch.
		this.midiNote = midiNote;
	}

	/**
	 * Gets the Midi note
	 * @return midiNote
	 */
	public int getMidiNote()
	{
		return midiNote;
	}
	
	/**
	 * Sets the Midi duration
	 * @param midiDuration
	 */
	public void setMidiDuration(float midiDuration)
	{
		// Used by NokiaTone as a length in milliseconds, which it converts to ticks using the
		// current tempo.
		this.midiDuration = midiDuration;
	}

	/**
	 * Gets the Midi note duration
	 * @return midiDuration
	 */
	public float getMidiDuration()
	{
		return midiDuration;
	}
	
	/**
	 * Sets the Midi note volume
	 * @param midiVolume
	 */
	public void setMidiVolume(int midiVolume)
	{
		// Sent unchanged as the note-on velocity.
		this.midiVolume = midiVolume;
	}

	/**
	 * Gets the Midi Volume
     * @return midiVolume
     */
	public int getMidiVolume()
	{
		return midiVolume;
	}

	/**
	 * Set the tempo for this note
	 * @param midiTempo
	 */
	public void setMidiTempo(int midiTempo)
	{
		// Stored per note; NokiaTone takes its tempo from tempo instructions instead.
		this.midiTempo = midiTempo;
	}

	/**
	 * Gets the tempo of this note
	 * @return midiTempo
	 */
	public int getMidiTempo()
	{
		return midiTempo;
	}
}
