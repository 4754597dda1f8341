package com.nokia.phone.sdk.concept.pim.data.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The <code>Attribute</code> class defines the value, type and identifier of an
 * attribute for a PIMItem
 */

public class Attribute
{
    /**
     * These codes are written as a tag after the id, and read switches on them. They are part of
     * the stream format, so renumbering them breaks data that is already stored.
     */
    public static final int TYPE_BINARY        = 0;
    public static final int TYPE_BOOLEAN       = 1;
    public static final int TYPE_LONG          = 2;
    public static final int TYPE_INT           = 3;
    public static final int TYPE_STRING        = 4;
    public static final int TYPE_STRING_ARRAY  = 5;

    /*
     * Defines the type of value for an attribute
     */
    private int type = TYPE_BOOLEAN;

    /*
     * Defines the value for an attribute
     */
    private Object              value = new Object();

    /*
     * Defines the identifier for an attribute
     */
    private int                 id    = 0;

    
    /**
     * An attribute made here is meant to be filled by read, which replaces id, type and value. An
     * unrecognised tag leaves value as the placeholder Object.
     */
    public Attribute () { }

    /**
     * Constructor for the <code>Attribute</code> class.
     */
    public Attribute(int id, Object value, int type)
    {
        setId(id);
        setValue(value);
        // The type is not checked against the class of value here. A mismatch only shows up in
        // write, where the cast throws ClassCastException.
        this.type = type;
    }

    /**
     * Returns the value for this attribute.
     * 
     * @return a value for this attribute.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Sets the attribute's value to <code>value</code>.
     * 
     * @param value
     *            the new attribute value
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Returns the identifier for this attribute.
     * 
     * @return an identifier for this attribute.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the attribute's identifier to <code>id</code>.
     * 
     * @param id
     *            the new attribute identifier
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Returns the data type of this attribute.
     * 
     * @return the data type of this attribute
     */
    public int getDataType()
    {
        return type;
    }

    /**
     * Used to write the data for this attribute into a stream
     * 
     * @param stream
     *            a <code>DataOutputStream</code> containing the data for all
     *            fields and attributes.
     */
     public synchronized void write(DataOutputStream stream) throws IOException
    {
        // read discards this leading int, so its value has no effect on decoding. Both sides must
        // still write and consume it to stay aligned.
        stream.writeInt(2);
        stream.writeInt(id);
        
        // value must be of the class this type expects (byte[], Boolean, Long, Integer, String,
        // String[]). A type with no case writes only the prefix and the id, with no tag.
        switch(type)
        {
        case TYPE_BINARY :
            
            stream.writeInt(0);   
            byte[] valueB = (byte[]) this.getValue();
            // The length goes before the bytes so that read can size its array.
            stream.writeInt(valueB.length);
            // for an empty byte array nothing is written
            stream.write(valueB, 0, valueB.length);
            break;
            
        case TYPE_BOOLEAN :
            
            stream.writeInt(1);
            stream.writeBoolean(((Boolean)   this.getValue()).booleanValue());
            break;
            
        case TYPE_LONG :
            
            stream.writeInt(2);
            stream.writeLong(((Long)   this.getValue()).longValue());
            break;
            
        case TYPE_INT :
            
            stream.writeInt(3);
            stream.writeInt(((Integer)   this.getValue()).intValue());
            break;
            
        case TYPE_STRING :
            
            stream.writeInt(4);
            stream.writeUTF(((String)   this.getValue()));
            break;
            
        case TYPE_STRING_ARRAY :
            
            stream.writeInt(5);  
            String[] valueS = (String[]) this.getValue();
            // The element count goes first. A null element is written as the marker string below,
            // and read turns that marker back into null.
            stream.writeInt(valueS.length);
            for (int i = 0; i < valueS.length; i++) {
                if (valueS[i] != null) {
                    stream.writeUTF(valueS[i]);
                }
                else {
                    stream.writeUTF("aNu23lL66StR&iNG");
                }
                
            }
            break;
        }
        stream.flush();          
    }

    /**
     * Used to read the data for this attribute from a stream
     * 
     * @param stream
     *            a <code>DataInputStream</code> containing the data for all
     *            fields and attributes.
     */
    public void read(DataInputStream stream) throws IOException
    {
        stream.readInt();
        setId(stream.readInt());
        // The tag in the stream replaces the current type, and the switch then decodes the value
        // in that type's layout.
        type = stream.readInt();
        switch(type)
        {
        case TYPE_BINARY :
            int vBSize = stream.readInt();
            byte[] vB = new byte[vBSize];
            stream.read(vB);
            setValue(vB);
            break;
            
        case TYPE_BOOLEAN :
            boolean vBoolean= stream.readBoolean();
            setValue(new Boolean(vBoolean));
            break;
            
        case TYPE_LONG :
            long vL = stream.readLong();
            setValue(new Long(vL));
            break;
            
        case TYPE_INT :
            int vI= stream.readInt();
            setValue(new Integer(vI));
            break;
            
        case TYPE_STRING :
            String vString= stream.readUTF();
            setValue(vString);
            break;
            
        case TYPE_STRING_ARRAY :
            String[] vS = new String[stream.readInt()];
            for (int i = 0; i < vS.length; i++) {
                vS[i] = stream.readUTF();
                if (vS[i].equals("aNu23lL66StR&iNG")) {
                    vS[i] = null;
                }
            }
            setValue(vS);            
            break;
        }
    }
}
