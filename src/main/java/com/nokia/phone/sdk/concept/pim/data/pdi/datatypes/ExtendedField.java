package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Encapsulates a extended vCard field object.(starts with "X-")
 */
	public class ExtendedField
	{
	    private String name;
	    private String value;
	    /**
	     * Maps each parameter name to its value. An empty string marks a parameter stored without
	     * a value.
	     */
	    Hashtable parameters = new Hashtable();
	    
	    public ExtendedField(String nameIn)
	    {
	        // The name is stored whatever the check finds.
	        if (nameIn == null || !nameIn.startsWith("X-"))
	        {
	            try
	            {
	                // this exception will not be thrown
	                throw new IllegalArgumentException("ExtendedField name must start with 'X-'!");                
	            }
	            catch(Exception e)
	            {
	            	
	            }	            
	        }
	        name = nameIn;
	    }

	    public void setValue(String valueIn)
	    {
	        value = valueIn;
	    }

	    public String getValue()
	    {
	        return value;
	    }

	    public String getName()
	    {
	        return name;
	    }

	    /**
	     * Gets the total number of parameters 
	     * @return The total number of parameters
	     */
	    public int getParameterCount()
	    {
	        return parameters.size();
	    }

	    /**
	     * Adds a new parameter for ExtendedField to this field. When the parameter  
	     * is given as a full param format (name=value)  one parameter will be set.
	     * In case the parameter is given as plain name of the parameter, 
	     * the parameter is stored without a value.
	     * 
	     * <PRE>
	     *
	     * example:
	     * 
	     * ExtendedField field = new ExtendedField("X-KEY");
	     * field.addParameter("ENCODING=base64");
	     * field.addParameter("ITEM");
	     * field.getParameterValue("ENCODING"); // returns base64
	     * field.getParameterValue("ITEM"); // returns an empty string
	     * </PRE>
	     * 
	     * @param param
	     **/
	    public void addParameter(String param)
	    {
	        int index = param.indexOf("=");
	        // Splits at the first '='. A leading '=' (index 0) stores the whole text as a name
	        // without a value.
	        if(index > 0)
	        {
	            addParameter(param.substring(0,index),param.substring(index+1));
	        }else
	        {
	            addParameter(param,null);
	        }
	    }

	    /**
	     * Adds a new parameter for ExtendedField to this field.
	     * In case this parameter already exists the value is added to the parameter.
	     * In case the new value is null, then this parameter is assumed to
	     * be a non-value parameter (like WORK or HOME in type parameters)
	     * @param paramName The parameter name e.g. TYPE
	     * @param paramValue The parameter value e.g. HOME
	     */
	    public void addParameter(String paramName,String paramValue)
	    {
	        // A valueless add never overwrites an existing value. It only creates the entry when
	        // the name is absent.
	        if(paramValue == null)
	        {
	            if(!parameters.containsKey(paramName))
	            {
	                parameters.put(paramName, "");
	            }
	            return;
	        }
	        if(parameters.containsKey(paramName))
	        {
	            String value = (String)parameters.get(paramName);
	            String combinedValue;
	            // Values for one name are joined with commas. For example, adding HOME and then
	            // WORK to TYPE gives "HOME,WORK".
	            if(value.length() > 0)
	            {
	               combinedValue = new StringBuffer().append(value).append(",").append(paramValue).toString();
	            }else
	            {
	               combinedValue = paramValue; 
	            }
	            parameters.put(paramName, combinedValue);
	        }else
	        {
	            parameters.put(paramName, paramValue);
	        }
	    }

	    public String getParameterValue(String paramName)
	    {
	        return (String) parameters.get(paramName);
	    }

	    public String[] getParameters()
	    {
	        Enumeration enum2 = parameters.keys();
	        int i = 0;
	        String name,value;
	        // Order follows the Hashtable keys, not the order the parameters were added. Names
	        // with empty values come out without "=".
	        String[] params = new String[parameters.size()];
	        while(enum2.hasMoreElements())
	        {
	            name = (String) enum2.nextElement();
	            value = (String)parameters.get(name);
	            if(value.length() == 0)
	            {
	                params[i] = name;
	            }else
	            {
	                 params[i] = new StringBuffer().append(name).append("=").append(value).toString();
	            }
	            i++;
	        }
	        return params;
	    }
	    
	    /**
	     * Gets the parameter from the given parameter index.
	     * Do note: the parameter order follows the Hashtable key order.
	     * @param index 
	     * @return The parameter with value or without if omitted, or null if the index doesn't exist.
	     */
	   public String getParameterAt(int index)
	  {
	    // Walks the keys in Hashtable order, so an index is only meaningful against the same
	    // unchanged table.
	    Enumeration enum2 = parameters.keys();
	    int i = 0;
	    String nm,val;
	    while(enum2.hasMoreElements())
	    {
	        nm = (String) enum2.nextElement();
	        if(i == index)
	        {
	            val = (String)parameters.get(nm);
	            if(val.length() == 0)
	            {
	              return nm;
	            }else
	            {
	               return new StringBuffer().append(nm).append("=").append(val)
	            		.toString();
	            }
	        }
	        i++;
	    }
	    try
        {
	        // this exception will not be thrown
            throw new IllegalArgumentException("Illegal ExtendedField parameter index:" + index);
        }
        catch(Exception e)
        {
        	
        }
        // Returns null for any index that is negative or beyond the parameter count.
        return null;
	  }
}
