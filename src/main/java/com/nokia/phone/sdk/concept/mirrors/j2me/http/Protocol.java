package com.nokia.phone.sdk.concept.mirrors.j2me.http;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Mirror class that reports the HTTP connection state to the simulated
 * device state.
 */
public class Protocol implements Protection {

    public static void connect() {
        ConceptSimulator.getInstance().getDeviceState().setHTTPState(true);
    }

    public static void disconnect() {
        ConceptSimulator.getInstance().getDeviceState().setHTTPState(false);
    }
}
