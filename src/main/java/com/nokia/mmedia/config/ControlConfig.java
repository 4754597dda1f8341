package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Describes a control: its name (the JSR-135 interface name), its id and
 *  the class name of the player it belongs to ("" when it is not tied to one).
 */
public class ControlConfig {
    private String name;
    private int id;
    private String player;

    /** Constructor of the control config. UNKNOWN name, no id, no player. */
    public ControlConfig() {
        // Placeholder values, kept until the constructor is given real ones or readObj overwrites
        // them.
        this("UNKNOWN_NAME", -1, "");
    }

    public ControlConfig(String name, int id, String player) {
        this.name = name;
        this.id = id;
        this.player = player;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getPlayer() {
        return player;
    }

    /** 
     *  Writes all members of the class to a data output stream.
     * 
     *  @param  out Data stream to use for the writing.
     *  @exception  java.io.IOException 
     */
    public void writeObj(DataOutputStream out) throws IOException {
        // The field order name, id, player is the wire format, and readObj reads it back in that
        // order. writeUTF throws NullPointerException on a null name or player.
        out.writeUTF(name);
        out.writeInt(id);
        out.writeUTF(player);
    }

    /** 
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     *  @exception  java.io.IOException 
     */
    public void readObj(DataInputStream in) throws IOException {
        // Fields are read in writeObj order. A stream written in any other layout is misread, or
        // fails with an IOException.
        name = in.readUTF();
        id = in.readInt();
        player = in.readUTF();
    }

    public String toString() {
        return "control name=" + name + " id=" + id + " player=" + player;
    }
}
