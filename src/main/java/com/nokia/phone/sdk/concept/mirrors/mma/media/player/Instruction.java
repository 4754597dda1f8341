package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * One instruction of a ring tone song pattern: its 3-bit id (1 note, 2 scale, 3 style,
 * 4 tempo, 5 volume) and the value read for it.
 */
public class Instruction
{
	/**
	 * The id decides how the value was read; the setters store any value as given.
	 */
	private int id;
	private int value;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
