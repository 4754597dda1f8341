package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**  
 * This reminder will execute a procedure        
 *                                               
 * This may be used for such things as causing   
 * the power to come on at a specified time and  
 * an audible indication to be sent so it can be 
 * determined if the procedure has successfully  
 * executed later (the audible indication could  
 * then describe the name of the procedure       
 * executed).                                    
 */

public class ProcedureReminder extends Reminder {
    /**
     * Both fields stay null until setProcedureName is called.
     */
    private String procedureName;
    private String valueParam;

    /**
     * The full pathname of a script, 
     * and the Value Parameter.
     *
     * @param procedureName The full pathname of a script
     * @param valueParam The value parameter
     */
    public void setProcedureName(String procedureName, String valueParam) {
        // Both values are set together, so a later call without a value parameter clears it to
        // null.
        this.procedureName = procedureName;
        this.valueParam = valueParam;
        
    }

    /**
     * Get the full pathname of the script.
     *
     * @return The full pathname of the script
     */
    public String getProcedureName() {
        return procedureName;
    }

    /**
     * Gets the value parameter.
     *
     * @return The value parameter
     */
    public String getValueParameter() {
        // This is the second argument last given to setProcedureName.
        return valueParam;
    }
}
