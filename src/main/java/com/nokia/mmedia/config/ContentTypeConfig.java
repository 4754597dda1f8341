package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Class that present description of the content type.
 */
public class ContentTypeConfig {
    /** 
     *  Content name. For example 'MPEG1', 'JPG', 'GIF'...
     */
    public String name;
    /** Content type, for example 'AUDIO' or 'VIDEO' */
    public String type;
    /** 
     *  For example image/jpeg, text/plain, application/mpeg, etc..
     */
    public String[] mimes;
    /** 
     * File extensions without leading dot.
     */
    public String[] fileExtensions;
    /** 
     *  If true, then system enables this content type
     */
    public boolean enabled;


    /** Default constructor. Does nothing. */
    public ContentTypeConfig() {
    }


    /**
     *  Constructor of the type config.
     *  @param  name    The name of the content
     *  @param  type    Type of content (audio/video...)
     *  @param  mimes   Array of mime types
     *  @param  fileExtensions  Array of extensions
     *  @param  enabled If not enabled, then this content type is disabled for
     *          all protocols and players
     */
    public ContentTypeConfig(String name,
                             String type,
                             String[] mimes,
                             String[] fileExtensions,
                             boolean enabled) {

        if (name == null) {
            throw new RuntimeException("MMA Config: Name must be defined in content type");
        }
        if (type == null) {
            throw new RuntimeException("MMA Config: Type must be defined in content type");
        }

        this.name = name;
        this.type = type;
        this.mimes = (mimes == null) ? new String[0] : mimes;
        this.fileExtensions = (fileExtensions == null) ? new String[0] : fileExtensions;
        this.enabled = enabled;
    }


    /** Questions the support of the given MIME */
    public boolean supportsMIME(String mime) {
        if (!enabled) {
            return false;
        }
        for (int i = 0; i < mimes.length; i++) {
            if (mimes[i].equals(mime)) {
                return true;
            }
        }
        return false;
    }


    /** Question the support for the given extension
     */
    public boolean supportsFileExtension(String ext) {
        if (!enabled) {
            return false;
        }
        for (int i = 0; i < fileExtensions.length; i++) {
            if (fileExtensions[i].equals(ext)) {
                return true;
            }
        }
        return false;
    }


    /** Returns default file extension for this type */
    public String getDefaultFileExtension() {
        if (fileExtensions == null || fileExtensions.length == 0) {
            return "";
        }

        return fileExtensions[0];
    }



    /** Returns default MIME for this type */
    public String getDefaultMIME() {
        if (mimes == null || mimes.length == 0) {
            return "";
        }
        return mimes[0];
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
        out.writeUTF(type);

        out.writeInt(mimes.length);
        for (int i = 0; i < mimes.length; i++) {
            if (mimes[i] != null) {
                out.writeUTF(mimes[i]);
            } else {
                out.writeUTF("");
            }
        }
        out.writeInt(fileExtensions.length);
        for (int i = 0; i < fileExtensions.length; i++) {
            if (fileExtensions[i] != null) {
                out.writeUTF(fileExtensions[i]);
            } else {
                out.writeUTF("");
            }
        }
        out.writeBoolean(enabled);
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
        type = in.readUTF();


        int size = in.readInt();
        mimes = new String[size];
        for (int i = 0; i < mimes.length; i++) {
            mimes[i] = in.readUTF();
        }

        size = in.readInt();
        fileExtensions = new String[size];
        for (int i = 0; i < fileExtensions.length; i++) {
            fileExtensions[i] = in.readUTF();
        }
        enabled = in.readBoolean();

    }


    /** Returns string representation of the content type */
    public String toString() {
        String res = "content name=" + name + " type=" + type + " MIME=";

        for (int i = 0; i < mimes.length; i++) {
            res += mimes[i];
            if (i < mimes.length - 1) {
                res += ",";
            }
        }

        res += " file_extensions=";
        for (int i = 0; i < fileExtensions.length; i++) {
            res += fileExtensions[i];
            if (i < fileExtensions.length - 1) {
                res += ",";
            }
        }
        res += " enabled=" + enabled;

        return res;
    }
}
