/*
 * Names the int codes written into and read from HCI packets, one block per packet field, so
 * encoders and decoders share the same values and any implementing class can use them unqualified.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * This file defines constants to be used when generating and decoding packets.
 */

public interface HCIValueConstants
{
    public static final int IAC_NOT_DISCOVERABLE = 0; /* this makes the device invisible */
    /**
     * The two inquiry access codes share their upper bytes and differ only in the low byte, 0x00
     * versus 0x33.
     */
    public static final int IAC_LIAC = 0x9E8B00;
    public static final int IAC_GIAC = 0x9E8B33;

    /**
     * The reason codes shown are not contiguous, so code must not treat them as a range.
     */
    public static final int REASON_AUTHENTICATION_FAILURE = 0x05;
    public static final int REASON_UNSUPPORTED_REMOTE_FEATURE = 0x1A;
    public static final int REASON_PAIRING_WITH_UNITKEY_NOT_SUPPORTED = 0x29;

    /**
     * Values 0 to 3 fit in two bits; 0 and 3 are reserved by name, so only 1 and 2 mark continuing
     * and first fragments.
     */
    public static final int PACKET_BOUNDARY_RESERVED_0 = 0;
    public static final int PACKET_BOUNDARY_CONTINUING_FRAGMENT_OF_MESSAGE = 1;
    public static final int PACKET_BOUNDARY_FIRST_PACKET_OF_MESSAGE = 2;
    public static final int PACKET_BOUNDARY_RESERVED_3 = 3;

    /**
     * The numbers 0 to 3 mean different things by direction, so outgoing flags must come from this
     * host-to-controller set.
     */
    public static final int BROADCAST_HOST2HC_P2P = 0;
    public static final int BROADCAST_HOST2HC_ACTIVE = 1;
    public static final int BROADCAST_HOST2HC_PICONET = 2;
    public static final int BROADCAST_HOST2HC_RESERVED = 3;

    /**
     * Incoming flags must be read with this controller-to-host set; for example 1 means active on
     * the other side but slave non-park here.
     */
    public static final int BROADCAST_HC2HOST_P2P = 0;
    public static final int BROADCAST_HC2HOST_SLAVE_NON_PARK = 1;
    public static final int BROADCAST_HC2HOST_SLAVE = 2;
    public static final int BROADCAST_HC2HOST_RESERVED = 3;

    /**
     * Mode codes run 0 to 3 with no gaps.
     */
    public static final int HOST_MODE_ACTIVE    = 0;
    public static final int HOST_MODE_HOLD      = 1;
    public static final int HOST_MODE_SNIFF     = 2;
    public static final int HOST_MODE_PARK      = 3;


    /**
     * Each packet type is a single bit, so types combine by OR into a mask; DM1 with DH1 gives
     * 0x0008 | 0x0010 = 0x0018, and all six give 0xCC18.
     */
    public static final int PACKET_TYPE_ACL_DM1  = 0x0008;
    public static final int PACKET_TYPE_ACL_DH1   = 0x0010;
    public static final int PACKET_TYPE_ACL_DM3   = 0x0400;
    public static final int PACKET_TYPE_ACL_DH3   = 0x0800;
    public static final int PACKET_TYPE_ACL_DM5   = 0x4000;
    public static final int PACKET_TYPE_ACL_DH5   = 0x8000;
    
    /**
     * The repetition, period and scan mode blocks all reuse small numbers from 0, so the constant
     * chosen must match the field being set.
     */
    public static final int PAGE_SCAN_REPETITION_MODE_R0 = 0x00;
    public static final int PAGE_SCAN_REPETITION_MODE_R1 = 0x01;
    public static final int PAGE_SCAN_REPETITION_MODE_R2 = 0x02;

    public static final int PAGE_SCAN_PERIOD_MODE_P0 = 0x00;
    public static final int PAGE_SCAN_PERIOD_MODE_P1 = 0x01;
    public static final int PAGE_SCAN_PERIOD_MODE_P2 = 0x02;

    public static final int PAGE_SCAN_MODE_MANDATORY = 0x00;
    public static final int PAGE_SCAN_MODE_OPTIONAL_1 = 0x01;
    public static final int PAGE_SCAN_MODE_OPTIONAL_2 = 0x02;
    public static final int PAGE_SCAN_MODE_OPTIONAL_3 = 0x03;
    
    public static final int LINK_TYPE_SCO = 0x00;
    public static final int LINK_TYPE_ACL = 0x01;

    /**
     * Encryption on or off and the link key flag are one-bit choices, 0 or 1.
     */
    public static final int LINK_LEVEL_ENCRYPTION_OFF = 0x00;
    public static final int LINK_LEVEL_ENCRYPTION_ON  = 0x01;

    public static final int LINK_KEY_FLAG_SEMIPERMANENT = 0x00;
    public static final int LINK_KEY_FLAG_TEMPORARY     = 0x01;

    /**
     * Key types and encryption modes count up from 0 with no gaps.
     */
    public static final int LINK_KEY_TYPE_COMBINATION   = 0x00;
    public static final int LINK_KEY_TYPE_LOCAL_UNIT    = 0x01;
    public static final int LINK_KEY_TYPE_REMOTE_UNIT   = 0x02;

    public static final int ENCRYPTION_MODE_DISABLED  = 0x00;
    public static final int ENCRYPTION_MODE_P2P       = 0x01;
    public static final int ENCRYPTION_MODE_P2P_BROADCAST = 0x02;

    public static final int SERVICE_TYPE_NO_TRAFFIC = 0x00;
    public static final int SERVICE_TYPE_BEST_EFFORT = 0x01;
    public static final int SERVICE_TYPE_GUARANTEED  = 0x02;
    
    public static final int ROLE_MASTER     = 0x00;
    public static final int ROLE_SLAVE      = 0x01;
    
    /**
     * Link type used by the data buffer overflow event: 0 for SCO, 1 for ACL, the same as
     * LINK_TYPE_SCO and LINK_TYPE_ACL.
     */
    public static final int BUFFER_OVERFLOW_ACL = 1;
    /**
     * Declaration order carries no meaning; the SCO code is 0 even though it is listed second.
     */
    public static final int BUFFER_OVERFLOW_SCO = 0;
}
