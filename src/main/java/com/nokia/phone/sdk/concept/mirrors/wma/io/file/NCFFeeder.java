package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.nokia.phone.sdk.concept.util.ncf.NCFWrapper;
import com.nokia.phone.tool.ncf.bridge.NCFBridge;

/**
 * Feeds the messages that arrive through the NCF bridge's SMS channel into the provider's pool.
 */
public class NCFFeeder implements Runnable {

    private final SMSFileProvider provider;

    public NCFFeeder(SMSFileProvider provider) {
        this.provider = provider;
    }

    public void run() {
        NCFBridge bridge = NCFWrapper.getNCFBridge();
        // Without a bridge the loop never runs and the thread ends at once.
        while (bridge != null && SMSFileProvider.isRunningOf(provider)) {
            Object message = bridge.receive(NCFBridge.SMS_CHANNEL);
            // Non-null messages that are not byte arrays are dropped, and the loop goes on.
            if (message instanceof byte[]) {
                SMSFileProvider.getPool(provider).addBytes((byte[]) message);
            } else if (message == null) {
                return; // bridge closed or thread interrupted
            }
        }
    }
}
