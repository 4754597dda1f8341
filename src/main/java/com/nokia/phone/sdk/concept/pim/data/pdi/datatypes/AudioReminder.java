package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates an audio type <code>Reminder</code> object.
 */
public class AudioReminder extends Reminder
{
    /** Reminder's alarm sound type: PCM */
    public static final String TYPE_PCM = "PCM";
    /** Reminder's alarm sound type: WAVE */
    public static final String TYPE_WAVE = "WAVE";
    /** Reminder's alarm sound type: AIFF */
    public static final String TYPE_AIFF= "AIFF";
        
	/**
	 * All three fields are set together by setAudioContent and stay null until it is called.
	 * TYPE_* constants are suggested values for typeParam only.
	 */
	private String audioContent;
	private String typeParam;
	private String valueParam;
    
    /**
     * Sets the audio content of this reminder.
     *
     * @param content The audio data
     * @param format The data format, ie. WAVE, PCM etc.
     * @param value The value parameter
     */
    public void setAudioContent(String content, String format, String value)
    {
    	this.audioContent = content;
    	this.typeParam = format;
    	this.valueParam = value;
    }
    
    /**
     * Gets the audio content of this reminder.
     *
     * @return The audio data
     */
    public String getAudioContent()
    {
    	return audioContent;
    }
    
    /**
     * Gets the data format, ie. WAVE, PCM etc.
     *
     * @return data format
     */
    public String getTypeParameter()
    {
    	return typeParam;
    }

    /**
     * Gets the value parameter.
     *
     * @return value parameter
     */
    public String getValueParameter()
    {
    	return valueParam;
    }
}
