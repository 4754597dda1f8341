package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates a vCard AGENT field object. The value is either text,
 * a URI or an embedded vCard.
 */
public class Agent
{
	/**
	 * Each setter clears the other two fields, so at most one of vCard, text and uri is non-null
	 * at a time.
	 */
	private VCard vCard;
    private String text;
    private String uri;
    
    /**
     * Sets the value of this agent as text.
     * This will set the URI value of the agent to null.
     * @param value The text value the AGENT has
     */
    public void setTextValue(String value)
    {
    	text = value;
    	vCard = null;
    	uri = null;
    }
    
    /**
     * Gets the text value of this agent.
     * @return The text value of the agent or null if it has not been set 
     * in "text" format.
     */
    public String getTextValue()
    {
    	return text;
    }

    /**
     * Sets the value of this agent as an URI.
     * This will set the text value of the agent to null.
     * @param uri The URI value
     */
    public void setURI(String uri)
    {
    	this.uri = uri;
    	this.vCard = null;
    	text = null;
    }
    
    /**
     * Gets the URI value of this agent
     * @return The URI value or null if URI is not defined.
     */
    public String getURI()
    {
    	return uri;
    }
    
    /**
     * Sets the value of this agent as an embedded vCard.
     * This will set the URI and the text values of the agent to null.
     * @param value The vCard object value
     */    
    public void setVCard(VCard value)
    {
    	vCard = value;
    	uri = null;
    	text = null;
    }

    /**
     * Gets the vCard object of this agent
     * @return The vCard value or null if not supported.
     */
    public VCard getVCard()
    {
    	return vCard;
    }
}
