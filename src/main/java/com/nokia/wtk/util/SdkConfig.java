package com.nokia.wtk.util;

/**
 * Provides access to SDK configuration properties.
 */
public class SdkConfig {

    /**
     * Each cached value is read from the native configuration once and kept for the life of the
     * process.
     */
    private static Integer _rmiPort = null;
    private static Boolean _startDiagnostics = null;
    private static String _phonePrefix = null;
    
    private static final String PHONENUMBER_PREFIX_PROP = "phonenumber_prefix"; //$NON-NLS-1$
    private static final String START_DIAGNOSTICS_PROP = "start_diagnostics"; //$NON-NLS-1$
    private static final String RMI_REGISTRY_PORT_PROP = "rmi_registry_port"; //$NON-NLS-1$
    private static final String REUSE_SDK_INSTANCE_PROP = "reuse_sdk_instance";
    
    private static final String PHONENUMBER_PREFIX_DEFAULT = "1000";    //$NON-NLS-1$
    private static final int RMI_REGISTRY_PORT_DEFAULT = 1099;
    private static final boolean START_DIAGNOSTICS_DEFAULT = true;
    private static final boolean REUSE_SDK_INSTANCE_DEFAULT = false;

    private SdkConfig() {
    }
    
    /**
     * Returns the SDK port used for the internal RMI registry.
     * 
     * @return the configured RMI port.
     */
    public static int getRmiRegistryPort() {
        // The cache check is not synchronized; concurrent first calls may each read the property,
        // with the same result.
        if ( _rmiPort == null ) {
            int port = RMI_REGISTRY_PORT_DEFAULT;
            String sPort = getStringProperty(RMI_REGISTRY_PORT_PROP, 
                String.valueOf(RMI_REGISTRY_PORT_DEFAULT));
            try {
                _rmiPort = Integer.valueOf(sPort);
            } catch (NumberFormatException e) {
                System.err.println("invalid RMI port configured ("+sPort+")"); //$NON-NLS-1$ //$NON-NLS-2$
                System.err.println("using default RMI port: "+port); //$NON-NLS-1$
                // An invalid configured port is replaced by 1099 and cached, so the error is
                // printed only once.
                _rmiPort = new Integer(port);
                return port;
            }
        }
        return _rmiPort.intValue();
    }
    
    /**
     * Returns the configured phone number prefix.
     * 
     * @return the phone number prefix.
     */
    public static String getPhoneNumberPrefix() {
        // The prefix is cached as read and not checked to be numeric; getUniqueInstanceID rejects
        // non-numeric prefixes.
        if ( _phonePrefix == null ) {
            _phonePrefix = getStringProperty(PHONENUMBER_PREFIX_PROP, 
                PHONENUMBER_PREFIX_DEFAULT);
        }
        return _phonePrefix;
    }
    
    /**
     * Returns an indication of whether diagnostics mode is enabled.
     * 
     * @return true if diagnostics is enabled otherwise false.
     */
    public static boolean isDiagnosticsEnabled() {
        if ( _startDiagnostics == null ) {
            boolean diags = getBooleanProperty(START_DIAGNOSTICS_PROP, 
                START_DIAGNOSTICS_DEFAULT);
            _startDiagnostics = Boolean.valueOf(diags);
            return diags;
        } else {
            return _startDiagnostics.booleanValue();
        }
    }

    public static boolean isSDKInstanceReuseEnabled() {
        // Not cached, so each call reads the native property again and sees changes made while
        // running.
        return getBooleanProperty(REUSE_SDK_INSTANCE_PROP, REUSE_SDK_INSTANCE_DEFAULT);
    }
    
    /**
     * Implemented in native code; the library must be loaded before any of these getters is
     * called.
     */
    private static native int getIntProperty(String name, int dflt);

    private static native boolean getBooleanProperty(String name, boolean dflt);

    private static native String getStringProperty(String name, String dflt);

}
