package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates an Attachment field object.
 */
public class Attachment {
    /**
     * Plain holders for the attachment's parameters and data. No value is checked or converted,
     * and unset fields read back as null.
     */
    private String fmttypeParam;
    private String encodingParam;
    private String valueParam;
    private String data;
    
    /**
     * Sets a new fmttypeParam for this Attachment field object.
     *
     * @param type Mime type
     */
    public void setFmttypeParam(String type)
    {
        fmttypeParam = type;
    }
    
    /**
     * Gets the mime type of this attachment.
     *
     * @return mime type
     */
    public String getFmttypeParam()
    {
        return fmttypeParam;
    }

    /**
     * Sets a new encodingParam for this Attachment field object.
     *
     * @param encoding The encoding of the data
     */
    public void setEncodingParam(String encoding)
    {
        encodingParam = encoding;
    }

    /**
     * Gets the encoding of this attachment.
     *
     * @return encoding method
     */
    public String getEncodingParam()
    {
        return encodingParam;
    }

    /**
     * Sets the type of the value. Use "URI" or "BINARY"
     * @param value Value type
     */
    public void setValueParam(String value)
    {
        // The value is stored as given. Nothing here limits it to "URI" or "BINARY".
        valueParam = value;
    }
    
    /**
     * Gets the value type parameter.
     *
     * @return attachment value type: "BINARY" or "URI"
     */
    public String getValueParam()
    {
        return valueParam;
    }
    
    /**
     * Sets the data of this attachment.
     *
     * @param dataIn The data
     */
    public void setData(String dataIn)
    {
        data = dataIn;
    }

    /**
     * Gets the data of this attachment.
     *
     * @return The data
     */
    public String getData()
    {
        return data;
    }

}
