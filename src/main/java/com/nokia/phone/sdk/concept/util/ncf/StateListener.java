package com.nokia.phone.sdk.concept.util.ncf;

import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.tool.ncf.bridge.NCFBridge;

/**
 * Logs when the simulator's NCF bridge joins or leaves the connectivity peer group and counts
 * the state changes in NCFWrapper.counter.
 */
public class StateListener implements NCFBridge.Listener {

    public void stateChanged(NCFBridge bridge, boolean connected) {
        // Also counts the first call, which addStateListener makes at once with the current state.
        NCFWrapper.counter++;
        Log.info("NCF bridge " + (connected ? "connected" : "disconnected"));
    }
}
