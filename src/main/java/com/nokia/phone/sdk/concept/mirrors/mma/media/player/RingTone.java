package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * A parsed ring tone: its type, its title (type 1 only) and its song patterns.
 */
public class RingTone
{
	private int type;
	/**
	 * These defaults keep the getters from returning null for a tone without a title or patterns.
	 */
	private String title = "";
	private SongPattern[] songPattern = new SongPattern[0];

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public SongPattern[] getSongPattern()
	{
		return songPattern;
	}

	public void setSongPattern(SongPattern[] songPattern)
	{
		this.songPattern = songPattern;
	}
}
