package com.nokia.wtk.device;

/**
 * Host service told of WTLS sessions and alerts of a device.
 */
public interface DeviceWTLSListener {
    void alert(int level, int type, int reserved, String description);
    void sessionOpened(SessionInfo info);
    /**
     * Sessions are closed by id alone, the id SessionInfo.getSessionID gave when the session
     * opened.
     */
    void sessionClosed(int sessionID);

    /** The parameters of one WTLS session. */
    interface SessionInfo {
        int getSessionID();
        /**
         * Algorithm, key size and certificate are each read by index.
         */
        String getAlgorithm(int index);
        int getKeySize(int index);
        DeviceWIM.Certificate getCertificate(int index);
        int getVersion();
        int getClassType();
        int getKeyRefresh();
        int getSequenceNumberingMode();
        int getHandshakeType();
    }
}
