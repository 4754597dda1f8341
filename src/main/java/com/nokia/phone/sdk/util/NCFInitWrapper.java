package com.nokia.phone.sdk.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class NCFInitWrapper
{
    Object instance;
    Method registerMethod;
    Method unregisterMethod;
    Method queryMethod;
    Method setShutdownDelayMethod;
    Field registeredValueField;
    Field phoneNumberField;
    Field instanceIdField;
    private boolean active;
    static Class stringClass;

    public NCFInitWrapper(String rootPath) {
        try {
            String ncfPath = rootPath + File.separator + decodeNcfString("")
                    + File.separator + decodeNcfString("")
                    + File.separator + decodeNcfString("");

            File f = new File(ncfPath);
            ClassLoader parent = this.getClass().getClassLoader();
            URLClassLoader cl = new URLClassLoader(new URL[]{f.toURL()}, parent);

            Class mainClass = cl.loadClass(decodeNcfString(""));
            Class fieldsClass = cl.loadClass(decodeNcfString(""));
            instance = mainClass.newInstance();
            registerMethod = mainClass.getMethod(decodeNcfString(""),
                    (stringClass == null) ? (stringClass = classForName(decodeNcfString(""))) : stringClass);
            unregisterMethod = mainClass.getMethod(decodeNcfString(""));
            queryMethod = mainClass.getMethod(decodeNcfString(""),
                    (stringClass == null) ? (stringClass = classForName(decodeNcfString(""))) : stringClass);
            setShutdownDelayMethod = mainClass.getMethod(decodeNcfString(""),
                    Integer.TYPE);
            registeredValueField = fieldsClass.getField(decodeNcfString(""));
            phoneNumberField = fieldsClass.getField(decodeNcfString(""));
            instanceIdField = fieldsClass.getField(decodeNcfString(""));
            active = true;
        } catch (Throwable th) {
            active = false;
        }
    }

    public boolean isNcfActive() {
        return active;
    }

    public boolean register(String instanceID) {
        if (!active) return false;
        try {
            File file = new File(instanceID);
            instanceID = file.getAbsolutePath();
        } catch (Exception e) { }
        try {
            int ret = ((Integer) registerMethod.invoke(instance, instanceID)).intValue();
            if (ret != registeredValueField.getInt(null)) {
                active = false;
                return false;
            }
        } catch (Exception ee) {
            active = false;
            return false;
        }
        return true;
    }

    public void unregister() {
        if (!active) return;
        try {
            unregisterMethod.invoke(instance, new Object[0]);
        } catch (Exception ee) { }
    }

    public String getPhoneNumber() {
        if (!active) return null;
        try {
            return (String) queryMethod.invoke(instance, phoneNumberField.get(null));
        } catch (Exception ex) { }
        return null;
    }

    public String getInstanceID() {
        if (!active) return null;
        try {
            return (String) queryMethod.invoke(instance, instanceIdField.get(null));
        } catch (Exception ex) { }
        return null;
    }

    public void setShutdownDelay(int delay) {
        if (!active) return;
        try {
            setShutdownDelayMethod.invoke(instance, new Integer(delay));
        } catch (Exception e) { }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes an obfuscated string constant with a five-byte key
    private static String decodeNcfString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x6C);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '|');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '~');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 's');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '&');
                    break;
            }
            i++;
        } while (i < length);
        return new String(chars);
    }
}
