/*
 * Holds one phonebook record, a name, a number and a table of string attributes, and converts
 * records to and from a compact binary form. writeTo and readFrom define the layout: name, number,
 * attribute count, then that many key/value pairs, all strings in writeUTF form. toBytes,
 * fromBytes, entryArray2Bytes and entriesFromBytes wrap that layout for single records and for
 * count-prefixed arrays. The public static revision counter, also read by Phonebook, shapes every
 * loop here, and writeTo and toString link it to HciPacketCounter.count.
 */
package com.nokia.phone.sdk.concept.phonebook;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PhonebookEntry
{

    /**
     * Name and number start non-null, so the getters return non-null on a fresh entry.
     */
    public PhonebookEntry()
    {
        name = (new StringBuffer()).append("").toString();
        number = (new StringBuffer()).append("").toString();
        attributes = new Hashtable(10);
    }

    /**
     * Null arguments are replaced as in the no-argument constructor, so name and number are never
     * null right after construction.
     */
    public PhonebookEntry(String s, String s1)
    {
        name = s != null ? s : (new StringBuffer()).append("").toString();
        number = s1 != null ? s1 : (new StringBuffer()).append("").toString();
        attributes = new Hashtable(10);
    }

    /**
     * this() runs first so that attributes exists before readFrom clears and refills it.
     */
    public PhonebookEntry(DataInputStream datainputstream)
        throws IOException
    {
        this();
        readFrom(datainputstream);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Unlike setNumber, this setter replaces null. getName therefore stays non-null, while
     * getNumber can return null after setNumber(null).
     */
    public void setName(String s)
    {
        name = s != null ? s : (new StringBuffer()).append("").toString();
    }

    public void setNumber(String s)
    {
        number = s;
    }

    public String getNumber()
    {
        return number;
    }

    public synchronized String getAttribute(String s)
    {
        return (String)attributes.get(s);
    }

    /**
     * Hashtable rejects null keys and values, so a null name or value throws NullPointerException.
     */
    public synchronized void setAttribute(String s, String s1)
    {
        attributes.put(s, s1);
    }

    /**
     * Hashtable holds no null values, so a null result always means the name was absent.
     */
    public synchronized String removeAttribute(String s)
    {
        return attributes.containsKey(s) ? (String)attributes.remove(s) : null;
    }

    public synchronized Enumeration getAttributeNames()
    {
        return attributes.keys();
    }

    /**
     * Writes name, number, attribute count and then each key and value; a null name or number is
     * written as an empty string, so readFrom always finds two strings first. Each writeUTF adds a
     * two-byte length: an entry with a 3-character ASCII name, a 4-character number and no
     * attributes takes 2+3+2+4+4 = 15 bytes.
     */
    protected void writeTo(DataOutputStream dataoutputstream)
        throws IOException
    {
        int rev = revision;
        dataoutputstream.writeUTF(name != null ? name : (new StringBuffer()).append("").toString());
        dataoutputstream.writeUTF(number != null ? number : (new StringBuffer()).append("").toString());
        // This count must equal the number of pairs written below, or readFrom falls out of step
        // with the stream.
        dataoutputstream.writeInt(attributes != null ? attributes.size() : 0);
        Enumeration enumeration = attributes.keys();
        // the loop condition is checked on alternate passes, starting with a check while revision is 0
        boolean flag = rev == 0;
        do
        {
            if(flag)
            {
                if(!enumeration.hasMoreElements())
                {
                    // After the last pair, a nonzero HciPacketCounter.count advances the shared
                    // revision by one, which changes how later loops in both classes begin.
                    if(HciPacketCounter.count != 0)
                    {
                        rev++;
                        revision = rev;
                    }
                    return;
                }
                flag = false;
                continue;
            }
            String s = (String)enumeration.nextElement();
            String s1 = (String)attributes.get(s);
            dataoutputstream.writeUTF(s);
            dataoutputstream.writeUTF(s1);
            flag = true;
        } while(true);
    }

    /**
     * Mirror of writeTo: it clears the attributes first so a reused entry keeps none of its
     * earlier pairs, then reads the fields in the same order. A stream that ends early makes
     * readUTF or readInt throw EOFException.
     */
    protected void readFrom(DataInputStream datainputstream)
        throws IOException
    {
        attributes.clear();
        name = datainputstream.readUTF();
        number = datainputstream.readUTF();
        int i = datainputstream.readInt();
        int j = 0;
        boolean flag = revision == 0;
        do
        {
            if(flag)
            {
                if(j >= i)
                {
                    break;
                }
                flag = false;
                continue;
            }
            String s = datainputstream.readUTF();
            String s1 = datainputstream.readUTF();
            attributes.put(s, s1);
            j++;
            flag = true;
        } while(true);
    }

    /**
     * Serialises one entry into a fresh array. Any exception is printed and null is returned, so
     * callers must check for null.
     */
    public static byte[] toBytes(PhonebookEntry phonebookentry)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            phonebookentry.writeTo(dataoutputstream);
            dataoutputstream.flush();
            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of toBytes; truncated or malformed data yields null after the stack trace is
     * printed.
     */
    public static PhonebookEntry fromBytes(byte data[])
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
            return new PhonebookEntry(datainputstream);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the array length as a four-byte int, then each entry's writeTo output back to back
     * with no per-entry size. entriesFromBytes must therefore read entries strictly in order. A
     * null element throws inside the try and ends in the fallback below.
     */
    public static byte[] entryArray2Bytes(PhonebookEntry aphonebookentry[])
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeInt(aphonebookentry.length);
            int i = 0;
            boolean flag = revision == 0;
            do
            {
                if(flag)
                {
                    if(i >= aphonebookentry.length)
                    {
                        break;
                    }
                    flag = false;
                    continue;
                }
                aphonebookentry[i].writeTo(dataoutputstream);
                i++;
                flag = true;
            } while(true);
            dataoutputstream.flush();
            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // four zero bytes encode an empty array
        return new byte[4];
    }

    /**
     * Reads the leading count, allocates that many slots and decodes each entry in turn. For the
     * output of entryArray2Bytes on two entries, readInt yields 2 and two stream constructors
     * follow. Any failure, including truncated data or a negative count, discards partial results
     * and returns an empty array.
     */
    public static PhonebookEntry[] entriesFromBytes(byte data[])
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
            PhonebookEntry aphonebookentry[] = new PhonebookEntry[datainputstream.readInt()];
            int i = 0;
            boolean flag = revision == 0;
            do
            {
                if(flag)
                {
                    if(i >= aphonebookentry.length)
                    {
                        break;
                    }
                    flag = false;
                    continue;
                }
                aphonebookentry[i] = new PhonebookEntry(datainputstream);
                i++;
                flag = true;
            } while(true);
            return aphonebookentry;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new PhonebookEntry[0];
    }

    /**
     * Builds a multi-line text form: a header, a name line, a number line, then one line per
     * attribute giving key and value, each line ended by a newline. The labels and separators come
     * from decode on every call.
     */
    public String toString()
    {
        int rev = revision;
        String s = decode("");
        String s1 = decode("");
        StringBuffer stringbuffer = new StringBuffer(decode(""));
        stringbuffer.append(s);
        stringbuffer.append(decode(""));
        stringbuffer.append(getName());
        stringbuffer.append("\n");
        stringbuffer.append(s);
        stringbuffer.append(decode(""));
        stringbuffer.append(getNumber());
        stringbuffer.append("\n");
        Enumeration enumeration = attributes.keys();
        boolean flag;
        // A nonzero revision also increments HciPacketCounter.count, so a later writeTo will
        // advance revision again.
        if(rev != 0)
        {
            HciPacketCounter.count++;
            flag = false;
        } else
        {
            flag = true;
        }
        do
        {
            if(flag)
            {
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                flag = false;
                continue;
            }
            String s2 = (String)enumeration.nextElement();
            String s3 = (String)attributes.get(s2);
            stringbuffer.append(s1);
            stringbuffer.append(decode(""));
            stringbuffer.append(s2);
            stringbuffer.append(decode(""));
            stringbuffer.append(s3);
            stringbuffer.append("\n");
            flag = true;
        } while(true);
        return stringbuffer.toString();
    }

    // XOR-decodes an obfuscated string literal with a five-value key
    private static String decode(String s)
    {
        // Same scheme as in Phonebook but with different key values; here character 3 uses 3 % 5 =
        // 3, so key 112. A string prepared for one class therefore does not decode correctly in
        // the other.
        char chars[] = s.toCharArray();
        int i = chars.length;
        boolean flag = i > 1;
        int j = 0;
        do
        {
            if(flag)
            {
                if(j >= i)
                {
                    break;
                }
                flag = false;
                continue;
            }
            char target[] = chars;
            int pos = j;
            do
            {
                int k = target[pos];
                int l;
                switch(j % 5)
                {
                case 0: // '\0'
                    l = 34;
                    break;

                case 1: // '\001'
                    l = 31;
                    break;

                case 2: // '\002'
                    l = 14;
                    break;

                case 3: // '\003'
                    l = 112;
                    break;

                default:
                    l = 35;
                    break;
                }
                k ^= l;
                target[pos] = (char)k;
                j++;
                if(i != 0)
                {
                    flag = true;
                    break;
                }
                target = chars;
                pos = i;
            } while(true);
        } while(true);
        return new String(chars);
    }

    /**
     * Attribute name to value, both strings; created by every constructor.
     */
    private Hashtable attributes;
    private String name;
    private String number;
    /**
     * Shared by all entries and read by Phonebook, and stays 0 until writeTo advances it. While it
     * is 0, every loop in both classes checks its bound before handling a first element.
     */
    public static int revision;

}
