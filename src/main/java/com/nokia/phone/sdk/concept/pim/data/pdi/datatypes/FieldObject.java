package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

/**
 * Encapsulates a data type object of a vCard or iCalendar field
 */
public class FieldObject
{
	private Vector xParams;
    private int fieldId;
    private String group;
    private Object fieldData;
    
	/**
	 * Leaves fieldId 0 and group and data null.
	 */
	public FieldObject(){
		xParams = new Vector();
	}
	/**
	 * Constructor.
	 * @param id The field type
	 * @param inputData The field object data
	 */
    public FieldObject(int id,Object inputData)
    {
    	this(id, inputData, null, null);
    }
    
    /**
     * Constructor.
     * @param id The field type
     * @param inputData The field object data
     * @param params XParams, array of params
     */
    public FieldObject(int id,Object inputData,String[] params)
    {
    	this(id, inputData, params, null);
    }
    
	/**
	 * Constructor. 
	 * @param id The field type
	 * @param inputData The field object data
     * @param params XParams
     * @param grp The group tag
     */
    public FieldObject(int id,Object inputData,String[] params,String grp)
    {
    	fieldId = id;
        fieldData = inputData;
        // The vector must exist before setXParams runs, since that call adds to it.
        xParams = new Vector();
        setXParams(params);
        group = grp;
    }

    /**
     * Sets the field id of this field object.
     *@param fieldId The id value
     **/
    public void setFieldId(int fieldId){
    	this.fieldId = fieldId;
    }
    
    /**
     * Gets the field id of this field object.
     *@return The id value
     **/
    public int getFieldId(){
    	return fieldId;
    }
    
    /**
     * Sets the value of this field object.
     *@param data Data object
     **/
    public void setFieldObject(Object data){
    	fieldData = data;
    }
    
    /**
     * Gets the value of this field.
     * For example, if the type of this field value object
     * is String, then just cast the returned object with:
     *
     * <PRE>
     *
     *  Object data;
     *  String name = (String)data;
     *
     * </PRE>
     *
     * In case this field value is of a complex type,
     * typecast the Object with the specific Class type.
     *
     * @return Get the Object value of this field
     **/
    public Object getFieldObject()
    {
        return fieldData;
    }
    
    /**
     * Adds an X-Param to this value field object.
     * @param param The param value
     */
    public void addXParam(String param)
    {
        // Duplicate checking uses equals(), so each X-Param is kept once, in insertion order.
        if(!xParams.contains(param))
        {
            xParams.addElement(param);
        }
    }
    
    /**
     * Gets all X-Params of this field object.
     * @return array of params
     */
    public String[] getXParams()
    {
    	// Returns a fresh array, so changing it does not touch the stored params.
    	String[] params = new String[xParams.size()];
        xParams.copyInto(params);
        return params;
    }
    
    /**
     * Adds the given params to this field object; null clears all params.
     * @param params array of params. Use only xparams, not encoding params.
     */
    public void setXParams(String[] params)
    {
    	// A non-null array adds to the existing params and never removes any. Only null clears
    	// them.
    	if(params != null){
	    	for(int i = 0 ; i < params.length ; i++){
	    		addXParam(params[i]);
	    	}
    	}else{
    		xParams.removeAllElements();
    	}
    }
    
    /**
     * Sets the group tag for this field.
     * The group is used to make association between certain vCard fields.
     * @param grp The group tag for this vCard field
     */
    public void setGroup(String grp)
    {
        group = grp;
    }
    
    /**
     * Gets the group tag of this vCard field.
     * @return Group of this vCard field.
     */
    public String getGroup()
    {
        return group;
    }
}
