package com.nokia.wtk.device;

/**
 * Host service told of the smart card answers-to-reset and APDUs a device exchanges.
 */
public interface DeviceAPDUListener {
    void ATR(String deviceName, String atrID, String atrDescription);
    /**
     * Each call carries a command APDU together with its response APDU.
     */
    void APDU(String deviceName, String apduFormat, byte[] commandAPDU, byte[] responseAPDU);
}
