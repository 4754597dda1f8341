package com.nokia.mmedia.config;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a key/value property of the system.
 */
public class SystemPropertiesConfig {
    /** Key of this property **/
    private String key;
    /** Value of this property **/
    private String value;

    public static boolean toggled;

    /**
     * Default constructor
     */
    public SystemPropertiesConfig() {
        this("", "");
    }


    /**
     * Constructor of this class.
     */
    public SystemPropertiesConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }


    /**This is a getter of key
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }


    /**This is a setter of key
     *
     */
    public void setKey(String key) {
        this.key = key;
    }


    /** This is a getter of value
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /** This is a setter of value
     *
     * @param value the value
     */
    public void setValue(String value) {
        this.value = value;
    }


    /**
     *  Writes all members of the class to a data output stream.
     *
     *  @param  out Data stream to use for the writing.
     *
     *  @exception  java.io.IOException
     */
    public void writeObj(DataOutputStream out) throws IOException {
        out.writeUTF(key);
        out.writeUTF(value);
    }


    /**
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     *
     *  @exception  java.io.IOException
     */
    public void readObj(DataInputStream in) throws IOException {
        key = in.readUTF();
        value = in.readUTF();
    }

    public String toString() {
        boolean wasToggled = SystemPropertiesConfig.toggled;
        String s = xorDecode("") + key +
                   xorDecode("") + value;
        if (HciPacketCounter.count != 0) {
            SystemPropertiesConfig.toggled = !wasToggled;
        }
        return s;
    }


    /**
     * XORs each character with a repeating five-value key; an empty input stays empty.
     */
    private static String xorDecode(String input) {
	char[] chars = input.toCharArray();
	int length = chars.length;
	int i = 0;

	while (i < length) {
	    chars[i] = (char) ((int)chars[i] ^ 
			       (i % 5 == 0 ? 0x7F :
				(i % 5 == 1 ? 0x55 :
				 (i % 5 == 2 ? 0x43 :
				  (i % 5 == 3 ? 0x6B :
				   0x61)))));
	    i++;
	}

	return new String(chars);
    }
}
