package com.sun.kvem.midp.io.j2se.wma.client;

/**
 * This is how WMA client apps get incoming instant messages.
 */
public interface WMAClient$MessageListener
{

    /**
     * Called when an incoming instant message has arrived, so that the client can call receive().
     *
     * @param wmaclient The WMAClient that received an incoming instant message.
     */
    public abstract void onMessage(WMAClient wmaclient);
}
