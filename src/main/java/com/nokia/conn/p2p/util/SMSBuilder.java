package com.nokia.conn.p2p.util;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds SMS-DELIVER PDUs from parsed SMS-SUBMIT data, using the TP field layout.
 */
public class SMSBuilder {
    private static final int MASK_MTI = 0x03;

    private static final int MASK_MMS = 0x04;

    private static final int MASK_SRI = 0x20;

    private static final int MASK_UDHI = 0x40;

    private static final int MASK_RP = 0x80;

    private static final int MASK_NONE = 0x00;

    /**
     * Type of address 0x81; the fixed value is used for every originator, even one given with "+".
     */
    private static final int DEFAULT_TON_NPI = 0x81; // 1000 0001

    private SMSBuilder() {
    }

    public static byte[] toDeliver(SMSSubmit submit, String originator) throws Exception {
        if (submit == null)
            throw new Exception("Invalid SMS Submit value.");

        // a deliver requires 13 fixed octets besides the address digits and the user data
        int headerLen = 13;
        int addressLen = 0;
        try {
            if (originator.startsWith("+")) {
                originator = originator.substring(1);
            }
            // A null originator leaves the length at 0 and produces an empty address field.
            addressLen = originator.length();
        } catch (NullPointerException npe) {
            Log.debug("SMS:Submit-to-Deliver: Originiatin address not specified.");
        }

        // Two digits are packed per octet, rounded up; e.g. 7 digits take 4 octets.
        byte [] result = new byte[headerLen + ((addressLen + 1) / 2) + submit.getUserData().length];
        int currIndex = 0;

        // build MTI etc. byte

        result[currIndex++] = buildMTIByte(submit);

        // build the originating address
        result[currIndex++] = (byte)addressLen;
        result[currIndex++] = (byte)DEFAULT_TON_NPI;
        byte[] address = buildAddress(originator);
        System.arraycopy(address, 0, result, currIndex, address.length);
        currIndex+=address.length;

        result[currIndex++] = submit.getProtocolIdentifier();
        result[currIndex++] = submit.getDataCodingScheme();

        byte[] timestamp = getTimeStamp();
        System.arraycopy(timestamp, 0, result, currIndex, timestamp.length);
        currIndex+=timestamp.length;
		
        // UDL and UD
        result[currIndex++] = (byte)submit.getUserDataLength();

        byte[] ud = submit.getUserData();
        // Copies all of ud; the array is sized from its octets (UDL counts septets for 7-bit data).
        System.arraycopy(ud, 0, result, currIndex, ud.length);

        return result;
    }

    /**
     * Constructs the MTI,MMS,RP,UDHI and SRI byte of an SMS Deliver PDU header.
     */
    private static byte buildMTIByte(SMSSubmit submit) {
        byte result = MASK_NONE;
        // SMS-DELIVER has MTI 0, so this leaves the low bits clear.
        result |= SMSMessageType.SMS_DELIVER.getValue();
        if (submit.isStatusReportRequested())
            result |= MASK_SRI;
        if (submit.isUserDataHeaderIndicated())
            result |= MASK_UDHI;
        if (submit.isReplyPath())
            result |= MASK_RP;
        return result;
    }

    /**
     * Build the address.
     * 
     * @param address the address to convert.
     * @return the converted address.
     */
    private static byte[] buildAddress(final String address) {
        byte[] result = {};
        try {
            int addressLen = address.length();
            // Digits are packed low nibble first; an odd count pads the last high nibble with 0xF,
            // so "123" gives 0x21 0xF3.
            result = new byte[(addressLen + 1) / 2];
            for (int i = 0, j = 0; i < addressLen; ) {
                byte lowNibble = toBCD(address.charAt(i));
                byte highNibble = (byte)0xf0;
                if ((i + 1) != addressLen) {
                    highNibble = (byte)(toBCD(address.charAt(i + 1)) << 4);
                }
                result[j] = (byte)(lowNibble | highNibble);
                i += 2;
                j++;
            }
        } catch (NullPointerException e) {
        	// no address: empty result
        }
        return result;
    }

    /**
     * Takes a character (0-9, '*', '#', A-C) and returns the corresponding semi-octet value.
     * 
     * @param c Character to process.
     * @return Byte number.
     */
    private static byte toBCD(char c) {
        int index = c;
        byte result = 0;
        switch (index) {
        case '*':
            result = 10;
            break;
        case '#':
            result = 11;
            break;
        case 'A':
        case 'a':
            result = 12;
            break;
        case 'B':
        case 'b':
            result = 13;
            break;
        case 'C':
        case 'c':
            result = 14;
            break;
        default:
            // Any other character is treated as a digit; non-digits give values outside 0..9.
            result = (byte)(index - (int)'0');
            break;
        }
        return result;
    }

    /**
     * Get the time stamp in GMT.
     * @return The time stamp as seven semi-octet encoded bytes.
     */
    private static byte[] getTimeStamp() {
        byte stamp[] = new byte[7];
        TimeZone zone = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance(zone);
        // The year is kept as two digits, e.g. 2031 gives 31.
        stamp[0] = intToSemiOctet(calendar.get(Calendar.YEAR) % 100);
        // Calendar months start at 0, the PDU's at 1.
        stamp[1] = intToSemiOctet(calendar.get(Calendar.MONTH) + 1);
        stamp[2] = intToSemiOctet(calendar.get(Calendar.DAY_OF_MONTH));
        stamp[3] = intToSemiOctet(calendar.get(Calendar.HOUR_OF_DAY));
        stamp[4] = intToSemiOctet(calendar.get(Calendar.MINUTE));
        stamp[5] = intToSemiOctet(calendar.get(Calendar.SECOND));
        // A zero time zone octet marks the stamp as GMT.
        stamp[6] = (byte)0; // GMT
        return stamp;
    }
    
    /**
     * Convert a two-digit decimal number to a swapped semi-octet byte.
     * 
     * @param i the int to convert.
     * @return the semi octet byte.
     */
    private static byte intToSemiOctet(int i) {
        // Expects 0..99; larger values lose digits.
        i = i & 0xff;

        int lowOctet = (i / 10) & 0x0f;
        // Units go in the high nibble and tens in the low one, so 47 becomes 0x74.
        int highOctet = ((i % 10) << 4) & 0xf0;
        return (byte)(highOctet | lowOctet);
    }


    /**
     * Main method for debugging.
     * @param argv command line options.
     */
    public static void main(String[] argv) {
        try {
            int[] data = { 0x01, 0x00, 0x07, 0x81, 0x33, 0x00, 0x00, 0xf1, 0x00, 0x00, 0x02, 0xc8,
                    0x34 };
            byte[] bytes = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                bytes[i] = (byte)data[i];
            }

            SMSParser sp = new SMSParser();
            sp.parse(new ByteArrayInputStream(bytes));
            SMSBuilder sb = new SMSBuilder();

            // The originator is given without "+", so it is encoded as is.
            byte[] toOut = sb.toDeliver(sp.getSMSSubmit(), "3300000");

            Log.debug("Expected output bytes:");
            Log.debug("0 7 81 33 0 0 f0 0 0 XX XX XX XX XX XX 0 2 c8 34");
            Log.debug("Actual Deliver bytes:");
            for (int i = 0; i < toOut.length; i++) {
                Log.debug(Integer.toHexString(toOut[i] & 0xff) + " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
