package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * The Address datatype class represents the value of an address field. This class
 * defines Address fields, namely <code>ADDRESS_FIELD_*</code> fields.
 * <p>
 * It is possible that zero or more of the fields of <code>Address</code> are empty strings 
 * or <code>null</code>.
 */
public class Address 
{
    //========================================================================================
    // CONSTANTS
    //========================================================================================	
                
    /**
     * ADR Post Office Box address field.
     * This constants indicates the field type.
     */
    public static final int ADDRESS_FIELD_POST_BOX       = 0;
        
    /**
     * ADR Extended Address field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_EXTENDED_ADDRESS        = 1;
    
     /**
     * ADR Street Address field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_STREET_ADDRESS  = 2;
    
     /**
     * ADR Locality (e.g. city) field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_LOCALITY  = 3; 
    
      /**
     * ADR Region (e.g. state or province) field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_REGION  = 4;
    
      /**
     * ADR Postal Code field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_POSTAL_CODE  = 5;
    
     /**
     * ADR Country Name field.
     * This constants indicates the field type.
     */    
    public static final int ADDRESS_FIELD_COUNTRY_NAME  = 6; 

    // The total number of field types.
	private String[] addressLines = new String[7];
	/**
	 * Types are kept in insertion order. addType never stores a duplicate, but setTypes copies its
	 * array as given.
	 */
	private Vector vectTypes;

    //========================================================================================
    // PUBLIC METHODS
    //========================================================================================	
    
    public Address()
    {
    	vectTypes = new Vector();
    }

     /**
     * Gets the address field array. This does not return a copy of the field array so 
     * it is possible to modify this directly.
     * @return the address field value array
     */
    public String[] getAddressLines()
    {
		// Callers share this array. A later setFormattedAddress swaps in a new array, so a
		// reference taken earlier no longer tracks this object.
		return addressLines;
	}
    
    /**
     * Sets an types for this address object.
     * This method will overwrite all existing types of this address object.
     * @param source an array of refined types
     */
    public void setTypes(String[] source)
    {
    	// The old types are dropped before the copy, so the result holds exactly the elements of
    	// source, duplicates included. A null source array throws at source.length.
    	vectTypes.removeAllElements();
    	for(int i = 0 ; i < source.length ; i++){
    		vectTypes.addElement(source[i]);
    	}
    }
    
    /**
     * Adds a new type to the internal array.
     * @param type The type to add
     */
    public void addType(String type)
    {
    	// Duplicate checking uses equals(), so the same type string is stored only once.
    	if(!vectTypes.contains(type)){
    		vectTypes.addElement(type);
    	}
    }
    
    /**
     * Gets the type array.
     * @return The types
     */
    public String[] getTypes()
    {
    	// Returns a fresh array, so changing it does not touch the stored types.
    	String[] types = new String[vectTypes.size()];
    	vectTypes.copyInto(types);
    	return types;
    }
    
    /**
     * Sets a specific field value of this address object.
     * @param field One of the ADDRESS_FIELD_* constants.
     * @param value The field value
     */
    public void setAddressField(int field,String value)
    {
        if(field < 0 || field > 6) 
        {
            try
            {
                // this exception will not be thrown ...
                throw new IllegalArgumentException("Illegal field value:" + field);                
            }
            catch(Exception e)
            {
            	
            }
        }
        addressLines[field] = value;
    }

    /**
     * Gets the address field value of the given field id.
     * @param field One of the ADDRESS_FIELD_* constants.
     * @return The field value of the given field object.
     */
    public String getAddressField(int field)
    {
        if(field < 0 || field > 6) 
        {
            try
            {
                // this exception will not be thrown ...
                throw new IllegalArgumentException("Illegal field value:" + field);                
            }
            catch(Exception e)
            {
            	
            }
        }
        
        return addressLines[field];
    }
    
    /**
     * Sets formatted address value.
     * @param address The formatted address
     */
    public void setFormattedAddress(String address)
    {
    	// Every field is reset first, so any field not present in the new string reads back as
    	// null.
    	addressLines = new String[7];
    	
    	char ch;
    	String temp = "";
    	int count = 0;
    	// Splits on ';' in order into ADDRESS_FIELD_* slots. For example, "a;;b" gives [a, "", b,
    	// null, null, null, null]. An empty string leaves all seven fields null.
    	for(int i = 0 ; i < address.length() ; i++){
    		ch = address.charAt(i);
    		if(ch == ';'){
    			addressLines[count] = temp;
    			temp = "";
    			count++;
    			if(count == addressLines.length){
    				break;
    			}
    		}else{
    			temp+=ch;
    			// The text after the last ';' is stored only when the loop reaches the final
    			// character. After a trailing ';' the next slot therefore stays null.
    			if(i == address.length()-1){
    				addressLines[count] = temp;
    			}
    		}
    	}
    }
    
    /**
     * Converts the given array to a formatted string.
     * @param addressLines Address line array
     * @return Formatted address line value
     */
    public static String addressArrayToString(String[] addressLines){
    	// Always writes length-1 separators and turns null into empty text. For example, [a, "",
    	// b, null, null, null, null] becomes "a;;b;;;;".
    	String out = "";
    	for(int i = 0 ; i < addressLines.length ; i++){
    		if(i > 0){
    			out+=";";
    		}
    		if(addressLines[i] != null){
    			out+=addressLines[i];
    		}
    	}
    	return out;
    }
}
