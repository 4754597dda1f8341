package com.nokia.phone.sdk.concept.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLParserTest {

    /** A value in single quotes ends at its closing quote, and the rest of the document is read. */
    @Test(timeout = 10000)
    public void singleQuotedAttributeEndsAtItsQuote() {
        XMLElement root = new XMLParser().parseBytes("<config a='1' b=\"2\"><api enabled='true'/></config>".getBytes());
        assertEquals("1", root.getAttributeValue("a"));
        assertEquals("2", root.getAttributeValue("b"));
        assertEquals("true", root.getChild("api").getAttributeValue("enabled"));
    }
}
