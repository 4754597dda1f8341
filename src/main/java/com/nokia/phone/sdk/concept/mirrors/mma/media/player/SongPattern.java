package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * A song pattern of a ring tone: header and pattern ids, how many extra times it loops,
 * and its instructions.
 */
public class SongPattern
{
	private int headerId;
	private int patternId;
	/**
	 * Zero plays the pattern once.
	 */
	private int loopValue;
	private Instruction[] instructions = new Instruction[0];

	public int getHeaderId()
	{
		return headerId;
	}

	public void setHeaderId(int headerId)
	{
		this.headerId = headerId;
	}

	public int getPatternId()
	{
		return patternId;
	}

	public void setPatternId(int patternId)
	{
		this.patternId = patternId;
	}

	public int getLoopValue()
	{
		return loopValue;
	}

	public void setLoopValue(int loopValue)
	{
		this.loopValue = loopValue;
	}

	public Instruction[] getInstructions()
	{
		return instructions;
	}

	public void setInstructions(Instruction[] instructions)
	{
		this.instructions = instructions;
	}
}
