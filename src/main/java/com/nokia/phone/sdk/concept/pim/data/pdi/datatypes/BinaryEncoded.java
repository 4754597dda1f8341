package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates a vCard field object which contains binary encoded data.
 * Value types can either be URI or BINARY.
 * Use setURI(String) to set a uri. Use setData(byte[]) to set data and set
 * the type of the data that is defined in this field.
 */
public class BinaryEncoded
{
    /**
     * These are the expected value types. setURI and setData do not enforce them or clear each
     * other, so both uri and data can be set at once.
     */
    public static final String TYPE_VALUE_URI = "URI";
    public static final String TYPE_VALUE_BINARY = "BINARY";
    
    /**
     * Stored by the constructor, but no getter is shown.
     */
    private int fieldId;
    private String encoding;
    private String uri;
    private String type;
    private byte[] data;
    
    public BinaryEncoded(int fieldObjectFieldId)
    {
        fieldId = fieldObjectFieldId;
    }

    /**
     * Sets the encoding of the data.
     * @param encodingIn The encoding type.
     */
    public void setEncoding(String encodingIn)
    {
        encoding = encodingIn;
    }
    
    /**
     * Set the uri of this object.
     * @param uriIn The uri
     */
    public void setURI(String uriIn)
    {
        uri = uriIn;
    }
    
    /**
     * Get the uri value of this object.
     * @return The uri, null if not used.
     */
    public String getURI()
    {
        return uri;
    }

    /**
     * Gets the encoding value.
     * @return Encoding type.
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Sets the mime-type of this object
     * @param typeIn The type 
     */
    public void setType(String typeIn)
    {
        type = typeIn;
    }
    
    /**
     * Gets the mime type of this object
     * @return Mime-type
     */
    public String getType()
    {
        return type;
    }
    
    /**
     * Sets the data of this object
     * Indicate also with the type what type of data this is.
     * @param dataIn The binary data
     */
    public void setData(byte[] dataIn)
    {
        // The array reference is stored as passed, so later changes by the caller show through
        // getData.
        data = dataIn;
    }
    
    /**
     * Gets the data of this object
     * @return The data 
     */
    public byte[] getData()
    {
        return data;
    }
}
