package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * A tone of a JSR-135 tone sequence: the note (-1 is silence) and its duration in
 * sequence resolution units.
 */
class ToneEvent
{
	private int note;
	/**
	 * Duration is in resolution units, not milliseconds; turning it into time needs the sequence's
	 * tempo and resolution.
	 */
	private int duration;

	public int getNote()
	{
		return note;
	}

	public void setNote(int note)
	{
		this.note = note;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}
}
