/*
 * Holds one node of the device file tree: an id, a type code, a modification time, and a link to
 * the parent node, which toString follows to build a slash-separated path.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceFile;

/**
 * A file or folder of the device file system, with its parent.
 */
public class FileData implements DeviceFile {
    private int id;
    private DeviceFile parent;
    private String name;
    private int type;
    private int lastModifiedTime;

    public FileData(int id, DeviceFile parent, String name, int type, int lastModifiedTime) {
        this.id = id;
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.lastModifiedTime = lastModifiedTime;
    }

    public int getID() {
        return id;
    }

    public DeviceFile getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(int lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String toString() {
        // Recurses up through the parents. A file "a.txt" under a root "data" prints "data/a.txt".
        // A node with a null parent prints just its name, with no leading slash.
        return (parent != null ? parent.toString() + "/" : "") + name;
    }
}
