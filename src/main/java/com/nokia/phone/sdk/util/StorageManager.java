package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageManager
{
    public static final int PATH_ROOT = 0;
    public static final int PATH_INTERNAL = 1;
    public static final int PATH_EXTERNAL = 2;
    public static final int PATH_TEMP = 3;

    private static final String EMPTY_STRING = "";

    private File currentFile;
    private String rootPath;
    private String backupPath;
    private String dataPath;
    private String cachePath;
    private String tempPath;
    private String phoneNumber;
    private boolean unusedFlag;
    private boolean keepFiles;
    private static byte[] buffer = new byte[2048];

    public StorageManager() {
        int fallback = StringVector.loopEnabled;
        rootPath = File.separator + decodeStorageString("")
                + File.separator + decodeStorageString("");
        backupPath = rootPath + File.separator + decodeStorageString("")
                + File.separator + EMPTY_STRING + File.separator + decodeStorageString("")
                + File.separator + decodeStorageString("");
        dataPath = File.separator + EMPTY_STRING + File.separator
                + decodeStorageString("") + File.separator + decodeStorageString("");
        cachePath = File.separator + EMPTY_STRING + File.separator
                + decodeStorageString("") + File.separator + decodeStorageString("");
        tempPath = File.separator + EMPTY_STRING + File.separator
                + decodeStorageString("") + File.separator + decodeStorageString("");
        if (fallback != 0) {
            HciPacketCounter.count++;
        }
    }

    public void setup(String externalPath, String phoneNumber, boolean keepFiles) {
        backupPath = externalPath.concat(File.separator + backupPath);
        this.keepFiles = keepFiles;
        Log.info(decodeStorageString("") + externalPath);
        Log.info(decodeStorageString("") + phoneNumber);
        Log.info(decodeStorageString("") + keepFiles);
        Log.info(decodeStorageString("") + backupPath);
        if (externalPath == null || phoneNumber == null) {
            return;
        }
        rootPath = externalPath.concat(rootPath);
        this.phoneNumber = phoneNumber;
        if (rootPath.endsWith(File.separator)) {
            int lastMinusOne = rootPath.lastIndexOf(File.separatorChar);
            rootPath = rootPath.substring(0, lastMinusOne);
        }
        String path = rootPath + File.separator + phoneNumber;
        Log.info(decodeStorageString("") + path);
        // move on to the next numbered directory while the current one carries a marker file
        boolean skip = StringVector.loopEnabled != 0;
        while (true) {
            if (!skip && !hasMarkerFile(path)) {
                currentFile = new File(path + File.separator + decodeStorageString(""));
                currentFile.getParentFile().mkdirs();
                try {
                    if (currentFile.createNewFile()) {
                        currentFile.deleteOnExit();
                        rootPath = path;
                        createSubdirectories(path);
                    }
                } catch (Exception e) { }
                try {
                    StorageManager.copyTree(new File(backupPath),
                            new File(getPath(PATH_INTERNAL)));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            skip = false;
            String dirName = findNextNumberedDir(rootPath);
            path = rootPath.concat(File.separator + dirName);
            this.phoneNumber = dirName;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPath(int key) {
        switch (key) {
            case PATH_ROOT: return rootPath;
            case PATH_INTERNAL: return dataPath;
            case PATH_EXTERNAL: return cachePath;
            case PATH_TEMP: return tempPath;
            default: return null;
        }
    }

    public void cleanUp() {
        Log.info(decodeStorageString("") + rootPath);
        if (currentFile != null && !keepFiles) {
            currentFile.delete();
            currentFile = null;
        }
    }

    private static void deleteTree(File fd) {
        clearDirectory(fd);
        try {
            fd.delete();
        } catch (Exception e) { }
    }

    private static void clearDirectory(File fd) {
        int fallback = StringVector.loopEnabled;
        if (fd.isDirectory()) {
            String[] list = fd.list();
            boolean skip = fallback != 0;
            int i = 0;
            for (; skip || i < list.length; skip = false) {
                File inner = new File(fd, list[i]);
                if (inner.isDirectory()) {
                    StorageManager.deleteTree(inner);
                    inner.delete();
                    if (fallback != 0) {
                        inner.delete();
                    }
                } else {
                    inner.delete();
                }
                i++;
            }
        } else {
            fd.delete();
        }
    }

    private boolean hasMarkerFile(String path) {
        File file = new File(path + File.separator + decodeStorageString(""));
        return file.exists();
    }

    private void createSubdirectories(String path) {
        Log.info(decodeStorageString(""));
        dataPath = path.concat(dataPath);
        cachePath = path.concat(cachePath);
        tempPath = path.concat(tempPath);
        try {
            new File(dataPath).mkdirs();
            new File(cachePath).mkdirs();
            new File(tempPath).mkdirs();
        } catch (Exception e) { }
    }

    private String findNextNumberedDir(String parentDir) {
        File parent = new File(parentDir);
        if (!parent.exists()) {
            Log.info(decodeStorageString(""));
            return null;
        }
        int maxValue = -1;
        String[] list = parent.list();
        if (list != null) {
            int i = 0;
            boolean skipSub = StringVector.loopEnabled != 0;
            for (; skipSub || i < list.length; skipSub = false) {
                File entry = new File(parent, list[i]);
                if (entry.isDirectory()) {
                    try {
                        String abspath = entry.getCanonicalPath();
                        int start = abspath.lastIndexOf(File.separatorChar) + 1;
                        String name = abspath.substring(start);
                        int value = Integer.parseInt(name);
                        if (!hasMarkerFile(abspath)) {
                            return name;
                        }
                        if (value > maxValue) {
                            maxValue = value;
                        }
                    } catch (Exception e) { }
                }
                i++;
            }
        }
        if (maxValue > -1) {
            Log.info(decodeStorageString("") + String.valueOf(maxValue + 1));
            return String.valueOf(maxValue + 1);
        }
        Log.info(decodeStorageString(""));
        return null;
    }

    public static void copyTree(File src, File trg) throws Exception {
        int fallback = StringVector.loopEnabled;
        if (src.isDirectory()) {
            boolean checkTarget = true;
            if (!trg.exists()) {
                trg.mkdirs();
                checkTarget = fallback != 0;
            }
            if (checkTarget && !trg.isDirectory()) {
                throw new IllegalArgumentException(decodeStorageString(""));
            }
            String[] list = src.list();
            int i = 0;
            boolean skip = fallback != 0;
            for (; skip || i < list.length; skip = false) {
                StorageManager.copyTree(new File(src, list[i]), new File(trg, list[i]));
                i++;
            }
        } else {
            StorageManager.copyFile(src, trg, true);
        }
    }

    public static void copyFile(File src, File trg, boolean forceReplace) throws Exception {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (forceReplace) {
                if (trg.exists()) {
                    trg.delete();
                    if (StringVector.loopEnabled != 0) {
                        return;
                    }
                }
                in = new FileInputStream(src);
                out = new FileOutputStream(trg);
                if (out == null) {
                    System.out.println(decodeStorageString(""));
                }
                int len;
                do {
                    len = in.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        out.write(buffer, 0, len);
                    }
                } while (len > 0);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { in.close(); } catch (Exception ex) { ex.printStackTrace(); }
            try { out.close(); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    // XOR-decodes an obfuscated string constant with a five-byte key
    private static String decodeStorageString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 'J');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'F');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '\t');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'w');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '5');
                    break;
            }
            i++;
        } while (i < length);
        return new String(chars);
    }
}
