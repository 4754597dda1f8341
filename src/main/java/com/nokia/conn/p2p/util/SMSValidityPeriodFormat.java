package com.nokia.conn.p2p.util;

/**
 * The ValidityPeriodFormat of an SMS message, as read from the first octet of the PDU.
 * 
 */
public final class SMSValidityPeriodFormat {
    private int VP = 0;

    public static final SMSValidityPeriodFormat SMS_VP_NONE = new SMSValidityPeriodFormat(0x00);

    public static final SMSValidityPeriodFormat SMS_VP_ENHANCED = new SMSValidityPeriodFormat(0x01);

    /**
     * Written in hex; its value is 16, the case parseValidityPeriod uses for one octet.
     */
    public static final SMSValidityPeriodFormat SMS_VP_RELATIVE = new SMSValidityPeriodFormat(0x10);

    public static final SMSValidityPeriodFormat SMS_VP_ABSOLUTE = new SMSValidityPeriodFormat(0x11);

    private SMSValidityPeriodFormat(int type) {
        VP = type;
    }

    public final int getValue() {
        return VP;
    }
}
