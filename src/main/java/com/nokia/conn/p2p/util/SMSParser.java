/*
 * Reads a whole SMS PDU into memory and decodes the message-type bits of its first octet; only an
 * SMS-SUBMIT is decoded further, with parseSubmit walking the fields strictly in order and storing
 * each in a field of this parser. getSMSSubmit then exposes those fields through an anonymous
 * SMSSubmit that reads them when its getters are called, so parse must run first, and a later
 * parse on the same parser changes what an earlier returned view reports.
 */
package com.nokia.conn.p2p.util;

import com.nokia.wtk.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Define methods to parse the SMS packet.
 * 
 * The message type is read from the first octet; only SMS-SUBMIT
 * messages are parsed further.
 */
public class SMSParser {
    private byte[] data = null;

    private SMSMessageType MTI = SMSMessageType.SMS_RESERVED;

    private SMSValidityPeriodFormat VPF = SMSValidityPeriodFormat.SMS_VP_NONE;

    private boolean RP = false;

    private boolean UDHI = false;

    private boolean SRR = false;

    private String DA = null;

    private byte PID;

    private byte DCS;

    private int UDL;

    private byte[] UD;

    // First octet (in binary) of the SMS message
    private static final int MASK_MTI = 0x03;

    private static final int MASK_VPF = 0x018;

    private static final int MASK_SRR = 0x20;

    private static final int MASK_UDHI = 0x40;

    private static final int MASK_RP = 0x80;

    private static final int MASK_LSBYTE = 0x0F;

    private static final int MASK_MSBYTE = 0xF0;

    private static final int MASK_BYTE = 0xFF;


    /**
     * Reads and parses an SMS PDU.
     * 
     * @param deliver Stream holding the message data.
     * @throws Exception if the message could not be parsed.
     */
    public void parse(InputStream deliver) throws Exception {
        // Clears the type, validity format, flags, address and user data left by an earlier parse,
        // so that a non-SUBMIT message does not report them.
        reset();

        if (deliver == null)
            throw new Exception("No SMS PDU to parse.");
        try {
            data = IOUtils.readStream(deliver);
            if (data.length < 1)
                throw new Exception("Empty SMS PDU to parse.");
            
            // get MTI
            switch (data[0] & MASK_MTI) {
            case 0x00:
                MTI = SMSMessageType.SMS_DELIVER;
                break;
            case 0x01:
                MTI = SMSMessageType.SMS_SUBMIT;
                parseSubmit();
                break;
            case 0x02:
                MTI = SMSMessageType.SMS_COMMAND;
                break;
            // Type 0x03 keeps the SMS_RESERVED value set by reset.
            case 0x03:
                break;
            }
        } catch (IOException ioe) {
            throw new Exception("Error reading SMS PDU to parse.");
        } catch (NullPointerException npe) {
            // Any NullPointerException raised while reading or decoding is rethrown as the same
            // insufficient-data Exception that checkAvailable throws.
            npe.printStackTrace();
            throw new Exception("Insufficient SMS PDU data to parse.");
        }
    }

    /**
     * Retrieve the SMS Message type of the parsed data.
     * 
     * If ths object hasn't parsed anything yet, the value returned is SMS_RESERVED.
     * 
     * @return The MTI.
     */
    public SMSMessageType getMessageType() {
        return MTI;
    }

    /**
     * Return the SMS Submit header of the parsed data.
     * 
     * @return The SMSSubmit, or null if the parsed message is not an SMS-SUBMIT.
     */
    public SMSSubmit getSMSSubmit() {
        // equals compares the integer MTI values, so any constant sharing the SUBMIT value also
        // matches here.
        if (!getMessageType().equals(SMSMessageType.SMS_SUBMIT)) {
            return null;
        }
        
        // The getters read this parser's fields on each call rather than copies taken now.
        SMSSubmit header = new SMSSubmit() {
            
            public boolean isReplyPath() {
                return RP;
            }
            
            public boolean isUserDataHeaderIndicated() {
                return UDHI;
            }
            
            public boolean isStatusReportRequested() {
                return SRR;
            }
            
            public String getDestinationAddress() {
                return DA;
            }
            
            public byte getProtocolIdentifier() {
                return PID;
            }
            
            public byte getDataCodingScheme() {
                return DCS;
            }
            
            public int getUserDataLength() {
                return UDL;
            }
            
            public byte[] getUserData() {
                return UD;
            }
        };
        return header;
        
    }
    
    public byte[] getData() {
        return data;
    }

    /**
     * Parse the fields of an SMS-SUBMIT message.
     * @throws Exception if the parsing fails.
     */
    private void parseSubmit() throws Exception {
        // Index 0 is the first octet: bits 0x80, 0x40 and 0x20 give reply path, UDHI and
        // status-report request, and bits 0x18 give the validity format.
        int currentIndex = 0;
        int index;
        
        parseValidityPeriodFormat(data[currentIndex]);
        RP = (data[currentIndex] & 0x80) != 0;
        UDHI = (data[currentIndex] & 0x40) != 0;
        SRR = (data[currentIndex] & 0x20) != 0;        
        currentIndex++;

        // skip the message reference
        currentIndex++;
        
        // parse THE address
        checkAvailable(currentIndex, 2);
        // The length octet counts digits, and the result is the number of octets holding them: 5
        // digits gives 3.
        index = parseAddressLength(currentIndex);
        currentIndex++;
        // skip the type of address
        currentIndex++;
        checkAvailable(currentIndex, index);
        // With the debug PDU, octets 21 43 f5 decode to "12345": each octet yields its low digit
        // then its high one, and the 0xF filler adds nothing.
        DA = parseAddress(index, currentIndex);
        currentIndex += index;
        
        // Reserves both PID and DCS, read back to back.
        checkAvailable(currentIndex, 2);
        PID = parseOctet(currentIndex);
        currentIndex++;
        
        DCS = parseOctet(currentIndex);
        currentIndex++;

        // parse validity period
        currentIndex += parseValidityPeriod();

        // parse UDL and UD
        checkAvailable(currentIndex, 1);
        // Masking with 0xFF reads UDL as 0..255 rather than as a signed byte.
        UDL = data[currentIndex] & 0xFF;
        currentIndex++;
        
        // The octets that follow, at most UDL (for 7-bit text UDL counts septets, which take fewer octets).
        UD = new byte[Math.min(UDL, data.length-currentIndex)];
        // Copies at most the octets left in the PDU, so a UDL larger than the data yields a
        // shorter array instead of an exception.
        System.arraycopy(data, currentIndex, UD, 0, UD.length);
    }

    private void checkAvailable(int index, int count) throws Exception {
        // Testing index > length - count rather than index + count > length keeps the sum from
        // overflowing; for example index 10, count 2 passes only when the PDU has at least 12
        // octets.
        if (index < 0 || count < 0 || index > data.length - count) {
            throw new Exception("Insufficient SMS PDU data to parse.");
        }
    }

    private void parseValidityPeriodFormat(int firstOctet) {
        // Each of the four values of the two masked bits sets a format, so VPF is always assigned
        // here.
        switch (firstOctet & MASK_VPF) {
        case 0x00:
            VPF = SMSValidityPeriodFormat.SMS_VP_NONE;
            break;
        case 0x08:
            VPF = SMSValidityPeriodFormat.SMS_VP_ENHANCED;
            break;
        case 0x10:
            VPF = SMSValidityPeriodFormat.SMS_VP_RELATIVE;
            break;
        case 0x18:
            VPF = SMSValidityPeriodFormat.SMS_VP_ABSOLUTE;
            break;
        }
    }

    private int parseValidityPeriod() {
        int result = 0;
        // Returns how many octets the validity period takes: none 0, relative (value 0x10, i.e.
        // 16) 1, and the enhanced and absolute formats 7 each.
        switch (VPF.getValue()) {
        case 0:
            result = 0;
            break;
        case 16:
            result = 1;
            break;
        default:
            result = 7;
            break;
        }
        return result;
    }

    private int parseAddressLength(int index) {
        // Rounds an odd digit count up before halving: 7 becomes 8, then 4 octets.
        int result = data[index] & MASK_BYTE;
        return ((result % 2) == 1 ? (result + 1) : result) / 2;
    }

    private String parseAddress(int index, int currentIndex) throws Exception {
        String result = null;
        try {
            result = parseSemiOctets(index, currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error parsing address.");
        }
        return result;
    }

    /**
     * The count passed in is in octets; each pass consumes one octet and appends up to two digits.
     */
    private String parseSemiOctets(int semiOctets, int index) {
        StringBuffer sb = new StringBuffer();
        while (semiOctets > 0) {
            // The low nibble is appended before the high nibble because each octet stores its
            // first digit in the low half.
            sb.append(toBCD(data[index] & MASK_LSBYTE));
            sb.append(toBCD((data[index++] & MASK_MSBYTE) >> 4));
            semiOctets--;
        }
        return sb.toString();
    }

    private static String toBCD(int value) {
        String result = "";
        switch (value) {
        case 10:
            result = "*";
            break;
        case 11:
            result = "#";
            break;
        case 12:
            result = "a";
            break;
        case 13:
            result = "b";
            break;
        case 14:
            result = "c";
            break;
        case 15:
            // The 0xF filler that pads an odd-length address produces no character.
            result = "";
            break;
        default:
            result = String.valueOf(value);
            break;
        }
        return result;
    }

    private byte parseOctet(int index) {
        // Returns the raw signed byte; callers do their own masking.
        return (data[index]);
    }

    private void reset() {
        MTI = SMSMessageType.SMS_RESERVED;
        VPF = SMSValidityPeriodFormat.SMS_VP_NONE;
        RP = false;
        UDHI = false;
        SRR = false;
        DA = null;
        UDL = 0;
        UD = null;
    }

    /**
     * Main method for debugging.
     * @param argv command line options.
     */
    public static void main(String[] argv) {
        // Decodes a fixed SUBMIT with a 5-digit address, PID 0, DCS 0, no validity period and two
        // user-data octets, and prints every field.
        try {
            // 01
            // 00 05 81 21 43f5
            // 00
            // 02
            // c8 34
            int[] data = { 0x01, 0x00, 0x05, 0x81, 0x21, 0x43, 0xf5, 0x00, 0x00, 0x02, 0xc8, 0x34 };
            byte[] bytes = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                bytes[i] = (byte)data[i];
            }

            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            SMSParser sp = new SMSParser();
            sp.parse(is);

            Log.debug("MessageType: " + sp.getMessageType().getValue());
            SMSSubmit sms = sp.getSMSSubmit();
            Log.debug("ReplyPath: " + sms.isReplyPath());
            Log.debug("UserDataHeaderIndicated: " + sms.isUserDataHeaderIndicated());
            Log.debug("StatusReportRequested: " + sms.isStatusReportRequested());
            Log.debug("DestinationAddress: " + sms.getDestinationAddress());
            Log.debug("PID: " + sms.getProtocolIdentifier());
            Log.debug("DCS: " + sms.getDataCodingScheme());
            byte [] userData = sms.getUserData();
            Log.debug("UDL: " + userData.length);
            for (int i = 0; i < userData.length; i++) {
                Log.debug(Integer.toHexString(userData[i] & 0xff) + " ");
            }
            Log.debug("");
        } catch (Exception e) {
            Log.debug(e.getMessage());
            e.printStackTrace();
        }
    }
}
