package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public
    class DeviceLocatorConfig
{

    /** Address of the device */
    public String url;

    /** Content MIME type */
    public String contentMIME;

    /** 
     * Name of the player to use for the content.
     */
    public String contentPlayer;


    /** True, if this means of processing the device is enabled */
    public boolean enabled;


    public DeviceLocatorConfig()
    {
        this("","","",false);
    }

    public DeviceLocatorConfig(String url, String contentMIME, String contentPlayer, 
                               boolean enabled)
    {
        this.url = (url == null) ? "" : url;
        this.contentMIME = (contentMIME == null) ? "" : contentMIME;
        this.contentPlayer = (contentPlayer == null ) ? "" : contentPlayer;
        this.enabled = enabled;
    }


    /** 
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     * 
     *  @exception  java.io.IOException
     */
    public void
        readObj(DataInputStream in)
        throws IOException
    {
        url = in.readUTF();
        contentMIME = in.readUTF();
        contentPlayer = in.readUTF();
        enabled = in.readBoolean();
    }


    /** 
     *  Write all the members of the class to the data output stream.
     *
     *  @param  out Data stream to use for the writing.
     * 
     *  @exception java.io.IOException
     */
    public void
        writeObj(DataOutputStream out)
        throws IOException
    {
        out.writeUTF(url);
        out.writeUTF(contentMIME);
        out.writeUTF(contentPlayer);
        out.writeBoolean(enabled);

    }

}
