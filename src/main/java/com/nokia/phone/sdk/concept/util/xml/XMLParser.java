package com.nokia.phone.sdk.concept.util.xml;

import com.nokia.phone.sdk.concept.util.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class XMLParser
{
  public static int count;

  /**
   * <code>Stack</code> of the currently open elements.
   */
  private Stack stack;

  /**
   * One <code>DataInputStream</code> for inputting the xml data.
   */
  private DataInputStream input;

  /**
   * The root {@link XMLElement XXXXXXEntityXXXXXX} of xml document.
   */
  private XMLElement root;

  /**
   * The current input character is saved to this one at a time for
   * analyzing.
   */
  private int current;

  /**
   * Parses an XML stream and returns the root element of the XML data.
   * 
   * @param is
   *          An <code>InputStream</code> with the XML data.
   * @return The root {@link XMLElement XXXXXXEntityXXXXXX} of XML document
   *         or NULL if error parsing..
   */
  public XMLElement parseStream(InputStream is)
  {
    return parseXMLData(is);
  }
  
  /**
   * Parses an XML file included in jar and returns the root {@link XMLElement XXXXXXEntityXXXXXX}
   * of XML document.
   * Wrapper for {@link #parseStream(InputStream is)}.
   * 
   * @param adress
   *          adress of xml file.
   * @return The root {@link XMLElement XXXXXXEntityXXXXXX} of XML document
   *         or NULL if error parsing..
   */
  public XMLElement parseResource(String adress)
  {
    byte[] data = ResourceLoader.loadResource(adress,this);
    return data == null ? null : parseBytes(data);
  }

  /**
   * Parses XML document which is given in form of <code>byte</code> array,
   * and returns {@link XMLElement XXXXXXEntityXXXXXX} based on this. Wrapper
   * method for {@link #parseXMLData(InputStream)}.
   * 
   * @param data
   *          XML input.
   * @return The root {@link XMLElement XXXXXXEntityXXXXXX} of XML document
   *         or NULL if parsing error.
   */
  public XMLElement parseBytes(byte[] data)
  {
    return parseXMLData(new ByteArrayInputStream(data));
  }

  /**
   * Parses an XML document which is given in form of <code>InputStream</code>.
   * Returns a {@link XMLElement XXXXXXEntityXXXXXX} based on the XML data.
   * 
   * @param xmlData
   *          A <code>InputStream</code>.
   * @return The root {@link XMLElement XXXXXXEntityXXXXXX} of XML document
   *         or NULL if error parsing.
   */
  public XMLElement parseXMLData(InputStream xmlData)
  {
    try
    {
      input = new DataInputStream(xmlData);
      // creates a new stack to the parsing process
      stack = new Stack();

      // reads the next character
      current = input.read();

      // skips whitespace characters
      skipWhitespace();

      // creates new elements
      parseContent();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // returns the element
    return root;
  }

  /**
   * Parses the content of the XML document, handing tags over to
   * {@link #parseTag()} and closing elements at end tags.
   */
  protected void parseContent() throws IOException
  {
    // loops until the stream has no more data
    loop: while (true)
    {
      switch (current)
      {
      // tag start
        case '<' :
          parseTag();
          break;

        // end of an element
        case '/' :
          current = input.read();

          // mark is ">"
          if (current == '>')
          {
            // ends the current element
            stack.pop();
            break;
          }
          else
          {
            // reads the element from stack
            XMLElement currentElement = (XMLElement)stack.peek();
            StringBuffer tmp = new StringBuffer(10);

            readName(tmp);
            String endName = tmp.toString().trim();

            // if the end tag matches the current element, pop it
            if (endName.equals(currentElement.getName()))
            {
              stack.pop();
            }
          }
          current = input.read();
          break;

        case '>' :
          skipWhitespace();
          current = input.read();
          break;

        default :
          if (current != -1)
          {
            current = input.read();
          }
          else
          {
            break loop;
          }
      }
    }
  }

  /**
   * Tries to read an XML tag from the stream. XML tags could be start, end,
   * processing or declaraction. It adds the {@link XMLElement XXXXXXEntityXXXXXX}
   * to the stack if the tag is a start tag. While parsing document tree
   * ({@link #root}) is built.
   */
  protected void parseTag() throws IOException
  {
    // Tries to read tags of XML stream.
    // Tags could be start tags, end tags, processing
    // instrucions or declarations.
    current = input.read();

    switch (current)
    {
    // a space or an end tag is left to the caller
      case ' ' :
      case '/' :
        return;

      // If the current tag was processing instruction "<?" or
      // declaration tag "<!", it should just be skipped.
      case '?' :
      case '!' :
        while (((current = input.read()) != '>') && current != -1)
        {
        }
        return;

      // If tag is start tag. It is created an instance of {@link
      // XMLElement XXXXXXEntityXXXXXX} with given name. It the is added to
      // its parent ({@link XMLElement XXXXXXEntityXXXXXX}) children
      // list.
      default :
        // reads the tag name
        StringBuffer buff = new StringBuffer(10);
        readName(buff);
        // remove spaces from the string
        String name1 = buff.toString().trim();
        // creates a new instance of an XXXXXXEntityXXXXXX with the tag
        XMLElement el = new XMLElement(name1);
        // creates and adds attributes to
        // the new element
        parseAttributes(el);
        // adds the element to its parent
        if (!stack.isEmpty())
        {
          XMLElement e = (XMLElement)stack.peek();
          e.addChild(el);
        }
        else
        {
          root = el;
        }
        stack.push(el);
        break;
    }
  }

  /**
   * Reads a Name from the stream. The name is made of letters, digits,
   * '_' (Underline symbol), '.', '-' (dash) and ':' (colon).
   * 
   * @param b
   *          A <code>StringBuffer</code> for receiving the Name text.
   */
  protected void readName(StringBuffer b) throws IOException
  {
    // builds the name String
  loop: while (true)
    {
      switch (current)
      {
        case '0' :
        case '1' :
        case '2' :
        case '3' :
        case '4' :
        case '5' :
        case '6' :
        case '7' :
        case '8' :
        case '9' :
        case 'A' :
        case 'B' :
        case 'C' :
        case 'D' :
        case 'E' :
        case 'F' :
        case 'G' :
        case 'H' :
        case 'I' :
        case 'J' :
        case 'K' :
        case 'L' :
        case 'M' :
        case 'N' :
        case 'O' :
        case 'P' :
        case 'Q' :
        case 'R' :
        case 'S' :
        case 'T' :
        case 'U' :
        case 'V' :
        case 'W' :
        case 'X' :
        case 'Y' :
        case 'Z' :
        case '_' :
        case 'a' :
        case 'b' :
        case 'c' :
        case 'd' :
        case 'e' :
        case 'f' :
        case 'g' :
        case 'h' :
        case 'i' :
        case 'j' :
        case 'k' :
        case 'l' :
        case 'm' :
        case 'n' :
        case 'o' :
        case 'p' :
        case 'q' :
        case 'r' :
        case 's' :
        case 't' :
        case 'u' :
        case 'v' :
        case 'w' :
        case 'x' :
        case 'y' :
        case 'z' :
        case '-' :
        case '.' :
        case ':' :
          b.append((char)current);
          current = input.read();
          break;

        default :
          break loop;
      }
    }
  }

  /**
   * Tries to read the text of the attributes for an {@link XMLElement
   * XXXXXXEntityXXXXXX}. Each attribute read is added to
   * <code>element</code>'s attributes.
   * 
   * @param element
   *          An {@link XMLElement XXXXXXEntityXXXXXX}, whose attributes
   *          are being analyzed.
   */
  protected void parseAttributes(XMLElement element) throws IOException
  {
    // parses attributes
  loop: while (true)
    {
      // skips the whitespace characters
      skipWhitespace();

      // continues if character is valid for an attribute
      switch (current)
      {
        case -1 :
        case '/' :
        case '>' :
        case '<' :
          break loop;

        default :
          // builds the attribute's name
          StringBuffer buff = new StringBuffer(10);
          StringBuffer buff2 = new StringBuffer(30);
          // reads the attribute name
          readName(buff);
          // skips whitespaces
          skipWhitespace();

          // if the current character is "=" like in rtr="test" set the
          // attribute value
          if (current == '=')
          {
            // continues
            current = input.read();
            // skips whitespace characters
            skipWhitespace();
            // reads an attribute value
            readAttributeValue(buff2);
          }

          // adds the attribute to the XMLElement
          element.setAttribute(buff.toString().trim(), buff2.toString().trim());
          break;
      }
    }
  }

  /**
   * Reads the value of an Attribute from the stream and adds it to the
   * <code>StringBuffer</code>. Value can be surrounded by &quot; &quot; or
   * ' ' characters; reading stops at the next of the opening quote, or at the
   * next &quot; for a value without one.
   * 
   * @param b
   *          A <code>StringBuffer</code> for receiving the attribute's
   *          value.
   */
  protected void readAttributeValue(StringBuffer b) throws IOException
  {
    // first character may be a quote
    int quote = '\"';
    switch (current)
    {
      case '\'' :
      case '\"' :
        quote = current;
        current = input.read();
      default :
        break;
    }

    // reads attribute's value until the quote or the end of the stream is got
  loop: while (true)
    {
      switch (current)
      {
        case -1 :
          break loop;

        default :
          if (current == quote)
          {
            current = input.read();
            break loop;
          }
          b.append((char)current);
          current = input.read();
      }
    }
  }

  /**
   * Skips all whitespace characters.
   */
  protected void skipWhitespace() throws IOException
  {
  loop: while (true)
    {
      switch (current)
      {
        case ' ' :
        case '\t' :
        case '\n' :
        case '\r' :
          current = input.read();
          break;

        default :
          break loop;
      }
    }
  }
}
