package com.nokia.wtk.device;

/**
 * Device service: the wireless identity module of a device.
 */
public interface DeviceWIM {

    /** A certificate held by the identity module. */
    interface Certificate {
        /**
         * Carries its own key hash and its issuer's, just as WIMKey carries a key hash.
         */
        String getLabel();
        int getUsage();
        byte[] getKeyHash();
        byte[] getIssuerKeyHash();
        int getFormat();
        byte[] getData();
    }
}
