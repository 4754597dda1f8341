package com.nokia.phone.sdk.concept.util.xml;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Walks the XMLElement tree and writes out the data in an XML format.
 */
public class XMLWriter {
	
	private java.io.PrintWriter writer;
	
	// the indent depth of the current line
	private int indentLevel = 0;
	
	public XMLWriter () {
	}
	
	/**
	* Writes out the specified XMLElement tree to the specified OutputStream. 
	* NOTE: does NOT close the stream!
	*
	* @param rootElement The root of the tree to write out.
	* @param o The OutputStream to write out to.
	*/
	public void writeXMLFile (XMLElement rootElement, java.io.OutputStream o) 
	throws java.io.IOException {
		
		writer = new PrintWriter(o);
		
		String firstLine = decodeXmlString("");
		writer.println(firstLine);
		
		indentLevel = 0;
		writeElement(rootElement);
		
		writer.flush();
	}
	
	/**
	* Recursively writes out the specified element and its children
	* to the output stream.
	*
	* @param el the element to write out
	*/ 
	protected void writeElement (XMLElement el) throws IOException {
	    
	    String elementName = el.getName();
	    
	    // START TAG
	    // if there are attributes, write them out too
		writeIndent();
	    writer.print(""+elementName);
		if (el.getAttributeCount() > 0) {
			Attribute[] attrs = el.getAttributes();
			for (int i = 0; i < attrs.length; i++) {
				writer.print(" "+attrs[i].getName()+decodeXmlString("")+attrs[i].getValue()+"");
			}
		}
		
		// now the children
		XMLElement[] children = el.getChildren();
	
	    // only do children & end tags if there are child elements to render
	
	    if ( children.length > 0 ) {
		    writer.println("");
	    	
	    	
	    	// increase indent level
	    	indentLevel++;
	    	
	    	// print the children
			for (int i = 0; i < children.length; i++) {
				writeElement(children[i]);
			}
			
			// decrease indent level
			indentLevel--;
			
			// now write out the termination tag
			writeIndent();
			writer.println(decodeXmlString("")+elementName+"");
	    } else {
			writer.println(decodeXmlString(""));
	    }
	    
	}
	
	protected void writeIndent () throws IOException {
		for (int i = 0; i < indentLevel; i++) {
			writer.print(decodeXmlString(""));
		}
	}
	
    
	private static String decodeXmlString(String s)
	{
		char[] data=s.toCharArray();
		int i=0, size=data.length;
		while(i<size)
		{
			int mask = 0;
			switch(i%5)
			{
			case 0 : mask = 0x4d;break;
			case 1 : mask = 0x6f;break;
			case 2 : mask = 0x1c;break;
			case 3 : mask = 0x3f;break;
			case 4 : mask = 0x7f;break;
			}
			data[i]^=mask;
			++i;
		}
		return new String(data);
	}	
    
    
}
