package com.sun.kvem.midp.io.j2se.wma.client;

/**
 * Empty message listener for clients to extend.
 */
public class WMAClient$MessageListenerAdapter
    implements WMAClient$MessageListener
{

    /**
     * Read by WMAClient$DatagramReader when it is created and started.
     */
    public static boolean enabled;

    public void onMessage(WMAClient w)
    {
    }
}
