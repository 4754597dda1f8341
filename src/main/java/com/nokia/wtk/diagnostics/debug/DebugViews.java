/*
 * Opens a diagnostics window in which each tab logs the calls made on one listener interface.
 * addViewsFromProperties collects the numbers n from keys "view.<n>.listener" and visits them in
 * ascending numeric order. For each number it loads the named class and passes it to addView.
 * addView builds a dynamic proxy for that interface whose calls are appended to a text area on the
 * Swing event thread. It then offers the proxy to the device, and the tab joins the shared
 * MainWindow only if setInstanceOf returns true.
 */
package com.nokia.wtk.diagnostics.debug;

import com.nokia.wtk.device.Device;
import com.nokia.wtk.util.PropertySet;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The diagnostics window of a device. Each view is a tab that logs the calls of one device
 * listener interface: addViewsFromProperties reads entries "view.&lt;n&gt;.title" and
 * "view.&lt;n&gt;.listener" (the interface's class name) and hands the device a listener for it.
 */
public class DebugViews {
    private static final String TITLE = "Diagnostics";

    private Device device;
    private PropertySet properties;
    private MainWindow mainWindow;

    public DebugViews(Device device, PropertySet properties) {
        this.device = device;
        this.properties = properties;
        this.mainWindow = new MainWindow();
    }

    public MainWindow getMainWindow() {
        return mainWindow;
    }

    /** Adds the views listed in props, in the order of their numbers; returns how many the device took. */
    public int addViewsFromProperties(Properties props) {
        // Integer elements sort numerically, so "view.10" comes after "view.2", not between
        // "view.1" and "view.2" as text order would put it.
        TreeSet numbers = new TreeSet();
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            if (key.startsWith("view.") && key.endsWith(".listener")) {
                try {
                    // 5 is the length of "view." and 9 the length of ".listener", so
                    // "view.12.listener" yields "12". A middle part that is not an integer, such
                    // as "view.x.listener", is reported and skipped.
                    numbers.add(Integer.valueOf(key.substring(5, key.length() - 9)));
                } catch (NumberFormatException e) {
                    System.err.println("DebugViews: bad view key " + key);
                }
            }
        }
        int added = 0;
        for (Iterator it = numbers.iterator(); it.hasNext();) {
            String n = it.next().toString();
            String listener = props.getProperty("view." + n + ".listener").trim();
            // When no title key exists, the trimmed listener class name is used as the tab title.
            String title = props.getProperty("view." + n + ".title", listener);
            try {
                // Only views the device accepted are counted; a class name that cannot be loaded
                // is reported and skipped.
                if (addView(title, Class.forName(listener))) {
                    added++;
                }
            } catch (ClassNotFoundException e) {
                System.err.println("DebugViews: no listener interface " + listener);
            }
        }
        return added;
    }

    /** Adds a tab logging the calls of listenerClass, if the device takes such a listener. */
    public boolean addView(String title, Class listenerClass) {
        final JTextArea text = new JTextArea();
        text.setEditable(false);
        // Proxy requires listenerClass to be an interface; the proxy is defined in that
        // interface's class loader.
        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[] {listenerClass}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                // equals, hashCode and toString arrive here too: equals compares identity,
                // hashCode is the identity hash, and toString is "view " plus the tab title stored
                // as the text area's name.
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
                         : m.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
                         : "view " + text.getName();
                }
                // A call update("a", 3) logs "update[a, 3]", with nested arrays printed by
                // content; a call with no arguments has null args and logs "update()".
                final String line = m.getName() + (args == null ? "()" : Arrays.deepToString(args)) + "\n";
                // The device may call the proxy on any thread, so the append is handed to the
                // event thread; every interface call then returns null.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        text.append(line);
                    }
                });
                return null;
            }
        });
        // The name is read at each toString call, so setting it after the proxy exists still takes
        // effect.
        text.setName(title);
        // If the device refuses the listener, no tab is added and the proxy and text area are
        // dropped.
        if (!device.setInstanceOf(listenerClass, listener)) {
            return false;
        }
        mainWindow.tabs.addTab(title, new JScrollPane(text));
        return true;
    }

    /** The window that holds the views. */
    public static class MainWindow {
        private JFrame frame;
        private JTabbedPane tabs;

        MainWindow() {
            // The constructor does not show the frame; callers reach it through getFrame.
            frame = new JFrame(TITLE);
            tabs = new JTabbedPane();
            frame.getContentPane().add(tabs, BorderLayout.CENTER);
            frame.setSize(480, 360);
        }

        public JFrame getFrame() {
            return frame;
        }
    }
}
