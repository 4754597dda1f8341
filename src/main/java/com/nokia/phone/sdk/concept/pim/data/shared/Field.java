package com.nokia.phone.sdk.concept.pim.data.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;

/**
 * The <code>Field</code> class defines the values, types and names of an
 * field for a PIMItem.
 */

public class Field
{
    private int id = 0;
    private String label = "";
    /**
     * data_type is neither written nor read by write and read, so it does not survive a round
     * trip.
     */
    private int data_type = Contact.STRING;
    private Vector attributes = new Vector(5);
  
    
    public Field () { }

    /**
     * Constructor for the <code>Field</code> class.
     */    
    public Field(int id, Object value, int attributeID, int attributeValueType, int dataType)
    {
        setId(id);
        this.addAttribute(new Attribute(attributeID, value, attributeValueType));
        
        this.data_type = dataType;
    }

    /**
     * Returns the identifier for the field.
     * 
     * @return Integer equal to the identifier for the field.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the field's identifier to <code>id</code>.
     * 
     * @param id
     *            the new field identifier
     */
    public void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * Returns the Label for the field.
     * 
     * @return String equal to the field Label value.
     */    
    public String getLabel()
    {
        return label;
    }

    /**
     * Sets the field's label to <code>label</code>.
     * 
     * @param label
     *            the new field label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Returns the attribute with the specified index.
     * 
     * @param index
     *            the index of the attribute
     * 
     * @return an integer equal to the attribute with the specified index.
     */
    public int getAttribute(int index)
    {
        // Returns the attribute's id, not its value. An index out of range throws from
        // Vector.elementAt.
        return ((Attribute) attributes.elementAt(index)).getId();
    }

    /**
     * Adds an attribute to the end of the list of attributes.
     * 
     * @param element
     *            represents the attribute to be added to the vector of
     *            attributes
     */
    public void addAttribute(Attribute element)
    {
        // Ids are unique within a field. When an element's id is already present, the first one is
        // kept and the new one is dropped without notice.
        boolean duplicate = false;
        for(int i=0;i<this.attributes.size();i++) {
            if(((Attribute) this.attributes.elementAt(i)).getId()==element.getId()) {
                duplicate = true;
            }            
        }
        if(!duplicate) {
            this.attributes.addElement(element);
        }
    }

    /**
     * Sets the specified element of the vector of attributes to the specified
     * object.
     * 
     * @param element
     *            represents the new value to be set to the attribute
     * @param index
     *            the index specified
     */
    public void setAttribute(Attribute element, int index)
    {
        // The element at index is replaced only if it has the same id, which keeps ids unique.
        // Otherwise nothing changes.
        boolean found = false;
        if (((Attribute) this.attributes.elementAt(index)).getId()== element.getId()) {
            found = true;            
            this.attributes.setElementAt(element, index);
        }
    }

    /**
     * Returns the value for this field.
     * 
     * @return a value for this field.
     */

    public Object getValue(int index)
    {
        return ((Attribute) attributes.elementAt(index)).getValue();
    }

    /**
     * Returns the data type of this field.
     * 
     * @return the data type of this field
     */
    public int getDataType(int index)
    {
        return ((Attribute) attributes.elementAt(index)).getDataType();
    }

    /**
     * Gets the number of values for this field
     * 
     * @return an integer equal to the number of values for this field
     */
    public int getValues()
    {
        // Each attribute holds one value, so the attribute count is also the value count.
        return this.attributes.size();
    }

    /**
     * Removes the element at the specified position in the vector of values
     * 
     * @param index
     *            the index of the element to be removed
     */
    public void removeValue(int index)
    {
        this.attributes.removeElementAt(index);
    }

    /**
     * Returns the attributes identifiers assigned to this field as an array of
     * integer values
     * 
     * @return an array of integer identifiers
     */
    public int[] getAttributeID()
    {
        int [] vInt = new int [this.attributes.size()];
        for(int i=0;i<this.attributes.size();i++) {
            vInt[i] = ((Attribute) this.attributes.elementAt(i)).getId();
        }
        return vInt;
    }

    /**
     * Used to write the data for this field into a stream
     * 
     * @param stream
     *            a <code>DataOutputStream</code> containing the data for all
     *            fields and attributes.
     */
     public synchronized void write(DataOutputStream stream) throws IOException
    {
        // The count is the number of attributes plus 2 for the id and label, and read subtracts 2.
        // For example, 3 attributes write 5.
        stream.writeInt(this.attributes.size()+2);
        stream.writeInt(this.getId());
        // The label must not be null, because writeUTF throws NullPointerException on null.
        stream.writeUTF(this.getLabel());
                
        Enumeration temp = this.attributes.elements();
        while(temp.hasMoreElements()) {
            ((Attribute) temp.nextElement()).write(stream);
        }        
        stream.flush();        
    }

    /**
     * Used to read the data for this field from a stream
     * 
     * @param stream
     *            a <code>DataInputStream</code> containing the data for all
     *            fields and attributes.
     */
    public void read(DataInputStream stream) throws IOException
    {
        int vSize = stream.readInt();
        this.setId(stream.readInt());
        this.setLabel(stream.readUTF());
        
        // Attributes are appended with no duplicate check, so read should be used on a fresh
        // Field.
        for(int i=0;i<vSize-2;i++) {
            Attribute temp = new Attribute();
            temp.read(stream);
            this.attributes.addElement(temp);
        }        
    }
}
