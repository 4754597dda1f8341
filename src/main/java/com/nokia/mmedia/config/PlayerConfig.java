package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 *  Describes an application that supports particular content types.
 */
public class PlayerConfig {
    /** 
     *  Name of the player
     */
    public String name;

    /** 
     *  This is a class name of a player object. This class name is used to
     *  construct a player object.
     */
    public String playerClassName;

    /** Array of names of supported CONTENTS. */
    public Vector assignedContents;


    /** Constructor of the player config. UNKNOWN name, UNKNOWN class
     *  name and no content types*/
    public PlayerConfig() {
        name = "UNKNOWN_NAME";
        playerClassName = "UNKNOWN_CLASS";
        assignedContents = new Vector(5);
    }


    /** 
     *  Checks if the player supports the content with the given name. 
     * 
     *  @param  c   Content
     * 
     *  @return True, if the content is supported 
     */
    public boolean supportsContent(ContentTypeConfig c) {
        int size = assignedContents.size();

        for (int k = 0; k < size; k++) {
            String content = (String) assignedContents.elementAt(k);
            if (c.name.equals(content)) {
                return true;
            }
        }
        return false;
    }


    public void addAssignedContent(String contentname) {
        assignedContents.addElement(contentname);
    }


    /** 
     *  Writes all members of the class to a data output stream.
     * 
     *  @param  out Data stream to use for the writing.
     *  @exception  java.io.IOException 
     */
    public void writeObj(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(playerClassName);
        out.writeInt(assignedContents.size());
        for (int i = 0; i < assignedContents.size(); i++) {
            out.writeUTF((String) assignedContents.elementAt(i));
        }
    }


    /** 
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     *  @exception  java.io.IOException 
     */
    public void readObj(DataInputStream in) throws IOException {

        name = in.readUTF();
        playerClassName = in.readUTF();

        int cnt = in.readInt();

        assignedContents.removeAllElements();

        for (int i = 0; i < cnt; i++) {
            assignedContents.addElement(in.readUTF());
        }

    }


    public String toString() {
        String out = "player name=" + name +
                     " playerClassName=" + playerClassName + " contents=";
        for (int i = 0; i < assignedContents.size(); i++) {
            out += assignedContents.elementAt(i).toString();
            if (i < assignedContents.size() - 1) {
                out += ",";
            }
        }
        return out;
    }
}
