package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Routes browser history events to a DeviceBrowserHistoryListener by method name, through the
 * queue in CallbackDistributor.
 */
public class BrowserHistoryDistributor extends CallbackDistributor
{
    /**
     * Constant string name of historyPushed delegate.
     */
    private static final String HISTORY_PUSHED = "historyPushed";
    
    /**
     * Constant string name of historyRefreshed delegate.
     */
    private static final String HISTORY_REFRESHED = "historyRefreshed";
    
    /**
     * Constant string name of historyPopped delegate.
     */
    private static final String HISTORY_POPPED = "historyPopped";

    /**
     * Constant string name of historyBack delegate.
     */
    private static final String HISTORY_BACK = "historyBack";

    /**
     * Constant string name of historyForward delegate.
     */
    private static final String HISTORY_FORWARD = "historyForward";

    /**
     * Constant string name of historyCleared delegate.
     */
    private static final String HISTORY_CLEARED = "historyCleared";

    /**
     * Constant string name of historyTrimmed delegate.
     */
    private static final String HISTORY_TRIMMED = "historyTrimmed";

    /**
     * Storage for the listener delegate methods
     */
    private HashMap map;
    
    /**
     * Creates a new BrowserHistoryDistributor
     */
    public BrowserHistoryDistributor()
    {
        // Get the delegate methods and store them in the map
        Method[] methods =
            DeviceBrowserHistoryListener.class.getDeclaredMethods();
        
        // Save the listener's methods for later use.
        map = new HashMap();
        // The map is filled once in the constructor and only read afterwards, so lookups need no
        // further setup.
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name only; if the listener ever overloads a method, one entry
            // silently replaces the other.
            map.put(methods[count].getName(), methods[count]);
        }
    }
    
    /**
     * Sends the callback to the registered delegate.
     * 
     * @param url
     *            the URL that has just been added to the browser
     *            history or refreshed
     */
    public void historyPushed(String url)
    {
        // The argument array must match the listener method's parameters in count and order, since
        // it is passed to that Method as is.
        addCallback(HISTORY_PUSHED, new Object[] { url });
    }
    
    /**
     * Sends the callback to the registered delegate.
     * 
     * @param url
     *            the URL that has just been added to the browser
     *            history or refreshed
     */
    public void historyRefreshed(String url)
    {
        addCallback(HISTORY_REFRESHED, new Object[] { url });
    }

    /**
     * Sends the callback to the registered delegate.
     */
    public void historyPopped()
    {
        // Empty array, not null, because the listener method takes no arguments.
        addCallback(HISTORY_POPPED, new Object[0]);
    }

    /**
     * Sends the callback to the registered delegate.
     */
    public void historyBack()
    {
        addCallback(HISTORY_BACK, new Object[0]);
    }

    /**
     * Sends the callback to the registered delegate.
     */
    public void historyForward()
    {
        addCallback(HISTORY_FORWARD, new Object[0]);
    }

    /**
     * Sends the callback to the registered delegate.
     */
    public void historyCleared()
    {
        addCallback(HISTORY_CLEARED, new Object[0]);
    }

    /**
     * Sends the callback to the registered delegate.
     */
    public void historyTrimmed()
    {
        addCallback(HISTORY_TRIMMED, new Object[0]);
    }

    /**
     * Implements the abstract method which gets the proper callback method
     * (based on a name string) from the listener's list of methods.
     *
     * @return the requested Method
     *
     * @param name the name of the callback method to use
     */
    protected Method methodForName(String name)
    {
        // Returns null when no declared listener method has this name.
        return (Method)map.get(name);
    }
}
