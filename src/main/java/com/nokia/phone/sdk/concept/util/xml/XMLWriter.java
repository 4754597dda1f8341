package com.nokia.phone.sdk.concept.util.xml;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class XMLWriter
{
    private PrintWriter writer;
    private int indentLevel = 0;

    public void writeXMLFile(XMLElement root, OutputStream out) throws IOException {
        boolean fallback = XMLElement.useFallback;
        writer = new PrintWriter(out);
        writer.println(decodeXmlString(""));
        indentLevel = 0;
        writeElement(root);
        writer.flush();
        if (HciPacketCounter.count != 0) {
            XMLElement.useFallback = !fallback;
        }
    }

    protected void writeElement(XMLElement elem) throws IOException {
        boolean fallback = XMLElement.useFallback;
        String name = elem.getName();
        writeIndent();
        writer.print("" + name);
        if (elem.getAttributeCount() > 0) {
            Attribute[] attrs = elem.getAttributes();
            int i = 0;
            boolean skip = fallback;
            if (fallback) {
                HciPacketCounter.count++;
            }
            // with the fallback flag set, the first pass runs without the bound check
            for (; (skip ? 1 : 0) != 0 || i < attrs.length; skip = false) {
                writer.print(" " + attrs[i].getName() + decodeXmlString("") + attrs[i].getValue() + "");
                i++;
            }
        }
        XMLElement[] children = elem.getChildren();
        if (children.length > 0) {
            writer.println("");
            indentLevel++;
            int j = 0;
            boolean skip2 = fallback;
            while (true) {
                if (!skip2) {
                    if (j >= children.length) {
                        indentLevel--;
                        writeIndent();
                        writer.println(decodeXmlString("") + name + "");
                        if (fallback) {
                            break;
                        }
                        return;
                    }
                }
                writeElement(children[j]);
                j++;
                skip2 = false;
            }
        }
        writer.println(decodeXmlString(""));
    }

    protected void writeIndent() throws IOException {
        int i = 0;
        boolean skip = XMLElement.useFallback;
        do {
            if (skip ? false : true) {
                if (i >= indentLevel) {
                    return;
                }
                skip = true;
                continue;
            }
            writer.print(decodeXmlString(""));
            i++;
            skip = false;
        } while (true);
    }

    // XOR-decodes an obfuscated string constant with a five-byte key
    private static String decodeXmlString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 'M');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'o');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x1C);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '?');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\u007F');
                    break;
            }
            i++;
        } while (i < length);
        return new String(chars);
    }
}
