package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProtocolConfig {
    /** Name of the protocol. In capital letter, e.g. RTP, SDP, etc...*/
    public String name;

    /** If true, then this protocol is enabled. */
    public boolean enabled;

    /** Supported content types see {@link ContentTypeConfig#name}. */
    public String[] contents;

    /** 
     *  Default data source.
     *  A full class name of the data source object to use when content is 
     *  read from this type of protocol
     */
    public String defaultDS;


    /** Constructor of the protocol. It is empty protocol ! */
    public ProtocolConfig() {
        this(null, false, new String[0], null);
    }


    /**
     *  Constructor of the configuration
     *
     *  @param  name    Name of the protocol, e.g. "RTP"
     *  @param  enabled If true, then this protocol is enabled
     *  @param  contents    List of supported content types. Names must
     *                      correspond to name of ContentTypeConfig objects
     *  @param  defaultDS   A class name of data source object that is used
     *                      to read data from the protocol. If null then
     *                      com.nokia.mmedia.protocol.CommonDataSource is used
     */
    public ProtocolConfig(String name, boolean enabled, String[] contents, String defaultDS) {
        this.name = (name == null) ? "" : name;
        this.enabled = enabled;
        this.contents = (contents == null) ? new String[0] : contents;
        this.defaultDS = (defaultDS == null) ? "com.nokia.mmedia.protocol.CommonDataSource" : defaultDS;
    }


    /**
     * Answers the questions if the protocol supports the given content
     */
    public boolean supportsContent(ContentTypeConfig c) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i].equals(c.name)) {
                return true;
            }
        }
        return false;
    }


    /**
     *  Answers the question whether the protocol supports the given protocol
     */
    public boolean supports(String protocol) {
        return name.equals(protocol) && enabled;
    }


    /** 
     *  Writes all members of the class to a data output stream.
     * 
     *  @param  out Data stream to use for the writing.
     * 
     *  @exception  java.io.IOException 
     */
    public void writeObj(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeBoolean(enabled);
        out.writeInt(contents.length);

        for (int i = 0; i < contents.length; i++) {
            out.writeUTF(contents[i]);
        }

        out.writeUTF(defaultDS);
    }


    /** 
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     * 
     *  @exception  java.io.IOException 
     */
    public void readObj(DataInputStream in) throws IOException {
        name = in.readUTF();
        enabled = in.readBoolean();
        int len = in.readInt();

        contents = new String[len];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = in.readUTF();
        }

        defaultDS = in.readUTF();
    }


    /** Returns the string representation of the protocol */
    public String toString() {
        String out = "protocol" + " name=" + name + " enabled=" + enabled + " contents=";
        for (int i = 0; i < contents.length; i++) {
            out += contents[i];
            if (i < contents.length - 1) {
                out += ",";
            }
        }
        out += " defaultDS=" + defaultDS;
        return out;
    }
}
