package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BrowserRequest;
import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.plugin.DeviceContentListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceContentListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceContentListener implementation asynchronously.
 *
 */
public class BrowserContentDistributor extends CallbackDistributor
{
    /**
     * The name of the browser request sent method.
     */
    private static final String BROWSER_REQUEST_SENT = "browserRequestSent";
    
    /**
     * The name of the browser response received method.
     */
    private static final String BROWSER_RESPONSE_RECEIVED =
        "browserResponseReceived";
    
    /**
     * The name of the push received method.
     */
    private static final String PUSH_RECEIVED = "pushReceived";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new BrowserContentDistributor.
     */
    public BrowserContentDistributor()
    {
        // Only methods declared directly on DeviceContentListener are found here; inherited
        // interface methods are not included, so a callback name must belong to one of these.
        Method[] methods = DeviceContentListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name, so an overloaded listener method would keep only the last one
            // returned, in an order reflection does not fix.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * Send the specified request.
     *
     * @param request the request.
     */
    public void browserRequestSent(BrowserRequest request)
    {
        // The name passed must match a DeviceContentListener method exactly; otherwise
        // methodForName returns null for it.
        addCallback(BROWSER_REQUEST_SENT, new Object[] { request });
    }

    /**
     * Send the specified response.
     *
     * @param response the response.
     */
    public void browserResponseReceived(BrowserResponse response)
    {
        addCallback(BROWSER_RESPONSE_RECEIVED, new Object[] { response });
    }

    /**
     * Push the specified data.
     *
     * @param data the push data.
     */
    public void pushReceived(PushData data)
    {
        addCallback(PUSH_RECEIVED, new Object[] { data });
    }
    
    /**
     * Returns null for a name the listener does not declare.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
